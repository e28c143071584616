/*
 * Names the tap_vendors table and its seventeen column constants, covering identity, address,
 * city, state and zipcode, phone, product and service, an active flag, position, and stamp and
 * publication date. ALL_PROJECTION lists columns in its own order rather than declaration order,
 * so positional reads must follow the array.
 */
package com.fenralor.providers.data;

public class TapVendors {
    public static final String TABLE_NAME = "tap_vendors";

    // Column names.
    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String UID = "uid";
    public static final String ADDRESS = "address";
    public static final String PRODUCT = "product";
    public static final String SERVICE = "service";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String COMMENT = "comment";
    public static final String ACTIVE = "active";
    public static final String PHONE = "phone";
    /**
     * These use the short names lat and lon, like InteractiveMap, rather than the stop_lat and
     * stop_lon names of the stops table.
     */
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String STAMP = "stamp";
    public static final String PUB_DATE = "pub_date";
    public static final String ZIPCODE = "zipcode";
    /**
     * DEPARTMENT is the last column declared here, yet it falls in the middle of ALL_PROJECTION.
     */
    public static final String DEPARTMENT = "department";


    // Gets all projection table data
    public static final String[] ALL_PROJECTION = new String[]{
            ID,
            STATE,
            PHONE,
            ACTIVE,
            ADDRESS,
            UID,
            LAT,
            LON,
            DEPARTMENT,
            PUB_DATE,
            PRODUCT,
            CITY,
            COMMENT,
            SERVICE,
            NAME,
            STAMP,
            ZIPCODE,
            LON
    };


}
