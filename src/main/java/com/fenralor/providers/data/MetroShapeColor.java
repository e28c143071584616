/*
 * Names the shape_color table, whose rows carry a shape id, a point sequence number and a latitude
 * and longitude for that point.
 */
package com.fenralor.providers.data;

public class MetroShapeColor {
    public static final String TABLE_NAME = "shape_color";

    // Column names.
    public static final String ID = "_id";
    public static final String SHAPE_ID = "shape_id";
    public static final String SHAPE_SEQUENCE = "shape_pt_sequence";
    public static final String SHAPE_LAT = "shape_pt_lat";
    public static final String SHAPE_LON = "shape_pt_lon";
}
