/*
 * Names the poly_stops table and its columns: a shape, a color, and a stop's latitude, longitude,
 * name and code.
 */
package com.fenralor.providers.data;

public class PolyStops {
    public static final String TABLE_NAME = "poly_stops";

    // Column names.
    public static final String ID = "_id";
    public static final String SHAPE = "shape";
    public static final String COLOR = "color";
    public static final String STOP_LAT = "stop_lat";
    public static final String STOP_LON = "stop_lon";
    public static final String STOP_NAME = "stop_name";
    public static final String STOP_CODE = "stop_code";
}
