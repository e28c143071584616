/*
 * Holds one arrival time entry: a trip id, headsign, timepoint flag, service day, arrival delay,
 * and the integer values rAM and rA. Gson fills it, and it is parcelled so lists of times can
 * travel inside an ArrivalStopCode, which orders its records by the rAM of the first Time in each
 * list. Every numeric and boolean value is boxed. The constructor reads back in the exact order
 * writeToParcel writes: rAM, tripId, headsign, timepoint, serviceDay, arrivalDelay, rA.
 */
package com.fenralor.data.stoparrivals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field crosses a Parcel.
 */
public class Time  implements Parcelable {

    @SerializedName("rAM")
    @Expose
    private Integer rAM;

    @SerializedName("tripId")
    @Expose
    private String tripId;

    @SerializedName("headsign")
    @Expose
    private String headsign;



    /**
     * Boxed Boolean, so an absent timepoint key stays null rather than false.
     */
    @SerializedName("timepoint")
    @Expose
    private Boolean timepoint;
    @SerializedName("serviceDay")
    @Expose
    private Integer serviceDay;
    @SerializedName("arrivalDelay")
    @Expose
    private Integer arrivalDelay;
    @SerializedName("rA")
    @Expose
    private Integer rA;

    public String getHeadsign() {
        return headsign;
    }

    public void setHeadsign(String headsign) {
        this.headsign = headsign;
    }

    protected Time(Parcel in) {
        // readValue returns the value boxed as it was written, so a null from writeValue comes
        // back null and the cast does not fail; a primitive readInt here would lose that null.
        rAM = (Integer) in.readValue(Integer.class.getClassLoader());
        tripId = in.readString();
        headsign = in.readString();
        timepoint = (Boolean) in.readValue(Boolean.class.getClassLoader());
        serviceDay = (Integer) in.readValue(Integer.class.getClassLoader());
        arrivalDelay = (Integer) in.readValue(Integer.class.getClassLoader());
        rA = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<Time> CREATOR = new Creator<Time>() {
        @Override
        public Time createFromParcel(Parcel in) {
            return new Time(in);
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    /**
     * Null when the key is absent. Comparisons with < or > unbox it and then
     * throw NullPointerException.
     */
    public Integer getRAM() {
        return rAM;
    }

    public void setRAM(Integer rAM) {
        this.rAM = rAM;
    }

    public Boolean getTimepoint() {
        return timepoint;
    }

    public void setTimepoint(Boolean timepoint) {
        this.timepoint = timepoint;
    }

    public Integer getServiceDay() {
        return serviceDay;
    }

    public void setServiceDay(Integer serviceDay) {
        this.serviceDay = serviceDay;
    }

    public Integer getArrivalDelay() {
        return arrivalDelay;
    }

    public void setArrivalDelay(Integer arrivalDelay) {
        this.arrivalDelay = arrivalDelay;
    }

    public Integer getRA() {
        return rA;
    }

    public void setRA(Integer rA) {
        this.rA = rA;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag before each boxed value, which is what lets null pass
        // through; writeString handles null strings on its own.
        dest.writeValue(rAM);
        dest.writeString(tripId);
        dest.writeString(headsign);
        dest.writeValue(timepoint);
        dest.writeValue(serviceDay);
        dest.writeValue(arrivalDelay);
        dest.writeValue(rA);
    }
}
