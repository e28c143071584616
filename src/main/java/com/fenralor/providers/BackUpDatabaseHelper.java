/*
 * Opens an existing SQLite file named FenraLorLocalDB.sqlite, if present, so code in this package
 * can read it through getDatabase and later delete it. The constructor checks for the file and
 * opens it only when found. When the file is missing, the handle stays null. deleteOldFavoritesDb
 * closes the handle and removes the file.
 */
package com.fenralor.providers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

public class BackUpDatabaseHelper {

    public static final String TAG = "BackUpDatabaseHelper";
    private static String DB_PATH = "/data/data/com.fenralor/databases/";
    private static String DB_NAME = "FenraLorLocalDB.sqlite";
    private SQLiteDatabase myDataBase;
    private Context mContext;

    public BackUpDatabaseHelper(Context context) {
        Log.d(TAG, "OldDataBase");
        this.mContext = context;
        Log.v(TAG, "OldDbExist:" + checkDataBase());

        if (checkDataBase()) {
            openDataBase();
        }
    }

    private boolean checkDataBase() {
        boolean checkExist = false;

        try {
            // Derives the databases directory from the files directory. For example,
            // /data/user/0/com.fenralor/files becomes
            // /data/user/0/com.fenralor/databases/FenraLorLocalDB.sqlite. replace() swaps every
            // "files" in the path.
            String l_path = mContext.getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator + DB_NAME;
            File dbfile = new File(l_path);
            checkExist = dbfile.exists();
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");
        }
        return checkExist;
    }

    public void openDataBase() throws SQLException {
        Log.v(TAG, "openDataBase");
        //Open the database
        myDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null, 268435477);

        if (myDataBase != null) {
            Log.v(TAG, "DB opened");
        }
    }

    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
    }

    /**
     * Call this only after the constructor opened the database, because it closes the stored
     * handle before deleting the file. Returns whether the delete succeeded.
     */
    public boolean deleteOldFavoritesDb() {
        myDataBase.close();
        return mContext.getDatabasePath(DB_NAME).delete();
    }

    /**
     * Returns null when the constructor found no file.
     */
    SQLiteDatabase getDatabase() {
        return myDataBase;
    }
}
