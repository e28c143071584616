/*
 * Loads transit alerts near the user and shows them as a sectioned list, with section and "see
 * all" counts grouped by alert lifecycle. On view creation it fetches alerts at once, using the
 * host activity's last known location or a saved "lat,lon" preference. Unless the user earlier
 * cancelled the location prompt, it also asks the activity for a fresh fix, which triggers one
 * more fetch and then unregisters. The background task parses a JSON array into Alert objects and
 * sorts each one into a full per-category list and a preview list of at most two. Tapping a row or
 * a section's see-all opens a detail or see-all fragment that receives the matching full list,
 * while beginSearch filters every section in place.
 */
package com.fenralor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.AlertsAllAdapter;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.data.alertsall.Alert;
import com.fenralor.data.alertsall.Service;
import com.fenralor.listeners.AlertsAllSeeAllListener;
import com.fenralor.network.HttpHelper;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.utils.FenraLorUtils;
import com.google.android.gms.location.LocationListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

public class FragmentAlertsNearMe extends Fragment implements AlertsAllSeeAllListener, LocationListener {

    public static final String TAG = "FragmentAlertsNearMe";
    private ListView listNearMe;
    private Context mContext;
    /**
     * Preview lists, one per section, each holding at most two alerts; they back the section
     * adapters and are rebuilt on every parsed response.
     */
    private ArrayList<Alert> favoriteList, onGoingList, upComingList, activeList, elevatorList;
    /**
     * Full per-category lists handed to the detail and see-all fragments; they stay null until the
     * first response has been parsed.
     */
    private ArrayList<Alert> seeFavoriteList, seeOnGoingList, seeUpComingList, seeActiveList, seeElevatorList;
    /**
     * One adapter per section actually shown; beginSearch filters each of them, and an empty list
     * here makes a search show the empty text.
     */
    private ArrayList<AlertsAllAdapter> alertsAllAdapterArrayList;
    /**
     * Reassigned for each section built in onPostExecute, so afterwards it refers only to the last
     * section added.
     */
    private AlertsAllAdapter alertsAdapter;
    private MetroPerfernces prefs;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AlertsAllSeeAllListener alertsSeeAllListener;
    private ProgressBar mProgressBar;
    private Location mCurrentLocation;
    private TextView txtEmpty;
    private MaterialSearchView searchView;
    /**
     * Null until a response has been parsed; beginSearch checks it before re-attaching it to the
     * list.
     */
    public SectionalAdapter sectionalAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alerts_near_me, container, false);
        mContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // The search view belongs to the activity layout, not this fragment's, so it is looked up
        // through getActivity().
        searchView = getActivity().findViewById(R.id.search_view);
        listNearMe = view.findViewById(R.id.list_near_me);
        mProgressBar = view.findViewById(R.id.progressBar);
        txtEmpty = view.findViewById(R.id.txt_empty);
        setHasOptionsMenu(true);
        prefs = new MetroPerfernces(mContext);
        alertsAllAdapterArrayList = new ArrayList<>();
        // Passed to each section adapter so its see-all action calls back into onClickSeeAllAlerts
        // here.
        alertsSeeAllListener = this;
        // Fetches right away with whatever location is available, so the list fills even if a
        // fresh fix never arrives.
        apiGetAlerts();
        // The cancel flag is set in onActivityResult on RESULT_CANCELED, after which no new
        // location request is made; the cast requires the host to be MainActivity.
        if (!prefs.getCancelClickStatus()) {
            ((MainActivity) mContext).requstNewLocation(this);

        }

        listNearMe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The line name is read from the tapped row's view rather than from the Alert, and
                // is passed on as "lineName".
                TextView txtAlertLine = view.findViewById(R.id.alert_line);
                Alert alert= (Alert) parent.getItemAtPosition(position);
                if (alert != null) {
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "alerts_detail_nearme", null);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();

                    FragmentAlertsForStop fAlertsStop = new FragmentAlertsForStop();

                    Bundle args = new Bundle();
                    args.putString("lineName", txtAlertLine.getText().toString());
                    args.putParcelable("response", alert);
                    // The companion list is chosen by lifecycle alone, with "Ongoing-Upcoming"
                    // counted as ongoing as in onPostExecute; any other lifecycle leaves "allList"
                    // unset.
                    String lifeCycle = alert.getAlertLifecycle();
                    if (lifeCycle.equalsIgnoreCase("Ongoing") || lifeCycle.equalsIgnoreCase("Ongoing-Upcoming")) {

                        args.putParcelableArrayList("allList", seeOnGoingList);
                    } else if (lifeCycle.equalsIgnoreCase("Upcoming")) {
                        args.putParcelableArrayList("allList", seeUpComingList);
                    } else if (lifeCycle.equalsIgnoreCase("New")) {
                        args.putParcelableArrayList("allList", seeActiveList);
                    }
                    fAlertsStop.setArguments(args);
                    // Replaces the activity's fragment container and adds to the back stack, so
                    // Back returns to this list.
                    fragmentTransaction.replace(R.id.fragment, fAlertsStop, "NearMe Fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                // Runs whether or not the tapped item was an Alert.
                FenraLorUtils.closeSearchView(searchView);
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onClickSeeAllAlerts(String header) {

        if (header != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            FragmentAlertsSeeAll fSeeAll = new FragmentAlertsSeeAll();
            Bundle args = new Bundle();
            args.putString("header", header);
            Log.d(TAG, " header " + header);
            // Headers are matched case-insensitively against the same string resources given to
            // each section adapter in onPostExecute; an unmatched header leaves "alertResponses"
            // unset.
            if (header.equalsIgnoreCase(getString(R.string.favorites))) {
                args.putParcelableArrayList("alertResponses", seeFavoriteList);
            } else if (header.equalsIgnoreCase(getString(R.string.upcoming))) {
                args.putParcelableArrayList("alertResponses", seeUpComingList);
            } else if (header.equalsIgnoreCase(getString(R.string.active))) {
                args.putParcelableArrayList("alertResponses", seeActiveList);
            } else if (header.equalsIgnoreCase(getString(R.string.onGoing))) {
                args.putParcelableArrayList("alertResponses", seeOnGoingList);
            } else if (header.equalsIgnoreCase(getString(R.string.elevator))) {
                args.putParcelableArrayList("alertResponses", seeElevatorList);
            }

            fSeeAll.setArguments(args);
            fragmentTransaction.replace(R.id.fragment, fSeeAll, "NearMe Fragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        // Closes the search view even when header is null and no navigation happened.
        FenraLorUtils.closeSearchView(searchView);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "on Location Change");
        // The first fix triggers a refetch and then the listener is removed, so later fixes do not
        // refetch.
        apiGetAlerts();
        ((MainActivity) mContext).removeRequestedLocationUpdates(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "resultcode " + resultCode);
        // Only resultCode is examined; requestCode is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                ((MainActivity) mContext).requstNewLocation(this);
                apiGetAlerts();
                break;
            case Activity.RESULT_CANCELED:
                Log.d(TAG, " location cancel  ");
                // Persisted, so later views skip the location request and apiGetAlerts falls back
                // to the saved location.
                prefs.setIsCancelCliked(true);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void apiGetAlerts() {
        mCurrentLocation = ((MainActivity) mContext).getLastKnownLocation();
        String lat = "", lon = "";

        // A live location is used only if one exists and the user has not cancelled the prompt;
        // otherwise the saved preference is used.
        if (mCurrentLocation != null && !prefs.getCancelClickStatus()) {
            double latitude = mCurrentLocation.getLatitude();
            double longitude = mCurrentLocation.getLongitude();
            // Concatenation turns the double into its decimal string, which is what the background
            // task sends.
            lat = "" + latitude;
            lon = "" + longitude;
            new GetLocationAlerts().execute(lat, lon);
        } else {
            // fall back to the last saved "lat,lon" location
            String location = prefs.getUserLastLocation();
            // The saved value must contain a comma, or reading loc[1] throws; for example
            // "12.5,-3.25" yields lat "12.5" and lon "-3.25".
            String[] loc = location.split(",");
            lat = loc[0];
            lon = loc[1];
            new GetLocationAlerts().execute(lat, lon);
        }
    }

    /**
     * Takes lat and lon as two strings, fetches on a background thread, and returns the raw
     * response body to onPostExecute on the main thread.
     */
    public class GetLocationAlerts extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHelper httpHelper = new HttpHelper();
            String result = httpHelper.getLocationAlerts(strings[0], strings[1]);
            Log.d(TAG, "result " + result);

            return result;
        }

        @Override
        protected void onPostExecute(String alertResponse) {
            super.onPostExecute(alertResponse);
            if (alertResponse != null) {
                try {
                    // Every list is recreated per response, so the fetch on view creation and a
                    // later one after a location change do not pile alerts on top of each other.
                    onGoingList = new ArrayList<>();
                    upComingList = new ArrayList<>();
                    activeList = new ArrayList<>();
                    favoriteList = new ArrayList<>();
                    elevatorList = new ArrayList<>();
                    seeOnGoingList = new ArrayList<>();
                    seeUpComingList = new ArrayList<>();
                    seeActiveList = new ArrayList<>();
                    seeFavoriteList = new ArrayList<>();
                    seeElevatorList = new ArrayList<>();
                    alertsAllAdapterArrayList = new ArrayList<>();
                    sectionalAdapter = new SectionalAdapter() {
                        @Override
                        protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                            // A new header view is inflated for each call, and convertView is not
                            // reused.
                            View result = getActivity().getLayoutInflater().inflate(R.layout.alerts_near_header, null);
                            TextView title = result.findViewById(R.id.text);
                            TextView count = result.findViewById(R.id.head_count);
                            // caption is "title,count"
                            String captionParts[] = caption.split(",");
                            Log.d(TAG," caption " +caption);
                            FenraLorUtils.setRobotoBold(title, mContext);
                            FenraLorUtils.setRobotoRegular(count, mContext);
                            // For a caption of "Upcoming,5" the title shows "Upcoming" and the
                            // count shows "5"; a title that itself contains a comma would shift
                            // the parts.
                            title.setText(captionParts[0]);
                            count.setText(captionParts[1]);
                            title.setTextColor(Color.BLACK);
                            return result;
                        }
                    };
                    Gson gson = new Gson();
                    // The response must be a top-level JSON array; Gson returns null for an empty
                    // body, which the check below skips.
                    Alert[] alerts = gson.fromJson(alertResponse, Alert[].class);
                    if (alerts != null) {
                        for (int counter = 0; counter < alerts.length; counter++) {
                            Alert alert = alerts[counter];
                            // Alerts with at least one affected service are grouped by lifecycle,
                            // and those with none go to the elevator section; lifecycles other
                            // than the three named are dropped.
                            List<Service> serviceListObj = alert.getAffectedServices().getServices();
                            if (serviceListObj != null && serviceListObj.size() != 0) {
                                // Get lifeCycle

                                String aLifeCycle = alert.getAlertLifecycle();
                                if (aLifeCycle.equalsIgnoreCase("Ongoing") || aLifeCycle.equalsIgnoreCase("Ongoing-Upcoming")) {
                                    seeOnGoingList.add(alert);
                                    // Caps the preview at two while the full list keeps every
                                    // alert; with five upcoming alerts, seeUpComingList has five,
                                    // upComingList the first two in response order, and the header
                                    // reads "Upcoming,5".
                                    if (!(onGoingList.size() >= 2)) {
                                        onGoingList.add(alert);
                                    }
                                } else if (aLifeCycle.equalsIgnoreCase("Upcoming")) {
                                    seeUpComingList.add(alert);
                                    if (!(upComingList.size() >= 2)) {
                                        upComingList.add(alert);
                                    }
                                } else if (aLifeCycle.equalsIgnoreCase("New")) {
                                    seeActiveList.add(alert);
                                    if (!(activeList.size() >= 2)) {
                                        activeList.add(alert);
                                    }
                                }


                            } else {
                                // if service null then it is elevator status
                                seeElevatorList.add(alert);
                                if (!(elevatorList.size() >= 2)) {
                                    elevatorList.add(alert);
                                }
                            }
                        }

                        // ------ make the list of upcoming
                        if (upComingList != null && upComingList.size() != 0) {
                            // Sections are always added in the order upcoming, ongoing, active,
                            // elevator, whatever the response order; the header count comes from
                            // the full list, not the two-item preview.
                            alertsAdapter = new AlertsAllAdapter(mContext, upComingList, alertsSeeAllListener, getString(R.string.upcoming));
                            alertsAllAdapterArrayList.add(alertsAdapter);
                            sectionalAdapter.addSection(getString(R.string.upcoming)+","+seeUpComingList.size(), alertsAdapter);
                        }

                        // make the list of onGoing
                        if (onGoingList != null && onGoingList.size() != 0) {
                            alertsAdapter = new AlertsAllAdapter(mContext, onGoingList, alertsSeeAllListener, getString(R.string.onGoing));
                            alertsAllAdapterArrayList.add(alertsAdapter);
                            sectionalAdapter.addSection(getString(R.string.onGoing)+","+seeOnGoingList.size(), alertsAdapter);

                        }
                        // ------ make the list of active
                        if (activeList != null && activeList.size() != 0) {
                            alertsAdapter = new AlertsAllAdapter(mContext, activeList, alertsSeeAllListener, getString(R.string.active));
                            alertsAllAdapterArrayList.add(alertsAdapter);
                            sectionalAdapter.addSection(getString(R.string.active)+","+seeActiveList.size(), alertsAdapter);
                        }

                        // ----------make the list of elevator
                        if (elevatorList != null && elevatorList.size() != 0) {
                            alertsAdapter = new AlertsAllAdapter(mContext, elevatorList, alertsSeeAllListener, getString(R.string.elevator));
                            alertsAllAdapterArrayList.add(alertsAdapter);
                            sectionalAdapter.addSection(getString(R.string.elevator)+","+seeElevatorList.size(), alertsAdapter);

                        }
                        // When no section received any alert, the list is hidden and the empty
                        // text shown instead.
                        if (favoriteList.size() == 0 && onGoingList.size() == 0 && upComingList.size() == 0 && activeList.size() == 0 && elevatorList.size() == 0) {
                            listNearMe.setVisibility(View.GONE);
                            txtEmpty.setVisibility(View.VISIBLE);
                        } else {
                            listNearMe.setVisibility(View.VISIBLE);
                            listNearMe.setAdapter(sectionalAdapter);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // Parse errors are only logged; the list keeps its previous state, and the
                    // progress bar is still hidden below.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null body shows the empty text without changing the list's visibility or
                // adapter.
                txtEmpty.setVisibility(View.VISIBLE);
            }

            // Reached on every path, since both catch blocks swallow their exceptions.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public void beginSearch(String query) {
        // Counts the section adapters whose filter leaves zero rows; when that equals the number
        // of sections, nothing matched.
        int count = 0;
        for (AlertsAllAdapter alertsAdapter : alertsAllAdapterArrayList) {
            alertsAdapter.alertFilter(query);
            alertsAdapter.notifyDataSetChanged();
            if (alertsAdapter.getCount() == 0) {
                count++;
            }
        }
        // Re-attaching the adapter makes the sectional list rebuild from the filtered section
        // adapters.
        if (sectionalAdapter != null) {
            listNearMe.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
            sectionalAdapter.notifyDataSetChanged();
            listNearMe.setAdapter(sectionalAdapter);
        }

        // Overrides the visibility set just above; with three sections and matches only in
        // ongoing, count is 2, so the list stays visible. Before any response, both the adapter
        // list size and count are 0, so the empty text shows.
        if (alertsAllAdapterArrayList != null && alertsAllAdapterArrayList.size() == count) {
            listNearMe.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            listNearMe.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
