/*
 * Shows a sectioned list of maps and schedules read from a content provider and opens the chosen
 * entry. onCreateView allocates the lists and starts the loader. onLoadFinished sorts each row
 * into the system map, rail or bus list, with bus rows numbered 0–799 held back in four range
 * lists. Each of those ranges becomes one entry in the bus section. A tap on a range entry opens
 * FragmentBusesMapList with that range's rows. A tap on a row with a timetable URL goes to
 * downloadPDF, which shows a cached PDF through viewPDF or fetches it first with DownloadFile.
 * Text typed in the activity's search view filters every section adapter.
 */
package com.fenralor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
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
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.MapsSchedulesAdapter;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.data.MapSchedulesData;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.utils.FenraLorUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentMapSchedules extends ListFragment implements LoaderManager
        .LoaderCallbacks<Cursor> {
    public static final String TAG = "FragmentMapSchedules";
    /**
     * Rows with no usable route number; shown under the system map header.
     */
    private ArrayList<MapSchedulesData> metroSystemList;
    private ArrayList<MapSchedulesData> metroRailList;
    private ArrayList<MapSchedulesData> metroBusList;
    /**
     * Bus rows held out of the main bus list. They are reached only through the range entry that
     * onLoadFinished adds to metroBusList.
     */
    private ArrayList<MapSchedulesData> busRoutes0To199;
    private ArrayList<MapSchedulesData> busRoutes200To499;
    private ArrayList<MapSchedulesData> busRoutes500To699;
    private ArrayList<MapSchedulesData> busRoutes700To799;
    private SectionalAdapter sectionalAdapter;
    private MapsSchedulesAdapter mapsSchedulesAdapter;
    /**
     * Loader id. onLoadFinished ignores any loader that does not carry it.
     */
    private static final int LOAD_FAVORITE_MAP_SCH = 1006;
    /**
     * Built anew on each timetable tap in onListItemClick, before DownloadFile can run, because
     * showDialog and hidepDialog use it without a null check.
     */
    private ProgressDialog pDialog;
    private Context mContext;
    /**
     * Subfolder under external storage where PDFs are cached. downloadPDF, viewPDF and
     * DownloadFile all build the same path from it, so a cached file is found by the same name it
     * was saved under.
     */
    private String FOLDER_NAME;
    private MaterialSearchView searchView;
    private FirebaseAnalytics mAnalyticsEvents;
    /**
     * One adapter per built section, kept so beginSearchMapsList can filter each of them.
     */
    private ArrayList<MapsSchedulesAdapter> mapsSchedulesAdapterList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_schedules, container, false);
        mContext = getActivity();


        //Analytics Events
        mAnalyticsEvents = FirebaseAnalytics.getInstance(mContext);
        mAnalyticsEvents.setCurrentScreen(getActivity(), "schedules_main",null);

        FOLDER_NAME = FenraLorUtils.getMapsFolderName(mContext);
        // The search view comes from the activity's layout, not this fragment's, so that layout
        // must contain R.id.search_view.
        searchView = getActivity().findViewById(R.id.search_view);
        searchView.setHint(getString(R.string.search_line));
        mapsSchedulesAdapterList=new ArrayList<>();
        ((AppCompatActivity) getActivity()).

                getSupportActionBar().

                setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).

                getSupportActionBar().

                setHomeAsUpIndicator(R.mipmap.
                        ic_action_arrow_back);
        setHasOptionsMenu(true);


        // The lists are allocated before initLoader so onLoadFinished always finds them.
        metroSystemList = new ArrayList<>();
        metroRailList = new ArrayList<>();
        metroBusList = new ArrayList<>();
        busRoutes0To199 = new ArrayList<>();
        busRoutes200To499 = new ArrayList<>();
        busRoutes500To699 = new ArrayList<>();
        busRoutes700To799 = new ArrayList<>();
        getLoaderManager().

                initLoader(LOAD_FAVORITE_MAP_SCH,
                        null, this);

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener()

        {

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
    public boolean onOptionsItemSelected(MenuItem item)

    {
        // Home pops the activity's back stack through MainActivity, then falls through to the
        // superclass result.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                ((MainActivity) mContext).

                        onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()

    {
        ((MainActivity) mContext).

                setActionBarTitle(getString(R.string.maps_schedules));
        super.

                onResume();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // All rows are requested with no projection, selection or sort order. Each section keeps
        // the order in which the provider returns them.
        return new CursorLoader(mContext, MetroFavoriteProvider.URI_MAPS_SCH_ALL, null, null,
                null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader != null && loader.getId() == LOAD_FAVORITE_MAP_SCH) {

            // moveToFirst only tests for rows; moveToPosition(-1) then rewinds so the while loop
            // also reads the first row. When the cursor is null or empty, the lists keep their
            // previous contents and the sections below are rebuilt from them.
            if (cursor != null && cursor.moveToFirst()) {

                Log.d(TAG, "data count " + cursor.getCount());
                cursor.moveToPosition(-1);
                // Cleared so that a reload of the cursor does not duplicate entries.
                metroSystemList.clear();
                metroRailList.clear();
                metroBusList.clear();
                busRoutes0To199.clear();
                busRoutes200To499.clear();
                busRoutes500To699.clear();
                busRoutes700To799.clear();
                while (cursor.moveToNext()) {
                    MapSchedulesData schedule = new MapSchedulesData();

                    schedule.setLongName(cursor.getString(cursor.getColumnIndex("long_name")));
                    schedule.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    schedule.setNewFileName(cursor.getString(cursor.getColumnIndex("new_file_name")));
                    schedule.setOldFileName(cursor.getString(cursor.getColumnIndex("old_file_name")));
                    schedule.setTimeTableUrl(cursor.getString(cursor.getColumnIndex("timetable_url")));
                    schedule.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    schedule.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    schedule.setOtpRouteId(cursor.getString(cursor.getColumnIndex("otp_route_id")));
                    schedule.setTypeLabel(cursor.getString(cursor.getColumnIndex("type_label")));

                    // Group routes by the numeric range of their route id
                    String otpRouteId = cursor.getString(cursor.getColumnIndex("otp_route_id"));
                    // Rows with a null otp_route_id, or one that yields no characters after
                    // trimming, have no route number: they are the system map section's rows.
                    if(otpRouteId != null){
                        String routeNumberText="";
                        if(otpRouteId.contains("/")){
                            routeNumberText=otpRouteId.split("/")[0];
                        }
                        else {
                            routeNumberText = otpRouteId.replaceAll("[^\\d.]", "");
                        }

                        if(routeNumberText!=null && !routeNumberText.isEmpty()) {
                            try {
                                int routeNumber = Integer.parseInt(routeNumberText);

                                if (0 <= routeNumber && routeNumber <= 199) {
                                    busRoutes0To199.add(schedule);
                                } else if (200 <= routeNumber && routeNumber <= 499) {
                                    busRoutes200To499.add(schedule);
                                } else if (500 <= routeNumber && routeNumber <= 699) {
                                    busRoutes500To699.add(schedule);
                                } else if (700 <= routeNumber && routeNumber <= 799) {
                                    busRoutes700To799.add(schedule);
                                } else if (cursor.getString(cursor.getColumnIndex("type_label")).equalsIgnoreCase("rail")) {
                                    metroRailList.add(schedule);
                                } else {
                                    metroBusList.add(schedule);
                                }
                            } catch (Exception e) {
                                // Text that is not a valid int, such as one with a dot or a letter
                                // before the slash, is sorted by type_label in the same way as
                                // out-of-range numbers.
                                if (cursor.getString(cursor.getColumnIndex("type_label")).equalsIgnoreCase("rail")) {
                                    metroRailList.add(schedule);
                                } else {
                                    metroBusList.add(schedule);
                                }
                                e.printStackTrace();
                            }

                        } else {
                            metroSystemList.add(schedule);
                        }
                    } else {
                        metroSystemList.add(schedule);
                    }
                }

                // Range entries are appended after the real bus rows, in ascending order. Only
                // their long name is set, and onListItemClick recognises them by that name.
                if (busRoutes0To199 != null && busRoutes0To199.size() != 0) {
                    MapSchedulesData schedule = new MapSchedulesData();
                    schedule.setLongName("0-199");
                    metroBusList.add(schedule);
                }
                if (busRoutes200To499 != null && busRoutes200To499.size() != 0) {
                    MapSchedulesData schedule = new MapSchedulesData();
                    schedule.setLongName("200-499");
                    metroBusList.add(schedule);
                }
                if (busRoutes500To699 != null && busRoutes500To699.size() != 0) {
                    MapSchedulesData schedule = new MapSchedulesData();
                    schedule.setLongName("500-699");
                    metroBusList.add(schedule);
                }
                if (busRoutes700To799 != null && busRoutes700To799.size() != 0) {
                    MapSchedulesData schedule = new MapSchedulesData();
                    schedule.setLongName("700-799");
                    metroBusList.add(schedule);
                }
            }

            // A fresh sectional adapter is built on each load. Its header view is inflated anew
            // each time instead of reusing convertView.
            sectionalAdapter = new SectionalAdapter() {
                @Override
                protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                    View v = getActivity().getLayoutInflater().inflate(R.layout.section_header, null);
                    TextView tv;
                    tv = v.findViewById(R.id.text);
                    tv.setText(caption);
                    tv.setTextColor(Color.BLACK);
                    FenraLorUtils.setRobotoMedium(tv, mContext);
                    return v;
                }
            };

            // Sections are added in the order system map, rail, then bus, and only when they are
            // non-empty.
            if (metroSystemList != null && metroSystemList.size() != 0) {
                mapsSchedulesAdapter = new MapsSchedulesAdapter(mContext, metroSystemList, false);
                mapsSchedulesAdapterList.add(mapsSchedulesAdapter);

                sectionalAdapter.addSection(getString(R.string.metro_system_map), mapsSchedulesAdapter);
            }

            if (metroRailList != null && metroRailList.size() != 0) {
                mapsSchedulesAdapter = new MapsSchedulesAdapter(mContext, metroRailList, false);
                mapsSchedulesAdapterList.add(mapsSchedulesAdapter);

                sectionalAdapter.addSection(getString(R.string.metro_rail), mapsSchedulesAdapter);
            }

            if (metroBusList != null && metroBusList.size() != 0) {
                mapsSchedulesAdapter = new MapsSchedulesAdapter(mContext, metroBusList, false);
                mapsSchedulesAdapterList.add(mapsSchedulesAdapter);

                sectionalAdapter.addSection(getString(R.string.metro_bus), mapsSchedulesAdapter);
            }

            if (metroRailList == null && metroBusList == null && metroSystemList == null && metroBusList.size() == 0
                    && metroRailList.size() == 0 && metroSystemList.size() == 0) {
                this.setListAdapter(null);
            } else
                this.setListAdapter(sectionalAdapter);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        // The sectional adapter returns the MapSchedulesData of the row at this position. Any row
        // whose long name matches a range label, ignoring case, is handled as that range's entry.
        MapSchedulesData item = (MapSchedulesData) l.getItemAtPosition(position);

        if (item.getLongName().equalsIgnoreCase("0-199")) {
            // A range entry exists only when its list was non-empty at load time, so this check
            // normally passes.
            if (busRoutes0To199 != null && busRoutes0To199.size() != 0) {
                getToFragment(busRoutes0To199, "0-199");
            }
        } else if (item.getLongName().equalsIgnoreCase("200-499")) {
            if (busRoutes200To499 != null && busRoutes200To499.size() != 0) {
                getToFragment(busRoutes200To499, "200-499");

            }
        } else if (item.getLongName().equalsIgnoreCase("500-699")) {
            if (busRoutes500To699 != null && busRoutes500To699.size() != 0) {
                getToFragment(busRoutes500To699, "500-699");
            }
        } else if (item.getLongName().equalsIgnoreCase("700-799")) {
            if (busRoutes700To799 != null && busRoutes700To799.size() != 0) {
                getToFragment(busRoutes700To799, "700-799");
            }
        } else if (item != null && item.getTimeTableUrl() != null && !item.getTimeTableUrl().isEmpty()) {

            // The dialog is only configured here. DownloadFile.onPreExecute shows it, so a cached
            // PDF opens without it ever appearing.
            pDialog = new ProgressDialog(mContext);
            // Showing progress dialog before making http request
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);

            downloadPDF(item.getTimeTableUrl(), item.getNewFileName(), item.getDescription(), item.getTypeLabel(), item.getTitle());
        } else
            Toast.makeText(mContext, " No time table available ", Toast.LENGTH_SHORT).
                    show();
        // Runs after every branch, so the search view closes whatever was tapped.
        FenraLorUtils.closeSearchView(searchView);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Adds the sub-list on top and hides this fragment instead of replacing it. The list and its
     * adapters stay intact, and Back shows them again. The keys "header" and "response" carry the
     * range label and its rows.
     */
    public void getToFragment(ArrayList<MapSchedulesData> metro, String header) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();

        FragmentBusesMapList busesMapList = new FragmentBusesMapList();
        Bundle args = new Bundle();
        args.putString("header", header);
        args.putParcelableArrayList("response", metro);
        busesMapList.setArguments(args);

        fragmentTransaction.add(R.id.fragment, busesMapList, "Fragment");
        fragmentTransaction.hide(this);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }


    public void downloadPDF(String fileDownLoadUrl, String fileName, String data1, String data3, String lineName) {
        File file = new File(Environment.
                getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName);
        // The file is looked up by path alone; if it exists, it is opened with no download.
        if (file.exists())
            viewPDF(fileDownLoadUrl, fileName, data1, data3, lineName);
        else
            new DownloadFile().

                    execute(fileDownLoadUrl, fileName, data1, data3, lineName);

    }

    /**
     * Opens the PDF viewer on top of this fragment. It passes the local path as "uri" along with
     * the download URL and the row's fields, so the viewer receives everything this row supplied.
     */
    public void viewPDF(String fileDownLoadUrl, String fileName, String data1, String data3, String lineName) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().
                beginTransaction();

        FragmentPdfView pdfFragment = null;
        Bundle args = new Bundle();

        args.putString("uri", Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName);
        args.putString("fileDownLoadUrl", fileDownLoadUrl);
        args.putString("fileName", fileName);
        args.putString("data1", data1);
        args.putString("data3", data3);
        args.putString("lineName", lineName);


        pdfFragment = new FragmentPdfView();

        Log.d(TAG, " " + fileDownLoadUrl + " " + fileName + " " + lineName);
        // Arguments are set before the fragment is added: once it is, they cannot be set after the
        // activity has saved its state.
        pdfFragment.setArguments(args);
        ft.add(R.id.fragment, pdfFragment, "pdf viewr");
        ft.hide(this);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction run even when the activity has already
        // saved its state, as can happen when this is called from onPostExecute. In that case the
        // transaction may be lost if the activity is restored.
        ft.commitAllowingStateLoss();


    }

    private void showDialog() {
        // Guarded so a repeated call neither shows the dialog twice nor dismisses one that is not
        // showing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Downloads a PDF on a background thread, then opens it. onPreExecute and onPostExecute run on
     * the main thread around the download.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        /**
         * Parameters are kept in fields because doInBackground returns nothing, and onPostExecute
         * needs them to open the viewer.
         */
        private String fileUrl;
        private String pdfFileName;
        private String data1, data3, lineName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected Void doInBackground(final String... params) {

            fileUrl = params[0];
            pdfFileName = params[1];
            data1 = params[2];
            data3 = params[3];
            lineName = params[4];

            //Download file from here

            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, FOLDER_NAME);
            // mkdirs creates every missing directory level. Its result is not checked.
            folder.mkdirs();

            File file = new File(folder, pdfFileName);
            try {
                // Creates an empty file first. If that fails, the error is only logged and the
                // download is still attempted into the same File.
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            Log.d(TAG, "file url:" + fileUrl);
            FenraLorUtils.downloadFile(fileUrl, file);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the fragment-attached check, so it is closed even
            // when the viewer is not opened.
            hidepDialog();
            // A screen rotated or left during the download has no activity left to show it in.
            if (getActivity() != null) {
                viewPDF(fileUrl, pdfFileName, data1, data3, lineName);
            }
        }

    }


    /**
     * Does nothing until a load has built the sections. Otherwise it passes the query to each
     * section adapter's mapsFilterLongName, refreshes each one, and reattaches the sectional
     * adapter so the list redraws.
     */
    public void beginSearchMapsList(String query) {
        Log.d(TAG, " search text " + query);
        if (sectionalAdapter != null) {
        for (MapsSchedulesAdapter adapter : mapsSchedulesAdapterList) {
            adapter.mapsFilterLongName(query);

            adapter.notifyDataSetChanged();
        }
            sectionalAdapter.notifyDataSetChanged();
            this.setListAdapter(sectionalAdapter);
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)

    {
        // The listener is set again each time the menu is prepared, replacing the previous one.
        // Each text change filters the list at once. Submit returns true, so it is treated as
        // handled and nothing more happens.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                beginSearchMapsList(newText);
                return false;
            }
        });
        super.

                onPrepareOptionsMenu(menu);
    }
}
