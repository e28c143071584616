package com.fenralor.providers.data;

public class MetroSequence {
    /**
     * stop_id here matches the stop_id values in MetroCalendar and MetroStops.
     */
    public static final String TABLE_NAME = "stop_sequence";

    // Index column in the table.
    public static final String ID = "_id";

    // Column where the stop_id is saved.
    public static final String STOP_ID = "stop_id";
}
