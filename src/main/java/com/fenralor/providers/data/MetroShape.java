/*
 * Names the shapes table and its id, shape id and shape color columns.
 */
package com.fenralor.providers.data;

public class MetroShape {
    public static final String TABLE_NAME = "shapes";

    // Column names.
    public static final String ID = "_id";
    public static final String SHAPE_ID = "shape_id";
    public static final String SHAPE_COLOR = "shape_color";
}
