package com.fenralor.data.stopLine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of "stops" in the stops_lines answer. stopLat and stopLon are kept as
 * text; Gson also fills them from JSON numbers.
 */
public class Stop {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("stopid")
    @Expose
    private String stopid;
    @SerializedName("stopLat")
    @Expose
    private String stopLat;
    @SerializedName("stopLon")
    @Expose
    private String stopLon;

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getStopid() {
        return stopid;
    }

    public String getStopLat() {
        return stopLat;
    }

    public String getStopLon() {
        return stopLon;
    }
}
