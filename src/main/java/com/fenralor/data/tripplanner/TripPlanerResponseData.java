package com.fenralor.data.tripplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the planner's answer. plan stays null when the planner found no trip.
 */
public class TripPlanerResponseData {

    @SerializedName("plan")
    @Expose
    private Plan plan;

    public Plan getPlan() {
        return plan;
    }
}
