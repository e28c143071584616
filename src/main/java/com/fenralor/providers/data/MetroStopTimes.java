/*
 * Names the stop_times table and its id and departure time columns.
 */
package com.fenralor.providers.data;

public class MetroStopTimes {
    public static final String TABLE_NAME = "stop_times";

    // Column names.
    public static final String ID = "_id";
    public static final String DEPARTURE_TIME = "departure_time";
}
