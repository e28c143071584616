package com.fenralor.data;

import com.fenralor.data.tripplanner.IntermediateStop;

import java.util.List;

/**
 * One group row of a trip's leg list. time holds epoch milliseconds as text, except on the
 * destination row, where it holds the formatted time. Equality is identity, so each row is its own
 * map key.
 */
public class ExpandedMenuModel {

    private String iconName;
    private String duration;
    private String time;
    private String stopString;
    private String routeName;
    private String fromName;
    private String routeColor;
    private List<IntermediateStop> intermediateStops;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStopString() {
        return stopString;
    }

    public void setStopString(String stopString) {
        this.stopString = stopString;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getRouteColor() {
        return routeColor;
    }

    public void setRouteColor(String routeColor) {
        this.routeColor = routeColor;
    }

    public List<IntermediateStop> getIntermediateStops() {
        return intermediateStops;
    }

    public void setIntermediateStops(List<IntermediateStop> intermediateStops) {
        this.intermediateStops = intermediateStops;
    }
}
