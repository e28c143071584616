/*
 * Holds one effect window as two raw strings from the effect_start and effect_end keys, and
 * parcels them so a list of periods can travel inside an Alert. The strings are stored exactly as
 * received; nothing here parses them or checks that the start comes before the end.
 */
package com.fenralor.data.alertsall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EffectPeriod implements Parcelable
{

    @SerializedName("effect_start")
    @Expose
    private String effectStart;
    @SerializedName("effect_end")
    @Expose
    private String effectEnd;

    /**
     * Reads start then end, the same order writeToParcel writes; swapping either side would swap
     * the two values with no error.
     */
    protected EffectPeriod(Parcel in) {
        effectStart = in.readString();
        effectEnd = in.readString();
    }

    public static final Creator<EffectPeriod> CREATOR = new Creator<EffectPeriod>() {
        @Override
        public EffectPeriod createFromParcel(Parcel in) {
            return new EffectPeriod(in);
        }

        @Override
        public EffectPeriod[] newArray(int size) {
            return new EffectPeriod[size];
        }
    };

    public String getEffectStart() {
        return effectStart;
    }

    public void setEffectStart(String effectStart) {
        this.effectStart = effectStart;
    }

    public String getEffectEnd() {
        return effectEnd;
    }

    public void setEffectEnd(String effectEnd) {
        this.effectEnd = effectEnd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(effectStart);
        dest.writeString(effectEnd);
    }
}
