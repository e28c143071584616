/*
 * Names the livemapsrecent and livemapsfavorite tables, which share seven columns: type, route
 * tag, shapes, a yes/no flag, title, route type and update time. ALL_PROJECTION selects all seven
 * in declaration order.
 */
package com.fenralor.providers.data;

public class RecentFavoriteLiveOrRouteMaps {
    public static final String TABLE_NAME_RECENTS_LORRMAPS = "livemapsrecent";
    public static final String TABLE_NAME_FAVORITE_LORRMAPS= "livemapsfavorite";

    // Column names.
    public static final String TYPE = "type";
    public static final String ROUTETAG = "routeTag";
    public static final String SHAPES = "shapes";
    /**
     * This column is spelled "yesNo" in camel case, while RecentFavoriteLaunchMap uses "yesno".
     */
    public static final String YESNO = "yesNo";
    public static final String TITLE = "title";
    public static final String ROUTETYPE = "routeType";
    public static final String LIVE_TIME_UPDATE = "live_time_update";

    // Gets all projection table data
    public static final String[] ALL_PROJECTION = new String[]{
            TYPE,
            ROUTETAG,
            SHAPES,
            YESNO,
            TITLE,
            ROUTETYPE,
            LIVE_TIME_UPDATE
    };

    /**
     * 1003 and 1004 are distinct from the 1005 and 1006 used for launch maps, so the two kinds of
     * entry can be told apart by type.
     */
    public static final int TYPE_LORR_MAPS = 1003;

    public static final int TYPE_TOTAL_LORR_FMAPS = 1004;


}
