/*
 * Shows upcoming arrivals at nearby stops as a list with one section per stop, and opens trip
 * details or an alerts screen when a row is tapped. The host calls setProgressVisbleNearMe while
 * data loads, setListPosition to save the scroll offset, and then setArrivalByStop with the
 * results. That last call builds a SectionalAdapter of ArrivalsAdapter sections and restores the
 * saved offset. Each ArrivalsAdapter gets this fragment as its ArrivalsNearListener, so row taps
 * come back to arrivalsClickItems and arrivalsAlertsOnClick.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.fenralor.R;
import com.fenralor.adapters.ArrivalsAdapter;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.data.arrivals.ArrivalResponse;
import com.fenralor.data.stoparrivals.ArrivalStopCode;
import com.fenralor.listeners.ArrivalsNearListener;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.utils.FenraLorUtils;
import com.google.android.gms.location.LocationListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentArrivalsNearMe extends ListFragment implements ArrivalsNearListener, LocationListener {
    public static final String TAG = FragmentArrivalsNearMe.class.getSimpleName();
    private TextView txtEmpty;
    private MaterialSearchView searchView;
    private Location mCurrentLocation;
    private ProgressBar mProgressBar;
    private FragmentArrivalsNearMe fragmentArrivalsNearMe;
    private MetroPerfernces perfs;
    private Context mContext;
    private ArrivalsNearListener arrivalsNearListener;
    private ArrayList<ArrivalResponse> nearMeList, nearMeDataFavList;
    /**
     * Scroll state saved by setListPosition and applied in setArrivalByStop: index is the first
     * visible row and top is that row's pixel offset from the list's top padding.
     */
    private int index, top;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and state are set up here rather than in onCreate, so the public methods that read
        // them depend on the view having been created.
        View view = inflater.inflate(R.layout.fragment_near_me, container, false);
        mContext = getActivity();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // The search view belongs to the host activity's layout, not to this fragment's view, so
        // it is looked up through getActivity().
        searchView = getActivity().findViewById(R.id.search_view);
        mProgressBar = view.findViewById(R.id.progressBar);
        txtEmpty = view.findViewById(R.id.txt_empty);
        setHasOptionsMenu(true);
        fragmentArrivalsNearMe = this;
        // Handed to every ArrivalsAdapter in setArrivalByStop so that taps on a section's rows
        // call back into this fragment.
        arrivalsNearListener = this;
        nearMeDataFavList = new ArrayList<>();
        nearMeList = new ArrayList<>();
        perfs = new MetroPerfernces(mContext);
        return view;
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void arrivalsScheduleOnClick(ArrivalStopCode arrivalStopCode) {
    }

    @Override
    public void arrivalsClickItems(ArrivalStopCode arrivalStopCode, View view) {
        // The screen is logged and the search view closed before the null-times check, so both
        // happen even when nothing opens.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "trip_arrivals_bystop", null);
        FenraLorUtils.closeSearchView(searchView);
        int size = 0;
        Bundle bundle = new Bundle();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Without arrival times there is nothing to open
        if (arrivalStopCode.getTimes() == null) {
            return;
        }
        size = arrivalStopCode.getTimes().size();
        // The tapped view picks one of the first three arrival times. The size guards skip times
        // the list lacks: with two times, tapping timeThree adds no "data3" or "tripId" keys, but
        // the trip details screen still opens.
        switch (view.getId()) {
            case R.id.timeOne:
                if (size >= 1) {
                    bundle.putString("data3", arrivalStopCode.getTimes().get(0).getRAM() + "");
                    bundle.putString("tripId", arrivalStopCode.getTimes().get(0).getTripId());
                }
                break;
            case R.id.timeTwo:
                if (size >= 2) {
                    bundle.putString("data3", arrivalStopCode.getTimes().get(1).getRAM() + "");
                    bundle.putString("tripId", arrivalStopCode.getTimes().get(1).getTripId());
                }
                break;
            case R.id.timeThree:
                if (size >= 3) {
                    bundle.putString("data3", arrivalStopCode.getTimes().get(2).getRAM() + "");
                    bundle.putString("tripId", arrivalStopCode.getTimes().get(2).getTripId());
                }
                break;
            default:
                break;

        }
        FragmentTripDetails tripDetails = new FragmentTripDetails();
        if (arrivalStopCode.getRoute() != null) {
            bundle.putString("routeId", arrivalStopCode.getRoute().getShortName());
            if (arrivalStopCode.getRoute().getMode() != null) {
                // Any mode other than "BUS", in any letter case, gets the second agency value; a
                // null mode leaves "agency" unset.
                if (arrivalStopCode.getRoute().getMode().equalsIgnoreCase("BUS")) {
                    bundle.putString("agency", "lametro");
                } else {
                    bundle.putString("agency", "lametro-rail");
                }
            }
            bundle.putString("lineColor", arrivalStopCode.getRoute().getColor());
            bundle.putString("longName", arrivalStopCode.getRoute().getLongName());
            bundle.putString("agencyName", arrivalStopCode.getRoute().getAgencyName());
        }
        if (arrivalStopCode.getStop() != null) {
            // Sent as one "lat,lon" string, for example "34.05,-118.24".
            bundle.putString("sourceLatLang", arrivalStopCode.getStop().getLat() + "," + arrivalStopCode.getStop().getLon());
            bundle.putString("data1", arrivalStopCode.getStop().getName());
        }
        bundle.putString("data2", arrivalStopCode.getTo());
        bundle.putInt("type", 1);
        tripDetails.setArguments(bundle);
        // Replacing this fragment and adding the change to the back stack lets the back button
        // return to this list.
        fragmentTransaction.replace(R.id.fragment, tripDetails, getResources().getString(R.string.frag_arrivals_near_me));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void arrivalsAlertsOnClick(ArrivalStopCode arrivalStopCode) {
        if (arrivalStopCode.getAlerts() == null || arrivalStopCode.getAlerts().isEmpty()) {
            Toast.makeText(mContext, "No alerts found", Toast.LENGTH_SHORT).show();
        } else {
            final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            final FragmentAlertsSeeAll alertsSeeAll = new FragmentAlertsSeeAll();
            Bundle bundle = new Bundle();
            // This cast requires getAlerts() to return an ArrayList at runtime; any other List
            // type throws ClassCastException here.
            bundle.putParcelableArrayList("alertResponses", (ArrayList<? extends Parcelable>) arrivalStopCode.getAlerts());
            alertsSeeAll.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment, alertsSeeAll, "NearMe Fragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        // Runs in both branches, so the search view closes even when only the toast is shown.
        FenraLorUtils.closeSearchView(searchView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the map and schedules screen. The event is still passed to super,
        // so this method does not report it as consumed.
        if (item.getItemId() == android.R.id.home) {
            FragmentMapSchedules fragmentMapSchedules = new FragmentMapSchedules();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragmentMapSchedules, "map Fragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        return super.onOptionsItemSelected(item);
    }

    public void beginSearch(String query) {
        Log.d(TAG, " beginsearch " + query);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * An empty or null list shows the empty text and clears the adapter. Otherwise arrivals are
     * grouped by stop name into one section per stop. Arrivals with a null stop are dropped, and
     * if every arrival has none, no adapter is set and the empty text stays hidden.
     */
    public void setArrivalByStop(ArrayList<ArrivalStopCode> aStopCodeList) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (aStopCodeList == null || aStopCodeList.size() == 0) {
            if (txtEmpty != null) {
                txtEmpty.setVisibility(View.VISIBLE);
            }
            // A null adapter clears any rows from an earlier call.
            setListAdapter(null);
        } else {
            ArrayList<ArrivalStopCode> aCopyStopCodeList = new ArrayList<>();
            aCopyStopCodeList.addAll(aStopCodeList);
            Collections.sort(aStopCodeList, ArrivalStopCode.timesComparator);
            SectionalAdapter sectionalAdapter = new SectionalAdapter() {
                @Override
                protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                    // A new header view is inflated on every call, with the caption in black and a
                    // medium typeface.
                    View result = getActivity().getLayoutInflater().inflate(R.layout.near_me_header, null);
                    TextView tvHeader = result.findViewById(R.id.near_header);
                    FenraLorUtils.setRobotoMedium(tvHeader, mContext);
                    tvHeader.setText(caption);
                    tvHeader.setTextColor(Color.BLACK);
                    return result;
                }
            };
            Map<String, List<ArrivalStopCode>> arrivalsByStop = new HashMap<>();
            for (ArrivalStopCode stopArrival : aCopyStopCodeList) {
                if (stopArrival.getStop() != null) {
                    // Stop names are the map keys, so arrivals from different stops that share a
                    // name end up in one section.
                    if (!arrivalsByStop.containsKey(stopArrival.getStop().getName())) {
                        ArrayList<ArrivalStopCode> stopArrivals = new ArrayList<>();
                        stopArrivals.add(stopArrival);
                        arrivalsByStop.put(stopArrival.getStop().getName(), stopArrivals);
                    } else {
                        arrivalsByStop.get(stopArrival.getStop().getName()).add(stopArrival);
                    }
                }
            }
            if (arrivalsByStop.size() != 0) {
                // Sections follow the HashMap's iteration order, not the order of the input list.
                Set<String> keyList = arrivalsByStop.keySet();
                for (String key : keyList) {
                    List<ArrivalStopCode> nearMeArrivals = arrivalsByStop.get(key);
                    sectionalAdapter.addSection(key, new ArrivalsAdapter(mContext, nearMeArrivals, arrivalsNearListener));
                }
                setListAdapter(sectionalAdapter);
                // Restores the scroll offset from the last setListPosition call. Both fields start
                // at 0, so before any save the list opens at the top.
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    public void setProgressVisbleNearMe() {
        // Does nothing while the fragment is hidden or detached, so a load started in the
        // background does not clear the list.
        if (isVisible()) {
            setListAdapter(null);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            if (txtEmpty != null) {
                txtEmpty.setVisibility(View.GONE);
            }
        }
    }

    public void setListPosition() {
        if (isVisible() && getListView() != null) {
            index = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            // The offset is measured from the padding. A row scrolled 30 px above a list with 8 px
            // top padding has getTop() at -22, so top becomes -30, and setSelectionFromTop later
            // puts it back at the same partial position.
            top = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
        }
    }
}
