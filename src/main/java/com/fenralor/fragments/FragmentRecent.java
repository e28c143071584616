/*
 * Shows the provider's recent entries (rows of the recent type) as one sectioned list, grouped
 * into trips, lines, stations/stops and resources, and opens a detail screen for the tapped row. A
 * cursor loader fills four per-type lists in onLoadFinished, which then builds a new
 * SectionalAdapter with one section for each non-empty list. In edit mode, cancelClickListener
 * drops a row from its list and records its _id, but the provider row is deleted only later, by
 * clickOnYes or the YES button of showAlertDialog; every outcome restarts the loader. Resource
 * rows open in FragmentPdfView, after a background download when no local copy exists under the
 * maps folder.
 */
package com.fenralor.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenralor.R;
import com.fenralor.adapters.LinesFVAdapter;
import com.fenralor.adapters.ResourcesFvAdapter;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.adapters.StationStopFVAdapter;
import com.fenralor.adapters.TripFVAdapter;
import com.fenralor.data.FavoriteData;
import com.fenralor.listeners.CancelListener;
import com.fenralor.listeners.FavoriteClickListener;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.providers.data.MetroFavoriteTypes;
import com.fenralor.utils.FenraLorUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own loader callback, as the CancelListener the row adapters call on a removal, and
 * as the FavoriteClickListener that receives the answer of the parent's save dialog.
 */
public class FragmentRecent extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, CancelListener, FavoriteClickListener {

    public static final String TAG = "FragmentRecent";
    private TripFVAdapter tripFVAdapter;
    private LinesFVAdapter linesFVAdapter;
    private ResourcesFvAdapter resourcesFvAdapter;
    private StationStopFVAdapter stationStopFVAdapter;
    private MaterialSearchView searchView;

    private FirebaseAnalytics mFirebaseAnalytics;

    private Context mContext;

    private ArrayList<FavoriteData> tripList;
    private ArrayList<FavoriteData> linesList;
    private ArrayList<FavoriteData> stationStopList;
    private ArrayList<FavoriteData> resourcesList;

    /**
     * Read by onListItemClick, where true blocks navigation. It is also passed to every row
     * adapter when the sections are rebuilt, so it must be set before a reload for the rows to
     * show in the new mode.
     */
    public boolean isEdit = false;

    private SectionalAdapter sectionalAdapter;
    /**
     * Both fields hold this fragment, so the anonymous dialog listeners below can pass it on;
     * inside those classes "this" is the listener, not the fragment.
     */
    private LoaderManager.LoaderCallbacks loaderCallBacks;
    private FavoriteClickListener favoriteClickListener;

    /**
     * Holds the _id values of rows removed in edit mode. They stay in the provider until a YES
     * confirmation deletes them, and either answer clears this list.
     */
    private ArrayList<Integer> deletedIds;

    /**
     * Loader ids. Restarting either id runs its query again and ends in onLoadFinished, which
     * rebuilds the list from scratch.
     */
    private static final int LOAD_FAVORITE_RECENT_PATTERN = 1003;
    private static final int LOAD_RECENT_SEARCHES_PATTERN = 1004;

    /**
     * Created only in the resource branch of onListItemClick, and showDialog and hidepDialog
     * dereference it, so a DownloadFile task may only start after that branch has set it, as
     * downloadPDF does here.
     */
    private ProgressDialog pDialog;
    /**
     * Folder under the external storage root that downloadPDF, viewPDF and DownloadFile all use to
     * build the same PDF path.
     */
    private String FOLDER_NAME;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recent, container, false);

        mContext = getActivity();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // The search view lives in the activity's layout, not in this fragment's view, so it is
        // looked up through the activity.
        searchView = getActivity().findViewById(R.id.search_view);
        FOLDER_NAME = FenraLorUtils.getMapsFolderName(mContext);
        // The lists are created before initLoader because onLoadFinished, onLoaderReset and
        // cancelClickListener use them without null checks.
        deletedIds = new ArrayList<>();


        tripList = new ArrayList<FavoriteData>();
        linesList = new ArrayList<FavoriteData>();
        stationStopList = new ArrayList<FavoriteData>();
        resourcesList = new ArrayList<FavoriteData>();

        // initLoader reuses an existing loader with this id, so returning to the fragment does not
        // start a second query.
        getLoaderManager().initLoader(LOAD_FAVORITE_RECENT_PATTERN, null, this);

        loaderCallBacks = this;
        favoriteClickListener = this;

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> retval = null;

        switch (id) {

            case LOAD_FAVORITE_RECENT_PATTERN:
                // String.format places TYPE_RECENT into the provider's URI template, so only
                // recent rows come back.
                String query = String.format(MetroFavoriteProvider.URI_FAVORITE_MY_METRO_RECENT_ALL, MetroFavoriteTypes.TYPE_RECENT);
                retval = new CursorLoader(
                        mContext, Uri.parse(query), null, null,
                        null, null);
                break;

            case LOAD_RECENT_SEARCHES_PATTERN:

                // This id needs a non-null args bundle holding "search"; beginSearch is the caller
                // that supplies it.
                String searchQuery = args.getString("search");
                String searchUri = String.format(MetroFavoriteProvider.URI_SEARCH_RECENTS_FAVORITES, MetroFavoriteTypes.TYPE_RECENT, searchQuery);
                retval = new CursorLoader(
                        mContext, Uri.parse(searchUri), null, null,
                        null, null);
                break;

            // An unknown id returns null, and the LoaderManager gets no loader for it.
            default:
                break;
        }
        return retval;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The lists are emptied first, so a null or empty result shows an empty list.
        tripList.clear();
        linesList.clear();
        stationStopList.clear();
        resourcesList.clear();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // moveToFirst only confirms there is at least one row. The rewind to -1 lets the
                // while loop's first moveToNext land on row 0; with 3 rows the loop body runs 3
                // times.
                cursor.moveToPosition(-1);
                FavoriteData data;

                while (cursor.moveToNext()) {
                    // The type column picks the target list. A row of any other type matches no
                    // case and is skipped, because the switch has no default.
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    switch (type) {
                        case MetroFavoriteTypes.FAVORITE_TYPE_TRIP:
                            // Each type reads a different set of columns: trips read data1 to
                            // data6 and service_number, lines read data1 to data4 and
                            // service_number, stops read only data1 to data3, and resources read
                            // data1 to data5 and service_number.
                            data = new FavoriteData();
                            data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                            data.setType(cursor.getInt(cursor.getColumnIndex("type")));
                            data.setAgencyType(cursor.getString(cursor.getColumnIndex("agency_type")));
                            data.setData1(cursor.getString(cursor.getColumnIndex("data1")));
                            data.setData2(cursor.getString(cursor.getColumnIndex("data2")));
                            data.setData3(cursor.getString(cursor.getColumnIndex("data3")));
                            data.setData4(cursor.getString(cursor.getColumnIndex("data4")));
                            data.setData5(cursor.getString(cursor.getColumnIndex("data5")));
                            data.setData6(cursor.getString(cursor.getColumnIndex("data6")));
                            data.setServiceNumber(cursor.getString(cursor.getColumnIndex("service_number")));
                            tripList.add(data);
                            break;
                        case MetroFavoriteTypes.FAVORITE_TYPE_LINES:
                            data = new FavoriteData();
                            data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                            data.setType(cursor.getInt(cursor.getColumnIndex("type")));
                            data.setAgencyType(cursor.getString(cursor.getColumnIndex("agency_type")));
                            data.setData1(cursor.getString(cursor.getColumnIndex("data1")));
                            data.setData2(cursor.getString(cursor.getColumnIndex("data2")));
                            data.setData3(cursor.getString(cursor.getColumnIndex("data3")));
                            data.setData4(cursor.getString(cursor.getColumnIndex("data4")));
                            data.setServiceNumber(cursor.getString(cursor.getColumnIndex("service_number")));
                            linesList.add(data);
                            break;
                        case MetroFavoriteTypes.FAVORITE_TYPE_STATIONS_STOPS:
                            data = new FavoriteData();
                            data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                            data.setType(cursor.getInt(cursor.getColumnIndex("type")));
                            data.setAgencyType(cursor.getString(cursor.getColumnIndex("agency_type")));
                            data.setData1(cursor.getString(cursor.getColumnIndex("data1")));
                            data.setData2(cursor.getString(cursor.getColumnIndex("data2")));
                            data.setData3(cursor.getString(cursor.getColumnIndex("data3")));
                            stationStopList.add(data);
                            break;
                        case MetroFavoriteTypes.FAVORITE_TYPE_RESOURCES: // map / schedule resource
                            data = new FavoriteData();
                            data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                            data.setType(cursor.getInt(cursor.getColumnIndex("type")));
                            data.setAgencyType(cursor.getString(cursor.getColumnIndex("agency_type")));
                            data.setData1(cursor.getString(cursor.getColumnIndex("data1")));
                            data.setData2(cursor.getString(cursor.getColumnIndex("data2")));
                            data.setData3(cursor.getString(cursor.getColumnIndex("data3")));
                            data.setData4(cursor.getString(cursor.getColumnIndex("data4")));
                            data.setData5(cursor.getString(cursor.getColumnIndex("data5")));
                            data.setServiceNumber(cursor.getString(cursor.getColumnIndex("service_number")));
                            resourcesList.add(data);
                            break;
                    }
                }
            }
        }

        // A new adapter is built on every load, so sections from an earlier result never carry
        // over into the new one.
        sectionalAdapter = new SectionalAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                // The header is inflated fresh on every call and the recycled convertView is not
                // reused.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.near_me_header, null);
                TextView result = convertView.findViewById(R.id.near_header);
                FenraLorUtils.setRobotoMedium(result, mContext);
                result.setText(caption);
                result.setTextColor(Color.BLACK);
                return (convertView);
            }
        };

        // Passes the current field value, so a reload started by editClicked or modifyingData
        // draws the rows in the mode just set.
        setValuesToList(isEdit);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        tripList.clear();
        linesList.clear();
        stationStopList.clear();
        resourcesList.clear();
    }

    /**
     * Sections are added in the fixed order trips, lines, stations/stops, resources, and only for
     * non-empty lists. A fresh adapter of each type is built for its list, using this fragment as
     * the removal callback.
     */
    public void setValuesToList(boolean isEdit) {
        if (tripList.size() != 0) {
            tripFVAdapter = new TripFVAdapter(mContext, tripList, isEdit, this);
            sectionalAdapter.addSection(getString(R.string.trips), tripFVAdapter);

        }
        if (linesList.size() != 0) {
            linesFVAdapter = new LinesFVAdapter(mContext, linesList, isEdit, this);
            sectionalAdapter.addSection(getString(R.string.lines), linesFVAdapter);

        }
        if (stationStopList.size() != 0) {
            stationStopFVAdapter = new StationStopFVAdapter(mContext, stationStopList, isEdit, this);
            sectionalAdapter.addSection(getString(R.string.station_stop), stationStopFVAdapter);

        }
        if (resourcesList.size() != 0) {
            resourcesFvAdapter = new ResourcesFvAdapter(mContext, resourcesList, isEdit, this);
            sectionalAdapter.addSection(getString(R.string.resources), resourcesFvAdapter);
        }

        setListAdapter(sectionalAdapter);
        // With every list empty, the list view is left with no adapter, so no section headers
        // appear.
        if (tripList.size() == 0 && linesList.size() == 0 && stationStopList.size() == 0 && resourcesList.size() == 0) {
            setListAdapter(null);
        }

        // Called even when the list adapter was just set to null; it only refreshes any views
        // bound to sectionalAdapter.
        sectionalAdapter.notifyDataSetChanged();
    }

    /**
     * id is the row's _id, and position is used as an index into that type's own list, not into
     * the whole sectioned list. The provider is not touched here.
     */
    @Override
    public void cancelClickListener(int id, int position, int type) {
        Log.d(TAG, "cancel id " + id);
        // The id is recorded before the switch, so it is queued for deletion even when the type
        // matches no case. If the same id is recorded twice, the second delete finds no row.
        deletedIds.add(id);

        switch (type) {
            case MetroFavoriteTypes.FAVORITE_TYPE_TRIP:
                if (tripList != null) {
                    // This checks only that the list is not empty; position must still be a valid
                    // index, or remove throws IndexOutOfBoundsException.
                    if (tripList.size() > 0) {
                        tripList.remove(position);
                    }
                }
                break;

            case MetroFavoriteTypes.FAVORITE_TYPE_LINES:
                if (linesList != null) {
                    if (linesList.size() > 0) {
                        linesList.remove(position);
                    }
                }
                break;

            case MetroFavoriteTypes.FAVORITE_TYPE_STATIONS_STOPS:
                if (stationStopList != null) {
                    if (stationStopList.size() > 0) {
                        stationStopList.remove(position);
                    }
                }
                break;

            case MetroFavoriteTypes.FAVORITE_TYPE_RESOURCES:
                if (resourcesList != null) {
                    if (resourcesList.size() > 0) {
                        resourcesList.remove(position);
                    }
                }
                break;
        }
        // Redraws the sections from the shortened lists without reloading the provider.
        sectionalAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The search view closes on every tap, edit mode included; in edit mode nothing else
        // happens.
        FenraLorUtils.closeSearchView(searchView);

        Log.d(TAG, "listitem click " );

        if (!isEdit) {
            FavoriteData data = (FavoriteData) l.getItemAtPosition(position);

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            switch (data.getType()) {

                case MetroFavoriteTypes.FAVORITE_TYPE_TRIP:
                    Log.d(TAG, "trip on click " );

                    FragmentTripPlaner tripPlaner = new FragmentTripPlaner();
                    // data1 holds both ends joined by "@": "A@B" gives from "A" and to "B".
                    // Without an "@" the array has one element and from_to[1] throws
                    // ArrayIndexOutOfBoundsException.
                    String[] from_to = data.getData1().split("@");
                    args.putString("from", from_to[0]);
                    args.putString("to", from_to[1]);

                    // data4 and data5 carry the start and end coordinates for the trip planner.
                    args.putString("starLatlong", data.getData4());
                    args.putString("endLatlong", data.getData5());
                    tripPlaner.setArguments(args);
                    fragmentTransaction.setCustomAnimations(R.anim.slide_out_bottom, 0);
                    fragmentTransaction.replace(R.id.fragment, tripPlaner, getResources().getString(R.string.frag_trip_details));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;

                case MetroFavoriteTypes.FAVORITE_TYPE_LINES:
                    FragmentLinesDetails lineDetails = new FragmentLinesDetails();
                    args.putString("routeId", data.getData1());
                    args.putString("agency", data.getAgencyType());
                    args.putInt("type", data.getType());
                    // Builds text such as "X via Y" from data2 and data3.
                    args.putString("Description", data.getData2() + " via " + data.getData3());
                    args.putString("longName", data.getData4());
                    lineDetails.setArguments(args);
                    fragmentTransaction.replace(R.id.fragment, lineDetails, getResources().getString(R.string.frag_line_details));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    break;

                case MetroFavoriteTypes.FAVORITE_TYPE_STATIONS_STOPS:

                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "stopdetails_favorite_recent", null);
                    Bundle bundle = new Bundle();
                    // For stop rows, data3 carries the stop code that FragmentStationDetails
                    // receives.
                    bundle.putString("stopCode", data.getData3());
                    FragmentStationDetails stationDetails = new FragmentStationDetails();
                    fragmentTransaction.replace(R.id.fragment, stationDetails, "map Fragment");
                    stationDetails.setArguments(bundle);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    break;

                case MetroFavoriteTypes.FAVORITE_TYPE_RESOURCES:

                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "schedules_view_favorite_recent", null);
                    // The dialog is prepared here but shown only by DownloadFile.onPreExecute, so
                    // it appears only when the file must be fetched.
                    pDialog = new ProgressDialog(mContext);
                    pDialog.setMessage("Please wait...");
                    pDialog.setCancelable(false);
                    // Looks up the catalog row by data2, encoded with Uri.encode so characters
                    // such as spaces or slashes cannot break the URI. Only the first matching
                    // row's timetable_url is used.
                    Cursor curDB = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_MAP_SCH_SINGLE, Uri.encode(data.getData2()))), null, null, null, null);
                    if (curDB != null && curDB.moveToFirst()) {

                        String timetableUrl = curDB.getString(curDB.getColumnIndex("timetable_url"));
                        String dataUrl = data.getData4();
                        Log.d(TAG, " url  fav url " + timetableUrl + "    fav " + timetableUrl);

                        // The comparison ignores letter case. A match means the stored URL is
                        // still current.
                        if (timetableUrl.equalsIgnoreCase(dataUrl)) {
                            // The row's data4 is the URL, data5 the file name and data2 the
                            // line name.
                            downloadPDF(data.getData4(), data.getData5(), data.getData1(), data.getData3(), data.getData2());
                        } else {

                            // timetable url changed: drop the stale file and store the new url
                            String fileName = data.getData5();
                            // The old file must go before downloadPDF runs, because downloadPDF
                            // opens any file that already exists instead of downloading it.
                            File file = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName);
                            if (file.exists()) {
                                file.delete();
                            }

                            // Writing the new URL into data4 makes the next tap on this row match,
                            // so this branch is not taken again.
                            ContentValues values = new ContentValues();
                            values.put("data4", timetableUrl);

                            mContext.getContentResolver().update(
                                    Uri.parse(String.format(MetroFavoriteProvider.URI_UPDATE_TRIP_TIME, data.getId())),
                                    values, null, null);

                            downloadPDF(timetableUrl, data.getData5(), data.getData1(), data.getData3(), data.getData2());

                        }
                    } else {
                        // With no catalog row, the URL stored with the entry is used as is.
                        downloadPDF(data.getData4(), data.getData5(), data.getData1(), data.getData3(), data.getData2());

                    }
                    // The cursor is closed after every branch, including the one that updates the
                    // row.
                    if (curDB != null) {
                        curDB.close();
                    }


                    Log.d(TAG, "uri " + data.getData4() + " " + data.getData5() + " " + data.getData1() + " " + data.getData3() + data.getData2());
                    break;
            }
        }

    }


    /**
     * Either answer restarts the loader, so the list is reloaded from the provider. After NO, the
     * rows removed in edit mode come back, because they were never deleted.
     */
    public void showAlertDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.do_you_want_save_changes));
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deletedIds != null) {
                    deletedIds.clear();
                }
                // restartLoader, unlike initLoader, runs the query again even though the loader
                // already exists.
                getLoaderManager().restartLoader(LOAD_FAVORITE_RECENT_PATTERN, null, loaderCallBacks);
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deletedIds != null) {
                    // Each recorded id is deleted on its own through the "_id=?" selection; for
                    // example, ids 5 and 9 make two delete calls.
                    for (int id : deletedIds) {
                        Log.d(TAG, "deleted Id " + id);
                        String[] values = {String.valueOf(id)};
                        context.getContentResolver().delete(MetroFavoriteProvider.URI_FAVORITE_DELETE_SINGLE, "_id=?", values);
                    }
                    deletedIds.clear();
                }
                getLoaderManager().restartLoader(LOAD_FAVORITE_RECENT_PATTERN, null, loaderCallBacks);
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * The path is external root/FOLDER_NAME/fileName; for example, folder "F" and file "x.pdf"
     * give "<root>/F/x.pdf". An existing file opens at once, and a missing one is fetched on a
     * DownloadFile task, which then opens it.
     */
    public void downloadPDF(String fileUrl, String fileName, String data1, String data3, String lineName) {

        File file = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName);
        if (file.exists()) {

            viewPDF(fileUrl, fileName, data1, data3, lineName);

        } else {
            // The five arguments must stay in this order, because doInBackground reads them by
            // index 0 to 4.
            new DownloadFile().execute(fileUrl, fileName, data1, data3, lineName);
        }

    }

    /**
     * Opens the PDF viewer. The download URL is passed on under the key "fileDownLoadUrl", and
     * the local path under "uri".
     */
    public void viewPDF(String fileUrl, String fileName, String data1, String data3, String lineName) {

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();

        // Built the same way as in downloadPDF and DownloadFile, so the viewer is handed the file
        // those methods check for and write.
        String fullPath = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName;
        bundle.putString("uri", fullPath);
        bundle.putString("fileDownLoadUrl", fileUrl);
        bundle.putString("fileName", fileName);
        bundle.putString("data1", data1);
        bundle.putString("data3", data3);
        bundle.putString("lineName", lineName);

        FragmentPdfView pdfView = new FragmentPdfView();
        pdfView.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment, pdfView, "pdf viewr");
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, which can happen when this is reached from onPostExecute.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * doInBackground runs off the UI thread, while onPreExecute and onPostExecute run on it. The
     * fields keep the five arguments from doInBackground so onPostExecute can hand them to
     * viewPDF.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        private String fileUrl;
        private String pdfFileName;
        private String data1;
        private String data3;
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
            data1 = strings[2];
            data3 = strings[3];
            lineName = strings[4];

            File folder = null;
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            folder = new File(extStorageDirectory, FOLDER_NAME);
            // mkdirs creates every missing folder level and returns false if it already exists,
            // which is ignored.
            folder.mkdirs();
            // createNewFile makes an empty file if none exists. From then on the file exists, so a
            // later downloadPDF call opens it without downloading. An IOException is only printed,
            // and the download is still attempted.
            File pdfFile = new File(folder, pdfFileName);
            try {
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "file url:" + fileUrl);

            // The download blocks, which is why it runs here on the background thread and not in
            // onListItemClick.
            FenraLorUtils.downloadFile(fileUrl, pdfFile);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before the activity check, so it does not stay on screen
            // when the viewer cannot be opened.
            hidepDialog();
            // A screen rotated or left during the download has no activity left to show it in.
            if (getActivity() != null) {
                viewPDF(fileUrl, pdfFileName, data1, data3, lineName);
            }

        }

    }

    /**
     * The isShowing check keeps a second show from stacking the dialog; the same check in
     * hidepDialog skips a dismiss when the dialog is not showing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Notifying the all-favorites URI prompts its observers, which can include this fragment's
        // CursorLoader, to reload when the fragment is shown or hidden.
        getContext().getContentResolver().notifyChange(MetroFavoriteProvider.URI_FAVORITE_DATA_ALL, null);
        super.onHiddenChanged(hidden);
    }

    /**
     * A non-empty constraint such as "ab" runs the search loader; an empty one goes back to the
     * full recent list. A null constraint throws on length().
     */
    public void beginSearch(String constraint) {

        if (constraint.length() != 0) {
            Bundle searchArgs = new Bundle();
            searchArgs.putString("search", constraint);
            getLoaderManager().restartLoader(LOAD_RECENT_SEARCHES_PATTERN, searchArgs, this);

        } else {
            getLoaderManager().restartLoader(LOAD_FAVORITE_RECENT_PATTERN, null, this);
        }
    }

    /**
     * Leaving edit mode with pending removals hands the choice to the parent FragmentFavoriteMain,
     * passing this fragment as the listener, so the answer comes back through clickOnYes or
     * clickOnNo. Any other case reloads the list at once in the new mode. The cast requires the
     * parent fragment to be a FragmentFavoriteMain.
     */
    public void editClicked(boolean isEdit) {
        this.isEdit = isEdit;
        if (isEdit == false && deletedIds != null && deletedIds.size() != 0) {
            FragmentFavoriteMain favoriteMain = (FragmentFavoriteMain) getParentFragment();
            favoriteMain.showAlertDialog(mContext,favoriteClickListener);
        }else {
            getLoaderManager().restartLoader(LOAD_FAVORITE_RECENT_PATTERN, null, this);
        }
    }

    /**
     * Only entering edit mode reloads the list. Setting false just stores the flag and leaves any
     * pending removals in place.
     */
    public void modifyingData(boolean isEdit) {
        this.isEdit = isEdit;
        if(isEdit == true){
            getLoaderManager().restartLoader(LOAD_FAVORITE_RECENT_PATTERN, null, this);
        }
    }

    /**
     * Does the same as the YES button in showAlertDialog, deleting through mContext, and also
     * stores the edit flag before the reload redraws the rows.
     */
    @Override
    public void clickOnYes(boolean isEdit) {
        this.isEdit = isEdit;
        if (deletedIds != null) {
            for (int id : deletedIds) {
                Log.d(TAG, "deleted Id " + id);
                String[] values = {String.valueOf(id)};
                mContext.getContentResolver().delete(MetroFavoriteProvider.URI_FAVORITE_DELETE_SINGLE, "_id=?", values);
            }
            deletedIds.clear();
        }
        getLoaderManager().restartLoader(LOAD_FAVORITE_RECENT_PATTERN, null, loaderCallBacks);
    }

    /**
     * Drops the pending removals, and the reload brings back the rows that were only removed from
     * the in-memory lists.
     */
    @Override
    public void clickOnNo() {
        if (deletedIds != null) {
            deletedIds.clear();
        }
        getLoaderManager().restartLoader(LOAD_FAVORITE_RECENT_PATTERN, null, loaderCallBacks);
    }
}
