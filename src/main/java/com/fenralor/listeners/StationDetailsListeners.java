package com.fenralor.listeners;

public interface StationDetailsListeners {

    public void onMapReadyListeners();

    /**
     * Receives the map's zoom value as a float, despite the parameter name.
     */
    public void onMapZoomListner(float pos);
}
