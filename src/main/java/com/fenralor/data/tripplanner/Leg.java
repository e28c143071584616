/*
 * Maps one trip leg from the planner's JSON through Gson and carries it between screens as a
 * Parcelable. Gson fills the fields by their serialized names after the no-argument constructor
 * has run. The Parcel constructor and writeToParcel mirror each other field for field. The nested
 * from and legGeometry travel as Parcelables, and the two lists travel as typed lists rebuilt
 * through each element type's CREATOR.
 */
package com.fenralor.data.tripplanner;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one leg of an itinerary. duration is seconds and startTime epoch milliseconds;
 * routeColor is hex without '#'. intermediateStops is an empty list when the key is absent, as it
 * is on walking legs, because every leg's stops are iterated.
 */
public class Leg implements Parcelable {

    @SerializedName("mode")
    @Expose
    private String mode;
    @SerializedName("duration")
    @Expose
    private Double duration;
    @SerializedName("startTime")
    @Expose
    private Long startTime;
    @SerializedName("route")
    @Expose
    private String route;
    @SerializedName("agencyName")
    @Expose
    private String agencyName;
    @SerializedName("routeColor")
    @Expose
    private String routeColor;
    @SerializedName("from")
    @Expose
    private Place from;
    @SerializedName("legGeometry")
    @Expose
    private LegGeometry legGeometry;
    /**
     * Only an absent key keeps this empty list; an explicit JSON null replaces it with null.
     */
    @SerializedName("intermediateStops")
    @Expose
    private List<IntermediateStop> intermediateStops = new ArrayList<>();
    /**
     * steps has no default, so a leg without steps returns null here, both from Gson and after a
     * parcel round trip.
     */
    @SerializedName("steps")
    @Expose
    private List<Step> steps = null;

    /**
     * Used by Gson, so that the field initialisers above apply.
     */
    public Leg() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; both sides must change together.
     */
    protected Leg(Parcel in) {
        mode = in.readString();
        // readValue returns the boxed value that writeValue stored, so a null duration or
        // startTime comes back null instead of zero.
        duration = (Double) in.readValue(Double.class.getClassLoader());
        startTime = (Long) in.readValue(Long.class.getClassLoader());
        route = in.readString();
        agencyName = in.readString();
        routeColor = in.readString();
        // readParcelable reads the class name that writeParcelable stored and resolves it through
        // Place's class loader; a null from is written and read back as null.
        from = in.readParcelable(Place.class.getClassLoader());
        legGeometry = in.readParcelable(LegGeometry.class.getClassLoader());
        // A list written as null comes back as null, not empty, so a leg that Gson gave a null
        // list keeps that null after parcelling.
        intermediateStops = in.createTypedArrayList(IntermediateStop.CREATOR);
        steps = in.createTypedArrayList(Step.CREATOR);
    }

    public static final Creator<Leg> CREATOR = new Creator<Leg>() {
        @Override
        public Leg createFromParcel(Parcel in) {
            return new Leg(in);
        }

        @Override
        public Leg[] newArray(int size) {
            return new Leg[size];
        }
    };

    public String getMode() {
        return mode;
    }

    public Double getDuration() {
        return duration;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getRoute() {
        return route;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public String getRouteColor() {
        return routeColor;
    }

    public Place getFrom() {
        return from;
    }

    public LegGeometry getLegGeometry() {
        return legGeometry;
    }

    public List<IntermediateStop> getIntermediateStops() {
        return intermediateStops;
    }

    public List<Step> getSteps() {
        return steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mode);
        dest.writeValue(duration);
        dest.writeValue(startTime);
        dest.writeString(route);
        dest.writeString(agencyName);
        dest.writeString(routeColor);
        dest.writeParcelable(from, flags);
        dest.writeParcelable(legGeometry, flags);
        dest.writeTypedList(intermediateStops);
        dest.writeTypedList(steps);
    }
}
