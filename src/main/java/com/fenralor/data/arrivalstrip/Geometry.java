package com.fenralor.data.arrivalstrip;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the trip's "geometry" key; points is a Google encoded polyline.
 */
public class Geometry {

    @SerializedName("points")
    @Expose
    private String points;

    public String getPoints() {
        return points;
    }
}
