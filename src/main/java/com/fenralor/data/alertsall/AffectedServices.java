/*
 * Holds the lists Gson parses from a JSON object's services and elevators keys, and carries them
 * through Android Parcels and Java serialization. Gson fills the fields directly through their
 * annotations. The CREATOR rebuilds an instance through the protected constructor, which reads
 * back the values writeToParcel wrote.
 */
package com.fenralor.data.alertsall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AffectedServices implements Serializable, Parcelable
{

    @SerializedName("services")
    @Expose
    private List<Service> services = null;
    @SerializedName("elevators")
    @Expose
    private List<Object> elevators = null;

    /**
     * Reads services then elevators, matching writeToParcel; a null list stays null.
     */
    protected AffectedServices(Parcel in) {
        services = in.readArrayList(Service.class.getClassLoader());
        elevators = in.readArrayList(Object.class.getClassLoader());
    }

    public static final Creator<AffectedServices> CREATOR = new Creator<AffectedServices>() {
        @Override
        public AffectedServices createFromParcel(Parcel in) {
            return new AffectedServices(in);
        }

        @Override
        public AffectedServices[] newArray(int size) {
            return new AffectedServices[size];
        }
    };

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public List<Object> getElevators() {
        return elevators;
    }

    public void setElevators(List<Object> elevators) {
        this.elevators = elevators;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element through Parcel.writeValue, so every element, including
        // whatever Gson put in elevators, must be a type writeValue accepts. services goes first
        // because the constructor reads it first.
        dest.writeList(services);
        dest.writeList(elevators);

    }
}
