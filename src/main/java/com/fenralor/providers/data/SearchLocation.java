/*
 * Names the MapSelectedDetails table and its columns, which are a location's name, latitude and
 * longitude. It offers two projections that differ only in whether _id is included.
 */
package com.fenralor.providers.data;

/**
 * Wrapper for data relating to bus or train stops.
 */

public class SearchLocation {
    public static final String TABLE_NAME_SEARCH_STOP_DETAILS = "MapSelectedDetails";

    // Column names.
    public static final String ID = "_id";

    public static final String LOCATION_NAME = "stationName";
    public static final String LOCATION_LAT = "stationLat";
    /**
     * The constant LOCATION_LAN holds the column "stationLang".
     */
    public static final String LOCATION_LAN = "stationLang";


    // Gets all projection table data
    public static final String[] ALL_PROJECTION_ONE = new String[]{

            LOCATION_NAME,
            LOCATION_LAT,
            LOCATION_LAN
    };

    /**
     * This projection places _id first, so every location column shifts one position later than in
     * ALL_PROJECTION_ONE. For example, stationName is index 1 here but index 0 there.
     */
    public static final String[] ALL_PROJECTION = new String[]{

            ID,
            LOCATION_NAME,
            LOCATION_LAT,
            LOCATION_LAN
    };

    public static final int TYPE_SEARCH_STOP_DETAILS = 1020;

}
