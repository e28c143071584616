/*
 * Names the trips table columns, which link to routes, services, headsigns and groups. It also
 * repeats stop column names.
 */
package com.fenralor.providers.data;

public class MetroTrips {
    public static final String TABLE_NAME = "trips";

    // Column names.
    public static final String ID = "_id";
    public static final String ROW_FIRST = "row_first";
    public static final String ROW_LAST = "row_last";

    public static final String ROUTE_ID = "route_id";
    public static final String SERVICE_ID = "service_id";
    public static final String HEADSIGN_ID = "headsign_id";
    public static final String GROUP_ID = "group_id";

    /**
     * These six strings are identical to MetroStops columns. A query touching both tables must
     * therefore qualify them with the table name, as MetroSchedules does for trips columns.
     */
    public static final String CODE = "stop_code";
    public static final String STOP_TYPE = "stop_type";
    public static final String LATITUDE = "stop_lat";
    public static final String LONGITUDE = "stop_lon";
    public static final String LOCATION_TYPE = "location_type";
    public static final String STOP_NAME = "stop_name";
}
