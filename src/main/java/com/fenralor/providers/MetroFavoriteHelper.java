/*
 * Creates and opens the SQLite file favorite_metro.db, which holds the favorites and favorite_maps
 * tables. Constructing the helper calls getWritableDatabase: on the first open this runs onCreate
 * to build both tables, and later opens just reuse the file. The handle goes into a static field,
 * so each new instance replaces the one handle that all instances share. deleteMapsData empties
 * favorite_maps on whatever database it is given.
 */
package com.fenralor.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MetroFavoriteHelper extends SQLiteOpenHelper {

    public static final String TAG = "MetroFavoriteHelper";
    public static final String DB_NAME = "favorite_metro.db";
    /**
     * Passed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade, not onCreate, on
     * an existing file.
     */
    private static int VERSION = 1;
    /**
     * Static, so it holds the handle from the most recent construction.
     */
    public static SQLiteDatabase myDataBase;
    private Context mContext;

    public MetroFavoriteHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.mContext = context;

        // Opening here means disk work, and onCreate on the first run, happen on the thread that
        // constructs the helper.
        myDataBase = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Both tables are created before the insert step, which runs inside the same onCreate
        // call.
        createFavoriteTable(sqLiteDatabase);
        createFavoriteMapsTable(sqLiteDatabase);
        insertFavoriteData(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void createFavoriteTable(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS makes a repeat call harmless on an existing file. Rows carry a type,
        // service, agency and insert type, plus six generic text columns, data1 to data6, that
        // default to null.
        String CREATE_FAVORITE_TABLE = "CREATE TABLE IF NOT EXISTS favorites(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type  INTEGER ," +
                "service_number  VARCHAR DEFAULT (null),"
                + "agency_type  VARCHAR DEFAULT (null),"
                + "insert_type  INTEGER ,"
                + "data1 VARCHAR DEFAULT (null),"
                + "data2 VARCHAR DEFAULT (null),"
                + "data3 VARCHAR DEFAULT (null),"
                + "data4 VARCHAR DEFAULT (null),"
                + "data5 VARCHAR DEFAULT (null),"
                + "data6 VARCHAR DEFAULT (null))";
        sqLiteDatabase.execSQL(CREATE_FAVORITE_TABLE);
        Log.d(TAG, "favorite table is created ");
    }

    public void createFavoriteMapsTable(SQLiteDatabase sqLiteDatabase) {
        // Every text column defaults to null, so a row can be inserted with only some fields set.
        String CREATE_FAVORITE_MAPS_TABLE = "CREATE TABLE IF NOT EXISTS favorite_maps(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title  VARCHAR DEFAULT (null)," +
                "type  INTEGER ," +
                "type_label VARCHAR DEFAULT (null)," +
                "long_name VARCHAR DEFAULT (null)," +
                "description VARCHAR DEFAULT (null)," +
                "otp_route_id VARCHAR DEFAULT (null)," +
                "new_file_name VARCHAR DEFAULT (null)," +
                "old_file_name VARCHAR DEFAULT (null)," +
                "timetable_url VARCHAR DEFAULT (null))";
        sqLiteDatabase.execSQL(CREATE_FAVORITE_MAPS_TABLE);
        Log.d(TAG, "favorite maps table is created ");
    }

    public void deleteMapsData(SQLiteDatabase sqLiteDatabase) {
        // A null where clause removes every row and keeps the table.
        sqLiteDatabase.delete("favorite_maps", null, null);
    }

    public void insertFavoriteData(SQLiteDatabase sqLiteDatabase) {

    }
}
