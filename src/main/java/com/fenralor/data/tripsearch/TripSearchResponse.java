package com.fenralor.data.tripsearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a place search answer (GeoJSON): the matching places as features. features stays
 * null when the key is absent.
 */
public class TripSearchResponse {

    @SerializedName("features")
    @Expose
    private List<Feature> features = null;

    public List<Feature> getFeatures() {
        return features;
    }
}
