// Stand-in for the Google Maps SDK's VisibleRegion (com.google.android.gms.maps.model): the part of
// the world the map shows, as bounds. Made by the stand-in Projection.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
