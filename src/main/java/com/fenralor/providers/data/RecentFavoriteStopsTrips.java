package com.fenralor.providers.data;

/**
 * Wrapper for data relating to bus or train stops.
 */

public class RecentFavoriteStopsTrips {
    /**
     * The recents and favorites tables share the columns and ALL_PROJECTION below.
     */
    public static final String TABLE_NAME_RECENTS_STOPS = "Recents";
    public static final String TABLE_NAME_FAVORITE_STOPS = "Favorite";

    // Column names.
    public static final String TYPE = "type";



    public static final String NAME = "name";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * FAVORITE is read at index 2 of ALL_PROJECTION, ahead of the coordinates.
     */
    public static final String FAVORITE = "favorite";
    public static final String STOP_CODE = "stop_code";
    public static final String STOP_TYPE = "stop_type";
    public static final String RECENT_TIME_UPDATE = "recent_time_update";
    /**
     * Not in ALL_PROJECTION, so a query that needs it must name it.
     */
    public static final String STOP_LAST_DISMISS = "stop_last_dismiss";

    // Gets all projection table data
    public static final String[] ALL_PROJECTION = new String[]{
            TYPE,
            NAME,
            FAVORITE,
            LATITUDE,
            LONGITUDE,
            RECENT_TIME_UPDATE,
            STOP_CODE,
            STOP_TYPE
    };

    // Stop type passed for the activity to know which stops to call.
    public static final int TYPE_SELECTED_STOP = 0;
    /**
     * These codes share one space with the launch, live and search types, 1003 to 1008 and 1020,
     * so new codes must not reuse them.
     */
    public static final int TYPE_RECENTS_FAVORITES_STOPS = 1001;
    public static final int TYPE_RECENTS_FAVORITES_STATIONSLINES = 1002;

    public static final int TYPE_SEARCH_SELECTED_STOPS = 1007;
    public static final int TYPE_SEARCHED_STOPS = 1008;

}
