/*
 * Route schedule entry that can move between Android components as a Parcelable and can also order
 * entries as a Comparator. It holds route labels, a type code, a timetable URL and old and new
 * file names. Its fields are public and also have accessors, so any holder can change them
 * directly. A sort can use any instance as the comparator, since compare reads only its two
 * arguments.
 */
package com.fenralor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class MapSchedulesData implements Parcelable, Comparator<MapSchedulesData> {

    public String title;
    public int type;
    public String typeLabel;
    public String longName;
    public String description;
    public String otpRouteId;
    public String timeTableUrl;
    public String oldFileName;
    public String newFileName;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOtpRouteId() {
        return otpRouteId;
    }

    public void setOtpRouteId(String otpRouteId) {
        this.otpRouteId = otpRouteId;
    }

    public String getTimeTableUrl() {
        return timeTableUrl;
    }

    public void setTimeTableUrl(String timeTableUrl) {
        this.timeTableUrl = timeTableUrl;
    }

    public String getOldFileName() {
        return oldFileName;
    }

    public void setOldFileName(String oldFileName) {
        this.oldFileName = oldFileName;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }

    /**
     * Rebuilds an entry from a parcel. Reads must follow writeToParcel field for field, with the
     * int in second place; adding a field means adding it at the same position in both methods.
     */
    public MapSchedulesData(Parcel parcel) {

        this.title = parcel.readString();
        this.type = parcel.readInt();
        this.typeLabel = parcel.readString();
        this.longName = parcel.readString();
        this.description = parcel.readString();
        this.otpRouteId = parcel.readString();
        this.timeTableUrl = parcel.readString();
        this.oldFileName = parcel.readString();
        this.newFileName = parcel.readString();

    }

    /**
     * Leaves every string null and type at 0 until setters or direct field writes fill them.
     */
    public MapSchedulesData() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because the entry holds only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order is the wire format that the Parcel constructor reads back.
        parcel.writeString(title);
        parcel.writeInt(type);
        parcel.writeString(typeLabel);
        parcel.writeString(longName);
        parcel.writeString(description);
        parcel.writeString(otpRouteId);
        parcel.writeString(timeTableUrl);
        parcel.writeString(oldFileName);
        parcel.writeString(newFileName);
    }

    /**
     * Android finds this public static CREATOR field to turn a parcel back into a
     * MapSchedulesData.
     */
    public static final Parcelable.Creator<MapSchedulesData> CREATOR = new Parcelable.Creator<MapSchedulesData>() {
        public MapSchedulesData createFromParcel(Parcel in) {
            return new MapSchedulesData(in);
        }

        public MapSchedulesData[] newArray(int size) {
            return new MapSchedulesData[size];
        }
    };

    // Orders by the part of the route id before the first "/"
    @Override
    public int compare(MapSchedulesData routeRequired, MapSchedulesData otherRoute) {
        String routeNumber = "";
        // A null id becomes "" and sorts ahead of any non-empty id. An id such as "/abc" also
        // yields "" because the part before the slash is empty.
        if (routeRequired.getOtpRouteId() != null && routeRequired.getOtpRouteId().contains("/")) {
            // split keeps only the leading segment, so "720/north" gives "720".
            routeNumber = routeRequired.getOtpRouteId().split("/")[0];
        } else {
            routeNumber = routeRequired.getOtpRouteId() != null ? routeRequired.getOtpRouteId() : "";
        }
        String otherRouteNumber = "";
        if (otherRoute.getOtpRouteId() != null && otherRoute.getOtpRouteId().contains("/")) {
            otherRouteNumber = otherRoute.getOtpRouteId().split("/")[0];
        } else {
            otherRouteNumber = otherRoute.getOtpRouteId() != null ? otherRoute.getOtpRouteId() : "";
        }
        // Compares strings, not numbers: "10" sorts before "9", and "720" before "8".
        return routeNumber.compareTo(otherRouteNumber);
    }
}
