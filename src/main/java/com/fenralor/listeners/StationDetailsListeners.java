package com.fenralor.listeners;

public interface StationDetailsListeners {

    public void onMapReadyListeners();

    /**
     * Receives the map's zoom value.
     */
    public void onMapZoomListner(float zoom);
}
