package com.fenralor.data.stopLine;

/**
 * One row of the map search suggestions, either a line or a stop (locationType "line" or
 * "stop"). For a line, route is its route id; for a stop, its stop id. Latitude and longitude are
 * kept as text and are empty for lines.
 */
public class PojoStopLine {

    private String route;
    private String locationType;
    private String latitude;
    private String longitude;
    private String title;
    private String typeLable;
    private String longName;
    private String description;

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTypeLable() {
        return typeLable;
    }

    public void setTypeLable(String typeLable) {
        this.typeLable = typeLable;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
