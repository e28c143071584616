/*
 * Immutable map point for the clustering library. It holds a position, an optional title and
 * snippet, and a drawable resource id that MarkerRender uses as the point's own marker icon.
 */
package com.fenralor.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MarkerItem implements ClusterItem {
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final int markerIcon;

    /**
     * Coordinate-only form: the title and snippet stay null and the icon id is 0, so it gives
     * MarkerRender no drawable to load.
     */
    public MarkerItem(double lat, double lng) {
        mPosition = new LatLng(lat, lng);
        mTitle = null;
        mSnippet = null;
        markerIcon = 0;
    }

    public MarkerItem(double lat, double lng, String title, String snippet, int marker) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
        mSnippet = snippet;
        markerIcon = marker;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    public int getMarkerIcon() {
        return markerIcon;
    }
}
