/*
 * Shows transit arrivals near a location in a two-tab pager and refreshes them every 15 seconds.
 * Each fetch runs in an ArrivalsByLocation task that downloads JSON for a latitude and longitude,
 * sorts the parsed stops and hands the same list to whichever child pages are added. Coordinates
 * come from a tapped search suggestion if there is one, else from the device's last known location
 * (unless the user cancelled the location prompt), else from a stored "lat,lon" preference. Typing
 * in the shared search view runs GetSearchSuggestions, which swaps the pager container for a
 * suggestion list until a row is tapped. onCreateView must run first, because every other method
 * uses mContext, viewPager and updateHandler.
 */
package com.fenralor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.ArrivalsMainAdapter;
import com.fenralor.adapters.TripRecentsAdapter;
import com.fenralor.data.stoparrivals.ArrivalStopCode;
import com.fenralor.data.tripsearch.Feature;
import com.fenralor.data.tripsearch.TripSearchResponse;
import com.fenralor.network.HttpHelper;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.utils.FenraLorUtils;
import com.google.android.gms.location.LocationListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Arrivals page
 *
 * @see Fragment
 */

public class FragmentArrivalsMain extends Fragment implements LocationListener {
    private static final String TAG = "FragmentArrivalsMain";
    private Context mContext;
    private MaterialSearchView searchView;
    private LinearLayout linearLayout;
    private ListView listView;
    private TripRecentsAdapter tripRecentsAdapter;
    private MetroPerfernces metroPerfernces;
    /**
     * Holds the device location last read in apiCall; nothing else reads it.
     */
    private Location mCurrentLocation;
    /**
     * Created on the main thread in onCreateView, so arrivalsUpdates always runs on that thread.
     */
    private Handler updateHandler;
    /**
     * Delay between polls in milliseconds, so 15000 is 15 seconds.
     */
    private static final long UPDATE_ARRIVAL = 15000;
    FirebaseAnalytics mFirebaseAnalytics;

    private ViewPager viewPager;

    /**
     * Set only when a tapped suggestion has both coordinates, and nothing in this class resets
     * them. Once set, every later poll uses them instead of the stored location.
     */
    private String searchLat;
    private String searchLon;

    /**
     * True after a suggestion is tapped and false after each non-empty query change. A queued
     * GetSearchSuggestions task reads it when it starts, so a task that starts after a tap skips
     * the network.
     */
    private boolean stopSug;


    /**
     * Formats the current time in the default time zone as eight digits: four for the year, two
     * for the month and two for the day. Callers in this class discard the result.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    // Intentionally keeps no state
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_arrivals_main, container, false);
        // The host activity is stored and later cast to MainActivity, so this fragment only works
        // inside that activity.
        mContext = getActivity();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        metroPerfernces = new MetroPerfernces(mContext);
        // The search view belongs to the activity layout, not to this fragment, so its hint is set
        // again on every view creation.
        searchView = getActivity().findViewById(R.id.search_view);
        searchView.setHint(getString(R.string.search_arrivals));
        linearLayout = view.findViewById(R.id.parent_linear_layout);
        listView = view.findViewById(R.id.arrivals_list);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.stop_list_icon);
        // Needed for onPrepareOptionsMenu to run, which is where the query listener is attached.
        setHasOptionsMenu(true);


        TabLayout tbLayout = view.findViewById(R.id.arrivals_tab_layout);
        tbLayout.addTab(tbLayout.newTab().setText(getActivity().getResources().getString(R.string.by_stop)));
        tbLayout.addTab(tbLayout.newTab().setText(getActivity().getResources().getString(R.string.by_time)));
        tbLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = view.findViewById(R.id.arrivals_pager);
        // The adapter gets the tab count (two), so page positions match tab positions.
        ArrivalsMainAdapter adapter = new ArrivalsMainAdapter(getChildFragmentManager(), tbLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // This keeps the tab indicator in step with swipes, while the tab listener below drives
        // the pager from tab taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tbLayout));

        tbLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());

                // The analytics screen name is chosen by comparing the selected tab's label with
                // the by_time string.
                if (tab.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.by_time))) {
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "tab_arrivals_bytime", null);

                } else {
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "tab_arrivals_bystop", null);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                searchView.setVisibility(View.VISIBLE);
                searchView.setCursorDrawable(R.drawable.color_cursor_white);
            }

            @Override
            public void onSearchViewClosed() {
                Log.d(TAG, "  search closed ");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before anything else, so a suggestion task still queued behind this click
                // returns nothing and does not reopen the list.
                stopSug = true;

                setProgressBarVisible();
                // The row comes from the MatrixCursor built in GetSearchSuggestions. There, data4
                // holds the feature's second coordinate and data5 its first, and they are used
                // here as lat and lon.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                Log.d(TAG, "cursor " + cursor.getString(cursor.getColumnIndex("data4")));


                String lat = cursor.getString(cursor.getColumnIndex("data4"));
                String lon = cursor.getString(cursor.getColumnIndex("data5"));

                getCurrentDate();

                // If a row has no coordinates, the one-off fetch below still runs with nulls, but
                // polling keeps its previous location source.
                if (lat != null && lon != null) {
                    searchLat = lat;
                    searchLon = lon;
                }
                // Fetches at once instead of waiting up to 15 seconds for the next poll.
                new ArrivalsByLocation().execute(lat, lon);

                FenraLorUtils.closeKeyboard(mContext, view.getWindowToken());
                FenraLorUtils.closeSearchView(searchView);
                // Hides the suggestion list and shows the pager container again.
                listView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }
        });


        // Asks for fresh location updates only if the user has not cancelled. The first update
        // arrives through onLocationChanged.
        if (!metroPerfernces.getCancelClickStatus()) {
            ((MainActivity) mContext).requstNewLocation(this);
        }
        // apiCall fetches immediately, and posting arrivalsUpdates without a delay starts a second
        // fetch right away and begins the 15-second loop.
        apiCall();
        updateHandler = new Handler();
        updateHandler.post(arrivalsUpdates);


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) mContext).setActionBarTitle(getString(R.string.arrivals));
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // A new listener replaces the previous one each time the menu is prepared.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, " newText " + newText);

                // Empty text starts no request and leaves the current list as it is.
                if (newText != null && !newText.isEmpty()) {
                    stopSug = false;
                    new GetSearchSuggestions().execute(newText);
                }
                return false;
            }
        });


    }

//  Update arrivals by time and near me tabs

    Runnable arrivalsUpdates = new Runnable() {
        @Override
        public void run() {

            // Reschedules itself before doing any work, so polling every 15 seconds continues even
            // if a later step in this run throws; only onDestroyView and onDetach stop the loop.
            updateHandler.postDelayed(arrivalsUpdates, UPDATE_ARRIVAL);

            getCurrentDate();
            String lat;
            String lon;
            // Searched coordinates take priority. Unlike apiCall, this path never reads the
            // device's last known location.
            if (searchLat != null && searchLon != null) {
                lat = searchLat;
                lon = searchLon;
            } else {
                String arrivals_last_location = metroPerfernces.getUserLastLocation();
                // The stored value must be "lat,lon". For example, "10.5,20.25" splits into lat
                // "10.5" and lon "20.25".
                String[] locationsParts = arrivals_last_location.split(",");
                lat = locationsParts[0];
                lon = locationsParts[1];
            }


            new ArrivalsByLocation().execute(lat, lon);

        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // apiCall reads the last known location rather than the one passed in. Removing the
        // listener right after makes this a one-shot refresh.
        apiCall();
        ((MainActivity) mContext).removeRequestedLocationUpdates(this);
    }


    /**
     * instantiateItem on a FragmentPagerAdapter returns a page it has already created. Only pages
     * that are added get their list position reset and their progress indicator shown.
     */
    public void setProgressBarVisible() {
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (page != null && page.isAdded()) {
                if (page instanceof FragmentArrivalsNearMe) {
                    FragmentArrivalsNearMe fragmentArrivalsNearMe = (FragmentArrivalsNearMe) page;
                    if (fragmentArrivalsNearMe != null && fragmentArrivalsNearMe.isAdded()) {
                        fragmentArrivalsNearMe.setListPosition();
                        fragmentArrivalsNearMe.setProgressVisbleNearMe();
                    }
                } else if (page instanceof FragmentArrivalsByLine) {
                    FragmentArrivalsByLine fragmentArrivalsByLine = (FragmentArrivalsByLine) page;
                    if (fragmentArrivalsByLine != null && fragmentArrivalsByLine.isAdded()) {
                        fragmentArrivalsByLine.setListPosition();
                        fragmentArrivalsByLine.setProgressVisbleByLine();
                    }
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "resultcode " + resultCode);
        // Only the result code is examined. OK requests location updates and fetches. Cancel
        // stores the flag, so apiCall and later onCreateView calls skip the device location. Any
        // other code only reaches super.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Log.d(TAG, " ok cliked");
                ((MainActivity) mContext).requstNewLocation(this);
                apiCall();
                break;

            case Activity.RESULT_CANCELED:
                Log.d(TAG, " cancel cliked");
                metroPerfernces.setIsCancelCliked(true);
                apiCall();
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prefers the device's last known location unless the user has cancelled, and otherwise falls
     * back to the stored "lat,lon" string.
     */
    public void apiCall() {

        getCurrentDate();
        String lat;
        String lon;
        mCurrentLocation = ((MainActivity) mContext).getLastKnownLocation();

        if (mCurrentLocation != null && !metroPerfernces.getCancelClickStatus()) {
            // Appending "" converts the double to text with Double.toString, so 10.5 becomes
            // "10.5".
            lat = mCurrentLocation.getLatitude() + "";
            lon = mCurrentLocation.getLongitude() + "";
        } else {
            String arrivals_last_location = metroPerfernces.getUserLastLocation();
            String[] locationsParts = arrivals_last_location.split(",");
            lat = locationsParts[0];
            lon = locationsParts[1];
        }

        new ArrivalsByLocation().execute(lat, lon);


    }

    @Override
    public void onDestroyView() {
        // The view and its pager go with the back stack; onCreateView starts the loop again.
        updateHandler.removeCallbacks(arrivalsUpdates);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, " onDetach");
        // Checked because onDetach can come without onCreateView ever having created the handler.
        if (updateHandler != null) {
            updateHandler.removeCallbacks(arrivalsUpdates);
        }

        super.onDetach();
    }


    /*
      Get arrivals by location near me
     */

    public class ArrivalsByLocation extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so each added page shows loading while
            // the download is in flight.
            setProgressBarVisible();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpHelper httpHelper = new HttpHelper();
            // params[0] is the latitude and params[1] the longitude. The result is the raw
            // response body, which may be null.
            return httpHelper.getArrivalsByLocation(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String arrivals) {
            super.onPostExecute(arrivals);
            Log.d(TAG, "result " + arrivals);

            // Every failure path (a null body, an empty or null array, or any exception while
            // parsing or updating) ends in setLastest(null), so the pages are always called once
            // per fetch.
            if (arrivals != null) {
                try {
                    Gson gson = new Gson();
                    // The response must be a top-level JSON array of stops.
                    ArrivalStopCode[] stopCodes = gson.fromJson(arrivals, ArrivalStopCode[].class);

                    if (stopCodes != null && stopCodes.length != 0) {

                        ArrayList<ArrivalStopCode> list = new ArrayList<>();

                        for (int i = 0; i < stopCodes.length; i++) {
                            list.add(stopCodes[i]);
                        }

                        setLastest(list);
                    } else {

                        setLastest(null);
                    }
                } catch (Exception ex) {
                    setLastest(null);
                    ex.printStackTrace();
                }
            } else {
                setLastest(null);
            }


        }

    }


    /**
     * Sorts in place by ArrivalStopCode's natural order, then passes the same list instance to
     * both pages. The by-line page receives it through setDataByTime and the near-me page through
     * setArrivalByStop. Null is passed through unsorted.
     */
    public void setLastest(ArrayList<ArrivalStopCode> codes) {
        if (codes != null) {
            Collections.sort(codes);
        }
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof FragmentArrivalsByLine) {
                    FragmentArrivalsByLine fragmentArrivalsByLine = (FragmentArrivalsByLine) fragment;
                    if (fragmentArrivalsByLine != null)
                        fragmentArrivalsByLine.setDataByTime(codes);
                } else if (fragment instanceof FragmentArrivalsNearMe) {
                    FragmentArrivalsNearMe fragmentArrivalsNearMe = (FragmentArrivalsNearMe) fragment;
                    if (fragmentArrivalsNearMe != null)
                        fragmentArrivalsNearMe.setArrivalByStop(codes);
                }
            }


        }
    }

    /*
     return current active tab
     */
    public int getCurrentActiveFragment() {
        // Positions follow the order the tabs were added, so 0 is by stop and 1 is by time.
        return viewPager.getCurrentItem();


    }

    public class GetSearchSuggestions extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // The flag is read on the background thread when the task starts, not when it was
            // queued.
            if (!stopSug) {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.getSearchSuggestions(params[0]);
            }

            return null;

        }

        @Override
        protected void onPostExecute(String search) {
            super.onPostExecute(search);
            if (search != null) {
                try {
                    Gson gson = new Gson();
                    TripSearchResponse tripSearchResponse = gson.fromJson(search, TripSearchResponse.class);
                    if (tripSearchResponse != null) {
                        List<Feature> responseArrayList = tripSearchResponse.getFeatures();
                        // Column layout: _id is the row index, data1 and data2 both hold the
                        // feature name, and data4 and data5 hold the second and first coordinate,
                        // which onItemClick reads.
                        final MatrixCursor suggestions = new MatrixCursor(new String[]{"_id", "data1", "data2", "data4", "data5"});
                        for (int i = 0; i < responseArrayList.size(); i++) {
                            MatrixCursor.RowBuilder rowBuilder = suggestions.newRow();
                            rowBuilder.add(i);
                            rowBuilder.add(responseArrayList.get(i).getProperties().getName());
                            rowBuilder.add(responseArrayList.get(i).getProperties().getName());
                            List<Double> geoList = responseArrayList.get(i).getGeometry().getCoordinates();
                            // Without coordinates the last two columns stay null, so tapping that
                            // row leaves searchLat and searchLon unchanged.
                            if (geoList != null) {
                                rowBuilder.add(geoList.get(1) + "");
                                rowBuilder.add(geoList.get(0) + "");
                            }

                        }
                        // The activity check keeps views from being touched after the fragment is
                        // detached. An empty result leaves whatever list is currently showing.
                        if (suggestions.getCount() != 0 && getActivity() != null) {

                            tripRecentsAdapter = new TripRecentsAdapter(mContext, suggestions);
                            listView.setAdapter(tripRecentsAdapter);
                            listView.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JsonSyntaxException exp) {
                    listView.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    exp.printStackTrace();
                }
            } else {
                // A null result comes from a skipped request (stopSug) or a failed one, and either
                // way the pager container is shown again.
                listView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }


        }
    }

}
