/*
 * Shows one planned trip both as an expandable list of legs and on a map. onCreateView reads the
 * trip from the fragment arguments (legs, times, walking distance, end points) and turns each leg
 * into a list header with child step lines. It adds a footer with the total walking distance, then
 * adds a child map fragment with this fragment as its listener. When the map is ready,
 * onMapReadyListeners draws each leg's polyline, the stop markers and the A/B end markers, then
 * fits the camera. A star menu item toggles the trip in a favourites content provider, and tapping
 * a transit leg opens a fragment listing its intermediate stops.
 */
package com.fenralor.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.ExpandableListStopAdapter;
import com.fenralor.data.ExpandedMenuModel;
import com.fenralor.data.tripplanner.IntermediateStop;
import com.fenralor.data.tripplanner.Leg;
import com.fenralor.data.tripplanner.LegGeometry;
import com.fenralor.listeners.StationDetailsListeners;
import com.fenralor.listeners.StopClickListeners;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.utils.FenraLorUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentTripStopDetails extends Fragment implements StationDetailsListeners, StopClickListeners {

    private static final String TAG = "FragmentTripDetails";
    private Context mContext;
    private TextView mTripFrom, mTripTo, mTxtDuration, mTime;
    private ExpandableListView expandableList;
    private List<ExpandedMenuModel> listDataHeader;
    /**
     * Maps each list header to its child step lines; the final destination header maps to null.
     */
    private HashMap<ExpandedMenuModel, List<String>> listDataChild;
    private ExpandableListStopAdapter mMenuAdapter;
    private ExpandedMenuModel expandedMenuModel;
    /**
     * Filled by prepareListData with one label per transit mode; being a set, repeated modes
     * collapse to one entry and iteration order is not fixed.
     */
    private Set<String> mTransportMode;
    private StringBuilder mStrTransportMode;
    private String strPrefix;
    /**
     * Both listener fields point at this fragment itself; one is handed to the map fragment, the
     * other to the list adapter.
     */
    private StationDetailsListeners stationDetailsListeners;
    public FragmentLineMap fragmentLineMap;
    private Bundle bundle;
    private HashMap<String, List<LatLng>> wayPoints;
    private MarkerOptions markerOptions;
    private LatLng fromLatLng, toLatLng;
    /**
     * Decoded points of every leg in trip order; used to join each leg's polyline to the previous
     * one and to build the camera bounds.
     */
    private List<LatLng> pathPoints = new ArrayList<>();
    private final static int ZOOM_LEVE_STOPS = 13;
    private LatLngBounds.Builder builder;
    private ArrayList<Marker> mMarkers;
    private boolean isMarkersAdded;
    /**
     * Collects the intermediate stops of every transit leg seen in prepareListData.
     */
    private List<IntermediateStop> intermediateStops;
    private ArrayList<Leg> legs;
    private TextView mTxtTotWalk, mTxtTotDis;
    private String mStrFromLocation, sourceDes;
    private TextView mTvGoButton;
    /**
     * True while the button shows "Go"; each tap flips it along with the label and background.
     */
    private boolean isGo = true;
    private String startLatLang, endLatLang;
    private int type;
    private StopClickListeners stopClickListeners;
    /**
     * Holds the colour of the leg currently being drawn in onMapReadyListeners.
     */
    private String routeColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_stop_details, container, false);
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        // mContext must be set before getAllRefrences, which applies fonts through it.
        mContext = getActivity();
        stationDetailsListeners = FragmentTripStopDetails.this;
        stopClickListeners = FragmentTripStopDetails.this;
        getAllRefrences(view);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        ((MainActivity) mContext).setActionBarTitle(getString(R.string.frag_trip_details));
        setHasOptionsMenu(true);

        // Everything in this block depends on the arguments; without them no adapter is set and
        // mStrFromLocation stays null.
        bundle = getArguments();
        if (bundle != null) {
            legs = bundle.getParcelableArrayList("LEGS");
            // DURATION is in seconds and integer division truncates, e.g. 1590 gives "Duration 26
            // minutes".
            mTxtDuration.setText("Duration " + bundle.getInt("DURATION") / 60 + " minutes");
            mTime.setText(FenraLorUtils.TimeConvert(bundle.getLong("STIME")) + " - " + FenraLorUtils.TimeConvert(bundle.getLong("ETIME")));
            // metres to miles
            double totalWalkingDistance = bundle.getDouble("TOTALWALK") * 0.000621371192;
            // Two decimals with leading zeros stripped unless the string would be empty, e.g. 724
            // m gives 0.45 mi, shown as ".45"; 1609.344 m gives "1.00".
            String miles = String.format("%.2f", totalWalkingDistance).replaceFirst("^0+(?!$)", "");
            mStrFromLocation = bundle.getString("FROM_LOCATION", "Origin");
            fromLatLng = bundle.getParcelable("FROM_LATLNG");
            toLatLng = bundle.getParcelable("TO_LATLNG");
            sourceDes = bundle.getString("SOURCEDES");
            startLatLang = bundle.getString("startLatLang");
            endLatLang = bundle.getString("endLatLang");
            // preparing list data
            prepareListData();
            mMenuAdapter = new ExpandableListStopAdapter(mContext, listDataHeader, listDataChild, expandableList, stopClickListeners);
            expandableList.setAdapter(mMenuAdapter);
            LayoutInflater inflater1 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the list view takes it as a footer.
            View view1 = inflater1.inflate(R.layout.walking_distance_layout, null);
            mTxtTotWalk = (TextView) view1.findViewById(R.id.txt_total_walk);
            mTxtTotDis = (TextView) view1.findViewById(R.id.txt_total_distance);
            mTxtTotDis.setText(miles + " Miles ");
            FenraLorUtils.setRobotoBold(mTxtTotWalk, mContext);
            FenraLorUtils.setRobotoBold(mTxtTotDis, mContext);
            expandableList.addFooterView(view1);
        }

        mTripFrom.setText(mStrFromLocation);
        strPrefix = "";

        // Joins the mode labels with commas and no trailing comma: the prefix is empty for the
        // first item and "," afterwards, e.g. "Walk to Bus,Walk to Rail".
        for (String transportMode : mTransportMode) {
            mStrTransportMode.append(strPrefix);
            strPrefix = ",";
            mStrTransportMode.append(transportMode);
        }
        mTripTo.setText(mStrTransportMode.toString().trim());
        // The toggle only swaps the label and background between the two states.
        mTvGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGo) {
                    mTvGoButton.setText("End");
                    mTvGoButton.setBackgroundResource(R.drawable.red_button_style);
                    isGo = false;
                } else {
                    mTvGoButton.setText("Go");
                    mTvGoButton.setBackgroundResource(R.drawable.button_green_style);
                    isGo = true;
                }
            }
        });
        // The map fragment calls back onMapReadyListeners on this fragment once its map is ready,
        // which is when the route is drawn.
        fragmentLineMap = new FragmentLineMap();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.trip_map, fragmentLineMap, "map Fragment");
        fragmentTransaction.commit();
        fragmentLineMap.setStationDetailsListeners(stationDetailsListeners);
        mMarkers = new ArrayList<>();
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps only trip_menu's items in the action bar.
        menu.clear();
        this.getActivity().getMenuInflater().inflate(R.menu.trip_menu, menu);

        // The star (item 0) is filled when a favourite row exists for sourceDes with type 1, and
        // outlined otherwise.
        Cursor cursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_ID_TYPE, Uri.encode(sourceDes), 1)),
                null, null, null, null);

        // A null cursor leaves the icon as inflated from the menu resource.
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                menu.getItem(0).setIcon(com.fenralor.R.mipmap.star_white);
            } else {
                menu.getItem(0).setIcon(com.fenralor.R.mipmap.nav_star_blue);
            }
            cursor.close();
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button goes back; the star toggles the favourite and updates its icon to match
        // the new state.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                ((MainActivity) mContext).onBackPressed();
                break;
            case R.id.action_favorite:
                boolean added = insertIntoFavoriteStationTable(sourceDes, 1);
                if (added)
                    item.setIcon(com.fenralor.R.mipmap.nav_star_blue);
                else
                    item.setIcon(com.fenralor.R.mipmap.star_white);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        ((MainActivity) mContext).setActionBarTitle(getString(R.string.frag_trip_details));
        super.onResume();
    }

    /**
     * Toggles a favourite: inserts a row and returns true when none matches name and type,
     * otherwise deletes the first matching row by _id and returns false. A null cursor changes
     * nothing and returns false.
     */
    public boolean insertIntoFavoriteStationTable(String name, int type) {
        Cursor cursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_ID_TYPE, Uri.encode(name), type)),
                null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                ContentValues contentValues = new ContentValues();
                // The "type" column is always 1, while the caller's type goes into insert_type;
                // the trip's start and end coordinates go into data4 and data5.
                contentValues.put("agency_type", "lametro");
                contentValues.put("type", 1);
                contentValues.put("insert_type", type);
                contentValues.put("data1", name);
                contentValues.put("data4", startLatLang);
                contentValues.put("data5", endLatLang);
                mContext.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, contentValues);
                cursor.close();
                return true;
            } else {
                // Only the first matching row is removed, identified by its _id.
                String rowId = cursor.getInt(cursor.getColumnIndex("_id")) + "";
                String where = "_id=?";
                String[] selectionArg = new String[]{rowId};
                mContext.getContentResolver().delete(MetroFavoriteProvider.URI_FAVORITE_DELETE_SINGLE, where, selectionArg);
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Finds the views and applies fonts, and also creates the collections that prepareListData and
     * onCreateView fill, so it must run before both.
     */
    public void getAllRefrences(View view) {
        mTripFrom = view.findViewById(R.id.trip_details_from);
        mTripTo = view.findViewById(R.id.trip_details_to);
        mTxtDuration = view.findViewById(R.id.trip_txt_duration);
        mTime = view.findViewById(R.id.trip_time);
        mTvGoButton = view.findViewById(R.id.tv_go_btn);
        FenraLorUtils.setRobotoMedium(mTripFrom, mContext);
        FenraLorUtils.setRobotoRegular(mTripTo, mContext);
        FenraLorUtils.setRobotoMedium(mTime, mContext);
        FenraLorUtils.setRobotoBold(mTxtDuration, mContext);

        expandableList = view.findViewById(R.id.trip_details_list);
        mTransportMode = new HashSet<>();
        mStrTransportMode = new StringBuilder();
        intermediateStops = new ArrayList<>();
    }

    /*
    * Preparing the list data
    * */
    private void prepareListData() {
        // Builds one header per leg plus a final destination header; each header is also the key
        // for its child lines.
        listDataHeader = new ArrayList<ExpandedMenuModel>();
        listDataChild = new HashMap<ExpandedMenuModel, List<String>>();

        for (int i = 0; i < legs.size(); i++) {
            expandedMenuModel = new ExpandedMenuModel();

            List<String> stepLines = new ArrayList<String>();
            // The raw start time is stored as the header time.
            expandedMenuModel.setTime(String.valueOf(legs.get(i).getStartTime()));
            // Walk and bicycle legs have no route or stops; their children are turn-by-turn lines.
            if (legs.get(i).getMode().equalsIgnoreCase("walk")) {
                expandedMenuModel.setIconName("Walk");
                expandedMenuModel.setDuration(String.valueOf(FenraLorUtils.doubleRound(legs.get(i).getDuration())));
                expandedMenuModel.setStopString("");
                expandedMenuModel.setRouteName("");
                expandedMenuModel.setFromName("");
                // The first step reads as "Start on Main St heading north"; each later one as
                // "left on to Oak Ave", with directions lower-cased.
                for (int j = 0; j < legs.get(i).getSteps().size(); j++) {
                    if (j == 0)
                        stepLines.add("Start on " + legs.get(i).getSteps().get(j).getStreetName()
                                + " heading "
                                + legs.get(i).getSteps().get(j).getAbsoluteDirection().toLowerCase());
                    else
                        stepLines.add(legs.get(i).getSteps().get(j).getRelativeDirection().toLowerCase()
                                + " on to "
                                + legs.get(i).getSteps().get(j).getStreetName());
                }
            } else if (legs.get(i).getMode().equalsIgnoreCase("bicycle")) {
                expandedMenuModel.setIconName("bicycle");
                expandedMenuModel.setDuration(String.valueOf(FenraLorUtils.doubleRound(legs.get(i).getDuration())));
                expandedMenuModel.setStopString("");
                expandedMenuModel.setRouteName("");
                expandedMenuModel.setFromName("");
                for (int j = 0; j < legs.get(i).getSteps().size(); j++) {
                    if (j == 0)
                        stepLines.add("Start on " + legs.get(i).getSteps().get(j).getStreetName()
                                + " heading "
                                + legs.get(i).getSteps().get(j).getAbsoluteDirection().toLowerCase());
                    else
                        stepLines.add(legs.get(i).getSteps().get(j).getRelativeDirection().toLowerCase()
                                + " on to "
                                + legs.get(i).getSteps().get(j).getStreetName());
                }
            } else {
                // Any other mode counts as transit: its stops are added to the shared list and its
                // route data is set on the header.
                intermediateStops.addAll(legs.get(i).getIntermediateStops());
                // Tram, rail and subway all use the rail icon and "Walk to Rail"; a mode not
                // listed here still gets route data but no icon name and no mode label.
                if (legs.get(i).getMode().equalsIgnoreCase("bus")) {
                    expandedMenuModel.setIconName("bus");
                    mTransportMode.add("Walk to Bus");
                } else if (legs.get(i).getMode().equalsIgnoreCase("tram")) {
                    expandedMenuModel.setIconName("rail");
                    mTransportMode.add("Walk to Rail");
                } else if (legs.get(i).getMode().equalsIgnoreCase("rail")) {
                    expandedMenuModel.setIconName("rail");
                    mTransportMode.add("Walk to Rail");
                } else if (legs.get(i).getMode().equalsIgnoreCase("subway")) {
                    expandedMenuModel.setIconName("rail");
                    mTransportMode.add("Walk to Rail");
                } else if (legs.get(i).getMode().equalsIgnoreCase("car")) {
                    expandedMenuModel.setIconName("car");
                    mTransportMode.add("Drive Car");
                }
                // The stop string is the number of intermediate stops, e.g. "5".
                expandedMenuModel.setStopString(String.valueOf(legs.get(i).getIntermediateStops().size()));
                expandedMenuModel.setTime(String.valueOf(legs.get(i).getStartTime()));
                expandedMenuModel.setRouteName(legs.get(i).getRoute());
                expandedMenuModel.setFromName(legs.get(i).getFrom().getName());
                expandedMenuModel.setIntermediateStops(legs.get(i).getIntermediateStops());
                expandedMenuModel.setRouteColor(legs.get(i).getRouteColor());
            }
            listDataHeader.add(expandedMenuModel);
            listDataChild.put(expandedMenuModel, stepLines);
        }

        // The closing destination header carries the end time and no stops, so tapping it opens
        // nothing.
        expandedMenuModel = new ExpandedMenuModel();
        expandedMenuModel.setIconName("Destination");
        expandedMenuModel.setStopString("");
        if (bundle != null) {
            expandedMenuModel.setTime("" + FenraLorUtils.TimeConvert(bundle.getLong("ETIME")));
        }
        expandedMenuModel.setRouteName("");
        expandedMenuModel.setFromName("");
        expandedMenuModel.setIntermediateStops(null);
        listDataChild.put(expandedMenuModel, null);
        listDataHeader.add(expandedMenuModel);
    }

    /**
     * Draws the whole trip on the map, leg by leg, then adds the A/B end markers and fits the
     * camera to the route.
     */
    @Override
    public void onMapReadyListeners() {
        /*
        * Start and end markers
        * */
        MarkerOptions startMarker = new MarkerOptions();
        MarkerOptions endMarker = new MarkerOptions();
        if (fragmentLineMap != null) {
            if (legs != null && legs.size() != 0) {
                // Starts fresh so points from an earlier call are not kept.
                pathPoints = new ArrayList<>();
                for (Leg leg : legs) {
                    routeColor = leg.getRouteColor();
                    Log.d(TAG, " routeColor " + routeColor);
                    List<LatLng> listPolyLine = new ArrayList<>();
                    LegGeometry legGeometry = leg.getLegGeometry();
                    // Walk, car and bicycle legs get no boarding marker; other legs get a coloured
                    // circle at their starting stop.
                    if (leg.getMode().equalsIgnoreCase("WALK") || leg.getMode().equalsIgnoreCase("CAR") || leg.getMode().equalsIgnoreCase("BICYCLE")) {

                    } else {
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.position(new LatLng(leg.getFrom().getLat(), leg.getFrom().getLon()));
                        Bitmap stopIcon = createMapIcon(leg.getRouteColor());
                        // Horizontal anchor as a fraction of the icon width, so the point 20 px
                        // from its left edge sits on the stop, e.g. an 80 px icon gives 0.25.
                        float anchorU = 20.0f / stopIcon.getScaledWidth(getResources().getDisplayMetrics());
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(stopIcon));
                        markerOption.anchor(anchorU, 0.5f);
                        markerOption.title(leg.getFrom().getName());
                        fragmentLineMap.addMarkers(markerOption);
                    }
                    // Prepending the previous leg's last point joins this leg's line to the one
                    // before it, with no gap.
                    if (pathPoints != null && !pathPoints.isEmpty()) {
                        listPolyLine.add(pathPoints.get(pathPoints.size() - 1));
                    }
                    // The encoded geometry is decoded twice: once for this leg's line and once for
                    // the running route.
                    listPolyLine.addAll(PolyUtil.decode(legGeometry.getPoints()));
                    pathPoints.addAll(PolyUtil.decode(legGeometry.getPoints()));
                    // A non-empty route colour wins; otherwise a fixed colour is chosen by mode,
                    // with a default for any other mode.
                    if (leg.getRouteColor() != null && !leg.getRouteColor().isEmpty())
                        fragmentLineMap.drawPolyLine(listPolyLine, Color.parseColor("#" + routeColor));
                    else if (leg.getMode().equalsIgnoreCase("WALK"))
                        fragmentLineMap.drawPolyLine(listPolyLine, Color.parseColor("#2473D5"));
                    else if (leg.getMode().equalsIgnoreCase("BICYCLE"))
                        fragmentLineMap.drawPolyLine(listPolyLine, Color.parseColor("#808080"));
                    else if (leg.getMode().equalsIgnoreCase("BUS"))
                        fragmentLineMap.drawPolyLine(listPolyLine, Color.parseColor("#D01F42"));
                    else
                        fragmentLineMap.drawPolyLine(listPolyLine, Color.parseColor("#000000"));

                    /*
                    * Marker for Stops
                    * */
                    for (IntermediateStop istop : leg.getIntermediateStops()) {
                        // Stops with no latitude or longitude are skipped.
                        if (istop.getLat() != null && istop.getLon() != null) {
                            MarkerOptions markerOption = new MarkerOptions();
                            markerOption.position(new LatLng(istop.getLat(), istop.getLon()));
                            Bitmap stopIcon = createMapIcon(leg.getRouteColor());
                            float anchorU = 20.0f / stopIcon.getScaledWidth(getResources().getDisplayMetrics());
                            markerOption.icon(BitmapDescriptorFactory.fromBitmap(stopIcon));
                            markerOption.anchor(anchorU, 0.5f);
                            markerOption.title(istop.getName());
                            fragmentLineMap.addMarkers(markerOption);
                        }
                    }
                }
            }

            // The bounds include every route point, so the camera shows the whole trip.
            builder = new LatLngBounds.Builder();
            for (int i = 0; i < pathPoints.size(); i++) {
                builder.include(pathPoints.get(i));
            }

            // The trip's own origin and destination get the A and B icons, separate from the leg
            // stop markers.
            startMarker.position(fromLatLng);
            startMarker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.a_map_icon));
            fragmentLineMap.addMarkers(startMarker);
            endMarker.position(toLatLng);
            endMarker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.b_map_icon));
            fragmentLineMap.addMarkers(endMarker);
        }
        // With no legs there are no route points to fit, and the map keeps its first camera.
        if (!pathPoints.isEmpty()) {
            fragmentLineMap.setZoomLevel(builder);
        }
    }

    @Override
    public void onMapZoomListner(float position) {

    }

    @Override
    public void onClickItem(int position) {
        List<IntermediateStop> stops = new ArrayList<>();
        String route = "";
        for (int i = 0; i < listDataHeader.size(); i++) {
            if (i == position) {
                stops = listDataHeader.get(i).getIntermediateStops();
                route = listDataHeader.get(i).getRouteName();
            }
        }
        // The destination header has null stops, so tapping it does nothing; only headers with at
        // least one stop open the list.
        if (stops != null && stops.size() > 0) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("ROUTE", route);
            bundle1.putParcelableArrayList("STOPS", (ArrayList<? extends Parcelable>) stops);
            FragmentIntermediateStops fragmentIntermediateStops = new FragmentIntermediateStops();
            fragmentIntermediateStops.setArguments(bundle1);
            // The stop list is added over this fragment, which is hidden, and the back stack entry
            // lets Back bring this fragment back.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment, fragmentIntermediateStops, "FragmentIntermediateStops");
            fragmentTransaction.hide(FragmentTripStopDetails.this);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * hexColor is a hex colour without '#'. Null gives a black circle.
     */
    public Bitmap createMapIcon(String hexColor) {
        // Renders the circle layout into a bitmap through IconGenerator for use as a map marker
        // icon.
        IconGenerator iconFactory = new IconGenerator(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.trip_map_icon_layout, null, false);
        ImageView markerIcon = view.findViewById(R.id.trip_stop_marker);

        GradientDrawable circle;
        // The getDrawable overload that takes a theme exists only from Lollipop on, so older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circle = (GradientDrawable) getResources().getDrawable(R.drawable.route_circle, null);
        } else {
            circle = (GradientDrawable) getResources().getDrawable(R.drawable.route_circle);
        }
        if (circle != null) {
            if (hexColor != null)
                circle.setColor(Color.parseColor("#" + hexColor));
            else
                circle.setColor(Color.parseColor("#" + "000000"));
        }
        markerIcon.setImageDrawable(circle);
        iconFactory.setContentView(view);
        // With no background, the bitmap shows only the circle, without the generator's default
        // bubble.
        iconFactory.setBackground(null);
        Bitmap icon = iconFactory.makeIcon();
        return icon;
    }
}
