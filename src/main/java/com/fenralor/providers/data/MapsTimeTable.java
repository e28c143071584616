/*
 * Names the mapsTimeTable table and its columns. They fall into two groups: service fields such as
 * title, subtitle, short name and order id, and map fields such as title, long name, description,
 * version, file and URL. ALL_PROJECTION selects all ten columns and includes no _id column.
 */
package com.fenralor.providers.data;

public class MapsTimeTable {
    public static final String TABLE_NAME_MAPS_TIMETABLE = "mapsTimeTable";

    public static final String SERVICE_TITLE = "serviceTitle";
    public static final String SERVICE_SUB_TITLE = "serviceSubTitle";
    public static final String SERVICE_SHORT_NAME = "serviceShortName";
    public static final String SERVICE_ORDER_ID = "serviceOrderId";

    public static final String MAP_TITLE = "mapTitle";
    public static final String MAP_LONG_NAME = "mapLongName";
    public static final String MAP_DESCRIPTION = "mapDescription";
    public static final String MAP_VERSION = "mapVersion";
    public static final String MAP_FILE = "mapFile";
    public static final String MAP_URL = "mapUrl";

    /**
     * The order here differs from the declarations. For example, MAP_URL sits at index 6 ahead of
     * MAP_FILE at 7, and SERVICE_ORDER_ID is index 8, so positional reads must follow this array.
     */
    public static final String[] ALL_PROJECTION = new String[]{

            SERVICE_TITLE,
            SERVICE_SUB_TITLE,
            SERVICE_SHORT_NAME,
            MAP_TITLE,
            MAP_LONG_NAME,
            MAP_VERSION,
            MAP_URL,
            MAP_FILE,
            SERVICE_ORDER_ID,
            MAP_DESCRIPTION
    };


}
