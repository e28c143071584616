/*
 * Shows one trip picked from an arrivals list. Header fields come from the fragment arguments, a
 * child map fragment draws the trip, and a leg-by-leg plan fills an expandable list. The work runs
 * as a chain: onCreateView adds FragmentLineMap, whose map-ready callback starts
 * GetArrivalsTripDetails for the trip id. That task draws the route shape and stop markers,
 * settles startLatLang and endLatLang, and only then starts ArrivalTripPlanerTask, which needs
 * both coordinates. The planner's first itinerary goes through prepareListData into
 * ExpandableListStopAdapter, and tapping a leg opens FragmentIntermediateStops. The favourite star
 * toggles a row in MetroFavoriteProvider keyed by sourceDes, and works only once endLatLang is
 * known.
 */
package com.fenralor.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.ExpandableListStopAdapter;
import com.fenralor.data.ExpandedMenuModel;
import com.fenralor.data.arrivalstrip.ArrivalsTripData;
import com.fenralor.data.arrivalstrip.Stop;
import com.fenralor.data.arrivalstrip.Stop_;
import com.fenralor.data.tripplanner.IntermediateStop;
import com.fenralor.data.tripplanner.Itinerary;
import com.fenralor.data.tripplanner.Leg;
import com.fenralor.data.tripplanner.TripPlanerResponseData;
import com.fenralor.listeners.StationDetailsListeners;
import com.fenralor.listeners.StopClickListeners;
import com.fenralor.network.HttpHelper;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.utils.FenraLorUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.maps.android.PolyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * handling trip planner trips here ( lametro and metrolink )
 */
public class FragmentTripDetails extends Fragment implements StopClickListeners, StationDetailsListeners {
    private static final String TAG = "FragmentTripDetails";

    private Context mContext;
    private MetroPerfernces metroPerfernces;
    private ExpandableListView expandableList;
    private ExpandedMenuModel expandedMenuModel;
    private List<ExpandedMenuModel> listDataHeader;
    private HashMap<ExpandedMenuModel, List<String>> listDataChild;
    private ExpandableListStopAdapter mMenuAdapter;
    public FragmentLineMap fragmentLineMap;
    /**
     * Mode lists passed to the trip planner; tripMode takes either the bus list or the rail list,
     * depending on the agency argument.
     */
    public static final String MODE_RAIL_TRAM_SUB_WALK = "RAIL,TRAM,SUBWAY,WALK";
    public static final String MODE_BUS_WALK = "BUS,WALK";
    public static final String MODE_RAIL = "RAIL";
    public static final String MODE_BUS = "BUS";
    public static final String MODE_WALK = "WALK";
    public static final String MODE_TRAM_SUBWAY = "TRAM,SUBWAY";

    /**
     * Captured once in onCreateView and sent with the planner request, so the plan is for the
     * moment the screen was opened.
     */
    public String date;
    public String time;
    public String tripMode;

    private String tripId;
    /**
     * Favourite key: the destination and origin names joined by '@', built only when both
     * arguments are present.
     */
    private String sourceDes;
    private boolean arriveBy = false;
    private String optimze = "QUICK";
    /**
     * End time of the chosen itinerary; it stays 0 until the planner answers, and while it is 0
     * the destination row gets no time.
     */
    private long eTime;
    /**
     * Coordinates held as "lat,lon" text; start comes from the arguments, end is found among the
     * trip's stops, and both go to the planner and are stored with a favourite.
     */
    private String startLatLang, endLatLang;
    /**
     * Passed through unchanged to FragmentLineMap in its arguments.
     */
    private int type;

    private TextView mTxtTripNumber, mTripFrom, mTripTo, mTxtArriing, mTxtDuration, mTxtTotDis, mTime;
    private ArrayList<Leg> listOfLegs;
    private ProgressBar mMapProgress;
    private List<IntermediateStop> intermediateStops;
    private Set<String> mTransportMode;
    private StopClickListeners stopClickListeners;
    private StationDetailsListeners stationDetailsListeners;
    /**
     * Colour of the route polyline; stays 0 when no colour can be derived from the arguments.
     */
    private int colorCode = 0;
    /**
     * Holds the name shown in mTripFrom, which is matched against stop names to find endLatLang.
     */
    private String endLocation;
    private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<>();
    private TextView mTxtTripNotPossible;
    private View mDurationView;
    private TableRow mTableRowDuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trips_details, container, false);
        mContext = getActivity();
        metroPerfernces = new MetroPerfernces(mContext);
        // The fragment is its own stop-click and map listener; these fields are what the adapter
        // and the map fragment receive.
        stopClickListeners = this;
        stationDetailsListeners = this;
        mMapProgress = rootView.findViewById(R.id.map_progress);
        // Must run before the argument block, which writes into the text views looked up here.
        getAllRefrences(rootView);
        //here displaying up navigation with menu
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        setHasOptionsMenu(true); //setting options menu

        //getting all the values from the trips list
        if (getArguments() != null) {
            type = getArguments().getInt("type");

            // Shown as the route label; when it is null the long-name colour rule below can apply.
            String tripNumber = getArguments().getString("routeId");
            mTxtTripNumber.setText(tripNumber);
            mTripFrom.setText(getArguments().getString("data2"));
            mTripTo.setText(getArguments().getString("data1"));
            endLocation = mTripFrom.getText().toString();

            startLatLang = getArguments().getString("sourceLatLang");
            //getting data for favoirte and deleting when click on star
            if (getArguments().getString("data1") != null && getArguments().getString("data2") != null) {
                // For example data1 "Alpha" and data2 "Bo's" give "Alpha@Bos"; apostrophes are
                // dropped from the second part only.
                sourceDes = getArguments().getString("data1") + "@" + getArguments().getString("data2").replace("'", "");
            }

            // data3 holds either the no-times resource string or a count of minutes, e.g. "5"
            // shows as "Arriving in 5 min".
            if (getArguments().getString("data3").equalsIgnoreCase(mContext.getResources().getString(R.string.no_times))) {
                mTxtArriing.setText("No times");
            } else {
                mTxtArriing.setText("Arriving in " + getArguments().getString("data3") + " min");
            }

            tripId = getArguments().getString("tripId");
            Calendar cal = Calendar.getInstance();
            // Month-day-year with zero padding, the form the planner request receives.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            date = sdf.format(cal.getTime());

            // 12-hour clock with the AM/PM marker and no space, e.g. 03:45PM.
            sdf = new SimpleDateFormat("hh:mma");
            time = sdf.format(cal.getTime());

            //now using the same trip planner services for both the agencies metrolink, lametro
            if (getArguments().getString("agency").equalsIgnoreCase("lametro")) {
                tripMode = MODE_BUS_WALK;
            } else {
                tripMode = MODE_RAIL_TRAM_SUB_WALK;
            }
            String agencyName = getArguments().getString("agencyName");
            String longName = getArguments().getString("longName");
            String lineColor = getArguments().getString("lineColor");
            // A hex colour given without the leading '#', such as "E3131B", is turned into a
            // colour int.
            if (lineColor != null && !lineColor.equalsIgnoreCase("N/A")) {
                colorCode = Color.parseColor("#" + lineColor);
            } else {
                // Without a usable line colour, only a Los Angeles Metro trip with no route number
                // takes its colour from the long name; every other case leaves colorCode at 0.
                if (agencyName.equalsIgnoreCase("Metro - Los Angeles")) {
                    if (tripNumber != null) {
                        if (tripNumber.contains("/")) {
                            String main_route[] = tripNumber.split("/");
                            String subRoute = main_route[0];
                        }
                    } else {
                        if (longName != null) {
                            colorCode = FenraLorUtils.getLongNameColor(longName, mContext);
                        }
                    }
                }
            }
        }

        //displaying the line map from beginning , where the map is showing the stops on map.
        Bundle bundle = new Bundle();
        // The map fragment goes into R.id.trip_map with the same type value; its map-ready
        // callback is what starts the data fetch.
        bundle.putInt("type", type);
        fragmentLineMap = new FragmentLineMap();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.trip_map, fragmentLineMap, "map Fragment");
        fragmentLineMap.setArguments(bundle);
        fragmentTransaction.commit();
        // Set after commit, which only schedules the transaction, so the listener is in place
        // before the map fragment can report ready.
        fragmentLineMap.setStationDetailsListeners(stationDetailsListeners);
        return rootView;
    }

    //refreshes the favorite star each time the menu is prepared
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Cleared and re-inflated on every call so the star reflects the favourites table at that
        // moment, e.g. after invalidateOptionsMenu.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.trip_menu, menu);
        //check in DB for to display menu option
        if (sourceDes != null && startLatLang != null && endLatLang != null) {
            // Looks up the key with type 1; any matching row means the trip is a favourite (blue
            // star), no row means a white star.
            Cursor mCursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_ID_TYPE, Uri.encode(sourceDes), 1)), null, null, null, null);
            if (mCursor != null) {
                if (mCursor.getCount() == 0) {
                    menu.getItem(0).setIcon(R.mipmap.star_white);
                } else {
                    menu.getItem(0).setIcon(R.mipmap.nav_star_blue);
                }
                mCursor.close();
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    //handling favoirte, back button on press
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // this is your home button
                ((MainActivity) mContext).onBackPressed();
                break;
            case R.id.action_favorite:
                // The tap does nothing until all three favourite values exist; the toggle returns
                // true when a row was added and false when one was removed or the query failed,
                // and the icon follows that.
                if (sourceDes != null && startLatLang != null && endLatLang != null) {
                    boolean fav = insertIntoFavoriteStationTable(sourceDes, 1);
                    if (fav) {
                        item.setIcon(R.mipmap.nav_star_blue);
                    } else {
                        item.setIcon(R.mipmap.star_white);
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        ((MainActivity) mContext).setActionBarTitle(getString(R.string.frag_trip_details));
        super.onResume();
    }

    //getting all the references to the views
    public void getAllRefrences(View rootView) {

        // Every view lookup happens here; mContext must already be set because the font helpers
        // take it.
        mTxtTripNumber = rootView.findViewById(R.id.txt_details_trip_number);
        mTripFrom = rootView.findViewById(R.id.trip_details_from);
        mTripTo = rootView.findViewById(R.id.trip_details_to);
        mTxtArriing = rootView.findViewById(R.id.trip_txt_arriving);
        mTxtDuration = rootView.findViewById(R.id.trip_txt_duration);
        mTime = rootView.findViewById(R.id.trip_time);

        FenraLorUtils.setRobotoBold(mTxtTripNumber, mContext);
        FenraLorUtils.setRobotoMedium(mTripFrom, mContext);
        FenraLorUtils.setRobotoRegular(mTripTo, mContext);
        FenraLorUtils.setRobotoMedium(mTime, mContext);
        FenraLorUtils.setRobotoBold(mTxtArriing, mContext);
        FenraLorUtils.setRobotoBold(mTxtDuration, mContext);

        // These four views are the ones noTripPossible switches.
        expandableList = rootView.findViewById(R.id.trip_details_list);
        mTxtTripNotPossible = rootView.findViewById(R.id.no_trip_possible);
        mDurationView = rootView.findViewById(R.id.duration_view);
        mTableRowDuration = rootView.findViewById(R.id.table_row_duration);
    }

    @Override
    public void onClickItem(int position) {
        // Scans the headers for the clicked position; a position outside the list leaves this
        // empty list, and the destination row carries null stops, so neither opens anything.
        List<IntermediateStop> stops = new ArrayList<>();
        String routeName = "";
        for (int i = 0; i < listDataHeader.size(); i++) {
            if (i == position) {
                stops = listDataHeader.get(i).getIntermediateStops();
                routeName = listDataHeader.get(i).getRouteName();
            }
        }

        if (stops != null && stops.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("ROUTE", routeName);
            bundle.putParcelableArrayList("STOPS", (ArrayList<? extends Parcelable>) stops);

            // Added on top while this fragment is hidden rather than replaced, with a back-stack
            // entry, so Back brings this screen back with its list and map.
            FragmentIntermediateStops fragment = new FragmentIntermediateStops();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, fragment, "FragmentIntermediateStops");
            transaction.hide(FragmentTripDetails.this);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    //builds one row per leg, followed by a final destination row
    private void prepareListData(ArrayList<Leg> listLegs, double distance) {
        // Fresh collections on each call; mTransportMode gathers one label per transit kind and
        // the set drops repeats, e.g. two bus legs give one "Walk to Bus".
        mTransportMode = new HashSet<>();
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Adding child data
        for (int i = 0; i < listLegs.size(); i++) {
            expandedMenuModel = new ExpandedMenuModel();
            List<String> stepLines = new ArrayList<>();

            // Raw start time as text for every row; transit rows set it again below.
            expandedMenuModel.setTime(String.valueOf(listLegs.get(i).getStartTime()));

            // Walk and bicycle legs get street-by-street child lines and no stops; every other
            // mode is handled as transit.
            if (listLegs.get(i).getMode().equalsIgnoreCase("walk")) {
                expandedMenuModel.setIconName("Walk");
                expandedMenuModel.setDuration(String.valueOf(FenraLorUtils.doubleRound(listLegs.get(i).getDuration())));
                expandedMenuModel.setStopString("");
                expandedMenuModel.setRouteName("");
                expandedMenuModel.setFromName("");
                for (int j = 0; j < listLegs.get(i).getSteps().size(); j++) {
                    // The first step uses the absolute heading and later ones the relative turn,
                    // e.g. "Start on Main St heading north" and then "left on to 5th St".
                    if (j == 0) {
                        stepLines.add("Start on " + listLegs.get(i).getSteps().get(j).getStreetName() + " heading "
                                + listLegs.get(i).getSteps().get(j).getAbsoluteDirection().toLowerCase());
                    } else {
                        stepLines.add(listLegs.get(i).getSteps().get(j).getRelativeDirection().toLowerCase()
                                + " on to " + listLegs.get(i).getSteps().get(j).getStreetName());
                    }
                }
            } else if (listLegs.get(i).getMode().equalsIgnoreCase("bicycle")) {
                expandedMenuModel.setIconName("bicycle");
                expandedMenuModel.setDuration(String.valueOf(FenraLorUtils.doubleRound(listLegs.get(i).getDuration())));
                expandedMenuModel.setStopString("");
                expandedMenuModel.setRouteName("");
                expandedMenuModel.setFromName("");
                for (int j = 0; j < listLegs.get(i).getSteps().size(); j++) {
                    if (j == 0) {
                        stepLines.add("Start on " + listLegs.get(i).getSteps().get(j).getStreetName() + " heading "
                                + listLegs.get(i).getSteps().get(j).getAbsoluteDirection().toLowerCase());
                    } else {
                        stepLines.add(listLegs.get(i).getSteps().get(j).getRelativeDirection().toLowerCase()
                                + " on to " + listLegs.get(i).getSteps().get(j).getStreetName());
                    }
                }
            } else {
                // Appends to the fragment-wide list, which ArrivalTripPlanerTask sets to a new
                // empty list just before calling this method.
                this.intermediateStops.addAll(listLegs.get(i).getIntermediateStops());
                // Tram, rail and subway share the rail icon and label; an unlisted mode gets no
                // icon or label but still fills the transit fields below.
                if (listLegs.get(i).getMode().equalsIgnoreCase("bus")) {
                    expandedMenuModel.setIconName("bus");
                    mTransportMode.add("Walk to Bus");
                } else if (listLegs.get(i).getMode().equalsIgnoreCase("tram")) {
                    expandedMenuModel.setIconName("rail");
                    mTransportMode.add("Walk to Rail");
                } else if (listLegs.get(i).getMode().equalsIgnoreCase("rail")) {
                    expandedMenuModel.setIconName("rail");
                    mTransportMode.add("Walk to Rail");
                } else if (listLegs.get(i).getMode().equalsIgnoreCase("subway")) {
                    expandedMenuModel.setIconName("rail");
                    mTransportMode.add("Walk to Rail");
                } else if (listLegs.get(i).getMode().equalsIgnoreCase("car")) {
                    expandedMenuModel.setIconName("car");
                    mTransportMode.add("Drive Car");
                }
                // Stop count shown as text, e.g. 7 intermediate stops give "7"; transit rows keep
                // an empty child list.
                expandedMenuModel.setStopString(String.valueOf(listLegs.get(i).getIntermediateStops().size()));
                expandedMenuModel.setTime(String.valueOf(listLegs.get(i).getStartTime()));
                expandedMenuModel.setRouteName(listLegs.get(i).getRoute());
                expandedMenuModel.setFromName(listLegs.get(i).getFrom().getName());
                expandedMenuModel.setIntermediateStops(listLegs.get(i).getIntermediateStops());
                expandedMenuModel.setRouteColor(listLegs.get(i).getRouteColor());
            }

            /* Header, Child data*/
            listDataHeader.add(expandedMenuModel);
            listDataChild.put(expandedMenuModel, stepLines); // Header, Child data
        }

        /*End child data*/
        expandedMenuModel = new ExpandedMenuModel();
        // Closing destination row: no leg behind it, no steps, and the itinerary end time when one
        // was received.
        expandedMenuModel.setIconName("Destination");
        expandedMenuModel.setStopString("");
        if (eTime != 0) {
            expandedMenuModel.setTime("" + FenraLorUtils.TimeConvert(eTime));
        }
        expandedMenuModel.setRouteName("");
        expandedMenuModel.setFromName("");
        expandedMenuModel.setIntermediateStops(null);
        // Stored with a null child list rather than an empty one.
        listDataChild.put(expandedMenuModel, null);
        /* Header, Child data*/
        listDataHeader.add(expandedMenuModel);

        //passing the header and child to adater and setting to list
        mMenuAdapter = new ExpandableListStopAdapter(mContext, listDataHeader, listDataChild, expandableList, stopClickListeners);
        // The click listener handed over is this fragment, whose onClickItem opens the
        // intermediate stops for a row.
        expandableList.setAdapter(mMenuAdapter);
        // The footer is added after setAdapter; this method runs once per successful plan.
        View view = View.inflate(mContext, R.layout.walking_distance_layout, null);//footer showing the total walking distance
        mTxtTotDis = view.findViewById(R.id.txt_total_distance);
        // meters to miles
        double miles = (0.000621371192 * distance);

        // Walk distance in metres times 0.000621371192 gives miles; 804.67 m gives 0.4999988,
        // formatted "0.50", and the regex strips leading zeros but keeps a last character, so the
        // label reads ".50 Miles ".
        String txtTot = String.format("%.2f", miles);
        txtTot = txtTot.replaceFirst("^0+(?!$)", "");

        mTxtTotDis.setText(txtTot + " Miles ");
        expandableList.addFooterView(view);
    }

    //this is to insert or delete the station on favorite star click
    public boolean insertIntoFavoriteStationTable(String stationId, int type) {
        // Same key and type lookup as onPrepareOptionsMenu, so the star and this toggle agree.
        Cursor mCursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_ID_TYPE, Uri.encode(stationId), type)), null, null, null, null);
        if (mCursor != null) {
            // Puts the cursor on its first row so the delete branch can read the _id.
            mCursor.moveToFirst();
            boolean inserted = false;
            if (mCursor.getCount() == 0) {
                // No row yet: insert one with the key in data1 and the two coordinate strings in
                // data4 and data5, and report true.
                inserted = true;
                ContentValues values = new ContentValues();
                values.put("agency_type", "lametro");
                values.put("type", 1);
                values.put("insert_type", type);
                values.put("data1", stationId);
                values.put("data4", startLatLang);
                values.put("data5", endLatLang);
                mContext.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, values);
            } else {
                // Row exists: delete it by its _id and report false.
                String columnId = String.valueOf(mCursor.getInt(mCursor.getColumnIndex("_id")));
                String whereClause = "_id=?";
                String whereArgs[] = {columnId};
                mContext.getContentResolver().delete(MetroFavoriteProvider.URI_FAVORITE_DELETE_SINGLE, whereClause, whereArgs);
            }
            mCursor.close();
            return inserted;
        }
        // A null cursor changes nothing and reports false.
        return false;
    }

    public void closeTheProgress() {
        // Skipped once the fragment has no activity, so late task callbacks leave the views alone.
        if (getActivity() != null) {
            if (mMapProgress != null)
                mMapProgress.setVisibility(View.GONE);
        }
    }

    //getting data from the server this is on background thread
    private class GetArrivalsTripDetails extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and passes the raw response text to onPostExecute.
            String result;
            HttpHelper helper = new HttpHelper();
            result = helper.getArrivalsTripDetails(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null body skips parsing and goes straight to the no-trip state.
            if (response != null) {
                try {
                    ArrivalsTripData data;
                    Gson gson = new Gson();
                    // Gson maps the body onto ArrivalsTripData; malformed JSON throws and lands in
                    // the catch below, which shows the no-trip state.
                    data = gson.fromJson(response, ArrivalsTripData.class);
                    if (data != null) {
                        if (data.getGeometry() != null) {
                            String encodedPoly = data.getGeometry().getPoints();

                            List<LatLng> list = new ArrayList<>();
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            if (fragmentLineMap != null) {
                                if (encodedPoly != null) {
                                    // Decodes the encoded polyline into points and widens the
                                    // bounds with each one, so the camera fits the whole shape,
                                    // drawn in colorCode.
                                    list.addAll(PolyUtil.decode(encodedPoly));
                                    for (int i = 0; i < list.size(); i++) {
                                        LatLng latLng = list.get(i);
                                        builder.include(latLng);
                                    }
                                    fragmentLineMap.drawPolyLine(list, colorCode);
                                    fragmentLineMap.setZoomLevel(builder);
                                }
                            }
                        } else {
                            // With no shape, the map zooms with its own stop-based bounds instead.
                            fragmentLineMap.setZoomForStopsWithBulider();
                        }
                        if (data.getStops() != null) {
                            Log.d(TAG, " stops size " + data.getStops().size());
                            // A single MarkerOptions instance is moved, given an icon and title,
                            // and passed to addMarkers for each stop.
                            MarkerOptions options;
                            options = new MarkerOptions();
                            for (Stop singleStop : data.getStops()) {
                                Stop_ stop = singleStop.getStop();
                                if (stop != null) {
                                    double lat = stop.getLat();
                                    double lon = stop.getLon();
                                    options.position(new LatLng(lat, lon));
                                    String stopName = stop.getName();
                                    // A stop whose name equals endLocation, ignoring case,
                                    // supplies endLatLang; with several matches the last one wins.
                                    if (endLocation != null) {
                                        if (endLocation.equalsIgnoreCase(stopName)) {
                                            endLatLang = lat + "," + lon;
                                        }
                                    }
                                    options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bis_stop_zoomed_out));
                                    options.title(stopName);
                                    fragmentLineMap.addMarkers(options);
                                }
                            }

                            // Fallback when no name matched: the last stop in the list becomes the
                            // end point.
                            if (endLatLang == null) {
                                if (data.getStops() != null) {
                                    if (data.getStops().size() != 0) {
                                        Stop_ endStop = data.getStops().get(data.getStops().size() - 1).getStop();
                                        endLatLang = endStop.getLat() + "," + endStop.getLon();
                                    }
                                }
                            }
                            if (startLatLang != null && endLatLang != null) {
                                // When origin and end coincide, the first stop's coordinates
                                // become the origin, so the planner receives two different points.
                                if (startLatLang.equalsIgnoreCase(endLatLang)) {
                                    Log.d(TAG, "start and end latlangs are same");
                                    if (data.getStops() != null) {
                                        if (data.getStops().size() != 0) {
                                            Stop_ firstStop = data.getStops().get(0).getStop();
                                            startLatLang = firstStop.getLat() + "," +
                                                    firstStop.getLon();
                                        }
                                    }
                                }
                            }
                            // The star can show the stored favourite now that endLatLang is known.
                            ((MainActivity) mContext).invalidateOptionsMenu();
                            // The planner starts only here, after endLatLang is settled; its
                            // onPostExecute hides the progress bar.
                            new ArrivalTripPlanerTask().execute();
                        } else {
                            // A response without stops ends the chain here.
                            noTripPossible();
                            closeTheProgress();
                        }
                    }
                } catch (Exception e) {
                    // Any parsing or drawing failure ends the chain in the same no-trip state.
                    noTripPossible();
                    closeTheProgress();
                    e.printStackTrace();
                }
            } else {
                noTripPossible();
                closeTheProgress();
            }
        }
    }

    //hides the trip list and shows the no trip message
    public void noTripPossible() {
        // Called on every failure of either task; shows the message in place of the list and
        // duration views.
        expandableList.setVisibility(View.GONE);
        mTxtTripNotPossible.setVisibility(View.VISIBLE);
        mDurationView.setVisibility(View.GONE);
        mTableRowDuration.setVisibility(View.GONE);
    }

    @Override
    public void onMapReadyListeners() {
        Log.d(TAG, " on Map Ready in Trip Details " + fragmentLineMap);
        // Entry point of the fetch chain, called by FragmentLineMap once its map exists; without a
        // trip id nothing is fetched.
        if (fragmentLineMap != null) {
            if (tripId != null) {
                new GetArrivalsTripDetails().execute(tripId);
            }
        }
    }

    /**
     * Zoom changes need no handling on this screen.
     */
    @Override
    public void onMapZoomListner(float zoom) {
    }

    private class ArrivalTripPlanerTask extends AsyncTask<String, String, TripPlanerResponseData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected TripPlanerResponseData doInBackground(String... params) {
            String result;
            TripPlanerResponseData data;
            HttpHelper helper = new HttpHelper();
            // Uses the date and time from onCreateView, arriveBy false, optimisation QUICK and
            // tripMode; startLatLang and endLatLang must already be set by GetArrivalsTripDetails.
            result = helper.getTripPlan(arriveBy, date, startLatLang, 1609.34f, tripMode, 1, optimze, true, time, endLatLang, false);
            Gson gson = new Gson();
            // Gson returns null for a null response string, which onPostExecute then shows as no
            // trip possible; a body that isn't the plan's JSON is shown the same way.
            try {
                data = gson.fromJson(result, TripPlanerResponseData.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                data = null;
            }
            return data;
        }

        @Override
        protected void onPostExecute(TripPlanerResponseData data) {
            super.onPostExecute(data);
            // Hidden first so the progress bar clears on the success branch and on every failure
            // branch.
            closeTheProgress();
            if (data != null) {
                if (data.getPlan() != null) {
                    if (data.getPlan().getItineraries().size() > 0) {
                        // Only the first itinerary is shown; the others are ignored.
                        Itinerary itinerary = new ArrayList<Itinerary>(data.getPlan().getItineraries()).get(0);
                        listOfLegs = new ArrayList<>(itinerary.getLegs().size());
                        listOfLegs.addAll(itinerary.getLegs());
                        long startTime = itinerary.getStartTime();
                        eTime = itinerary.getEndTime();
                        int duration = itinerary.getDuration();
                        double distance = itinerary.getWalkDistance();
                        // Integer division by 60, e.g. a duration of 1850 gives "Duration 30
                        // minutes".
                        mTxtDuration.setText("Duration " + (duration / 60) + " minutes");
                        mTime.setText(FenraLorUtils.TimeConvert(startTime) + " - " + FenraLorUtils.TimeConvert(eTime));
                        // Must be reset before prepareListData, which appends each transit leg's
                        // stops to this list.
                        intermediateStops = new ArrayList<>();
                        prepareListData(listOfLegs, distance); // calling this to populate data to list
                    } else {
                        noTripPossible();
                    }
                } else {
                    noTripPossible();
                }
            } else {
                noTripPossible();
            }
        }
    }
}
