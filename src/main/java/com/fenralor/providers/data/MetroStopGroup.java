/*
 * Names the stop_groups table and its id and group id columns. PROJECT_ALL selects both, in that
 * order.
 */
package com.fenralor.providers.data;

public class MetroStopGroup {
    public static final String TABLE_NAME = "stop_groups";

    // Column names.
    public static final String ID = "_id";
    public static final String GROUP_ID = "group_id";

    // Projections of columns.
    public static String[] PROJECT_ALL = {
            ID,
            GROUP_ID
    };
}
