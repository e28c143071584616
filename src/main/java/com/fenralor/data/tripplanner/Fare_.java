/*
 * Gson model for the inner fare object: its "regular" key maps to a Regular value, which stays
 * null when the key is absent.
 */
package com.fenralor.data.tripplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Fare_ {

    @SerializedName("regular")
    @Expose
    private Regular regular;

    public Regular getRegular() {
        return regular;
    }

    public void setRegular(Regular regular) {
        this.regular = regular;
    }

}
