/*
 * Names the InteractiveMaps table and its sixteen columns, which describe a station's location,
 * line color, parking, bike storage, connections, map link and accessible entrances.
 * ALL_PROJECTION lists every one of those columns, but in its own order rather than declaration
 * order. Any code that reads a result row by position must follow the array, where _id is index 0
 * and stationId is index 15.
 */
package com.fenralor.providers.data;

/**
 * Wrapper for data relating to bus or train stops.
 */
public class InteractiveMap {
    public static final String TABLE_NAME = "InteractiveMaps";

    // Column names.
     public static final String ID = "_id";
    /**
     * The constant is spelled Name in mixed case and holds the lowercase column "name".
     */
    public static final String Name = "name";
    public static final String LATITUDE = "lat";
     public static final String LONGITUDE  ="lon";
    public static final String LINE_COLOR = "line_color";
    /**
     * Column names here mix capitalised and lowercase forms, for example Parking_Free beside lat,
     * so each string must be used exactly as written.
     */
    public static final String PARKING_FREE = "Parking_Free";
    public static final String PARKING_PAID = "Parking_Paid";
    public static final String PDF_MAP = "PDF_Map";
    public static final String PLACE = "place";
    public static final String EV_CHARGE_STATIONS = "EV_Charge_Stations";
    public static final String ACCESSIBLE_ENTRANCES = "Accessible_Entrances";
    public static final String BIKE_LOCKERS = "Bike_Lockers";
    public static final String BIKE_RACKS = "Bike_Racks";
    public static final String PARKING_SPACE = "parking_space";
    public static final String CONNECTION = "Connections";
    /**
     * stationId comes last in ALL_PROJECTION, so it is the final index of a row read through that
     * projection.
     */
    public  static final String STATIONID = "stationId";



    // Gets all projection table data
    public static final String[] ALL_PROJECTION = new String[]{
            ID,
            Name,
            LATITUDE,
            LONGITUDE,
            LINE_COLOR,
            PARKING_FREE,
            PARKING_PAID,
            PARKING_SPACE,
            BIKE_LOCKERS,
            BIKE_RACKS,
            CONNECTION,
            PDF_MAP,
            PLACE,
            ACCESSIBLE_ENTRANCES,
            EV_CHARGE_STATIONS,
            STATIONID
    };
}
