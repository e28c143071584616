/*
 * Builds column lists for queries that join routes, trips and key_headsign. STOP_DATA_PROJECTION
 * uses bare column names in a fixed order from route_id to departure_time.
 * TRIP_SCHEDULE_PROJECTION builds qualified names out of the table classes' own constants, so it
 * changes whenever those constants change.
 */
package com.fenralor.providers.data;

public class MetroSchedules {
    // Combined columns.
    public static final String ROUTE_ID = "route_id";
    /**
     * departure_time is also a column of stop_times and a name listed in MetroCalendar, so this
     * string matches either source.
     */
    public static final String DEPARTURE_TIME = "departure_time";

    // Routes table columns.
    public static final String ROUTE_TYPE = "route_type";
    /**
     * These strings are the same values as the MetroRoutes constants, but they are declared again
     * here rather than referenced.
     */
    public static final String ROUTE_SHORT_NAME = "route_short_name";
    public static final String ROUTE_LONG_NAME = "route_long_name";
    public static final String ROUTE_TEXT_COLOR = "route_text_color";
    public static final String ROUTE_COLOR = "route_color";

    // KeyHeadsign table columns.
    public static final String HEADSIGN = "headsign_text";

    // Projections for table joins.
    public static final String[] STOP_DATA_PROJECTION = {
            ROUTE_ID,
            ROUTE_SHORT_NAME,
            ROUTE_LONG_NAME,
            ROUTE_COLOR,
            ROUTE_TEXT_COLOR,
            ROUTE_TYPE,
            HEADSIGN,
            DEPARTURE_TIME
    };

    /**
     * Each entry is a table name, a dot and a column name. For example, MetroTrips.TABLE_NAME +
     * "." + MetroTrips.ID gives "trips._id". This qualification is needed because trips and routes
     * each have an _id column, and trips shares row_first and row_last with other tables, so a
     * bare name in the join would be ambiguous.
     */
    public static final String[] TRIP_SCHEDULE_PROJECTION = new String[]{
            MetroTrips.TABLE_NAME + "." + MetroTrips.ID,
            MetroTrips.TABLE_NAME + "." + MetroTrips.ROUTE_ID,
            KeyHeadsign.TABLE_NAME + "." + KeyHeadsign.HEADSIGN_TEXT,
            MetroTrips.TABLE_NAME + "." + MetroTrips.ROW_FIRST,
            MetroTrips.TABLE_NAME + "." + MetroTrips.ROW_LAST,
            MetroTrips.TABLE_NAME + "." + MetroTrips.GROUP_ID,
            MetroRoutes.TABLE_NAME + "." + MetroRoutes.ROUTE_COLOR,
            MetroRoutes.TABLE_NAME + "." + MetroRoutes.ROUTE_TEXT_COLOR,
            MetroRoutes.TABLE_NAME + "." + MetroRoutes.ROUTE_SHORT_NAME,
            MetroRoutes.TABLE_NAME + "." + MetroRoutes.ROUTE_LONG_NAME,
            MetroRoutes.TABLE_NAME + "." + MetroRoutes.ROUTE_TYPE
    };
}
