package com.fenralor.data.alertsall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one entry of affected_services.services; each field stays null when its JSON
 * key is absent.
 */
public class Service implements Serializable {

    @SerializedName("route_id")
    @Expose
    private String routeId;
    @SerializedName("route_name")
    @Expose
    private String routeName;
    @SerializedName("stop_name")
    @Expose
    private String stopName;

    public String getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getStopName() {
        return stopName;
    }
}
