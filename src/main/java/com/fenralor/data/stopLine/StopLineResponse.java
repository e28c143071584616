package com.fenralor.data.stopLine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the stops_lines search answer: matching lines and matching stops. Either list
 * stays null when its key is absent.
 */
public class StopLineResponse {

    @SerializedName("lines")
    @Expose
    private List<Line> lines = null;
    @SerializedName("stops")
    @Expose
    private List<Stop> stops = null;

    public List<Line> getLines() {
        return lines;
    }

    public List<Stop> getStops() {
        return stops;
    }
}
