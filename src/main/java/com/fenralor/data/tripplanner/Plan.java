package com.fenralor.data.tripplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the "plan" key: the trip's two ends and the itineraries found between them.
 */
public class Plan {

    @SerializedName("from")
    @Expose
    private Place from;
    @SerializedName("to")
    @Expose
    private Place to;
    @SerializedName("itineraries")
    @Expose
    private List<Itinerary> itineraries = null;

    public Place getFrom() {
        return from;
    }

    public Place getTo() {
        return to;
    }

    public List<Itinerary> getItineraries() {
        return itineraries;
    }
}
