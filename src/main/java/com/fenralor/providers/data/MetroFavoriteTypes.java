/*
 * Defines integer codes for recent versus saved entries, for favorite categories and for search
 * options.
 */
package com.fenralor.providers.data;

public class MetroFavoriteTypes {
    public static final int TYPE_RECENT = 0;
    public static final int TYPE_MY_METRO = 1;

    public static final int FAVORITE_TYPE_TRIP = 1;
    public static final int FAVORITE_TYPE_LINES = 2;
    /**
     * The values repeat across groups: SEARCH_TYPE_LINE_STOP and FAVORITE_TYPE_STATIONS_STOPS are
     * both 3, and TYPE_MY_METRO and FAVORITE_TYPE_TRIP are both 1. Compare a code only against
     * constants from its own group.
     */
    public static final int FAVORITE_TYPE_STATIONS_STOPS = 3;
    public static final int FAVORITE_TYPE_RESOURCES = 4;

    // Search options.
    public static final int SEARCH_TYPE_LINE_STOP = 3;

    public static final int SEARCH_TYPE_LOCATION = 2;
}
