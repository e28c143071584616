/*
 * Shows a styled Google map in a MapView and lets callers draw route lines, fit the camera to
 * bounds, add markers and move the camera. The map arrives asynchronously through onMapReady.
 * Lines and bounds passed before that are held in pendingLines and pendingBounds and applied
 * there, while markers and the other camera moves need mMap to be set already. The centre button
 * asks MainActivity for a location fix, and onLocationChanged centres the map on it with a marker
 * and then stops updates. A cancelled activity result shows the last stored user location instead,
 * and each camera move reports the zoom to a StationDetailsListeners.
 */
package com.fenralor.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.listeners.StationDetailsListeners;
import com.fenralor.prefernces.MetroPerfernces;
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
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentLineMap extends Fragment implements OnMapReadyCallback, LocationListener, View.OnClickListener, GoogleMap.OnCameraIdleListener,GoogleMap.OnMarkerClickListener,GoogleMap.OnInfoWindowClickListener ,GoogleMap.OnCameraMoveListener{


    /**
     * Null until onMapReady runs, because the map is delivered asynchronously. The drawing methods
     * check it before use.
     */
    public GoogleMap mMap;

    private static final String TAG = "FragmentLineMap";

    private Location mCurrentLocation;
    private MapView mMapView;
    private Context mContext;
    private ArrayList<Marker> mMarkers;
    // Lines and bounds given before the map is ready, drawn by onMapReady.
    private final List<PolylineOptions> pendingLines = new ArrayList<>();
    /**
     * Only the latest bounds are kept, since each call overwrites the one before.
     */
    private LatLngBounds pendingBounds;
    private MetroPerfernces prefs;
    private ImageView mImgCenDir;
    private static final int REQUEST_CHECK_SETTINGS = 102;
    /**
     * Optional. When set, it is told when the map is ready and whenever the camera moves.
     */
    private StationDetailsListeners stationDetailsListeners;
    public FragmentLineMap() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_line_map, container, false);
        mContext = getActivity();
        prefs = new MetroPerfernces(mContext);
        mMapView = view.findViewById(R.id.line_map);
        mImgCenDir = view.findViewById(R.id.img_cen_dir);
        mImgCenDir.setOnClickListener(this);
        // MapView needs its lifecycle calls forwarded. onCreate must run before the map is
        // requested, and getMapAsync later calls onMapReady on this fragment.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        MapsInitializer.initialize(getActivity());
        // The type argument controls the centre button: 1 shows it, 2 hides it, any other value
        // keeps the layout's default, and with no arguments it is hidden.
        if (this.getArguments() != null) {
            int type = this.getArguments().getInt("type");
            switch (type){
                case 1:
                    mImgCenDir.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mImgCenDir.setVisibility(View.INVISIBLE);
                    break;
            }
        }else {
            mImgCenDir.setVisibility(View.INVISIBLE);
        }
        return  view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_cen_dir:
                // With no stored location, a fresh fix is requested with this fragment as the
                // listener. onLocationChanged then centres the map when the fix arrives.
                if (mCurrentLocation ==null){
                    ((MainActivity)mContext).requstNewLocation(this);
                }else {
                    mCurrentLocation= ((MainActivity)mContext).getLastKnownLocation();
                    initMap(mCurrentLocation);
                }
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, " onMap ");
        mMap = googleMap;
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.style_json));
        // The default view is the configured centre coordinates at zoom 17. It is replaced below
        // when bounds were queued.
        CameraPosition cameraPosition = CameraPosition.builder()
                .target(new LatLng(Double.parseDouble(getString(R.string.la_lat)), Double.parseDouble(getString(R.string.la_lon))))
                .zoom(17)
                .build();

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Queued lines are replayed in the order they were drawn. The list is kept, not cleared.
        for (PolylineOptions line : pendingLines) {
            mMap.addPolyline(line);
        }
        // Bounds are applied after the default camera so they take effect. The 100 px padding
        // matches setZoomLevel.
        if (pendingBounds != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(pendingBounds, 100));
        }
        mMarkers = new ArrayList<>();

        // The listener is told only after mMap is set and queued lines are replayed, so anything
        // it draws goes straight onto the map.
        if (stationDetailsListeners !=null){
            stationDetailsListeners.onMapReadyListeners();
        }
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnCameraMoveListener(this);
    }

    /**
     * Handles one fix only: after centring, updates are removed, so a later tap on the centre
     * button requests a new fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        // A fix that comes before the map is ready has no map to centre.
        if (mMap != null) {
            initMap(location);
        }
        ((MainActivity)mContext).removeRequestedLocationUpdates(this);
    }

    @Override
    public void onResume() {
        // MapView's resume is forwarded before the fragment's own, and onPause does the same
        // before super.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Each view has its own MapView; the one going with this view is destroyed with it.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * A null or empty list draws nothing. A colour of 0 is drawn black, so fully transparent (ARGB
     * 0) cannot be chosen; any other int is used as given.
     */
    public void drawPolyLine(List<LatLng> latLngs,int polyColor) {
        Log.d(TAG," drawLine ");
        if (latLngs != null && latLngs.size() != 0) {
            Log.d(TAG, " color "+ polyColor);
            PolylineOptions options = new PolylineOptions();
            options.addAll(latLngs );
            if (polyColor != 0 ) {
                options.color(polyColor);
            }else {
                options.color(Color.BLACK);
            }
        // Before the map is ready, the options are queued and drawn later in onMapReady.
        if (mMap !=null){
            mMap.addPolyline(options);
        }else {
            Log.d(TAG," map is null ");
            pendingLines.add(options);
        }

        }
    }


    /**
     * LatLngBounds.Builder.build throws if no point was included, so callers must add at least
     * one. Without a map, the bounds wait for onMapReady.
     */
    void setZoomLevel(  LatLngBounds.Builder builder) {
        LatLngBounds bounds = builder.build();
        int padding = 100; // offset from edges of the map in pixels
        if (mMap!=null){
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

        } else {
            pendingBounds = bounds;
        }
    }

    /**
     * Centres on one point at zoom 16 and ignores a null point. Unlike the other camera methods it
     * does not check mMap, so onMapReady must have run first.
     */
    public void setStationsZoomLevel(LatLng latLng){
        if(latLng !=null){
            CameraPosition cameraPosition = CameraPosition.builder()
                    .target(latLng)
                    .zoom(16)
                    .build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Zooms out to level 8 on the same default centre that onMapReady uses. It does nothing before
     * the map is ready.
     */
    public void setZoomForStopsWithBulider(){
        if (mMap !=null){
            String lat = getString(R.string.la_lat);
            String lon = getString(R.string.la_lon);
            CameraPosition cameraPosition = CameraPosition.builder()
                    .target(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                    .zoom(8)
                    .build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }


    /**
     * Returns the new Marker, or null before the map is ready. Markers are not queued the way
     * lines are, so callers must handle null.
     */
    public Marker addMarkers(MarkerOptions markerOptions) {
        Log.d(TAG, " map "+mMap+"  markerOptions "+markerOptions);
        if (mMap !=null){
            return mMap.addMarker(markerOptions);
        }else {
            return null;
        }
    }

    /**
     * Centres on the fix at zoom 16 and marks it with the map icon. Each call adds another marker
     * without removing earlier ones, and mMap must already be set.
     */
    private void initMap(Location location){
        CameraPosition cameraPosition = CameraPosition.builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(16)
                .build();

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(location.getLatitude(), location.getLongitude()))
                .icon( BitmapDescriptorFactory.fromResource(R.mipmap.a_map_icon));
        mMap.addMarker(options);

        if (getActivity() != null &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is examined; requestCode plays no part in the choice.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Nothing to do here
                break;
            case Activity.RESULT_CANCELED:
                // The cancel flag is saved even when the map is not ready, but the last location
                // is shown only when it is.
                prefs.setIsCancelCliked(true);
                // show the last known user location
                if (mMap !=null){
                    Log.d(TAG,"lastLatlong"+prefs.getUserLastLocation());
                    String lastLatlong = prefs.getUserLastLocation();
                    // The stored value is read as "lat,lon", so "12.5,-3.25" splits into 12.5 and
                    // -3.25. A value without a comma or with non-numeric parts throws here.
                    String[] separated = lastLatlong.split(",");
                    CameraPosition cameraPosition = CameraPosition.builder()
                            .target(new LatLng(Double.parseDouble( separated[0]), Double.parseDouble(separated[1])))
                            .zoom(16)
                            .build();
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    // Uses the user-location icon, unlike the map icon that initMap uses for a
                    // fresh fix.
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng( Double.parseDouble( separated[0]), Double.parseDouble(separated[1])))
                            .icon( BitmapDescriptorFactory.fromResource(R.mipmap.ic_user_location));
                    mMap.addMarker(options);
                }

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setStationDetailsListeners(StationDetailsListeners stationDetailsListeners) {
        this.stationDetailsListeners = stationDetailsListeners;
    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d(TAG,"marker "+marker.getTitle());
        marker.showInfoWindow();
        // Returning true consumes the click, so the map's default handling of a marker click does
        // not run. The info window is shown explicitly above instead.
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onCameraMove() {
        Log.d(TAG,"camera chnaging");
        // This runs repeatedly during a gesture, so the listener receives a stream of zoom values
        // rather than only the final one.
        float zoomLevel = mMap.getCameraPosition().zoom;
        if (stationDetailsListeners !=null){
            stationDetailsListeners.onMapZoomListner(zoomLevel);
        }
    }
}
