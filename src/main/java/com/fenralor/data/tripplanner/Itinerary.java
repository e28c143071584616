package com.fenralor.data.tripplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;

/**
 * Gson model of one itinerary. duration, walkTime, transitTime and waitingTime are seconds;
 * startTime and endTime are epoch milliseconds; walkDistance is metres. The natural order is the
 * shortest duration first.
 */
public class Itinerary implements Comparable<Itinerary> {

    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("startTime")
    @Expose
    private Long startTime;
    @SerializedName("endTime")
    @Expose
    private Long endTime;
    @SerializedName("walkTime")
    @Expose
    private Integer walkTime;
    @SerializedName("transitTime")
    @Expose
    private Integer transitTime;
    @SerializedName("waitingTime")
    @Expose
    private Integer waitingTime;
    @SerializedName("walkDistance")
    @Expose
    private Double walkDistance;
    @SerializedName("transfers")
    @Expose
    private Integer transfers;
    @SerializedName("legs")
    @Expose
    private List<Leg> legs = null;

    public Integer getDuration() {
        return duration;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Integer getWalkTime() {
        return walkTime;
    }

    public Integer getTransitTime() {
        return transitTime;
    }

    public Integer getWaitingTime() {
        return waitingTime;
    }

    public Double getWalkDistance() {
        return walkDistance;
    }

    public Integer getTransfers() {
        return transfers;
    }

    public List<Leg> getLegs() {
        return legs;
    }

    /**
     * Shortest duration first. Throws if either duration is null.
     */
    @Override
    public int compareTo(Itinerary itinerary) {
        return this.getDuration().compareTo(itinerary.getDuration());
    }

    /**
     * Fewest legs first, for the fewest-transfers preference. Throws if either legs list is null.
     */
    public static Comparator<Itinerary> legsComparator = new Comparator<Itinerary>() {

        public int compare(Itinerary itinerary1, Itinerary itinerary2) {
            return itinerary1.getLegs().size() - itinerary2.getLegs().size();
        }

    };

    /**
     * Shortest walking distance first, for the shortest-walk preference. Throws if either distance
     * is null.
     */
    public static Comparator<Itinerary> walkComparator = new Comparator<Itinerary>() {

        public int compare(Itinerary itinerary1, Itinerary itinerary2) {
            return itinerary1.getWalkDistance().compareTo(itinerary2.getWalkDistance());
        }

    };
}
