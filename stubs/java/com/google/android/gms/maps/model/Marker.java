// Stand-in for the Google Maps SDK's Marker (com.google.android.gms.maps.model): a marker on the
// stand-in map, made by GoogleMap.addMarker. It stays in the map's list until it is removed.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final Collection<Marker> map;
    private final View view;
    private boolean infoWindowShown;

    /** For the stand-in GoogleMap: the marker lives in {@code map} and is drawn by {@code view}. */
    public Marker(MarkerOptions options, Collection<Marker> map, View view) {
        if (options.position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.map = map;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Test hook: the drawable id the icon was made from, 0 for a bitmap icon or the default one. */
    public int getIconResourceId() {
        return icon == null ? 0 : icon.resourceId;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        view.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.remove(this);
        infoWindowShown = false;
        view.invalidate();
    }
}
