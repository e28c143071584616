package com.fenralor.data.arrivals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one arrival: the route's short and long names and the station it runs to.
 */
public class ArrivalResponse {

    @SerializedName("shortName")
    @Expose
    private String shortName;
    @SerializedName("longName")
    @Expose
    private String longName;
    @SerializedName("toStation")
    @Expose
    private String toStation;

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public String getToStation() {
        return toStation;
    }
}
