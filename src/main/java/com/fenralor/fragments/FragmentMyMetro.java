/*
 * Shows the user's saved favorites in four sections: trips, lines, stations/stops and resources. A
 * cursor loader reads them from the favorites content provider. Each load (on create, on resume,
 * after a search or an edit toggle) refills four typed lists in onLoadFinished, and
 * setValuesToList rebuilds a sectional adapter from them, or shows an empty-state layout when all
 * four are empty. Tapping a row opens a detail screen for its type, and resource rows go through
 * downloadPDF, which reuses a cached file or fetches it with DownloadFile before viewPDF. In edit
 * mode, removed rows only record their ids in deletedIds until the user confirms (clickOnYes or
 * showAlertDialog) or discards (clickOnNo).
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own loader callbacks, as the cancel listener handed to every row adapter, as the
 * click listener for the plan-trip text and as the favorite dialog listener used by the parent
 * fragment.
 */
public class FragmentMyMetro extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, CancelListener, View.OnClickListener, FavoriteClickListener {

    public static final String TAG = "FragmentMyMetro";
    /**
     * Both loader ids report to the same onLoadFinished, so search results replace the full list
     * and are shown in the same four sections.
     */
    public static final int LOAD_FAVORITE_MYMETRO_PATTERN = 1002;
    public static final int LOAD_FAVORITE_SEARCH_PATTERN = 1003;
    /**
     * Ids of favorites removed from the lists in edit mode but not yet deleted from the provider;
     * emptied after either a confirm or a discard.
     */
    private ArrayList<Integer> deletedIds;
    private TextView txtNoFavs, txtTripPlan;
    private ImageView imgFav;
    private RelativeLayout noFavLayout;
    /**
     * Replaced by a fresh instance on every finished load, so sections from an earlier load are
     * never added on top of new ones.
     */
    private SectionalAdapter sectionalAdapter;
    private TripFVAdapter tripFVAdapter;
    private LinesFVAdapter linesFVAdapter;
    private StationStopFVAdapter stationStopFVAdapter;
    private ResourcesFvAdapter resourcesFvAdapter;
    /**
     * Rows of the latest load, one list per favorite type; the row adapters receive these same
     * list objects, so a removal here shows after notifyDataSetChanged.
     */
    private ArrayList<FavoriteData> tripList, linesList, stationStopList, resourcesList;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;
    /**
     * Folder under the external storage root where resource PDFs are cached; the same path is
     * built in the resource click, downloadPDF, DownloadFile and viewPDF.
     */
    private String FOLDER_NAME;
    private MaterialSearchView searchView;
    private boolean needRefresh = true;
    /**
     * Built in the resource-row click and then shown and dismissed by DownloadFile around the
     * download.
     */
    private ProgressDialog pDialog;
    /**
     * Points at this fragment so the anonymous dialog listeners can restart the loader, since
     * inside them "this" is the listener.
     */
    private LoaderManager.LoaderCallbacks loaderCallBacks;
    private FavoriteClickListener favoriteClickListener;
    /**
     * Current edit mode, passed to each row adapter when sections are built and changed by
     * editClicked, modifyingData and clickOnYes.
     */
    private boolean isEdit = false;

    public FragmentMyMetro() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_metro, container, false);
        mContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // The search view belongs to the host activity's layout, so it is looked up there rather
        // than in this fragment's view.
        searchView = getActivity().findViewById(R.id.search_view);
        FOLDER_NAME = FenraLorUtils.getMapsFolderName(mContext);
        // The lists exist before initLoader below, so onLoadFinished always has lists to clear and
        // fill.
        deletedIds = new ArrayList<>();
        tripList = new ArrayList<>();
        linesList = new ArrayList<>();
        stationStopList = new ArrayList<>();
        resourcesList = new ArrayList<>();
        noFavLayout = view.findViewById(R.id.no_favorite_layout);
        txtNoFavs = view.findViewById(R.id.no_fav_txt);
        txtTripPlan = view.findViewById(R.id.txt_plan_trip);
        imgFav = view.findViewById(R.id.img_fav);
        txtTripPlan.setOnClickListener(this);
        FenraLorUtils.setRobotoMedium(txtNoFavs, mContext);
        FenraLorUtils.setRobotoBold(txtTripPlan, mContext);
        // Starts the full favorites load; rows arrive later in onLoadFinished.
        getLoaderManager().initLoader(LOAD_FAVORITE_MYMETRO_PATTERN, null, this);
        loaderCallBacks = this;
        favoriteClickListener = this;
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> cursorLoader = null;
        switch (id) {
            case LOAD_FAVORITE_MYMETRO_PATTERN:
                cursorLoader = new CursorLoader(mContext, Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_MY_METRO_RECENT_ALL, MetroFavoriteTypes.TYPE_MY_METRO)), null, null, null, null);
                break;
            case LOAD_FAVORITE_SEARCH_PATTERN:
                // The bundle is only non-null on this path, because beginSearch is the one caller
                // that restarts this loader and always passes one.
                String search = bundle.getString("search");
                cursorLoader = new CursorLoader(mContext, Uri.parse(String.format(MetroFavoriteProvider.URI_SEARCH_RECENTS_FAVORITES, MetroFavoriteTypes.TYPE_MY_METRO, search)), null, null, null, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Clearing first makes each load replace the rows instead of appending to the previous
        // ones.
        tripList.clear();
        linesList.clear();
        stationStopList.clear();
        resourcesList.clear();
        // moveToFirst only tests that the cursor has a row; resetting to -1 lets the while loop's
        // moveToNext begin at row 0, so a three-row cursor gives exactly three passes.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToPosition(-1);
            int type;
            // Collects stopId, routeId and title for each trip row as JSON objects while the
            // cursor is walked.
            JSONArray tripDetails = new JSONArray();
            while (cursor.moveToNext()) {
                // The type column picks the target list, and each type reads its own set of
                // columns; rows whose type matches no case are skipped.
                type = cursor.getInt(cursor.getColumnIndex("type"));
                switch (type) {
                    case MetroFavoriteTypes.FAVORITE_TYPE_TRIP:
                        FavoriteData tripsData = new FavoriteData();
                        tripsData.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        tripsData.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        tripsData.setAgencyType(cursor.getString(cursor.getColumnIndex("agency_type")));
                        tripsData.setData1(cursor.getString(cursor.getColumnIndex("data1")));
                        tripsData.setData2(cursor.getString(cursor.getColumnIndex("data2")));
                        tripsData.setData3(cursor.getString(cursor.getColumnIndex("data3")));
                        tripsData.setData4(cursor.getString(cursor.getColumnIndex("data4")));
                        tripsData.setData5(cursor.getString(cursor.getColumnIndex("data5")));
                        tripsData.setData6(cursor.getString(cursor.getColumnIndex("data6")));
                        tripsData.setServiceNumber(cursor.getString(cursor.getColumnIndex("service_number")));
                        tripList.add(tripsData);

                        // A JSON failure is only logged; the trip row has already been added to
                        // tripList by then.
                        JSONObject tripPojo = new JSONObject();
                        try {
                            tripPojo.put("stopId", cursor.getString(cursor.getColumnIndex("data6")));
                            tripPojo.put("routeId", cursor.getString(cursor.getColumnIndex("service_number")));
                            tripPojo.put("title", cursor.getString(cursor.getColumnIndex("agency_type")));
                            tripDetails.put(tripPojo);
                        } catch (JSONException e) {
                            Log.e(TAG, " Exception");
                            e.printStackTrace();
                        }
                        break;
                    case MetroFavoriteTypes.FAVORITE_TYPE_LINES:
                        FavoriteData linesData = new FavoriteData();
                        linesData.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        linesData.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        linesData.setAgencyType(cursor.getString(cursor.getColumnIndex("agency_type")));
                        linesData.setData1(cursor.getString(cursor.getColumnIndex("data1")));
                        linesData.setData2(cursor.getString(cursor.getColumnIndex("data2")));
                        linesData.setData3(cursor.getString(cursor.getColumnIndex("data3")));
                        linesData.setData4(cursor.getString(cursor.getColumnIndex("data4")));
                        linesData.setServiceNumber(cursor.getString(cursor.getColumnIndex("service_number")));
                        linesList.add(linesData);
                        break;
                    case MetroFavoriteTypes.FAVORITE_TYPE_STATIONS_STOPS:
                        FavoriteData stationStopData = new FavoriteData();
                        stationStopData.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        stationStopData.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        stationStopData.setAgencyType(cursor.getString(cursor.getColumnIndex("agency_type")));
                        stationStopData.setData1(cursor.getString(cursor.getColumnIndex("data1")));
                        stationStopData.setData2(cursor.getString(cursor.getColumnIndex("data2")));
                        stationStopData.setData3(cursor.getString(cursor.getColumnIndex("data3")));
                        stationStopList.add(stationStopData);
                        break;
                    case MetroFavoriteTypes.FAVORITE_TYPE_RESOURCES:
                        FavoriteData resourcesData = new FavoriteData();
                        resourcesData.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        resourcesData.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        resourcesData.setAgencyType(cursor.getString(cursor.getColumnIndex("agency_type")));
                        resourcesData.setData1(cursor.getString(cursor.getColumnIndex("data1")));
                        resourcesData.setData2(cursor.getString(cursor.getColumnIndex("data2")));
                        resourcesData.setData3(cursor.getString(cursor.getColumnIndex("data3")));
                        resourcesData.setData4(cursor.getString(cursor.getColumnIndex("data4")));
                        resourcesData.setData5(cursor.getString(cursor.getColumnIndex("data5")));
                        resourcesData.setServiceNumber(cursor.getString(cursor.getColumnIndex("service_number")));
                        resourcesList.add(resourcesData);
                        break;
                }
            }
        }
        // Section headers inflate near_me_header and show the section caption in black.
        sectionalAdapter = new SectionalAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View result = inflater.inflate(R.layout.near_me_header, null);
                TextView textView = result.findViewById(R.id.near_header);
                FenraLorUtils.setRobotoMedium(textView, mContext);
                textView.setText(caption);
                textView.setTextColor(Color.BLACK);
                return (result);
            }
        };
        // The current edit flag is handed to each row adapter built for this load.
        setValuesToList(isEdit);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        tripList.clear();
        linesList.clear();
        stationStopList.clear();
        resourcesList.clear();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.d(TAG, "listitem click ");
        FenraLorUtils.closeSearchView(searchView);
        // In edit mode taps do nothing beyond closing the search view; removals come through
        // cancelClickListener instead.
        if (!isEdit) {
            FavoriteData data = (FavoriteData) l.getItemAtPosition(position);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            switch (data.getType()) {
                case MetroFavoriteTypes.FAVORITE_TYPE_TRIP:
                    Log.d(TAG, "trip on click ");
                    FragmentTripPlaner fragmentTripPlaner = new FragmentTripPlaner();
                    // data1 holds the two trip ends joined by "@", so "A@B" gives from "A" and to
                    // "B"; data4 and data5 hold the start and end coordinates.
                    String trip[] = data.getData1().split("@");
                    bundle.putString("from", trip[0]);
                    bundle.putString("to", trip[1]);
                    bundle.putString("starLatlong", data.getData4());
                    bundle.putString("endLatlong", data.getData5());
                    fragmentTripPlaner.setArguments(bundle);
                    fragmentTransaction.setCustomAnimations(R.anim.slide_out_bottom, 0);
                    fragmentTransaction.replace(R.id.fragment, fragmentTripPlaner, getResources().getString(R.string.frag_trip_details));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                case MetroFavoriteTypes.FAVORITE_TYPE_LINES:
                    FragmentLinesDetails fragmentLineDetails = new FragmentLinesDetails();
                    bundle.putString("routeId", data.getData1());
                    bundle.putString("agency", data.getAgencyType());
                    bundle.putInt("type", data.getType());
                    // The description joins data2 and data3, so "Downtown" and "Main St" give
                    // "Downtown via Main St".
                    bundle.putString("Description", data.getData2() + " via " + data.getData3());
                    bundle.putString("longName", data.getData4());
                    fragmentLineDetails.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fragment, fragmentLineDetails, getResources().getString(R.string.frag_line_details));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                case MetroFavoriteTypes.FAVORITE_TYPE_STATIONS_STOPS:
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "stopdetails_favorite_mymetro", null);
                    Bundle stationArgs = new Bundle();
                    Log.d(TAG, "stopCode " + data.getData1());
                    // The station details screen receives data3 as its stop code.
                    stationArgs.putString("stopCode", data.getData3());
                    FragmentStationDetails stationDetails = new FragmentStationDetails();
                    fragmentTransaction.replace(R.id.fragment, stationDetails, "map Fragment");
                    // Setting arguments after replace still works because the fragment is not
                    // attached until the transaction commits.
                    stationDetails.setArguments(stationArgs);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                case MetroFavoriteTypes.FAVORITE_TYPE_RESOURCES:
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "schedules_view_favorite_mymetro", null);
                    // Not cancelable, so the user waits while DownloadFile fetches the timetable.
                    pDialog = new ProgressDialog(mContext);
                    pDialog.setMessage("Please wait...");
                    pDialog.setCancelable(false);
                    // Looks up the current timetable entry for data2, the same value passed on as
                    // the line name.
                    Cursor cursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_MAP_SCH_SINGLE, Uri.encode(data.getData2()))), null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String urlFromDb = cursor.getString(cursor.getColumnIndex("timetable_url"));
                        String urlFromFav = data.getData4();
                        Log.d(TAG, " url  fav url " + urlFromDb + "    fav " + urlFromDb);
                        // A matching stored URL means the cached file is current. Otherwise the
                        // old file named data5 is deleted, because downloadPDF would reuse any
                        // file with that name, the new URL is saved into this favorite's data4,
                        // and the new URL is downloaded.
                        if (urlFromDb.equalsIgnoreCase(urlFromFav)) {
                            downloadPDF(data.getData4(), data.getData5(), data.getData1(), data.getData3(), data.getData2());
                        } else {
                            File staleFile = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + data.getData5());
                            if (staleFile.exists()) {
                                staleFile.delete();
                            }
                            ContentValues values = new ContentValues();
                            values.put("data4", urlFromDb);
                            mContext.getContentResolver().update(Uri.parse(String.format(MetroFavoriteProvider.URI_UPDATE_TRIP_TIME, data.getId())), values, null, null);
                            downloadPDF(urlFromDb, data.getData5(), data.getData1(), data.getData3(), data.getData2());
                        }
                    } else {
                        // With no timetable row, the URL saved in the favorite is used as is.
                        downloadPDF(data.getData4(), data.getData5(), data.getData1(), data.getData3(), data.getData2());
                    }
                    Log.d(TAG, "uri " + data.getData4() + " " + data.getData5() + " " + data.getData1() + " " + data.getData3() + data.getData2());
                    break;
            }
        }
    }

    @Override
    public void cancelClickListener(int id, int pos, int type) {
        Log.d(TAG, "cancel id " + id);
        // The id is recorded even when the matching list is already empty.
        deletedIds.add(id);
        switch (type) {
            case MetroFavoriteTypes.FAVORITE_TYPE_TRIP:
                if (tripList != null && tripList.size() > 0) {
                    tripList.remove(pos);
                }
                break;
            case MetroFavoriteTypes.FAVORITE_TYPE_LINES:
                if (linesList != null && linesList.size() > 0) {
                    linesList.remove(pos);
                }
                break;
            case MetroFavoriteTypes.FAVORITE_TYPE_STATIONS_STOPS:
                if (stationStopList != null && stationStopList.size() > 0) {
                    stationStopList.remove(pos);
                }
                break;
            case MetroFavoriteTypes.FAVORITE_TYPE_RESOURCES:
                if (resourcesList != null && resourcesList.size() > 0) {
                    resourcesList.remove(pos);
                }
                break;
        }
        sectionalAdapter.notifyDataSetChanged();
    }

    /**
     * Offers the same save-or-discard choice as clickOnYes and clickOnNo, but this fragment shows
     * the dialog itself. NO drops the pending ids and reloads, so the removed rows come back from
     * the provider. YES deletes each id by _id, one call per id, and then reloads.
     */
    public void showAlertDialog(Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.do_you_want_save_changes));
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deletedIds != null) {
                    deletedIds.clear();
                }
                getLoaderManager().restartLoader(LOAD_FAVORITE_MYMETRO_PATTERN, null, loaderCallBacks);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deletedIds != null) {
                    for (int i : deletedIds) {
                        Log.d(TAG, "deleted Id " + i);
                        mContext.getContentResolver().delete(MetroFavoriteProvider.URI_FAVORITE_DELETE_SINGLE, "_id=?", new String[]{String.valueOf(i)});
                    }
                    deletedIds.clear();
                }
                getLoaderManager().restartLoader(LOAD_FAVORITE_MYMETRO_PATTERN, null, loaderCallBacks);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Adds a section only for a non-empty list, always in the order trips, lines, stations/stops,
     * resources; with only lines and resources filled, the list shows two sections.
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
        // The adapter is set first and then swapped for null when all four lists are empty, so the
        // empty-state layout is shown instead of an empty list.
        setListAdapter(sectionalAdapter);
        if (tripList.size() == 0 && linesList.size() == 0 && stationStopList.size() == 0 && resourcesList.size() == 0) {
            setListAdapter(null);
            noFavLayout.setVisibility(View.VISIBLE);
        } else {
            noFavLayout.setVisibility(View.GONE);
        }
        sectionalAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_plan_trip) {
            FragmentTripPlaner fragmentTripPlaner = new FragmentTripPlaner();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_out_bottom, 0);
            fragmentTransaction.replace(R.id.fragment, fragmentTripPlaner, getString(R.string.frag_tripe_planer));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onResume() {
        getLoaderManager().restartLoader(LOAD_FAVORITE_MYMETRO_PATTERN, null, this);
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, " onHidden called ");
        getContext().getContentResolver().notifyChange(MetroFavoriteProvider.URI_FAVORITE_DATA_ALL, null);
        super.onHiddenChanged(hidden);
    }

    /**
     * Takes five strings in order: URL, file name, data1, data3 and line name. They are kept in
     * fields so onPostExecute can pass them on to viewPDF.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        private String fileUrl, pdfFileName, data1, data3, lineName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog built in the resource-row click.
            showDialog();
        }

        @Override
        protected Void doInBackground(String... strings) {
            fileUrl = strings[0];
            pdfFileName = strings[1];
            data1 = strings[2];
            data3 = strings[3];
            lineName = strings[4];

            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, FOLDER_NAME);
            folder.mkdirs();
            File pdfFile = new File(folder, pdfFileName);
            // The empty file is created before the download writes to it; a failure here is only
            // logged.
            try {
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "file url:" + fileUrl);
            // Runs on the background thread, so the network fetch stays off the UI thread.
            FenraLorUtils.downloadFile(fileUrl, pdfFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hidepDialog();
            // Runs on the UI thread after the download, so the fragment transaction in viewPDF is
            // made from the main thread. A screen rotated or left during the download has no
            // activity left to show it in.
            if (getActivity() != null) {
                viewPDF(fileUrl, pdfFileName, data1, data3, lineName);
            }

        }
    }

    /**
     * Builds the same path that viewPDF passes as "uri". An existing file opens at once without
     * network access; otherwise DownloadFile fetches it and then opens it.
     */
    public void downloadPDF(String fileUrl, String fileName, String data1, String data3, String lineName) {
        File fileToDownload = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName);
        if (fileToDownload.exists()) {
            viewPDF(fileUrl, fileName, data1, data3, lineName);
        } else {
            new DownloadFile().execute(fileUrl, fileName, data1, data3, lineName);
        }
    }


    /**
     * Passes the local path, the download URL, the file name and the row values to the PDF screen.
     */
    public void viewPDF(String fileUrl, String fileName, String data1, String data3, String lineName) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("uri", Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName);
        bundle.putString("fileDownLoadUrl", fileUrl);
        bundle.putString("fileName", fileName);
        bundle.putString("data1", data1);
        bundle.putString("data3", data3);
        bundle.putString("lineName", lineName);
        FragmentPdfView fragmentPdfView = new FragmentPdfView();
        fragmentPdfView.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment, fragmentPdfView, "pdf viewr");
        fragmentTransaction.addToBackStack(null);
        // Allows state loss because this can run from onPostExecute, after the activity may have
        // saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * The isShowing check keeps a second show from stacking on a dialog that is already visible.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The check lets this run safely whether or not the dialog is still visible.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Non-empty text restarts the search loader with that text; empty text, as when the query is
     * cleared, goes back to the full favorites list.
     */
    public void beginSearch(String searchText) {
        if (searchText.length() != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("search", searchText);
            getLoaderManager().restartLoader(LOAD_FAVORITE_SEARCH_PATTERN, bundle, this);
        } else {
            getLoaderManager().restartLoader(LOAD_FAVORITE_MYMETRO_PATTERN, null, this);
        }
    }


    /**
     * Leaving edit mode with pending removals asks the parent fragment to show its confirm dialog,
     * with this fragment as listener, so the answer comes back to clickOnYes or clickOnNo. Any
     * other toggle just reloads so the rows redraw in the new mode.
     */
    public void editClicked(boolean isEdits) {
        isEdit = isEdits;
        if (!isEdit && deletedIds != null && deletedIds.size() != 0) {
            ((FragmentFavoriteMain) getParentFragment()).showAlertDialog(mContext, favoriteClickListener);
        } else
            getLoaderManager().restartLoader(LOAD_FAVORITE_MYMETRO_PATTERN, null, this);
    }

    /**
     * Sets the edit flag but reloads only when entering edit mode.
     */
    public void modifyingData(boolean isEdits) {
        isEdit = isEdits;
        if (isEdit)
            getLoaderManager().restartLoader(LOAD_FAVORITE_MYMETRO_PATTERN, null, this);
    }

    @Override
    public void clickOnYes(boolean isEdits) {
        isEdit = isEdits;
        if (deletedIds != null) {
            for (int i : deletedIds) {
                Log.d(TAG, "deleted Id " + i);
                mContext.getContentResolver().delete(MetroFavoriteProvider.URI_FAVORITE_DELETE_SINGLE, "_id=?", new String[]{String.valueOf(i)});
            }
            deletedIds.clear();
        }
        getLoaderManager().restartLoader(LOAD_FAVORITE_MYMETRO_PATTERN, null, loaderCallBacks);
    }

    @Override
    public void clickOnNo() {
        if (deletedIds != null) {
            deletedIds.clear();
        }
        getLoaderManager().restartLoader(LOAD_FAVORITE_MYMETRO_PATTERN, null, loaderCallBacks);
    }
}
