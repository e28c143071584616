/*
 * Maps a trip planning parameter object from JSON, one String field per key, each paired with a
 * plain getter and setter. Every value is stored as text, including yes/no flags such as arriveBy,
 * wheelchair and showIntermediateStops and numbers such as maxWalkDistance and numItineraries.
 * Callers must parse these strings themselves before using them as booleans or numbers. When
 * deserialized with Gson, a key missing from the JSON leaves its field null.
 */
package com.fenralor.data.tripplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestParameters {

    /**
     * date and time are kept in separate strings, and no format is checked here, so their layout
     * is whatever the source JSON carries.
     */
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("mode")
    @Expose
    private String mode;
    @SerializedName("arriveBy")
    @Expose
    private String arriveBy;
    @SerializedName("wheelchair")
    @Expose
    private String wheelchair;
    @SerializedName("optimize")
    @Expose
    private String optimize;
    @SerializedName("showIntermediateStops")
    @Expose
    private String showIntermediateStops;
    /**
     * fromPlace and toPlace are opaque strings here; the class does not split or parse them into
     * names or coordinates.
     */
    @SerializedName("fromPlace")
    @Expose
    private String fromPlace;
    @SerializedName("toPlace")
    @Expose
    private String toPlace;
    @SerializedName("maxWalkDistance")
    @Expose
    private String maxWalkDistance;
    @SerializedName("time")
    @Expose
    private String time;
    /**
     * numItineraries is text, not an int, so a value such as "3" must be converted before it can
     * be used as a count.
     */
    @SerializedName("numItineraries")
    @Expose
    private String numItineraries;

    public String getDate() {
        return date;
    }

    /**
     * Setters store the value as given with no checks, so null, empty or malformed strings are
     * kept unchanged.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getArriveBy() {
        return arriveBy;
    }

    public void setArriveBy(String arriveBy) {
        this.arriveBy = arriveBy;
    }

    public String getWheelchair() {
        return wheelchair;
    }

    public void setWheelchair(String wheelchair) {
        this.wheelchair = wheelchair;
    }

    public String getOptimize() {
        return optimize;
    }

    public void setOptimize(String optimize) {
        this.optimize = optimize;
    }

    public String getShowIntermediateStops() {
        return showIntermediateStops;
    }

    public void setShowIntermediateStops(String showIntermediateStops) {
        this.showIntermediateStops = showIntermediateStops;
    }

    public String getFromPlace() {
        return fromPlace;
    }

    public void setFromPlace(String fromPlace) {
        this.fromPlace = fromPlace;
    }

    public String getToPlace() {
        return toPlace;
    }

    public void setToPlace(String toPlace) {
        this.toPlace = toPlace;
    }

    public String getMaxWalkDistance() {
        return maxWalkDistance;
    }

    public void setMaxWalkDistance(String maxWalkDistance) {
        this.maxWalkDistance = maxWalkDistance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
    public String getNumItineraries() {
        return numItineraries;
    }

    public void setNumItineraries(String numItineraries) {
        this.numItineraries = numItineraries;
    }

}
