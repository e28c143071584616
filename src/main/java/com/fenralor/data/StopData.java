/*
 * Holds one stop's id, code, coordinates, name and type, copied from a stops row. Only the code
 * and the name have getters.
 */
package com.fenralor.data;

/**
 * One stop or station of the map list, copied from a stops row.
 */
public class StopData {

    private int stopId;
    private String stopCode;
    /**
     * Coordinates are kept as doubles, unlike the text coordinates of the search models, and are
     * 0.0 until they are set.
     */
    private double lat;
    private double lon;
    private String stopName;
    private int stopType;

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public String getStopCode() {
        return stopCode;
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public void setStopType(int stopType) {
        this.stopType = stopType;
    }
}
