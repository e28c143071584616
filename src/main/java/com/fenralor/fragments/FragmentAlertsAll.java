/*
 * Fetches the full alert list in the background and shows it in one ListView as sections: Active,
 * Upcoming, Ongoing and Elevator. A SectionalAdapter drives the view, and each section header
 * shows the section's full alert count. Each section shows at most two alerts, while the matching
 * see* list keeps all of them. That full list is passed to FragmentAlertsSeeAll when a section's
 * see-all control calls onClickSeeAllAlerts, or to FragmentAlertsForStop when a row is tapped.
 * beginSearch filters every section adapter and switches to the empty text when every section is
 * empty. The lists and adapters are filled only in GetAlertsAll.onPostExecute, so clicks or
 * searches that come first see null or empty state.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenralor.R;
import com.fenralor.adapters.AlertsAllAdapter;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.data.alertsall.Alert;
import com.fenralor.data.alertsall.Service;
import com.fenralor.listeners.AlertsAllSeeAllListener;
import com.fenralor.network.HttpHelper;
import com.fenralor.utils.FenraLorUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

public class FragmentAlertsAll extends Fragment implements AlertsAllSeeAllListener {

    public static final String TAG = "FragmentAlertsAll";
    private Context mContext;

    private FirebaseAnalytics mFirebaseAnalytics;


    private SectionalAdapter sectionalAdapter;
    /**
     * Holds only the adapter created last; the full set of section adapters is kept in
     * alertsAllAdapterArrayList.
     */
    private AlertsAllAdapter alertsAllAdapter;

    private TextView txtEmpty;

    private ListView listall;
    private ProgressBar mProgressBar;

    /**
     * One adapter per non-empty section, in the order the sections were added; beginSearch walks
     * this list.
     */
    private ArrayList<AlertsAllAdapter> alertsAllAdapterArrayList;

    /**
     * Points at this fragment, so each section adapter can call onClickSeeAllAlerts back here.
     */
    private AlertsAllSeeAllListener alertsAllSeeAllListener;

    /**
     * Created anew in each onPostExecute that gets a result, and each grows to at most two alerts.
     */
    private ArrayList<Alert> onGoingList;
    private ArrayList<Alert> upComingList;
    private ArrayList<Alert> activeList;
    private ArrayList<Alert> favoriteList;
    private ArrayList<Alert> elevatorList;

    // Lists containing all alerts of each section; the lists above hold only the first two shown initially
    private ArrayList<Alert> seeOnGoingList;
    private ArrayList<Alert> seeUpComingList;
    private ArrayList<Alert> seeActiveList;
    private ArrayList<Alert> seeFavoriteList;
    private ArrayList<Alert> seeElevatorList;

    /**
     * The search view belongs to the activity layout, so it is looked up through getActivity() and
     * not in rootView; every navigation from this screen closes it.
     */
    private MaterialSearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alerts_all, container, false);

        setHasOptionsMenu(true);
        // mContext is reused for analytics, adapter creation and font setup, so it must be set
        // before the fetch starts below.
        mContext = getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        searchView = getActivity().findViewById(R.id.search_view);
        alertsAllSeeAllListener = this;
        listall = rootView.findViewById(R.id.list_all);
        txtEmpty = rootView.findViewById(R.id.empty);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        alertsAllAdapterArrayList = new ArrayList<>();
        listall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                // The line name passed on is read from the tapped row's alert_line text view, not
                // from the Alert object.
                final TextView serviceName = v.findViewById(R.id.alert_line);
                final Alert target = (Alert) adapterView.getItemAtPosition(position);
                // A null item skips navigation, but the search view is still closed afterwards.
                if (target != null) {
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "alerts_detail_all", null);
                    final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    final FragmentAlertsForStop fragmentAlerts = new FragmentAlertsForStop();
                    final Bundle bundle = new Bundle();
                    bundle.putString("lineName", serviceName.getText().toString());
                    bundle.putParcelable("response", target);
                    // Ongoing-Upcoming alerts go with Ongoing, as in onPostExecute; the list is
                    // chosen by lifecycle alone, and any other lifecycle value puts no "allList"
                    // key.
                    if (target.getAlertLifecycle().equalsIgnoreCase("Ongoing") || target.getAlertLifecycle().equalsIgnoreCase("Ongoing-Upcoming")) {
                        bundle.putParcelableArrayList("allList", seeOnGoingList);
                    } else if (target.getAlertLifecycle().equalsIgnoreCase("Upcoming")) {
                        bundle.putParcelableArrayList("allList", seeUpComingList);
                    } else if (target.getAlertLifecycle().equalsIgnoreCase("New")) {
                        bundle.putParcelableArrayList("allList", seeActiveList);
                    }

                    fragmentAlerts.setArguments(bundle);
                    // Replaces the content of R.id.fragment and adds the change to the back stack,
                    // so Back returns to this list.
                    fragmentTransaction.replace(R.id.fragment, fragmentAlerts, "Fragment All");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                FenraLorUtils.closeSearchView(searchView);
            }
        });
        // Starts the fetch; its result reaches onPostExecute on the main thread after this view
        // has been returned.
        new GetAlertsAll().execute();
        return rootView;
    }

    // Move to see all here.
    @Override
    public void onClickSeeAllAlerts(String header) {
        // A null header skips navigation but still closes the search view.
        if (header != null) {

            final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            final FragmentAlertsSeeAll fragmentAlertsSeeAll = new FragmentAlertsSeeAll();
            final Bundle bundle = new Bundle();
            bundle.putString("header", header);
            // The header is matched, ignoring case, against the same string resources used to name
            // the adapters; a header matching none of them opens the screen with no
            // "alertResponses".
            if (header.equalsIgnoreCase(getString(R.string.upcoming))) {
                bundle.putParcelableArrayList("alertResponses", seeUpComingList);
            } else if (header.equalsIgnoreCase(getString(R.string.active))) {
                bundle.putParcelableArrayList("alertResponses", seeActiveList);

            } else if (header.equalsIgnoreCase(getString(R.string.onGoing))) {
                bundle.putParcelableArrayList("alertResponses", seeOnGoingList);

            } else if (header.equalsIgnoreCase(getString(R.string.elevator))) {
                bundle.putParcelableArrayList("alertResponses", seeElevatorList);

            }
            fragmentAlertsSeeAll.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment, fragmentAlertsSeeAll, "NearMe Fragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        FenraLorUtils.closeSearchView(searchView);
    }

    // This method search the all list in all sections of AllList view
    public void beginSearch(String word) {
        // cntAdapter counts the sections that report zero rows right after filtering; for example,
        // with four adapters and a word that matches only upcoming alerts, it reaches 3 and the
        // list stays visible.
        int cntAdapter = 0;
        for (AlertsAllAdapter adptr : alertsAllAdapterArrayList) {
            adptr.alertFilter(word);
            adptr.notifyDataSetChanged();
            int adptrCnt = adptr.getCount();
            if (adptrCnt == 0)
                cntAdapter++;
        }
        // Setting the adapter again makes the ListView re-read the section sizes; this block shows
        // the list, and the check below hides it again when every section is empty.
        if (sectionalAdapter != null) {
            listall.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
            sectionalAdapter.notifyDataSetChanged();
            listall.setAdapter(sectionalAdapter);
        }
        // Before the fetch finishes there are no adapters, so size 0 equals cntAdapter 0 and the
        // empty text is shown.
        if (alertsAllAdapterArrayList != null && (alertsAllAdapterArrayList.size() == cntAdapter)) {
            listall.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            listall.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Only calls super, so returning to this screen does not fetch again; the fetch runs only from
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    // Get Alerts from ALL API
    public class GetAlertsAll extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread and returns the response body as a string; onPostExecute
            // treats a null result as failure.
            HttpHelper httpHelper = new HttpHelper();
            String result = httpHelper.getAlertsAll();
            Log.d(TAG, "result " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // The alerts are sorted into Active, Up coming, On going and Elevator sections here.
                    onGoingList = new ArrayList<>();
                    upComingList = new ArrayList<>();
                    activeList = new ArrayList<>();
                    favoriteList = new ArrayList<>();
                    elevatorList = new ArrayList<>();

                    // The lists are created anew rather than cleared, so a later fetch throws away
                    // the previous sort completely.
                    seeOnGoingList = new ArrayList<>();
                    seeUpComingList = new ArrayList<>();
                    seeActiveList = new ArrayList<>();
                    seeFavoriteList = new ArrayList<>();
                    seeElevatorList = new ArrayList<>();

                    sectionalAdapter = new SectionalAdapter() {
                        @Override
                        protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {

                            // Each header row is inflated anew with convertView ignored; the
                            // caption is split on commas, so a section title must contain no
                            // comma, or index 1 would no longer be the count.
                            convertView = getActivity().getLayoutInflater().inflate(R.layout.alerts_near_header, null);
                            TextView title = convertView.findViewById(R.id.text);
                            TextView alertCnt = convertView.findViewById(R.id.head_count);
                            // Caption has the form "title,count"
                            String[] captionParts = caption.split(",");
                            FenraLorUtils.setRobotoBold(title, mContext);
                            FenraLorUtils.setRobotoRegular(alertCnt, mContext);
                            title.setText(captionParts[0]);
                            alertCnt.setText(captionParts[1]);
                            title.setTextColor(Color.BLACK);
                            return (convertView);
                        }
                    };

                    // Data from ALL API is retrieved in Alert array.
                    Gson gson = new Gson();
                    // The body must be a JSON array of alerts; anything else makes Gson throw
                    // JsonSyntaxException, which is caught below, and the list is never set.
                    Alert[] alerts = gson.fromJson(result, Alert[].class);
                    if (alerts != null) {
                        // Alerts without affected services go to the elevator section, the rest by their lifecycle
                        for (int index = 0; index < alerts.length; index++) {
                            Alert alert = alerts[index];

                            // A null affected-services object or null lifecycle throws here; the
                            // generic catch below then abandons the whole result, not just that
                            // alert.
                            List<Service> services = alert.getAffectedServices().getServices();
                            // Example: three "New" alerts plus one with no services give
                            // seeActiveList 3 and activeList 2, and seeElevatorList and
                            // elevatorList 1 each.
                            if(services == null || services.size() ==0){
                                seeElevatorList.add(alert);
                                if(elevatorList.size()< 2){
                                    elevatorList.add(alert);
                                }
                            }
                            else if (alert.getAlertLifecycle().equalsIgnoreCase("Ongoing") || alert.getAlertLifecycle().equalsIgnoreCase("Ongoing-Upcoming")) {
                                seeOnGoingList.add(alert);
                                if (onGoingList.size() < 2) {
                                    onGoingList.add(alert);
                                }
                            } else if (alert.getAlertLifecycle().equalsIgnoreCase("Upcoming")) {
                                seeUpComingList.add(alert);
                                if (upComingList.size() < 2) {
                                    upComingList.add(alert);
                                }
                            } else if (alert.getAlertLifecycle().equalsIgnoreCase("New")) {
                                seeActiveList.add(alert);
                                if (activeList.size() < 2) {
                                    activeList.add(alert);
                                }
                            }
                        }

                        // Set All List to list view
                        if (activeList != null && activeList.size() != 0) {
                            // Only two items per section are shown initially, the rest through the SeeAll feature
                            alertsAllAdapter = new AlertsAllAdapter(mContext, activeList, alertsAllSeeAllListener, getString(R.string.active));
                            alertsAllAdapterArrayList.add(alertsAllAdapter);
                            // The header caption pairs the title with the full section size, such
                            // as "Active,3", while only two rows are shown.
                            sectionalAdapter.addSection(getString(R.string.active)+","+seeActiveList.size(), alertsAllAdapter);
                        }

                        if (upComingList != null && upComingList.size() != 0) {
                            alertsAllAdapter = new AlertsAllAdapter(mContext, upComingList, alertsAllSeeAllListener, getString(R.string.upcoming));
                            alertsAllAdapterArrayList.add(alertsAllAdapter);
                            sectionalAdapter.addSection(getString(R.string.upcoming)+","+seeUpComingList.size(), alertsAllAdapter);

                        }
                        if (onGoingList != null && onGoingList.size() != 0) {

                            alertsAllAdapter = new AlertsAllAdapter(mContext, onGoingList, alertsAllSeeAllListener, getString(R.string.onGoing));
                            alertsAllAdapterArrayList.add(alertsAllAdapter);
                            sectionalAdapter.addSection(getString(R.string.onGoing)+","+seeOnGoingList.size(), alertsAllAdapter);

                        }

                        if (elevatorList != null && elevatorList.size() != 0) {

                            alertsAllAdapter = new AlertsAllAdapter(mContext, elevatorList, alertsAllSeeAllListener, getString(R.string.elevator));
                            alertsAllAdapterArrayList.add(alertsAllAdapter);
                            sectionalAdapter.addSection(getString(R.string.elevator)+","+seeElevatorList.size(), alertsAllAdapter);

                        }

                        // This is also reached when every alert had an unmatched lifecycle or the
                        // array was empty, and then the empty text is shown.
                        if(onGoingList.size() == 0 && upComingList.size() == 0 && activeList.size() == 0 && elevatorList.size()== 0){
                            listall.setVisibility(View.GONE);
                            txtEmpty.setVisibility(View.VISIBLE);
                        } else {
                            // The adapter is attached only when at least one section has alerts.
                            listall.setAdapter(sectionalAdapter);
                            listall.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // A parse or sort failure is only printed to the log; no empty text is shown
                    // on this path, although the progress bar is still hidden below.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A null result shows the empty text, but the list's visibility is not changed.
                txtEmpty.setVisibility(View.VISIBLE);
            }

            // The progress bar is hidden on every path: success, caught exception or null result.
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
