package com.fenralor.data.tripplanner;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a stop a leg passes. arrival is epoch milliseconds; lat and lon stay null when
 * their keys are absent.
 */
public class IntermediateStop implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("lat")
    @Expose
    private Double lat;
    @SerializedName("lon")
    @Expose
    private Double lon;
    @SerializedName("arrival")
    @Expose
    private Long arrival;

    /**
     * Reads the fields in the order writeToParcel writes them; both sides must change together.
     */
    protected IntermediateStop(Parcel in) {
        name = in.readString();
        lat = (Double) in.readValue(Double.class.getClassLoader());
        lon = (Double) in.readValue(Double.class.getClassLoader());
        arrival = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<IntermediateStop> CREATOR = new Creator<IntermediateStop>() {
        @Override
        public IntermediateStop createFromParcel(Parcel in) {
            return new IntermediateStop(in);
        }

        @Override
        public IntermediateStop[] newArray(int size) {
            return new IntermediateStop[size];
        }
    };

    public String getName() {
        return name;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public Long getArrival() {
        return arrival;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeValue(lat);
        dest.writeValue(lon);
        dest.writeValue(arrival);
    }
}
