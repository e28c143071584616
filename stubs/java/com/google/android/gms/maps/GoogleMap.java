// Stand-in for the Google Maps SDK's GoogleMap (com.google.android.gms.maps). The real map is drawn
// by Google Play services; this one keeps its markers, polylines and camera, works out the visible
// region from the camera and the MapView's size, and calls the app's listeners when the camera
// moves or a marker or info window is tapped. A tap is simulated with performMarkerClick and
// performInfoWindowClick.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private boolean idlePending;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    /** Moves at once, calls the move listener, then the idle listener once the main looper runs. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition to = update.position;
        if (update.bounds != null) {
            double world0 = Projection.worldSize(0, density());
            double west = Projection.x(update.bounds.southwest.longitude);
            double east = Projection.x(update.bounds.northeast.longitude);
            double north = Projection.y(update.bounds.northeast.latitude);
            double south = Projection.y(update.bounds.southwest.latitude);
            double zoomX = Math.log(Math.max(1, width() - 2 * update.padding) / ((east - west) * world0)) / Math.log(2);
            double zoomY = Math.log(Math.max(1, height() - 2 * update.padding) / ((south - north) * world0)) / Math.log(2);
            LatLng centre = new LatLng(Projection.lat((north + south) / 2), Projection.lng((west + east) / 2));
            to = CameraPosition.builder().target(centre).zoom((float) Math.min(zoomX, zoomY)).build();
        }
        camera = CameraPosition.builder().target(to.target)
                .zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom))).build();
        view.invalidate();
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
        if (!idlePending) {
            idlePending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    idlePending = false;
                    if (cameraIdleListener != null) {
                        cameraIdleListener.onCameraIdle();
                    }
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, view);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** Draws the MapView (its plain shapes) into a bitmap and hands it over on the main looper. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width()), Math.max(1, height()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** Test hook: the markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Test hook: the polylines on the map now, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /**
     * Test hook: a tap on a marker. The click listener runs; if there is none or it returns false,
     * the map does what it does by default: it opens the marker's info window and centres on it.
     */
    public boolean performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        if (marker.getTitle() != null) {
            marker.showInfoWindow();
        }
        moveCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.builder().target(marker.getPosition()).zoom(camera.zoom).build()));
        return false;
    }

    /** Test hook: a tap on a marker's info window, which can only be tapped while it is shown. */
    public void performInfoWindowClick(Marker marker) {
        if (!marker.isInfoWindowShown()) {
            throw new IllegalStateException("the marker's info window is not shown");
        }
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private float density() {
        return metrics().density;
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }
}
