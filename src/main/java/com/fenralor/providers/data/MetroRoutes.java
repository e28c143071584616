/*
 * Names the routes table and its columns. PROJECTION_ALL selects seven of the eight declared
 * columns, leaving out route_text_color, so a row read through it has no text color.
 */
package com.fenralor.providers.data;

public class MetroRoutes {
    public static final String TABLE_NAME = "routes";

    // Database table column names.
    public static final String ID = "_id";
    public static final String ROUTE_DES = "route_desc";
    public static final String ROUTE_LONG_NAME = "route_long_name";
    public static final String ROUTE_SHORT_NAME = "route_short_name";
    public static final String ROUTE_TEXT_COLOR = "route_text_color";
    public static final String ROUTE_TYPE = "route_type";
    /**
     * The constant is spelled ROUT_URL and holds the column "route_url".
     */
    public static final String ROUT_URL = "route_url";
    public static final String ROUTE_COLOR = "route_color";

    // Projections.
    public static final String[] PROJECTION_ALL = new String[]{
            ID,
            ROUTE_SHORT_NAME,
            ROUTE_LONG_NAME,
            ROUTE_DES,
            ROUTE_TYPE,
            ROUTE_COLOR,
            ROUT_URL,
    };
}
