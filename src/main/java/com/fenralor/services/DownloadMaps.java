/*
 * Downloads every map file listed by the maps provider into the app's maps folder on external
 * storage and records progress through the download-status provider. Each start of the service
 * runs downLoadMaps, which does the work on a new background thread. For each cursor row, the file
 * name from new_file_name is joined to the maps folder, and a file that already exists is skipped.
 * After each download the status is set to 1 with the folder's file count. When the loop ends and
 * the device is online, the status becomes MAPS_STATUS_COMPLETED with the cursor's row count.
 */
package com.fenralor.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.fenralor.network.HttpHelper;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.utils.FenraLorUtils;

import java.io.File;

public class DownloadMaps extends Service {

    public static final String TAG = "DownloadMaps";

    /**
     * Status codes written to the "status" column by updateFileDownlodingStatus; only 1 and
     * MAPS_STATUS_COMPLETED are written in this class.
     */
    public static final int MAPS_STATUS_NOT_INITIATED = 0;
    public static final int MAPS_STATUS_DOWNLOADING = 1;
    public static final int MAPS_STATUS_COMPLETED = 2;
    public static final int MAPS_STATUS_PURCHASED = 3;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start command, so repeated starts each begin a new pass; files already on
        // disk are skipped.
        downLoadMaps();
        return super.onStartCommand(intent, flags, startId);
    }

    public void downLoadMaps() {

        final HttpHelper httpHelper = new HttpHelper();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The query runs on the worker thread, not the main thread, because it goes
                // through the content resolver.
                Cursor cursor = getApplicationContext().getContentResolver().query(MetroFavoriteProvider.URI_MAPS_SCH_ALL, null, null, null, null);

                if (cursor != null && cursor.getCount() != 0) {

                    Log.d(TAG, "count " + cursor.getCount());
                    // Resets to before the first row so the moveToNext loop visits every row from
                    // the start.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {

                        String url = cursor.getString(cursor.getColumnIndex("timetable_url"));
                        String unique_file_name = cursor.getString(cursor.getColumnIndex("new_file_name"));

                        // getMapsFolderName gives a path relative to external storage; the folder
                        // is created before any file is written into it.
                        File routeDirectory = new File(Environment.getExternalStorageDirectory() + "/" + FenraLorUtils.getMapsFolderName(getApplicationContext()));
                        if (!routeDirectory.exists()) {
                            routeDirectory.mkdirs();
                        }

                        File file = new File(Environment.getExternalStorageDirectory() + "/" + FenraLorUtils.getMapsFolderName(getApplicationContext()) + "/" + unique_file_name);

                        if (!file.exists()) {//file not available then download  else its already downloaded

                            // Without connectivity the row is skipped silently and will be tried
                            // again on the next start, since its file still does not exist.
                            if (FenraLorUtils.checkForNetworkConnectivity(getApplicationContext())) { //check for network connectivity

                                httpHelper.downloadFile(url, file);  //downloading routeMaps
                                // The size recorded is the number of files in the folder,
                                // including ones downloaded on earlier runs, not the number
                                // fetched in this pass.
                                int count = routeDirectory.listFiles().length;
                                updateFileDownlodingStatus(1, count);
                            }
                        }
                    }

                    if (FenraLorUtils.checkForNetworkConnectivity(getApplicationContext())) {

                        // Here the size is the number of rows in the cursor, whether or not every
                        // file was actually fetched.
                        updateFileDownlodingStatus(MAPS_STATUS_COMPLETED, cursor.getCount());  //updating db downloading complete status
                    }

                }
                // Closes the cursor in both the empty and non-empty cases; a null cursor is left
                // alone.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }).start();
        stopSelf();
    }

    //Stores the maps download status and the number of downloaded files
    private void updateFileDownlodingStatus(int status, int size) {

        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("size", size);
        // The update passes no selection and no arguments, and the provider behind
        // URI_MAPS_DOWNLOAD_STATUS decides which rows it touches.
        getApplicationContext().getContentResolver().update(MetroFavoriteProvider.URI_MAPS_DOWNLOAD_STATUS, cv, null, null);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
