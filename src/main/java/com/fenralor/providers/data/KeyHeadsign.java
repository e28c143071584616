/*
 * Names the key_headsign table and its id and headsign-text columns.
 */
package com.fenralor.providers.data;

public class KeyHeadsign {
    public static final String TABLE_NAME = "key_headsign";

    public static final String ID = "_id";
    public static final String HEADSIGN_TEXT = "headsign_text";
}
