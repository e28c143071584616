package com.fenralor.data.tripplanner;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one walking or cycling step: the street and the direction to take, e.g. "NORTH"
 * and "LEFT".
 */
public class Step implements Parcelable {

    @SerializedName("streetName")
    @Expose
    private String streetName;
    @SerializedName("absoluteDirection")
    @Expose
    private String absoluteDirection;
    @SerializedName("relativeDirection")
    @Expose
    private String relativeDirection;

    /**
     * Reads the fields in the order writeToParcel writes them; both sides must change together.
     */
    protected Step(Parcel in) {
        streetName = in.readString();
        absoluteDirection = in.readString();
        relativeDirection = in.readString();
    }

    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel in) {
            return new Step(in);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };

    public String getStreetName() {
        return streetName;
    }

    public String getAbsoluteDirection() {
        return absoluteDirection;
    }

    public String getRelativeDirection() {
        return relativeDirection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streetName);
        dest.writeString(absoluteDirection);
        dest.writeString(relativeDirection);
    }
}
