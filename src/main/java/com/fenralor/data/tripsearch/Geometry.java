package com.fenralor.data.tripsearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a feature's "geometry". coordinates is [longitude, latitude], in that order.
 */
public class Geometry {

    @SerializedName("coordinates")
    @Expose
    private List<Double> coordinates = null;

    public List<Double> getCoordinates() {
        return coordinates;
    }
}
