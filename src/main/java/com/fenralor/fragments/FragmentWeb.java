package com.fenralor.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenralor.MainActivity;
import com.fenralor.R;

/**
 * Shows one page in a WebView. Arguments: "url", a file:// page (from the assets or the
 * downloaded static content) or a web address, and "title", shown in the action bar.
 */
public class FragmentWeb extends Fragment {

    public static final String TAG = "FragmentWeb";
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        mContext = getActivity();

        WebView webView = view.findViewById(R.id.web_view);
        webView.setWebViewClient(new PageClient());
        // The downloaded static pages are plain files outside the assets.
        webView.getSettings().setAllowFileAccess(true);
        if (getArguments() != null) {
            ((MainActivity) mContext).setActionBarTitle(getArguments().getString("title"));
            String url = getArguments().getString("url");
            if (url != null) {
                webView.loadUrl(url);
            }
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Nothing on this screen can be searched.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            ((MainActivity) mContext).onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * mailto: and tel: links go to an outside app; every other link opens in this view.
     */
    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return false;
        }
    }
}
