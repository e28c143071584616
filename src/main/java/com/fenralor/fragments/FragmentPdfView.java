/*
 * Shows a local PDF named in the fragment arguments and lets the user star or unstar its line in a
 * favorites content provider. onCreateView loads the file, copies the argument strings into fields
 * and, when a download URL is given, records a recent entry. onPrepareOptionsMenu asks the
 * provider whether the line is already a favorite to choose the star icon, and the favorite action
 * toggles that row through insertResourcesFavOrRecent. The fields stay null when no arguments were
 * passed, and the later methods read them as they are.
 */
package com.fenralor.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.providers.data.MetroFavoriteTypes;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class FragmentPdfView extends Fragment implements OnPageChangeListener, OnLoadCompleteListener {
    public static final String TAG = "FragmentPdfView";

    private Context mContext;
    private PDFView mPdfView;
    /**
     * Used as the provider lookup key, stored as data2 and shown as the title "Line " plus this
     * value.
     */
    private String lineNumber;
    private String fileName;
    private String fileDwonLoadUrl;
    private String data1, data3;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        // Later cast to MainActivity, so the fragment must be hosted by that activity.
        mContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        //Screen name
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "schedules_view", null /* class override */);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);

        // Without this the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);

        mPdfView = rootView.findViewById(R.id.pdfView);
        mPdfView.useBestQuality(true);

        if (getArguments() != null) {

            // The "uri" argument is treated as a plain filesystem path, not as a content URI.
            File file = new File(getArguments().getString("uri"));
            mPdfView.fromFile(file)
                    .defaultPage(0)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(getActivity()))
                    .load();

            lineNumber = getArguments().getString("lineName");
            fileName = getArguments().getString("fileName");

            data1 = getArguments().getString("data1");
            data3 = getArguments().getString("data3");
            fileDwonLoadUrl = getArguments().getString("fileDownLoadUrl");

            String title = "Line " + lineNumber;
            ((MainActivity) mContext).setActionBarTitle(title);

            //Insert every entrance into schedules list in recents
            if (fileDwonLoadUrl != null) {
                // Because the type is TYPE_RECENT, an existing recent row is left untouched and
                // nothing is deleted, so repeated visits to the same line add no duplicates.
                insertResourcesFavOrRecent(fileName, MetroFavoriteTypes.TYPE_RECENT, lineNumber);
            }
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing and re-inflating on every preparation keeps the star in step with the provider;
        // the favorite action is assumed to be the first item of trip_menu.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.trip_menu, menu);

        // The same check URI format as the insert method, fixed to TYPE_MY_METRO; an empty result
        // means the line is not a favorite, so the white star is shown.
        Uri uriStopName = Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_CHECK_STOP, Uri.encode(lineNumber), MetroFavoriteTypes.TYPE_MY_METRO));
        Cursor cursor = mContext.getContentResolver().query(uriStopName, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                menu.getItem(0).setIcon(R.mipmap.star_white);
            } else {
                menu.getItem(0).setIcon(R.mipmap.nav_star_blue);
            }
            cursor.close();
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_favorite:
                // True means a row was just inserted, so the star turns blue; false means an
                // existing favorite was deleted (or the query failed), so it turns white.
                if (insertResourcesFavOrRecent(fileName, MetroFavoriteTypes.TYPE_MY_METRO, lineNumber)) {
                    item.setIcon(R.mipmap.nav_star_blue);
                } else {
                    item.setIcon(R.mipmap.star_white);
                }
                break;

            case android.R.id.home:
                ((MainActivity) mContext).onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up rows for this line and type; with none, inserts one built from the fields and
     * returns true. With a match, a TYPE_MY_METRO call deletes the first row by _id while other
     * types change nothing, and both return false. A null cursor writes nothing and returns false.
     * The fileName and lineNumber parameters shadow the fields of the same names.
     */
    public boolean insertResourcesFavOrRecent(String fileName, int insertType, String lineNumber) {
        Uri uriStopName = Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_CHECK_STOP, Uri.encode(lineNumber), insertType));
        Cursor cursor = mContext.getContentResolver().query(uriStopName, null, null, null, null);

        if (cursor != null) {
            // Positions on the first row so the delete branch can read its _id.
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                ContentValues contentValues = new ContentValues();
                // Column mapping: data2 holds the line, data4 the download URL and data5 the file
                // name.
                contentValues.put("type", MetroFavoriteTypes.FAVORITE_TYPE_RESOURCES);
                contentValues.put("insert_type", insertType);
                contentValues.put("data1", data1);
                contentValues.put("data2", lineNumber);
                contentValues.put("data3", data3);
                contentValues.put("data4", fileDwonLoadUrl);
                contentValues.put("data5", fileName);

                mContext.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, contentValues);
                cursor.close();
                return true;
            } else {
                if (insertType == MetroFavoriteTypes.TYPE_MY_METRO) {
                    // Only the first matching row is removed, even if the query returned several.
                    int index = cursor.getColumnIndex("_id");

                    //Remove from database by id
                    String id = String.valueOf(cursor.getInt(index));
                    String selection = "_id=?";
                    String[] selectionArgs = {id};

                    mContext.getContentResolver().delete(MetroFavoriteProvider.URI_FAVORITE_DELETE_SINGLE,
                            selection, selectionArgs);
                }
                cursor.close();
                return false;
            }
        }
        if (cursor != null) cursor.close();
        return false;
    }

    /**
     * Required by the listener registered in onCreateView; page changes are ignored.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int nbPages) {
    }
}
