/*
 * Names the maprecents and mapfavorites tables, which share one set of columns: name, URL,
 * version, a yes/no flag and an update time. ALL_PROJECTION selects all five in declaration order.
 * Two type codes identify this kind of entry.
 */
package com.fenralor.providers.data;

/**
 * Wrapper for recent / favorite launch maps information.
 */

public class RecentFavoriteLaunchMap {
    public static final String TABLE_NAME_RECENTS_LAUNCH_MAPS = "maprecents";
    public static final String TABLE_NAME_FAVORITE_LAUNCH_MAPS = "mapfavorites";

    // Column names.
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String VERSION = "version";
    public static final String YESNO = "yesno";
    public static final String MAP_TIME_UPDATE = "map_time_update";

    // Gets all projection table data
    public static final String[] ALL_PROJECTION = new String[]{
            NAME,
            URL,
            VERSION,
            YESNO,
            MAP_TIME_UPDATE
    };

    /**
     * 1005 and 1006 sit in the same numbering range as the type codes 1003, 1004, 1020 and others
     * in sibling classes, and no two of those values are equal.
     */
    public static final int TYPE_MAPS_RF = 1005;

    public static final int TYPE_TOTAL_MAPS_RF = 1006;


}
