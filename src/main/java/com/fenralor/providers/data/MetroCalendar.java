/*
 * Gathers column names for the calendar table and for calendar_dates, together with a few names
 * used in joins. Service validity is described by start and end dates plus row bounds, and
 * per-date exceptions are keyed by group.
 */
package com.fenralor.providers.data;

public class MetroCalendar {
    public static final String TABLE_NAME = "calendar";

    // Columns for both tables.
    public static final String ID = "_id";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";

    // Columns for calendar.
    public static final String SERVICE_ID = "service_id";
    /**
     * row_first and row_last form a pair that also appears in the stops, trips and trip_groups
     * tables.
     */
    public static final String ROW_FIRST = "row_first";
    public static final String ROW_LAST = "row_last";

    // Columns for calendar_dates.
    public static final String GROUP_ID = "group_id";
    /**
     * The constant is named EXCEPTION_DATE, but the column it holds is just "date".
     */
    public static final String EXCEPTION_DATE = "date";
    public static final String EXCEPTION_TYPE = "exception_type";

    // Other columns.
    public static final String CALENDAR_DATES_TABLE_NAME = "calendar_dates";
    /**
     * These strings match columns declared by other table classes, for example departure_time in
     * MetroStopTimes and route_id in MetroTrips.
     */
    public static final String DEPARTURE_TIME = "departure_time";
    public static final String HEADSIGN_ID = "headsign_id";
    public static final String STOP_ID = "stop_id";
    public static final String ROUTE_ID = "route_id";
}
