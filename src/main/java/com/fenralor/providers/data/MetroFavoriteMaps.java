/*
 * Names the favorite_maps table and its columns: a route id, descriptive text, a timetable URL, a
 * type with its display label, and an old and a new file name.
 */
package com.fenralor.providers.data;

public class MetroFavoriteMaps {
    public static final String TABLE_NAME = "favorite_maps";

    // Column names.
    public static final String ID = "_id";
    public static final String OTP_ROUTE_ID = "otp_route_id";
    public static final String DESCRIPTION = "description";
    public static final String LONG_NAME = "long_name";
    public static final String TITLE = "title";
    public static final String TIMETABLE_URL = "timetable_url";
    public static final String TYPE = "type";
    /**
     * OLD_FILE_NAME and NEW_FILE_NAME are separate columns, so one row can record both names side
     * by side.
     */
    public static final String OLD_FILE_NAME = "old_file_name";
    public static final String NEW_FILE_NAME = "new_file_name";
    public static final String TYPE_LABEL = "type_label";
}
