/*
 * Holds a leg's encoded path as a single string, filled by Gson and carried through a Parcel. The
 * Parcel constructor reads exactly the one field that writeToParcel writes, so adding a field
 * means changing both in the same order.
 */
package com.fenralor.data.tripplanner;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a leg's "legGeometry"; points is a Google encoded polyline.
 */
public class LegGeometry implements Parcelable {

    /**
     * Stays null when the key is absent, and a null string parcels back as null.
     */
    @SerializedName("points")
    @Expose
    private String points;

    protected LegGeometry(Parcel in) {
        points = in.readString();
    }

    public static final Creator<LegGeometry> CREATOR = new Creator<LegGeometry>() {
        @Override
        public LegGeometry createFromParcel(Parcel in) {
            return new LegGeometry(in);
        }

        @Override
        public LegGeometry[] newArray(int size) {
            return new LegGeometry[size];
        }
    };

    public String getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(points);
    }
}
