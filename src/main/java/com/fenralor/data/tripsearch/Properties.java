package com.fenralor.data.tripsearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a feature's "properties"; only the place name is mapped.
 */
public class Properties {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
