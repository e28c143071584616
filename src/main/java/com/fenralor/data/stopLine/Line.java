/*
 * Gson fills the five text fields of one line from the JSON keys of the same name; a key that is
 * absent leaves its field null.
 */
package com.fenralor.data.stopLine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of "lines" in the stops_lines answer.
 */
public class Line {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("typeLabel")
    @Expose
    private String typeLabel;
    @SerializedName("otpRouteId")
    @Expose
    private String otpRouteId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("longName")
    @Expose
    private String longName;

    public String getDescription() {
        return description;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public String getOtpRouteId() {
        return otpRouteId;
    }

    public String getTitle() {
        return title;
    }

    public String getLongName() {
        return longName;
    }
}
