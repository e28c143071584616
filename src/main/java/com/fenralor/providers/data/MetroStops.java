/*
 * Names the stops table and its columns, and defines integer stop-type codes. PROJECTION_BASIC
 * selects all nine columns, with _id at index 0 and stop_name last at index 8. Code that reads
 * rows by position must follow that order.
 */
package com.fenralor.providers.data;

/**
 * Wrapper for data relating to bus or train stops.
 */
public class MetroStops {
    public static final String TABLE_NAME = "stops";

    // Column names.
    public static final String ID = "_id";
    public static final String STOP_NAME = "stop_name";
    public static final String LATITUDE = "stop_lat";
    public static final String LONGITUDE = "stop_lon";
    public static final String CODE = "stop_code";
    public static final String STOP_TYPE = "stop_type";
    /**
     * row_first and row_last are the same column pair found in the trips, trip_groups and calendar
     * tables.
     */
    public static final String ROW_FIRST = "row_first";
    public static final String ROW_LAST = "row_last";
    public static final String LOCATION_TYPE = "location_type";

    // Types for passing along stop type.
    public static final int TYPE_BUS_PICKUP = -1;
    public static final int TYPE_TROLLEY = 0;
    public static final int TYPE_SUBWAY = 1;
    public static final int TYPE_RAIL = 2;
    public static final int TYPE_BUS = 3;
    public static final int TYPE_FERRY = 4;
    public static final int TYPE_CABLE_CAR = 5;
    public static final int TYPE_GONDOLA = 6;
    public static final int TYPE_FUNICULAR = 7;

    // Basic projection for stops.
    public static final String[] PROJECTION_BASIC = new String[]{
            ID,
            CODE,
            LATITUDE,
            LONGITUDE,
            ROW_FIRST,
            ROW_LAST,
            STOP_TYPE,
            LOCATION_TYPE,
            STOP_NAME,
    };


}
