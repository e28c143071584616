/*
 * Names the recentStopsAccessTimes table and its stop code and stop name columns. ALL_PROJECTION
 * selects both in that order.
 */
package com.fenralor.providers.data;

public class RecentStopAccessTimes {
    public static final String TABLE_NAME_STOP_ACCESS_TIMES = "recentStopsAccessTimes";

    // Column names.

    public static final String STOP_CODE = "stop_code";
    public static final String STOP_NAME = "stop_name";

    // Gets all projection table data
    public static final String[] ALL_PROJECTION = new String[]{

            STOP_CODE,
            STOP_NAME
    };


}
