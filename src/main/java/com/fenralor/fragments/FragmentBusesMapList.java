/*
 * Lists the bus map and schedule entries passed in the arguments as one titled section, filters
 * them from the activity's search view, and opens a tapped entry's timetable PDF. When the PDF
 * already sits in the app folder on external storage it is shown at once. Otherwise the
 * DownloadFile task fetches it in the background behind a blocking progress dialog, then shows it.
 * viewPDF lays a FragmentPdfView over this list, so pressing back returns to the list as it was.
 */
package com.fenralor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.MapsSchedulesAdapter;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.data.MapSchedulesData;
import com.fenralor.utils.FenraLorUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentBusesMapList extends ListFragment {

    public static final String TAG = FragmentBusesMapList.class.getSimpleName();
    public Context mContext;
    private ProgressDialog pDialog;
    /**
     * Name of the folder under external storage where downloaded PDFs are stored; downloadPDF,
     * viewPDF and DownloadFile all build their paths from it.
     */
    private String FOLDER_NAME;
    private MaterialSearchView searchView;
    private SectionalAdapter sectionalAdapter;
    /**
     * Stays null when the arguments hold no entries; beginSearchList relies on that to skip
     * filtering.
     */
    private MapsSchedulesAdapter mapsSchedulesAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buses_map_list, container, false);
        mContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "schedules_routeslist", null);
        FOLDER_NAME = FenraLorUtils.getMapsFolderName(mContext);
        searchView = getActivity().findViewById(R.id.search_view);
        searchView.setHint(getString(R.string.search_line));
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        setHasOptionsMenu(true);
        sectionalAdapter = new SectionalAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.section_header, null);
                TextView textView = view.findViewById(R.id.text);
                textView.setText(caption);
                textView.setTextColor(Color.BLACK);
                FenraLorUtils.setRobotoMedium(textView, mContext);
                return view;
            }
        };
        // The list takes the "response" entries as one section with the "header" caption. With no
        // arguments or an empty list, no adapter is set at all.
        if (getArguments() != null) {
            ArrayList<MapSchedulesData> mData =
                    getArguments().getParcelableArrayList("response");
            final String header = getArguments().getString("header");
            if (mData != null && mData.size() != 0) {
                mapsSchedulesAdapter = new MapsSchedulesAdapter(mContext, mData, true);
                sectionalAdapter.addSection(header, mapsSchedulesAdapter);
                setListAdapter(sectionalAdapter);
            }
        }
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                searchView.setVisibility(View.VISIBLE);
                searchView.setCursorDrawable(R.drawable.color_cursor_white);
            }

            @Override
            public void onSearchViewClosed() {
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ((MainActivity) mContext).onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The row is read through the list, so the position is resolved by the sectional adapter's
        // own numbering.
        MapSchedulesData schedule = (MapSchedulesData) l.getItemAtPosition(position);
        if (schedule != null && schedule.getTimeTableUrl() != null && !schedule.getTimeTableUrl().isEmpty()) {
            // A new dialog is created for every tap before downloadPDF runs, because
            // DownloadFile's onPreExecute calls showDialog and needs pDialog set. When the file is
            // already stored, this dialog is never shown.
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            downloadPDF(schedule.getTimeTableUrl(), schedule.getNewFileName()
                    , schedule.getDescription(), schedule.getTypeLabel(), schedule.getTitle());
        } else {
            Toast.makeText(mContext, " No time table available ", Toast.LENGTH_SHORT).show();
        }
        FenraLorUtils.closeSearchView(searchView);
    }

    public void downloadPDF(String pdfUrl, String fileName, String type, String data3, String lineName) {
        // The existence check uses the same path that viewPDF passes on and DownloadFile writes
        // to. A file created but left unfilled by an earlier download still counts as present.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName);
        if (file.exists()) {
            viewPDF(pdfUrl, fileName, type, data3, lineName);
        } else {
            DownloadFile downloadFile = new DownloadFile();
            // The argument order is fixed, because doInBackground reads them by index: URL, file
            // name, type, data3, line name.
            downloadFile.execute(pdfUrl, fileName, type, data3, lineName);
        }
    }

    public void viewPDF(String url, String fileName, String type, String data3, String lineName) {
        FragmentTransaction fragmentTransaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("uri", Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName);
        bundle.putString("fileDownLoadUrl", url);
        bundle.putString("fileName", fileName);
        // The caller's type argument is sent under the "data1" key.
        bundle.putString("data1", type);
        bundle.putString("data3", data3);
        bundle.putString("lineName", lineName);
        FragmentPdfView fragmentPdfView = new FragmentPdfView();
        Log.d(TAG, " " + url + " " + fileName + " " + lineName);
        fragmentPdfView.setArguments(bundle);
        // The PDF view is added on top and this fragment is only hidden, not replaced, so the list
        // and its filter stay as they were when the back stack pops.
        fragmentTransaction.add(R.id.fragment, fragmentPdfView, "pdf viewr");
        fragmentTransaction.hide(FragmentBusesMapList.this);
        fragmentTransaction.addToBackStack(null);
        // Allowing state loss lets the commit go through even after the activity has saved its
        // state, for example when a download finishes in the background. The cost is that the
        // transaction may not be restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private class DownloadFile extends AsyncTask<String, Void, Void> {
        /**
         * These fields hold the task's inputs so that onPostExecute, which gets no parameters, can
         * pass them to viewPDF.
         */
        private String pdfFileName;
        private String fileUrl;
        private String data3;
        private String data1;
        private String lineName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected Void doInBackground(String... strings) {
            fileUrl = strings[0];
            pdfFileName = strings[1];
            // The third argument (type) is stored as data1, matching how viewPDF maps type to the
            // "data1" key.
            data1 = strings[2];
            data3 = strings[3];
            lineName = strings[4];
            String rootDir = Environment.getExternalStorageDirectory().toString();
            File rootFile = new File(rootDir, FOLDER_NAME);
            // mkdirs returns false when the folder already exists; the result is ignored either
            // way.
            rootFile.mkdirs();
            File newpdfFile = new File(rootFile, pdfFileName);
            try {
                // A failure to create the file is only printed; the download is still attempted
                // into that File.
                newpdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "file url:" + fileUrl);
            // Runs on the background thread, so any blocking network and disk work stays off the
            // UI thread.
            FenraLorUtils.downloadFile(fileUrl, newpdfFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hidepDialog();
            // Runs on the main thread, so the dialog can be dismissed and the transaction
            // committed here. A screen rotated or left during the download has no activity
            // left to show the file in.
            if (getActivity() != null) {
                viewPDF(fileUrl, pdfFileName, data1, data3, lineName);
            }
        }
    }

    private void showDialog() {
        // The isShowing checks keep a second show or dismiss from being issued on a dialog already
        // in that state.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hidepDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public void beginSearchList(String aNewText) {
        // Filters the one section, then notifies the sectional adapter so its row counts
        // recompute. An empty list has no section to filter.
        if (mapsSchedulesAdapter == null) {
            return;
        }
        mapsSchedulesAdapter.mapsFilterNameOrRouteId(aNewText);
        sectionalAdapter.notifyDataSetChanged();
        setListAdapter(sectionalAdapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The query listener is set again each time the menu is prepared, replacing the earlier
        // one.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, " buuses Map List");
                // The list is filtered on every change to the query text, not only when it is
                // submitted.
                beginSearchList(newText);
                return false;
            }
        });
    }
}
