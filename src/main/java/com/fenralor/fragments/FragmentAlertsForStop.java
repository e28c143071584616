/*
 * Shows the alerts that share at least one route with an alert picked on another screen, narrowed
 * further by text typed into the activity's search view. The route filter runs once in
 * onCreateView from the argument bundle ("lineName", "response", "allList"), and its result backs
 * an AlertEndAdapter. Text changes from the search view reach beginSearch, which reapplies that
 * adapter's filter. The action bar title is set both at view creation and on every resume.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.AlertEndAdapter;
import com.fenralor.adapters.AlertsCountAdapter;
import com.fenralor.data.alertsall.AffectedServices;
import com.fenralor.data.alertsall.Alert;
import com.fenralor.data.alertsall.Service;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FragmentAlertsForStop extends ListFragment {

    public static final String TAG = "FragmentAlertsForStop";
    private AlertsCountAdapter alertsCountAdapter;
    /**
     * Host activity, cast to MainActivity for the title and back navigation; assigned in
     * onCreateView, which must run before onOptionsItemSelected and onResume use it.
     */
    private Context mContext;
    private AlertEndAdapter alertEndAdapter;
    /**
     * Looked up in the activity rather than in this fragment's layout, so the same search view is
     * shared with the activity's other screens.
     */
    private MaterialSearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alerts_for_stop,
                container, false);
        mContext = getActivity();
        searchView = getActivity().findViewById(R.id.search_view);

        // Without arguments no adapter is set, the list stays empty and beginSearch does nothing.
        if (getArguments() != null) {
            String lineName = getArguments().getString("lineName");
            if (lineName != null) {
                ((MainActivity) mContext)
                        .setActionBarTitle(lineName);
            } else {
                ((MainActivity) mContext)
                        .setActionBarTitle(getString(R.string.alerts));
            }
            Alert selectedAlert = getArguments().getParcelable("response");
            ArrayList<Alert> allAlertsList = getArguments().getParcelableArrayList("allList");
            // Route ids affected by the selected alert
            Set<String> keys = new HashSet<>();
            // With no selected alert or no affected services the key set stays empty, so no alert
            // matches and the list shows nothing.
            if (selectedAlert != null) {
                AffectedServices affectedServices = selectedAlert.getAffectedServices();
                if (affectedServices != null) {
                    for (Service service : affectedServices.getServices()) {
                        keys.add(service.getRouteId());
                    }
                }
            }
            Log.d(TAG, " key set " + keys);
            // Order follows allAlertsList, and the selected alert itself is kept when it appears
            // there with any route.
            ArrayList<Alert> resultList = new ArrayList<>();

            // Keep every alert that affects at least one of those routes
            if (allAlertsList != null) {
                for (Alert alert : allAlertsList) {
                    if (alert != null) {
                        if(alert.getAffectedServices() != null) {
                            for (Service service : alert.getAffectedServices().getServices()) {
                                if (keys.contains(service.getRouteId())) {
                                    resultList.add(alert);
                                    // Stops at the first matching route so an alert is added once.
                                    // Example: keys {A, B}, an alert with routes C and B is added
                                    // once, one with only C is skipped.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (allAlertsList != null) {
                Log.d(TAG, " allList " + allAlertsList.size());
            }
            alertEndAdapter = new AlertEndAdapter(mContext, resultList);
            setListAdapter(alertEndAdapter);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        // Needed so the framework calls onPrepareOptionsMenu, which is where the query listener is
        // attached.
        setHasOptionsMenu(true);
        // Closing the search does nothing here, so the last filter text stays applied to the list.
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
        int id = item.getItemId();
        // The home arrow goes back through the activity, and the result of super is still
        // returned.
        if (id == android.R.id.home) {
            ((MainActivity) mContext)
                    .onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Repeats the title logic so the title is restored each time this fragment becomes visible
        // again.
        String lineName = getArguments() != null ? getArguments().getString("lineName") : null;
        ((MainActivity) mContext)
                .setActionBarTitle(lineName != null ? lineName : getString(R.string.alerts));
        super.onResume();
    }

    /**
     * Filters the adapter in place, refreshes it and sets it again; does nothing when no adapter
     * was built.
     */
    public void beginSearch(String text) {
        if (alertEndAdapter != null) {
            alertEndAdapter.alertFilter(text);
            alertEndAdapter.notifyDataSetChanged();
            setListAdapter(alertEndAdapter);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Reattached each time the menu is prepared. Submit returns false, leaving it to the
        // search view's own handling; only text changes filter.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                beginSearch(newText);
                return false;
            }
        });
    }

}
