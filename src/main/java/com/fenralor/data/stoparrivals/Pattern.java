/*
 * Holds a pattern's id and desc strings from JSON and parcels them so a Pattern can travel inside
 * an ArrivalStopCode. The Parcel order is id then desc, the reverse of the field declarations, and
 * the constructor and writeToParcel must keep that same order between them.
 */
package com.fenralor.data.stoparrivals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pattern implements Parcelable {
    @SerializedName("desc")
    @Expose
    private String desc;

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Reading desc first would swap the two strings without any error, since both are written as
     * plain strings.
     */
    protected Pattern(Parcel in) {
        id = in.readString();
        desc = in.readString();
    }

    public static final Creator<Pattern> CREATOR = new Creator<Pattern>() {
        @Override
        public Pattern createFromParcel(Parcel in) {
            return new Pattern(in);
        }

        @Override
        public Pattern[] newArray(int size) {
            return new Pattern[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(desc);
    }
}
