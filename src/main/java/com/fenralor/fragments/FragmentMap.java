/*
 * Shows a map of transit stops and route shapes, with a search that suggests stops and lines and a
 * record of recent picks. Once the map is ready, the camera starts at the saved center and zoom,
 * and the activity is asked for one location fix. Each time the camera settles, onCameraIdle saves
 * the center and zoom, stores the visible bounds in mLatMin..mLonMax, and restarts the loaders
 * that match the zoom; onLoadFinished then redraws shapes, route stops or stop markers from the
 * provider cursors. Typing in the activity's search view runs GetStopsLines, which fetches
 * suggestions over HTTP and parses them with Gson; opening the search loads recent picks from the
 * favorites provider instead. Picking a suggestion either centers the map on a stop or opens line
 * details, and in both cases the pick is stored as a recent search.
 */
package com.fenralor.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.StopLineSuggestionAdapter;
import com.fenralor.data.stopLine.PojoStopLine;
import com.fenralor.data.stopLine.StopLineResponse;
import com.fenralor.network.HttpHelper;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.providers.StopsProvider;
import com.fenralor.utils.FenraLorUtils;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.maps.android.ui.IconGenerator;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

/**
 * Acts as its own callback for map readiness, button clicks, location fixes, camera idle, cursor
 * loaders, marker clicks and info window clicks; these are attached in onCreateView and
 * onMapReady.
 */
public class FragmentMap extends Fragment implements OnMapReadyCallback, View.OnClickListener,
        LocationListener, GoogleMap.OnCameraIdleListener, LoaderManager.LoaderCallbacks<Cursor>, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    private MapView mMapView;
    /**
     * Null until onMapReady runs; the methods that draw on the map depend on that callback having
     * arrived first.
     */
    public GoogleMap mMap;
    private static final String TAG = "FragmentMap";
    private Context mContext;
    /**
     * The single location or search marker; initMap and setMarker remove the old one before adding
     * a new one, so at most one exists at a time.
     */
    private Marker marker;
    private ImageView mImgNearMe, mImgDirections;
    private TextView txtNoRecents;

    private Location mCurrentLocation;
    /**
     * A stop query that returns more rows than this shows a toast with the count, and no stop
     * markers are drawn.
     */
    private final int MAX_MAP_MARKERS = 100;
    /**
     * The three zoom thresholds split the map into bands. At zoom 11 only shapes are loaded; at 13
     * shapes and route stops are loaded and stop markers are cleared; at 15 or more shapes and
     * stop markers are loaded and route stops are cleared.
     */
    private final int MAP_ROUTES_ZOOM = 11;
    private final int MAP_ROUTES_STOPS_ZOOM = 12;
    private final int MAP_STOPS_ZOOM = 15;
    /**
     * This instance handles the location-cancel flag and the bus/rail marker preferences, while
     * prefs below handles the saved location and zoom.
     */
    private MetroPerfernces metroPerfernces;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The zoom from the last camera idle, read by onPrepareOptionsMenu; it is 0 until the first
     * idle.
     */
    private float currentZoom;

    /**
     * Stops the shape loader from restarting on every idle while the zoom stays at or above
     * MAP_ROUTES_ZOOM. It is cleared once the zoom drops below that value.
     */
    private boolean isLinesDraw;
    /**
     * The visible bounds from the last camera idle. The stop and route-stop loaders and the map
     * list read them, and they are all 0 before the first idle.
     */
    private double mLatMin, mLatMax, mLonMin, mLonMax;
    private StopLineSuggestionAdapter stopLineSuggestionAdapter;
    private MaterialSearchView searchView;
    private MetroPerfernces prefs;
    private ListView mLvSuggestion;
    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on these values.
     */
    private static final int LOAD_STOP_PATTERN = 1001;
    private static final int LOAD_SEARCH_PATTERN = 1002;
    private static final int LOAD_SHAPE_PATTERN = 1003;
    private static final int LOAD_ROUTE_STOPS = 1004;

    /**
     * All three lists are created in onMapReady and stay null before it. markers holds high-zoom
     * stop markers, routeMarkers holds the route-stop icons, and polylines holds the drawn shapes.
     */
    private ArrayList<Marker> markers;
    private ArrayList<Marker> routeMarkers;
    private ArrayList<Polyline> polylines;
    /**
     * Set to true when a suggestion is picked and to false when new text is typed; GetStopsLines
     * reads it to skip the request and to avoid hiding the map again.
     */
    private boolean stopSuggestions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both preference helpers and mContext are tied to the hosting activity, which later calls
        // cast to MainActivity.
        View view = inflater.inflate(R.layout.map_fragment, container, false);
        metroPerfernces = new MetroPerfernces(getActivity());
        mMapView = view.findViewById(R.id.map_view);
        mContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mLvSuggestion = view.findViewById(R.id.lv_suggestion_list);
        prefs = new MetroPerfernces(mContext);
        mImgNearMe = view.findViewById(R.id.img_near_me);
        mImgDirections = view.findViewById(R.id.img_directions);
        txtNoRecents = view.findViewById(R.id.txt_no_recent);

        mImgNearMe.setOnClickListener(this);
        mImgDirections.setOnClickListener(this);

        // Assumes an AppCompatActivity with a support action bar; the custom up indicator set here
        // is the home item that onOptionsItemSelected turns into the map list.
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.stop_list_icon);
        // The search view belongs to the activity layout, not to this fragment's view.
        searchView = getActivity().findViewById(R.id.search_view);
        setHasOptionsMenu(true);

        // MapView needs its lifecycle forwarded. onCreate here, then onResume, onPause, onDestroy and
        // onLowMemory below.
        mMapView.onCreate(savedInstanceState);
        // The map arrives later through onMapReady; until then mMap is null.
        mMapView.getMapAsync(this);
        MapsInitializer.initialize(getActivity());
        setHasOptionsMenu(true);
        // These listeners are registered again in onPrepareOptionsMenu, so they are back in place
        // each time the menu is prepared.
        searchView.setOnSearchViewListener(searchViewListenerlistner);
        searchView.setOnQueryTextListener(textChnageListner);
        searchView.setHint(getString(R.string.search));
        mLvSuggestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting this first means a GetStopsLines task still running will not fetch or
                // hide the map after the pick.
                stopSuggestions = true;
                PojoStopLine pojoStopLine = (PojoStopLine) parent.getItemAtPosition(position);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                mMapView.setVisibility(View.VISIBLE);
                // Closes the keyboard and search, hides the suggestion list and message, and shows
                // the map and its two buttons again.
                FenraLorUtils.closeKeyboard(getActivity(), view.getWindowToken());
                searchView.closeSearch();
                mLvSuggestion.setVisibility(View.GONE);
                txtNoRecents.setVisibility(View.GONE);
                mImgDirections.setVisibility(View.VISIBLE);
                mImgNearMe.setVisibility(View.VISIBLE);
                Log.d(TAG, "stop routeId" + pojoStopLine.getRoute());
                Log.d(TAG, "location type" + pojoStopLine.getLocationType());
                // Only stop suggestions carry coordinates. Line suggestions from the server have
                // empty latitude and longitude, which Double.parseDouble would reject, so parsing
                // happens on this branch only.
                if (pojoStopLine.getLocationType().equalsIgnoreCase("stop")) {
                    LatLng stopLatLONg = new LatLng(Double.parseDouble(pojoStopLine.getLatitude()), Double.parseDouble(pojoStopLine.getLongitude()));
                    // Centers on the stop at zoom 19 and replaces the single marker.
                    setMarker(stopLatLONg, "Current Location", 19);
                    Log.d(TAG, "desscripton"+pojoStopLine.getTitle());
                    // The title is saved as the name and the stop's coordinates fill the lat and
                    // lon slots of the recent row.
                    insertRecentSearchesIntoFavTab(pojoStopLine.getTypeLable(), pojoStopLine.getTitle(),
                            pojoStopLine.getRoute(), pojoStopLine.getLatitude(), pojoStopLine.getLongitude(),
                            pojoStopLine.getLocationType());
                } else if (pojoStopLine.getLocationType().equalsIgnoreCase("line")) {
                    // For a line, the description is stored in the lon slot (data5). The
                    // LOAD_SEARCH_PATTERN branch of onLoadFinished reads data5 back as the
                    // description for non-stop rows.
                    insertRecentSearchesIntoFavTab(pojoStopLine.getTypeLable(), pojoStopLine.getLongName(),
                            pojoStopLine.getRoute(), pojoStopLine.getLatitude(), pojoStopLine.getDescription(),
                            pojoStopLine.getLocationType());
                    searchView.closeSearch();
                    FragmentLinesDetails fragmentLinesDetails = new FragmentLinesDetails();
                    bundle.putString("routeId", pojoStopLine.getRoute());
                    // The agency argument depends only on whether the type label equals "rail",
                    // ignoring case; any other label gets the second value.
                    if (pojoStopLine.getTypeLable().equalsIgnoreCase("rail")) {
                        bundle.putString("agency", "lametro-rail");
                    } else {
                        bundle.putString("agency", "lametro");
                    }
                    bundle.putString("longName", pojoStopLine.getLongName());
                    String description = pojoStopLine.getDescription();
                    // A null description is left out of the bundle, and a present one is trimmed.
                    if (description != null) {
                        bundle.putString("Description", description.trim());
                    }
                    Log.d(TAG, " stopLineItem " + pojoStopLine.getLongName() + " /n des " + pojoStopLine.getDescription());
                    fragmentLinesDetails.setArguments(bundle);
                    // Adds line details on top and hides this fragment instead of replacing it, so
                    // going back shows the map in its current state.
                    ft.add(R.id.fragment, fragmentLinesDetails, getResources().getString(R.string.frag_line_details));
                    ft.hide(FragmentMap.this);
                    ft.addToBackStack(null);

                    ft.commit();
                }

            }
        });

        return view;
    }


    /**
     * Hides the map and buttons while search is open, and restarts the recent-search loader so the
     * list shows stored picks before any text is typed.
     */
    MaterialSearchView.SearchViewListener searchViewListenerlistner = new MaterialSearchView.SearchViewListener() {
        @Override
        public void onSearchViewShown() {
            Log.d(TAG, "search view open");
            searchView.setVisibility(View.VISIBLE);
            searchView.setVoiceSearch(true);
            searchView.setCursorDrawable(R.drawable.color_cursor_white);
            mMapView.setVisibility(View.GONE);
            mImgNearMe.setVisibility(View.GONE);
            mImgDirections.setVisibility(View.GONE);

            getLoaderManager().restartLoader(LOAD_SEARCH_PATTERN, null, FragmentMap.this);

        }

        @Override
        public void onSearchViewClosed() {
            // Restores the map and buttons only if they were hidden, so closing search after a
            // pick has already shown them changes nothing.
            if (mMapView.getVisibility() == View.GONE) {
                mMapView.setVisibility(View.VISIBLE);
                mImgNearMe.setVisibility(View.VISIBLE);
                mImgDirections.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Submitting returns true and does nothing else; suggestions come only from text changes.
     */
    MaterialSearchView.OnQueryTextListener textChnageListner = new MaterialSearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Empty text starts no request. Each non-empty change clears stopSuggestions and
            // starts its own task.
            if (!newText.equalsIgnoreCase("")) {
                stopSuggestions = false;
                new GetStopsLines().execute(newText);
            }

            return true;
        }
    };


    /**
     * The request runs in doInBackground, and onPostExecute builds the suggestion list on the UI
     * thread.
     */
    public class GetStopsLines extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... searchKeys) {
            String response = null;
            // After a pick no request is made, and the null result leaves the UI as it is.
            if (!stopSuggestions) {
                HttpHelper httpHelper = new HttpHelper();
                response = httpHelper.getStopsLines(searchKeys[0]);
                Log.d(TAG, "XXXX " + response);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result, from a skipped or failed request, changes nothing on screen.
            if (result != null) {
                StopLineResponse response = null;
                try {
                    // Malformed JSON throws JsonSyntaxException, which the catch below only
                    // prints, leaving the list unchanged.
                    response = new Gson().fromJson(result,StopLineResponse.class);
                    ArrayList<PojoStopLine> pojoStopLineArrayList = new ArrayList<PojoStopLine>();
                    if (response != null){
                        // Lines are added before stops, so lines come first in the suggestion
                        // list. Each line gets empty coordinates and the type "line".
                        for (int i = 0; i < response.getLines().size(); i++) {
                            PojoStopLine pojoStopLine = new PojoStopLine();
                            Log.d(TAG, "des" +response.getLines().get(i).getDescription());
                            pojoStopLine.setDescription(response.getLines().get(i).getDescription());
                            pojoStopLine.setLatitude("");
                            pojoStopLine.setLongitude("");
                            pojoStopLine.setLocationType("line");
                            pojoStopLine.setTypeLable(response.getLines().get(i).getTypeLabel());
                            pojoStopLine.setRoute(response.getLines().get(i).getOtpRouteId());
                            pojoStopLine.setTitle(response.getLines().get(i).getTitle());
                            pojoStopLine.setLongName(response.getLines().get(i).getLongName());
                            pojoStopLineArrayList.add(pojoStopLine);
                        }

                        // For stops, the route field holds the stop id and the type label is
                        // empty, so a later pick goes down the "stop" branch of the item click.
                        for (int j = 0; j < response.getStops().size(); j++) {
                            PojoStopLine pojoStopLine = new PojoStopLine();
                            pojoStopLine.setDescription(response.getStops().get(j).getDescription());
                            pojoStopLine.setTitle(response.getStops().get(j).getTitle());
                            pojoStopLine.setRoute(response.getStops().get(j).getStopid());
                            pojoStopLine.setLocationType("stop");
                            pojoStopLine.setTypeLable("");
                            pojoStopLine.setLongitude(response.getStops().get(j).getStopLon());
                            pojoStopLine.setLatitude(response.getStops().get(j).getStopLat());
                            pojoStopLineArrayList.add(pojoStopLine);

                        }
                        // The map is hidden only when no suggestion was picked while the request
                        // ran.
                        if (!stopSuggestions) {
                            mLvSuggestion.setVisibility(View.VISIBLE);
                            mMapView.setVisibility(View.GONE);
                            mImgNearMe.setVisibility(View.GONE);
                            mImgDirections.setVisibility(View.GONE);
                        }
                        // When the fragment is detached, getActivity() is null and no adapter is
                        // built.
                        if (getActivity() != null) {
                            // An empty result replaces the list with the "no searches found"
                            // message.
                            if (pojoStopLineArrayList.size()!= 0) {
                                stopLineSuggestionAdapter = new StopLineSuggestionAdapter(getActivity(), pojoStopLineArrayList);
                                mLvSuggestion.setAdapter(stopLineSuggestionAdapter);
                                txtNoRecents.setVisibility(View.GONE);
                                mLvSuggestion.setVisibility(View.VISIBLE);
                            } else {
                                mLvSuggestion.setVisibility(View.GONE);
                                txtNoRecents.setVisibility(View.VISIBLE);
                                txtNoRecents.setText(getString(R.string.no_searches_found));
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }



            }
        }
    }


    /**
     * Moves the camera to the given location at zoom 18 and puts the single marker there. The icon
     * depends on whether the activity has a last known location, not on the location passed in.
     */
    private void initMap(Location location) {
        CameraPosition cameraPosition;
        cameraPosition = CameraPosition.builder().
                target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(18).build();

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(location.getLatitude(), location.getLongitude()));
        // Refreshes mCurrentLocation from the activity as a side effect, so the icon choice below
        // reflects the activity's state at this moment.
        mCurrentLocation = ((MainActivity) mContext).getLastKnownLocation();
        if (mCurrentLocation != null) {
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_pin_custom));
            Log.d(TAG, "   bearing " + mCurrentLocation.getBearing());

        } else {
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.a_map_icon));
        }
        // Removing the previous marker first keeps only one location marker on the map.
        if (marker != null) {
            marker.remove();
        }
        marker = mMap.addMarker(options);

        if (getActivity() == null )
            return;

        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Creates the marker and polyline lists here, so onCameraIdle and onLoadFinished expect this
     * callback to have run first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        markers = new ArrayList<>();
        polylines = new ArrayList<>();
        routeMarkers = new ArrayList<>();
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        String lat, lon;
        // The saved location is the "lat,lon" text that onCameraIdle writes; for example
        // "12.5,-3.25" splits into "12.5" and "-3.25".
        if (prefs.getUserLastLocation() != null) {
            String[] latlng = prefs.getUserLastLocation().split(",");
            lat = latlng[0];
            lon = latlng[1];
        } else {
            // With no saved location, the start point comes from string resources.
            lat = getString(R.string.la_lat);
            lon = getString(R.string.la_lon);
        }

        CameraPosition cameraPosition;
        cameraPosition = CameraPosition.builder().target(new LatLng(Double.parseDouble(lat),
                Double.parseDouble(lon))).zoom(prefs.getZoomLevel()).build();

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        Log.d(TAG, " onMap Ready ");
        ((MainActivity) mContext).requstNewLocation(this);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.style_json));

    }

    /**
     * A one-shot update: it centers the map on the first fix and then removes this listener, so
     * later movement does not move the camera.
     */
    @Override
    public void onLocationChanged(Location location) {
        initMap(location);
        ((MainActivity) mContext).removeRequestedLocationUpdates(this);
    }

    /**
     * Forwards resume to the MapView and resets the action bar title, which other screens may have
     * changed.
     */
    @Override
    public void onResume() {
        mMapView.onResume();
        ((MainActivity) mContext).setActionBarTitle(getString(R.string.metro));
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * The near-me button uses the last known location when there is one, and otherwise requests a
     * new fix that arrives in onLocationChanged. Once the cancel flag is set, it shows the
     * settings dialog instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_near_me:
                if (!prefs.getCancelClickStatus()) {
                    mCurrentLocation = ((MainActivity) mContext).getLastKnownLocation();
                    if (mCurrentLocation == null) {
                        ((MainActivity) mContext).requstNewLocation(this);

                    } else {
                        initMap(mCurrentLocation);
                    }

                } else {
                    showAlertDialog(mContext);
                }
                break;
            // Adds the trip planner on top with an animation and hides the map, keeping it on the
            // back stack.
            case R.id.img_directions:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "trip_search_map", null);
                FragmentTripPlaner tripPlaner = new FragmentTripPlaner();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_out_bottom, 0);
                ft.add(R.id.fragment, tripPlaner, getString(R.string.frag_tripe_planer));
                ft.hide(FragmentMap.this);
                ft.addToBackStack(null);
                ft.commit();
                break;

        }

    }

    /**
     * A cancelled result sets the flag that makes the near-me button show the dialog, and puts the
     * marker at the last saved center and zoom. An OK result requests a new fix.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "resultcode " + resultCode);
        if (resultCode == Activity.RESULT_CANCELED) {
            metroPerfernces.setIsCancelCliked(true);
            if (mMap != null) {
                Log.d(TAG, "lastLatlong" + prefs.getUserLastLocation());
                String[] latlng = prefs.getUserLastLocation().split(",");
                setMarker(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])), "Current Location",
                        prefs.getZoomLevel());
            }
        } else if (resultCode == Activity.RESULT_OK) {
            ((MainActivity) mContext).requstNewLocation(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the camera to the point and zoom, then replaces the single marker with the default
     * icon and the given title. It reads mMap directly, so the map must already be ready.
     */
    private void setMarker(LatLng latlng, String desc, float zoom) {
        CameraPosition cameraPosition = CameraPosition.builder().target(latlng).zoom(zoom).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        MarkerOptions options = new MarkerOptions();
        options.position(latlng);
        options.title(desc);
        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.a_map_icon));

        if (marker != null)
            marker.remove();

        marker = mMap.addMarker(options);
    }


    /**
     * Runs after every camera move and decides which layers to load or clear.
     */
    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = mMap.getCameraPosition();
        // Saves the zoom to preferences and keeps it in currentZoom for onPrepareOptionsMenu.
        currentZoom = cameraPosition.zoom;
        prefs.setZoomLevel(currentZoom);
        Log.d(TAG, "onCamera position " + cameraPosition.target.latitude + "," + cameraPosition.target.longitude);
        // A center of exactly 0 on either axis is not saved, and the method returns before bounds
        // or loaders are updated; for example, latitude 0.0 with longitude 5.0 returns here.
        if (cameraPosition.target.latitude != 0 && cameraPosition.target.longitude != 0) {
            prefs.setUserLastLocation(cameraPosition.target.latitude + "," + cameraPosition.target.longitude);
        } else
            return;

        // The bounds must be stored before the restartLoader calls below, because onCreateLoader
        // formats them into the query URIs.
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        LatLngBounds latlongBounds = visibleRegion.latLngBounds;
        mLatMin = latlongBounds.southwest.latitude;
        mLatMax = latlongBounds.northeast.latitude;
        mLonMin = latlongBounds.southwest.longitude;
        mLonMax = latlongBounds.northeast.longitude;

        // The shape URI has no bounds in it, so shapes load once on entering this zoom band
        // instead of on every pan; dropping below the band removes them and clears the flag.
        if (cameraPosition.zoom >= MAP_ROUTES_ZOOM) {
            if (!isLinesDraw) {
                getLoaderManager().restartLoader(LOAD_SHAPE_PATTERN, null, this);
                isLinesDraw = true;
            }

        } else {
            isLinesDraw = false;
            if (polylines != null && polylines.size() != 0) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
            }
        }

        // Route stops depend on the bounds, so they reload on every idle inside the band from
        // MAP_ROUTES_STOPS_ZOOM up to, but not including, MAP_STOPS_ZOOM.
        if (cameraPosition.zoom >= MAP_ROUTES_STOPS_ZOOM && cameraPosition.zoom < MAP_STOPS_ZOOM) {
            getLoaderManager().restartLoader(LOAD_ROUTE_STOPS, null, this);
        } else {
            Log.d(TAG, " route Markers ");
            if (routeMarkers != null && routeMarkers.size() != 0) {
                Log.d(TAG, " size " + routeMarkers.size());
                for (Marker marker : routeMarkers) {
                    marker.remove();
                }
                routeMarkers.clear();
            }
        }

        // Stop markers also depend on the bounds and reload on every idle at this zoom or above;
        // below it, every stop marker is removed.
        if (cameraPosition.zoom >= MAP_STOPS_ZOOM) {
            getLoaderManager().restartLoader(LOAD_STOP_PATTERN, null, this);
        } else {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }


    /**
     * Builds the CursorLoader for each id. The stop and route-stop URIs get the current bounds
     * formatted in, and the shape URI is used as it is. An unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        CursorLoader loader = null;
        switch (loaderId) {
            case LOAD_STOP_PATTERN:
                loader = new CursorLoader(mContext, Uri.parse(String.format(StopsProvider.Stops.URI_MAP_PATTERN,
                        mLatMin, mLatMax, mLonMin, mLonMax)), StopsProvider.Stops.ALL_PROJECTION, null, null, null);
                break;
            case LOAD_SEARCH_PATTERN:
                // The 3 in this URI matches the type and insert_type value that
                // insertRecentSearchesIntoFavTab writes, so only those recent picks are listed.
                loader = new CursorLoader(mContext, Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_MY_METRO_RECENT_ALL, 3)), null, null, null, null);
                break;

            case LOAD_SHAPE_PATTERN:
                loader = new CursorLoader(mContext, StopsProvider.Stops.URI_SHAPES_PATTERN, null, null, null, null);
                break;

            case LOAD_ROUTE_STOPS:
                loader = new CursorLoader(mContext, Uri.parse(String.format(StopsProvider.Stops.URI_SHAPES_STOPS_PATTERN,
                        mLatMin, mLatMax, mLonMin, mLonMax)), null, null, null, null);
                break;

            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOAD_STOP_PATTERN:
                // The old stop markers are always removed first, so an empty or oversized result
                // leaves no stop markers.
                if (markers != null && markers.size() != 0) {
                    for (Marker marker : markers) {
                        marker.remove();
                    }
                    markers.clear();
                }
                // moveToFirst fails on an empty cursor, so nothing is drawn.
                if (cursor != null && cursor.moveToFirst()) {
                    // For example, 80 rows draw up to 80 markers, while 150 rows only show the
                    // toast with 150.
                    if (cursor.getCount() <= MAX_MAP_MARKERS) {
                        Log.d(TAG, " cursor size " + cursor.getCount());
                        // Rewinds to before the first row, so the moveToNext loop also handles the
                        // row that moveToFirst moved to.
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            MarkerOptions options = new MarkerOptions();
                            double lat = cursor.getFloat(cursor.getColumnIndex("stop_lat"));
                            double lon = cursor.getFloat(cursor.getColumnIndex("stop_lon"));
                            int markerStopId = cursor.getInt(cursor.getColumnIndex("_id"));
                            Log.d(TAG, "stopid:" + markerStopId);
                            // Runs one extra query per stop to get a route color; only the first
                            // row's color is used, and the cursor is closed right after.
                            Cursor stopcursor = mContext.getContentResolver().query(Uri.parse(String.format(StopsProvider.Stops.URI_STOPS_COLOR, markerStopId)), null, null, null, null);
                            int stopType = -1;
                            String color = null;
                            if (stopcursor != null && stopcursor.getCount() != 0) {
                                stopcursor.moveToFirst();
                                color = stopcursor.getString(stopcursor.getColumnIndex("route_color"));
                            }
                            if (stopcursor != null) {
                                stopcursor.close();
                            }
                            options.position(new LatLng(lat, lon));
                            // The snippet is "#" plus the stop code. onMarkerClick needs a snippet
                            // to show the info window, and onInfoWindowClick passes the snippet on
                            // as the stop code, "#" included.
                            options.title(cursor.getString(cursor.getColumnIndex("stop_name"))).snippet("#" + cursor.getString(cursor.getColumnIndex("stop_code")));
                            stopType = cursor.getInt(cursor.getColumnIndex("stop_type"));

                            // -1 and 3 are bus stops, 0 to 2 rail stations; other types get no marker
                            switch (stopType) {
                                // A route color matching one of the listed hex strings picks a
                                // specific bus icon. Any other color, or no color, gets the
                                // default bus icon.
                                case -1:
                                    if (color != null) {
                                        if (color.equalsIgnoreCase("656D74")) {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop_silver));
                                        } else if (color.equalsIgnoreCase("FF5A00")) {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop_orange));
                                        } else {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop));
                                        }


                                    } else {
                                        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop));
                                    }
                                    // Bus stop markers are added only when the bus stop preference
                                    // is on. getActivity() must be non-null here.
                                    if (mMap != null && metroPerfernces.getRailStationPreference(getActivity().getResources().getString(R.string.BUS_STOP_PREFERENCE))) {
                                        Marker marker = mMap.addMarker(options);
                                        markers.add(marker);
                                    }
                                    break;

                                case 0:
                                case 1:
                                case 2:
                                    // The rail colors are checked the same way, and unmatched or
                                    // missing colors fall back to the generic marker icon.
                                    if (color != null) {
                                        if (color.equalsIgnoreCase("004DAC")) {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_blue));
                                        } else if (color.equalsIgnoreCase("9561A9")) {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_purple));
                                        } else if (color.equalsIgnoreCase("EE3A43")) {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_red));
                                        } else if (color.equalsIgnoreCase("2EAB00")) {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_green));
                                        } else if (color.equalsIgnoreCase("DA7C20")) {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_gold));
                                        } else if (color.equalsIgnoreCase("0177A5")) {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_expo));
                                        } else {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_bus_marker));
                                        }


                                    } else {
                                        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_bus_marker));
                                    }
                                    // Rail station markers depend on the rail preference instead.
                                    if (mMap != null && metroPerfernces.getRailStationPreference(getActivity().getResources().getString(R.string.RAIL_STATION_PREFERENCE))) {
                                        Marker marker = mMap.addMarker(options);
                                        markers.add(marker);
                                    }
                                    break;

                                case 3:
                                    // Type 3 repeats the type -1 icon choice and the bus stop
                                    // preference check.
                                    if (color != null) {
                                        if (color.equalsIgnoreCase("656D74")) {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop_silver));
                                        } else if (color.equalsIgnoreCase("FF5A00")) {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop_orange));
                                        } else {
                                            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop));
                                        }


                                    } else {
                                        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop));
                                    }
                                    if (mMap != null && metroPerfernces.getRailStationPreference(getActivity().getResources().getString(R.string.BUS_STOP_PREFERENCE))) {
                                        Marker marker = mMap.addMarker(options);
                                        markers.add(marker);
                                    }
                                    break;
                            }

                        }
                    } else {
                        Toast.makeText(mContext, String.format(getString(R.string.map_toast), cursor.getCount()), Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            // Builds the recent-search list from the stored columns. data6 holds the location
            // type, and that type decides whether data1 is read as a stop title or a line long
            // name.
            case LOAD_SEARCH_PATTERN:

                if (cursor != null && cursor.moveToFirst()) {
                    Log.d(TAG, "cursor count" + cursor.getCount());
                    if (cursor.getCount() != 0) {
                        cursor.moveToPosition(-1);
                        ArrayList<PojoStopLine> pojoStopLineArrayList = new ArrayList<PojoStopLine>();

                        while (cursor.moveToNext()) {
                            PojoStopLine pojoStopLine = new PojoStopLine();
                            if (cursor.getString(cursor.getColumnIndex("data6")).equalsIgnoreCase("stop")) {
                                pojoStopLine.setTitle(cursor.getString(cursor.getColumnIndex("data1")));
                            } else {
                                pojoStopLine.setLongName(cursor.getString(cursor.getColumnIndex("data1")));
                                pojoStopLine.setDescription(cursor.getString(cursor.getColumnIndex("data5")));
                            }
                            // data2 is the route id for lines and the stop id for stops, matching
                            // how the item click stores them.
                            pojoStopLine.setRoute(cursor.getString(cursor.getColumnIndex("data2")));
                            pojoStopLine.setLocationType(cursor.getString(cursor.getColumnIndex("data6")));
                            pojoStopLine.setTypeLable(cursor.getString(cursor.getColumnIndex("agency_type")));
                            pojoStopLine.setLatitude(cursor.getString(cursor.getColumnIndex("data4")));
                            // Longitude is always read from data5. For line rows that column holds
                            // the description, which is never parsed because only stop rows parse
                            // coordinates.
                            pojoStopLine.setLongitude(cursor.getString(cursor.getColumnIndex("data5")));
                            pojoStopLineArrayList.add(pojoStopLine);
                            // The adapter is rebuilt after each row, so once the loop ends it
                            // holds the full list.
                            stopLineSuggestionAdapter = new StopLineSuggestionAdapter(getActivity(), pojoStopLineArrayList);
                            mLvSuggestion.setAdapter(stopLineSuggestionAdapter);
                            txtNoRecents.setVisibility(View.GONE);
                            mLvSuggestion.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mLvSuggestion.setVisibility(View.GONE);
                        txtNoRecents.setVisibility(View.VISIBLE);
                        txtNoRecents.setText(getString(R.string.no_recents_searches));
                    }

                } else {
                    // A null or empty cursor shows the "no recent searches" message instead of the
                    // list.
                    mLvSuggestion.setVisibility(View.GONE);
                    txtNoRecents.setVisibility(View.VISIBLE);
                    txtNoRecents.setText(getString(R.string.no_recents_searches));
                }
                break;

            case LOAD_SHAPE_PATTERN:
                // Old shapes are removed before the new set is drawn, so reloads do not stack
                // duplicate lines.
                if (polylines != null && polylines.size() != 0) {
                    for (Polyline polyline : polylines) {
                        polyline.remove();
                    }
                    polylines.clear();
                }

                if (cursor != null && cursor.moveToFirst()) {

                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        PolylineOptions options = new PolylineOptions();
                        // Each shape row gives an id, and a separate query returns that shape's
                        // points. Point order in that cursor is the drawing order.
                        String shapeId = cursor.getString(cursor.getColumnIndex("shape_id"));
                        Cursor shapeCursor = mContext.getContentResolver().query(Uri.parse(String.format(StopsProvider.Stops.URI_SHAPE_ROUTE_PATTERN, shapeId)),
                                null, null, null, null);
                        // A shape with no points draws nothing, and its cursor is still closed
                        // below.
                        if (shapeCursor != null && shapeCursor.getCount() != 0) {
                            shapeCursor.moveToPosition(-1);
                            // The stored color has no "#", so one is added before
                            // Color.parseColor; for example "FF0000" becomes "#FF0000".
                            options.color(Color.parseColor("#" + cursor.getString(cursor.getColumnIndex("shape_color"))));
                            while (shapeCursor.moveToNext()) {
                                options.add(new LatLng(Double.parseDouble(shapeCursor.getString(shapeCursor.getColumnIndex("shape_pt_lat"))), Double.parseDouble(shapeCursor.getString(shapeCursor.getColumnIndex("shape_pt_lon")))));
                            }
                            if (mMap != null) {
                                // A polyline is kept in the list only when it was drawn, so the
                                // removal loops cover everything on the map.
                                polylines.add(mMap.addPolyline(options));
                            }

                        }
                        if (shapeCursor != null) {
                            shapeCursor.close();
                        }
                    }
                }
                break;

            case LOAD_ROUTE_STOPS:
                // Old route-stop icons are cleared first; the loader reruns on every idle in its
                // zoom band.
                if (routeMarkers != null && routeMarkers.size() != 0) {
                    for (Marker marker : routeMarkers) {
                        marker.remove();
                    }
                    routeMarkers.clear();
                }
                if (cursor != null && cursor.moveToFirst()) {
                    Log.d(TAG, " cursor " + cursor.getCount());
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        MarkerOptions options = new MarkerOptions();
                        double lat = cursor.getFloat(cursor.getColumnIndex("stop_lat"));
                        double lon = cursor.getFloat(cursor.getColumnIndex("stop_lon"));

                        String stopCode = cursor.getString(cursor.getColumnIndex("stop_code"));

                        options.position(new LatLng(lat, lon));


                        // The shape column picks the drawable in createIcon, and the color column
                        // tints it.
                        Bitmap bitmap = createIcon(cursor.getString(cursor.getColumnIndex("stop_name")),
                                cursor.getInt(cursor.getColumnIndex("shape")),
                                cursor.getString(cursor.getColumnIndex("color")));
                        float width = 20;
                        // The anchor's x is 20 divided by the bitmap width scaled to the screen
                        // density, and y is 0.5. With a scaled width of 80 the anchor is (0.25,
                        // 0.5), so the stop point sits 20 units from the icon's left edge, halfway
                        // down.
                        float xOffSet = width / bitmap.getScaledWidth(getResources().getDisplayMetrics());
                        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        options.anchor(xOffSet, 0.5f);
                        // The title and "#"-prefixed snippet make these markers open the info
                        // window and stop details, like the stop markers.
                        options.title(cursor.getString(cursor.getColumnIndex("stop_name"))).snippet("#" + stopCode);
                        Marker marker = mMap.addMarker(options);
                        routeMarkers.add(marker);


                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Renders the marker layout to a bitmap with IconGenerator. Shape 0 uses the circle drawable
     * and shape 3 the rectangle; any other shape leaves the image empty and untinted.
     */
    private Bitmap createIcon(String stopName, int shape, String color) {
        IconGenerator iconGenerator = new IconGenerator(mContext);
        LayoutInflater layoutInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = layoutInflater.inflate(R.layout.trip_map_icon_layout, null, false);
        ImageView icon = markerView.findViewById(R.id.trip_stop_marker);

        GradientDrawable gradientDrawable = null;
        switch (shape) {
            case 0:
                // The two-argument getDrawable exists from API 21; older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.route_circle, null);
                } else {
                    gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.route_circle);
                }
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.route_rect, null);
                } else {
                    gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.route_rect);
                }

                break;
        }

        if (gradientDrawable != null)
            gradientDrawable.setColor(Color.parseColor("#" + color));
        icon.setImageDrawable(gradientDrawable);
        iconGenerator.setContentView(markerView);
        // A null background makes the bitmap show only the inflated layout, without the
        // generator's default bubble.
        iconGenerator.setBackground(null);
        return iconGenerator.makeIcon();
    }

    /**
     * Returning true consumes the click, so the map does not center on the marker on its own. Only
     * markers with a snippet show an info window; the single location marker has a title only.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.v(TAG, "onMarkerClick");
        Log.d(TAG, "marker "+marker.getSnippet());
        if (marker.getSnippet() != null)
            marker.showInfoWindow();
        return true;
    }

    /**
     * Opens stop details on top of the hidden map and passes the snippet as the stop code.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker != null) {
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "stopdetails_map", null);
            Bundle bundles = new Bundle();
            bundles.putString("stopCode", marker.getSnippet());
            FragmentStationDetails details = new FragmentStationDetails();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().
                    beginTransaction();
            transaction.add(R.id.fragment, details, "map Fragment");
            transaction.hide(FragmentMap.this);
            details.setArguments(bundles);
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }

    /**
     * The home button opens the stop list with the bounds from the last camera idle, which are all
     * 0 if the camera has not settled yet.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "tab_map_list", null);
            FragmentMapList fragmentMapList = new FragmentMapList();
            Bundle bundle = new Bundle();
            bundle.putDouble("latMin", mLatMin);
            bundle.putDouble("latMax", mLatMax);
            bundle.putDouble("lonMin", mLonMin);
            bundle.putDouble("lonMax", mLonMax);
            fragmentMapList.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_out_bottom, 0);
            ft.add(R.id.fragment, fragmentMapList, getString(R.string.frag_maplist));
            ft.hide(FragmentMap.this);
            ft.addToBackStack(null);
            ft.commit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up an existing recent row with the same name and route id under type 3, and inserts
     * one only if none is found. A null cursor inserts nothing.
     */
    public void insertRecentSearchesIntoFavTab(String typeLabel, String name, String routeId,
                                               String lat, String lon, String locationType) {
        Cursor cursorUpdate = mContext.getContentResolver().query(Uri.parse(String.format(
                MetroFavoriteProvider.URI_RECENT_LNE_SEARCHES_PATTREN, 3, Uri.encode(name), Uri.encode(routeId))), null, null, null, null);

        if (cursorUpdate != null && cursorUpdate.getCount() == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("agency_type", typeLabel);
            contentValues.put("type", 3);
            contentValues.put("insert_type", 3);
            contentValues.put("data1", name);
            contentValues.put("data2", routeId);
            // lat and lon go into data4 and data5. For lines the caller passes the description as
            // lon, which the recent list reads back.
            contentValues.put("data4", lat);
            contentValues.put("data5", lon);
            contentValues.put("data6", locationType);
            mContext.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE,
                    contentValues);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChnaged:"+hidden);
    }

    /**
     * Reattaches the shared search view listeners and, when the last zoom was at stop level,
     * reloads stop markers so they follow the current bus and rail preferences.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        searchView.setOnSearchViewListener(searchViewListenerlistner);
        searchView.setOnQueryTextListener(textChnageListner);
        searchView.setHint(getString(R.string.search));
        if (currentZoom >= MAP_STOPS_ZOOM) {
            getLoaderManager().restartLoader(LOAD_STOP_PATTERN, null, this);
        }

    }

    /**
     * The parameter hides the mContext field and is used only to build the dialog.
     */
    public void showAlertDialog(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("");
        builder.setMessage(getString(R.string.please_enable_location));

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Settings adds the settings fragment on top of the hidden map; Cancel only closes the
        // dialog.
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment, new FragmentSettings(), "settings");
                transaction.hide(FragmentMap.this);
                transaction.addToBackStack(null);
                transaction.commit();
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Measures the view with no size limits, lays it out at that size and draws it into a new
     * ARGB_8888 bitmap. A view that measures 0 wide or high makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    public Bitmap loadBitmapFromView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


}
