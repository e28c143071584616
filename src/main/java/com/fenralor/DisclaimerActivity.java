/*
 * Shows a bundled disclaimer page in a WebView and moves on to TourActivity when the user taps
 * agree, saving that choice in MetroPerfernces. onCreate installs MyBrowser as the WebView client
 * before openBrowser loads the page, so link handling is in place from the first load. MyBrowser
 * keeps ordinary links inside the WebView and sends mail, phone and PDF links elsewhere.
 */
package com.fenralor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fenralor.prefernces.MetroPerfernces;

@SuppressWarnings("ConstantConditions")
public class DisclaimerActivity extends AppCompatActivity {
    private Context mContext;
    public static final String TAG = "DisclaimerActivity";
    private Button btnAgree;
    private MetroPerfernces metroPerfernces;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        mContext = this;
        metroPerfernces = new MetroPerfernces(mContext);
        btnAgree = findViewById(R.id.btn_agree);
        mWebView = findViewById(R.id.dis_webview);
        mWebView.setWebViewClient(new MyBrowser());
        openBrowser();
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TourActivity.class);
                startActivity(intent);
                // The flag is written after the tour is started. UpdateTransitScreen reads it to
                // choose between MainActivity and this screen.
                metroPerfernces.setDisclaimer(true);
                // Finishing removes this screen from the back stack, so pressing back in the tour
                // does not return here.
                DisclaimerActivity.this.finish();
            }
        });

    }

    public void openBrowser() {
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.loadUrl("file:///android_asset/static_content/aboutus-Android.htm");
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Mail and phone links go to whatever app handles ACTION_VIEW for that scheme, not to
            // the WebView.
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (url.endsWith(".pdf")) {

                // PDF links load the Google Docs viewer page with the raw URL appended as its url
                // parameter.
                view.loadUrl("https://docs.google.com/viewer?url=" + url);
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView the URL was handled here, so every branch above
            // replaces its default navigation.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }
    }
}
