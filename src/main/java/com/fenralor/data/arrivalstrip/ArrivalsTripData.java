package com.fenralor.data.arrivalstrip;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a trip: its path as an encoded polyline and its stops in order. Both stay null
 * when their keys are absent.
 */
public class ArrivalsTripData {

    @SerializedName("geometry")
    @Expose
    private Geometry geometry;
    @SerializedName("stops")
    @Expose
    private List<Stop> stops = null;

    public Geometry getGeometry() {
        return geometry;
    }

    public List<Stop> getStops() {
        return stops;
    }
}
