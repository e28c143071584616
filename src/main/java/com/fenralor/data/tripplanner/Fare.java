/*
 * Gson model that nests the fare object under the JSON key "fare" and exposes it through a getter
 * and setter.
 */
package com.fenralor.data.tripplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Fare {

    @SerializedName("fare")
    @Expose
    private Fare_ fare;

    public Fare_ getFare() {
        return fare;
    }

    public void setFare(Fare_ fare) {
        this.fare = fare;
    }

}
