// Stand-in for the Google Maps SDK's Polyline (com.google.android.gms.maps.model): a line on the
// stand-in map, made by GoogleMap.addPolyline. It stays in the map's list until it is removed.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final Collection<Polyline> map;
    private final View view;

    /** For the stand-in GoogleMap: the line lives in {@code map} and is drawn by {@code view}. */
    public Polyline(PolylineOptions options, Collection<Polyline> map, View view) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.map = map;
        this.view = view;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        map.remove(this);
        view.invalidate();
    }
}
