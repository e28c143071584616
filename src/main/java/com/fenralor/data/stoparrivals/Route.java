package com.fenralor.data.stoparrivals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the "route" of an arrival. mode is e.g. "BUS" or "RAIL"; color is hex without
 * '#'. Every field stays null when its JSON key is absent.
 */
public class Route implements Parcelable {

    @SerializedName("shortName")
    @Expose
    private String shortName;
    @SerializedName("longName")
    @Expose
    private String longName;
    @SerializedName("mode")
    @Expose
    private String mode;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("agencyName")
    @Expose
    private String agencyName;

    /**
     * Reads the fields in the order writeToParcel writes them; both sides must change together.
     */
    protected Route(Parcel in) {
        shortName = in.readString();
        longName = in.readString();
        mode = in.readString();
        color = in.readString();
        agencyName = in.readString();
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public String getMode() {
        return mode;
    }

    public String getColor() {
        return color;
    }

    public String getAgencyName() {
        return agencyName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortName);
        dest.writeString(longName);
        dest.writeString(mode);
        dest.writeString(color);
        dest.writeString(agencyName);
    }
}
