/*
 * Names the trip_groups table and its columns. Each group row carries a route id, a headsign id,
 * row bounds, and the names of its first and last stops.
 */
package com.fenralor.providers.data;

public class MetroTripGroups {
    public static final String TABLE_NAME = "trip_groups";

    // Column names.
    public static final String ID = "_id";
    public static final String ROUTE_ID = "route_id";
    public static final String HEADSIGN_ID = "headsign_id";
    public static final String ROW_FIRST = "row_first";
    public static final String ROW_LAST = "row_last";
    /**
     * STOP_FIRST and STOP_LAST hold the columns stop_first_name and stop_last_name, not stop ids.
     */
    public static final String STOP_FIRST = "stop_first_name";
    public static final String STOP_LAST = "stop_last_name";
}
