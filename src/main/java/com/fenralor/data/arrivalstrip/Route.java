/*
 * Plain Gson model for one route record, holding an id, names, sort order, bike fields, a type and
 * a nested Agency object. Each field is filled from the JSON key named in its annotation. Unlike
 * the stop-arrivals models it is not Parcelable, so it can only be kept in memory or serialized
 * again with Gson.
 */
package com.fenralor.data.arrivalstrip;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Route {
    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Numeric and boolean fields use boxed types, so a key missing from the JSON leaves the field
     * null rather than 0 or false. Callers that unbox them must check for null first.
     */
    @SerializedName("routeBikesAllowed")
    @Expose
    private Integer routeBikesAllowed;
    @SerializedName("sortOrderSet")
    @Expose
    private Boolean sortOrderSet;
    /**
     * Gson builds this nested object from the JSON object under agency; a missing key leaves it
     * null.
     */
    @SerializedName("agency")
    @Expose
    private Agency agency;
    @SerializedName("sortOrder")
    @Expose
    private Integer sortOrder;
    @SerializedName("bikesAllowed")
    @Expose
    private Integer bikesAllowed;
    @SerializedName("longName")
    @Expose
    private String longName;
    @SerializedName("shortName")
    @Expose
    private String shortName;
    @SerializedName("type")
    @Expose
    private Integer type;

    public Integer getRouteBikesAllowed() {
        return routeBikesAllowed;
    }

    public void setRouteBikesAllowed(Integer routeBikesAllowed) {
        this.routeBikesAllowed = routeBikesAllowed;
    }

    public Boolean getSortOrderSet() {
        return sortOrderSet;
    }

    public void setSortOrderSet(Boolean sortOrderSet) {
        this.sortOrderSet = sortOrderSet;
    }

    public Agency getAgency() {
        return agency;
    }

    public void setAgency(Agency agency) {
        this.agency = agency;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getBikesAllowed() {
        return bikesAllowed;
    }

    public void setBikesAllowed(Integer bikesAllowed) {
        this.bikesAllowed = bikesAllowed;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
