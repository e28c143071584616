/*
 * Lists the transit stops and stations that fall inside a latitude/longitude box passed in the
 * fragment's arguments. onCreateView reads the box, starts a cursor loader on the stops provider
 * and connects the activity's search view so that each typed query filters the lists. When the
 * cursor arrives, its rows are split by stop_type into two lists. Each non-empty list gets a
 * StopsAdapter and becomes a titled section of one sectional adapter. Tapping a row opens a
 * station details fragment for that stop code on top of this one and adds it to the back stack.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.adapters.StopsAdapter;
import com.fenralor.data.StopData;
import com.fenralor.providers.StopsProvider;
import com.fenralor.utils.FenraLorUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

public class FragmentMapList extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "FragmentMapList";

    /**
     * Loader id used for the restart in onCreateView and the destroy at the end of onLoadFinished.
     */
    private static final int LOAD_STOP_PATTERN = 1002;
    /**
     * Row cap for the query result. A cursor with 100 rows is listed, but one with 101 rows only
     * shows a toast with the count and builds no entries.
     */
    private static final int MAX_MAP_MARKERS = 100;


    private View rootView;
    private Context mContext;
    private ArrayList<StopData> arrayStops;
    private ArrayList<StopData> arrayStations;
    private StopsAdapter stopAdapter;
    private SectionalAdapter sectionalAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ProgressBar mProgressBar;

    private MaterialSearchView searchView;

    /**
     * Bounding box read from the arguments; onCreateLoader formats these four values into the
     * provider URI.
     */
    private double mLatMin;
    private double mLatMax;
    private double mLonMin;
    private double mLonMax;
    /**
     * Holds every StopsAdapter made in onLoadFinished, so beginSearch can filter each section in
     * turn.
     */
    private ArrayList<StopsAdapter> adapaterList;

    public FragmentMapList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map_list, container, false);
        mProgressBar = rootView.findViewById(R.id.progressBar);

        mContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle arguments = getArguments();
        // getArguments must not be null here, or this call throws a NullPointerException; a
        // missing key reads as 0.0.
        mLatMin = arguments.getDouble("latMin");
        mLatMax = arguments.getDouble("latMax");
        mLonMin = arguments.getDouble("lonMin");
        mLonMax = arguments.getDouble("lonMax");

        // Both lists start empty each time the view is created, and onLoadFinished appends to
        // them.
        arrayStops = new ArrayList<>();
        arrayStations = new ArrayList<>();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_nav_map_white);


        setHasOptionsMenu(true);

        // restartLoader replaces any earlier loader with this id, so a fresh query runs for the
        // current bounds.
        getLoaderManager().restartLoader(LOAD_STOP_PATTERN, null, this);

        // The search view belongs to the activity's layout, not this fragment's view, so it is
        // looked up through the activity.
        searchView = getActivity().findViewById(R.id.search_view);
        adapaterList = new ArrayList<>();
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

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the library; filtering already happens on every
                // keystroke in onQueryTextChange.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                beginSearch(newText);
                return false;
            }
        });

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The bounds fill the pattern in the order latMin, latMax, lonMin, lonMax; all columns are
        // requested, with no selection or sort order.
        return new CursorLoader(mContext, Uri.parse(String.format(StopsProvider.Stops.URI_MAP_PATTERN, mLatMin,
                mLatMax, mLonMin, mLonMax)), StopsProvider.Stops.ALL_PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // The spinner is hidden whatever the result, including a null or empty cursor.
        mProgressBar.setVisibility(View.GONE);
        // For an empty cursor moveToFirst is false, so both lists stay empty and the list ends
        // with no adapter.
        if (c != null && c.moveToFirst()) {
            if (c.getCount() <= MAX_MAP_MARKERS) {
                Log.d(TAG, "stops size" + c.getCount());
                // moveToFirst already moved to row 0, so the cursor is rewound to -1; the first
                // moveToNext then lands on row 0 and no row is skipped.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    // Coordinates are read as float and widened to double, so they keep only float
                    // precision.
                    double lat = c.getFloat(c.getColumnIndex("stop_lat"));
                    double lon = c.getFloat(c.getColumnIndex("stop_lon"));
                    int stopType = c.getInt(c.getColumnIndex("stop_type"));
                    // Types 0-2 are listed as stations, type 3 as stops; others are skipped
                    switch (stopType) {
                        case 0:
                        case 1:
                        case 2:
                            StopData station = new StopData();
                            station.setStopId(c.getInt(c.getColumnIndex("_id")));
                            station.setStopCode(c.getString(c.getColumnIndex("stop_code")));
                            station.setLat(lat);
                            station.setLon(lon);
                            station.setStopName(c.getString(c.getColumnIndex("stop_name")));
                            station.setStopType(c.getInt(c.getColumnIndex("stop_type")));
                            arrayStations.add(station);
                            break;
                        case 3:
                            StopData stop = new StopData();
                            stop.setStopId(c.getInt(c.getColumnIndex("_id")));
                            stop.setStopCode(c.getString(c.getColumnIndex("stop_code")));
                            stop.setLat(lat);
                            stop.setLon(lon);
                            stop.setStopName(c.getString(c.getColumnIndex("stop_name")));
                            stop.setStopType(c.getInt(c.getColumnIndex("stop_type")));
                            arrayStops.add(stop);
                            break;
                    }
                }
            } else {
                Toast toast = Toast.makeText(mContext, String
                        .format(getString(R.string.map_toast), c.getCount()), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        sectionalAdapter= new SectionalAdapter() {

            @Override
            protected View getHeaderView(String caption, int index, View convertView,
                                         ViewGroup parent) {
                // A new header view is inflated on every call, and the passed convertView is not
                // reused.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.section_header, null);
                TextView result = convertView.findViewById(R.id.text);
                FenraLorUtils.setRobotoMedium(result, mContext);

                result.setText(caption);
                result.setTextColor(Color.BLACK);
                return convertView;
            }
        };

        // Only non-empty lists become sections, with stops first and then stations. The
        // stopAdapter field ends up pointing at the last adapter created.
        if(arrayStops.size()!=0) {
            stopAdapter = new StopsAdapter(mContext, arrayStops);
            adapaterList.add(stopAdapter);
            sectionalAdapter.addSection(getString(R.string.stops), stopAdapter);
        }
        if(arrayStations.size()!=0){
            stopAdapter = new StopsAdapter(mContext, arrayStations);
            adapaterList.add(stopAdapter);
            sectionalAdapter.addSection(getString(R.string.statons), stopAdapter);
        }
        setListAdapter(sectionalAdapter);
        // With no stops and no stations, the list is left without an adapter rather than an empty
        // sectional one.
        if (arrayStops.size() == 0 && arrayStations.size() == 0) {
            setListAdapter(null);
        }
        // The lists are appended to and never cleared, so the loader is dropped after one
        // delivery. A second delivery of the same rows would otherwise duplicate them.
        getLoaderManager().destroyLoader(LOAD_STOP_PATTERN);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar home arrow acts as the back button of the hosting MainActivity.
        if (i == android.R.id.home) {
            ((MainActivity) mContext).onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        mFirebaseAnalytics.setCurrentScreen(getActivity(), "stopdetails_map_list", null /* class override */);
        // The row comes from the sectional adapter and is cast to StopData to read its stop code.
        StopData selectedItem=(StopData)l.getItemAtPosition(position);
        // The search is closed and the keyboard hidden before the details screen covers this list.
        if(searchView!=null && searchView.isSearchOpen()){
            searchView.closeSearch();
        }
        FenraLorUtils.closeKeyboard(mContext, v.getWindowToken());
        Bundle bdl = new Bundle();
        bdl.putString("stopCode", selectedItem.getStopCode());

        Fragment newFragment = new FragmentStationDetails();

        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        // Only an enter animation is set; the exit animation id 0 means none.
        ft.setCustomAnimations(R.anim.slide_out_bottom,0);
        // The details fragment is added and this one hidden, not replaced, so this list and its
        // filter state survive. Popping the back stack shows this fragment again.
        ft.add(R.id.fragment, newFragment,"Fragment map list");
        ft.hide(this);
        // Arguments are set before commit, and the transaction itself runs later, after this
        // method returns.
        newFragment.setArguments(bdl);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Applies the query to each section's adapter, then refreshes the sectional adapter that wraps
     * them.
     */
    public void beginSearch(String s) {
        for (StopsAdapter sa : adapaterList){
            sa.stopsFilter(s);
            sa.notifyDataSetChanged();

        }
        // Before the stop query's first result there is no list to refresh yet.
        if (sectionalAdapter != null) {
            sectionalAdapter.notifyDataSetChanged();
            // The sectional adapter is set again after the refresh, so the list picks up the
            // filtered section sizes.
            setListAdapter(sectionalAdapter);
        }

    }

}
