/*
 * Serves favorite and recent items (stops, trips, lines and map resources) from one SQLite table
 * and a catalogue of map schedules from a second table. A static UriMatcher maps each URI to a
 * code, and query, insert, update and delete each switch on that code. onCreate opens the
 * database, queues one UpdateTask and starts an UpdateThread. That thread first copies rows from
 * an older backup database into the favorites table when one is open, then takes the task and
 * refreshes the schedule catalogue and the static-content version from the network, reading and
 * updating catalogue rows back through this same provider. Map download progress lives only in two
 * fields, written through update and read back as a one-row cursor from query.
 */
package com.fenralor.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.fenralor.network.HttpHelper;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.providers.data.MapsTimeTable;
import com.fenralor.providers.data.MetroFavoriteTypes;
import com.fenralor.providers.data.RecentFavoriteLaunchMap;
import com.fenralor.providers.data.RecentFavoriteLiveOrRouteMaps;
import com.fenralor.providers.data.RecentFavoriteStopsTrips;
import com.fenralor.utils.FenraLorUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetroFavoriteProvider extends ContentProvider {
    /**
     * Every URI constant and every matcher registration below is built from this value when the
     * class initialises, so assigning a new value at runtime would not change the URIs or patterns
     * already built.
     */
    public static String AUTHORITY = "com.fenralor.providers.MetroFavoriteProvider";

    /**
     * Serves both as the first path segment of every favorites URI and as the table name that
     * query, insert, update and delete act on.
     */
    public static final String FAVORITES_DATA = "favorites";
    public static final String FAVORITES_DATA_ALL = FAVORITES_DATA + "/all";
    public static final String FAVORITES_DATA_SINGLE = FAVORITES_DATA + "/single";
    public static final String FAVORITE_DATA_DELETE = FAVORITES_DATA +
            "/single/delete";
    public static final String FAVORITE_MY_METRO_RECENT_ALL = FAVORITES_DATA +
            "/all/mymetrorecent";
    /**
     * First path segment of the exact-match search URIs; the recents sub-path below shares it.
     */
    public static final String LINE_SEARCH = "Search";
    public static final String SEARCH_RECENTS_FAVOTIRES_PATTREN = "Search/recents";
    /**
     * An update on this path queues a fresh UpdateTask and starts another UpdateThread; query does
     * not handle it.
     */
    public static final String APP_LAUNCH = "applanch";
	/**
	 * Path for the in-memory download status, which no table stores.
	 */
	public static final String MAPS_DOWNLOAD_STATUS="mapsdownload";
    /**
     * Name of the schedule table and also the first segment of its all/single paths.
     */
    public static final String MAP_SCH_DATA = "favorite_maps";
    /**
     * Used as a top-level path segment (title/<text>), not under favorite_maps; query compares it
     * exactly with the title column.
     */
    public static final String MAP_SCH_DATA_TITLE = "title";
    public static final String MAP_SCH_DATA_TIME_URL = "updateurl";
    public static final String MAP_SCH_DATA_ALL = MAP_SCH_DATA + "/all";
    /**
     * A query on favorite_maps/single/<text> is a prefix match on otp_route_id, not a match on
     * line number or title.
     */
    public static final String MAP_SCH_DATA_LINENUMBER = MAP_SCH_DATA + "/single";
    public static final String FAVORITE_TRIP_TIME_UPDATE = FAVORITES_DATA + "/update";
    public static final String FAVORITE_STOP = "stop";
    public static final String FAVORITE_TRIP = "trip";
    /**
     * Expands to Search/<insert_type>/<data1>/<data2>; for example format(…, 1, "A", "B") ends in
     * /Search/1/A/B and selects rows whose data1 is 'A' and data2 is 'B'. A '/' inside either text
     * would add a path segment and the URI would no longer match.
     */
    public static final String URI_RECENT_LNE_SEARCHES_PATTREN = "content://" + AUTHORITY + "/Search/%d/%s/%s";
    /**
     * Expands to Search/recents/<insert_type>/<text> and selects rows of that insert_type whose
     * data1 contains the text.
     */
    public static final String URI_SEARCH_RECENTS_FAVORITES = "content://" + AUTHORITY + "/Search/recents/%d/%s";
    /**
     * Match codes returned by sUriMatcher; query, update and delete switch on them, and a code may
     * be shared by more than one pattern.
     */
    public static final int CODE_FAVORITES_DATA = 3001;
    public static final int CODE_FAVORITE_DATA_BY_ID = 3002;
    public static final int CODE_FAVORITE_INSERT = 3003;
    public static final int CODE_FAVORITE_DELETE = 3004;
    public static final int CODE_FAVORITE_DATA_BY_ID_TYPE = 3005;
    public static final int CODE_FAVORITE_MY_METRO_RECENT = 3006;
    public static final int CODE_CHECK_RECENT_MY_METRO = 3007;
    public static final int CODE_CHECK_TRIP_EXIST = 3008;
    public static final int CODE_TRIP_RECENT_SEARCH = 3009;
    public static final int CODE_SEARCH_LINE_SEARCH = 600;
    public static final int CODE_SEARCH_RECENTS_FAVORITES = 601;
    public static final int CODE_MAP_SCH_DATA = 5003;
    public static final int CODE_MAP_SCH_DATA_ROUTE_ID = 5004;
    public static final int CODE_MAP_SCH_DATA_TITLE = 5008;
    public static final int CODE_MAP_SCH_UPDATE_TIME_URL = 5009;
    public static final int CODE_APP_STATUS = 5005;
	public static final int CODE_MAPS_DOWNLOAD_STATUS=5007;

    public static final int CODE_FAVORITE_STOP = 5002;
    public static final int CODE_TRIP_TIME_UPDATE = 5001;
    /**
     * An update on this URI adds one task to mUpdate and starts one more UpdateThread.
     */
    public static Uri URI_APP_LAUNCH = Uri.parse("content://" + AUTHORITY + "/" + APP_LAUNCH);
	 /**
	  * The same URI is written through update, read through query and notified after each write,
	  * so an observer of this URI follows download progress.
	  */
	 public static Uri URI_MAPS_DOWNLOAD_STATUS
            = Uri.parse("content://" + AUTHORITY + "/" + MAPS_DOWNLOAD_STATUS);
    /**
     * Expands to trip/<text>/<insert_type>; query selects rows of that insert_type whose data1
     * contains the text.
     */
    public static String URI_RECENT_TRIP_SERCHES = "content://" +
            AUTHORITY + "/" + FAVORITE_TRIP + "/%s/%d";
    /**
     * Expands to stop/<stop code>/<insert_type>; query selects rows of that insert_type whose
     * data2 equals the code exactly.
     */
    public static String URI_FAVORITE_CHECK_STOP = "content://" + AUTHORITY +
            "/" + FAVORITE_STOP + "/%s/%d";
    /**
     * Returns every favorites row, filtered only by the caller's selection.
     */
    public static Uri URI_FAVORITE_DATA_ALL = Uri.parse("content://" + AUTHORITY
            + "/" + FAVORITES_DATA_ALL);
    /**
     * Returns every schedule row.
     */
    public static Uri URI_MAPS_SCH_ALL = Uri.parse("content://" +
            AUTHORITY + "/" + MAP_SCH_DATA_ALL);
    /**
     * Expands to favorite_maps/single/<text>, which query treats as a prefix of otp_route_id.
     */
    public static String URI_MAP_SCH_TITLE = "content://" + AUTHORITY + "/" +
            MAP_SCH_DATA_LINENUMBER + "/%s";
        /**
         * Expands to title/<text>, an exact match on the schedule title.
         */
        public static String URI_MAP_SCH_SINGLE = "content://" + AUTHORITY + "/" +
            MAP_SCH_DATA_TITLE + "/%s";
    /**
     * Expands to updateurl/<_id>; update writes the given values to the schedule row with that
     * _id.
     */
    public static String URI_MAP_SCH_UPDATE_URL = "content://" + AUTHORITY +
            "/" + MAP_SCH_DATA_TIME_URL + "/%d";
    /**
     * Expands to favorites/all/mymetrorecent/<insert_type>; insert and delete notify this URI
     * formatted with TYPE_MY_METRO whatever row they touched.
     */
    public static String URI_FAVORITE_MY_METRO_RECENT_ALL = "content://" +
            AUTHORITY + "/" + FAVORITE_MY_METRO_RECENT_ALL + "/%d";
    /**
     * Expands to favorites/<data1>/<data2>/<insert_type> and selects rows that match both text
     * columns exactly for that insert_type.
     */
    public static String URI_FAVORITE_ITEM_BY_SOURCE_DES_TYPE = "content://" +
            AUTHORITY + "/" + FAVORITES_DATA + "/%s/%s/%d";
    /**
     * Expands to favorites/single/<_id>; favoriteDeleteAnalytics reads the row to be deleted
     * through it.
     */
    public static String URI_FAVORITE_DATA_PATTERN = "content://" + AUTHORITY
            + "/" + FAVORITES_DATA_SINGLE + "/%d";
    /**
     * The only URI on which insert writes a row.
     */
    public static Uri URI_FAVORITE_INSERT_DATA_SINGLE =
            Uri.parse("content://" + AUTHORITY + "/" + FAVORITES_DATA_SINGLE);
    /**
     * Delete applies the caller's selection on this URI; when selectionArgs is given, its first
     * entry must be the numeric _id of the row.
     */
    public static Uri URI_FAVORITE_DELETE_SINGLE =
            Uri.parse("content://" + AUTHORITY + "/" + FAVORITE_DATA_DELETE);
    public static String URI_UPDATE_TRIP_TIME = "content://" + AUTHORITY + "" +
            "/" + FAVORITE_TRIP_TIME_UPDATE + "/%d";
    /**
     * The number fills the last segment and the text the segment before it.
     */
    public static String URI_FAVORITE_ITEM_BY_ID_TYPE = "content://" + AUTHORITY +
            "/" + FAVORITES_DATA + "/%s/%d";
    public static final String TAG = "MetroFavoriteProvider";
    /**
     * At each path segment the matcher tries the children in the order they were registered and
     * keeps the first that fits, so registration order decides between exact segments and
     * wildcards.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Reassigned from the helper at the start of every query, insert, update and delete;
     * UpdateThread also writes the schedule table through it.
     */
    public SQLiteDatabase mDb;
    public MetroFavoriteHelper metroFavoriteHelper;
    /**
     * Holds at most seven tasks; offer drops a task when the queue is full, and each UpdateThread
     * takes exactly one task.
     */
    public ArrayBlockingQueue<UpdateTask> mUpdate;
    /**
     * Stores the last schedule version applied, which run() compares with the server's version.
     */
    public MetroPerfernces metroPerfernces;
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean isFirstTime;
    /**
     * Replaced by a new cursor on every download-status query.
     */
    public MatrixCursor matrixCursor;
	/**
	 * The status and size are held only in memory, start at 0 and are lost when the process ends.
	 */
	public int mapsDownloadingSataus;
	public int size;

    static {
        // Under favorites the exact all, single and update children are registered before the '*'
        // child, so those literal segments never reach the wildcard patterns.
        sUriMatcher.addURI(AUTHORITY, FAVORITES_DATA_ALL, CODE_FAVORITES_DATA);
        sUriMatcher.addURI(AUTHORITY, FAVORITES_DATA_SINGLE + "/#",
                CODE_FAVORITE_DATA_BY_ID);
        sUriMatcher.addURI(AUTHORITY, FAVORITES_DATA_SINGLE,
                CODE_FAVORITE_INSERT);
        sUriMatcher.addURI(AUTHORITY, FAVORITE_DATA_DELETE, CODE_FAVORITE_DELETE);
        sUriMatcher.addURI(AUTHORITY, FAVORITE_TRIP_TIME_UPDATE + "/#",
                CODE_TRIP_TIME_UPDATE);
        sUriMatcher.addURI(AUTHORITY, FAVORITES_DATA + "/*/#",
                CODE_FAVORITE_DATA_BY_ID_TYPE);
        sUriMatcher.addURI(AUTHORITY, FAVORITES_DATA + "/*/#",
                CODE_CHECK_RECENT_MY_METRO);
        sUriMatcher.addURI(AUTHORITY, FAVORITE_MY_METRO_RECENT_ALL + "/#",
                CODE_FAVORITE_MY_METRO_RECENT);
        // Under the wildcard node the '#' child was registered before this '*' child, and matching
        // does not go back, so a second variable segment of all digits is matched by the '#'
        // child: favorites/*/#/# gives it the same code.
        sUriMatcher.addURI(AUTHORITY, FAVORITES_DATA + "/*/*/#",
                CODE_CHECK_TRIP_EXIST);
        // Both CODE_CHECK_TRIP_EXIST patterns read the same segments: data1 two before the end,
        // data2 one before the end, and insert_type last.
        sUriMatcher.addURI(AUTHORITY, FAVORITES_DATA + "/*/#/#",
                CODE_CHECK_TRIP_EXIST);
        // trip/<text>/<number>: the number must be all digits for '#' to match.
        sUriMatcher.addURI(AUTHORITY, FAVORITE_TRIP + "/*/#",
                CODE_TRIP_RECENT_SEARCH);
        sUriMatcher.addURI(AUTHORITY, FAVORITE_STOP + "/*/#",
                CODE_FAVORITE_STOP);
        /*
        Uri pattern for the searches (recent and favorite)
         */
        sUriMatcher.addURI(AUTHORITY, LINE_SEARCH + "/#/*/*",
                CODE_SEARCH_LINE_SEARCH);
        sUriMatcher.addURI(AUTHORITY, SEARCH_RECENTS_FAVOTIRES_PATTREN + "/#/*",
                CODE_SEARCH_RECENTS_FAVORITES);
        
        // A '/' inside the route text would add a segment, and the URI would not match.
        sUriMatcher.addURI(AUTHORITY, MAP_SCH_DATA_LINENUMBER + "/*",
                CODE_MAP_SCH_DATA_ROUTE_ID);
        sUriMatcher.addURI(AUTHORITY, MAP_SCH_DATA_ALL, CODE_MAP_SCH_DATA);
        sUriMatcher.addURI(AUTHORITY, MAP_SCH_DATA_TITLE + "/*",
                CODE_MAP_SCH_DATA_TITLE);
        sUriMatcher.addURI(AUTHORITY, MAP_SCH_DATA_TIME_URL + "/#",
                CODE_MAP_SCH_UPDATE_TIME_URL);

        // APP_LAUNCH and MAPS_DOWNLOAD_STATUS take no extra segments; anything appended makes the
        // match fail.
        sUriMatcher.addURI(AUTHORITY, APP_LAUNCH, CODE_APP_STATUS);
		  sUriMatcher.addURI(AUTHORITY, MAPS_DOWNLOAD_STATUS,CODE_MAPS_DOWNLOAD_STATUS);

    }

    @Override
    public boolean onCreate() {
        // mContext is read by the UpdateThread and by the notification and analytics calls, so it
        // must be set before those start.
        mContext = getContext();

        metroFavoriteHelper = new MetroFavoriteHelper(mContext);
        // Opens the database at provider creation, before any call arrives.
        mDb = metroFavoriteHelper.getWritableDatabase();
        metroPerfernces = new MetroPerfernces(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // The queue must exist before startAllTask, which offers into it.
        mUpdate = new ArrayBlockingQueue<>(7);
        startAllTask();
        // Started after the task has been queued, so the thread's take() returns at once instead
        // of waiting.
        new UpdateThread().start();

        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[]
            selectionArgs, String sortOrder) {


        // A fresh builder per call; appendWhere calls accumulate, so a builder shared between
        // calls would mix the conditions of earlier queries.
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
          mDb = metroFavoriteHelper.getReadableDatabase();
        Cursor cursor = null;
        List<String> segments = uri.getPathSegments();
        // Index of the last path segment; for favorites/A/B/1 the segments are [favorites, A, B,
        // 1] and lastIndex is 3.
        int lastIndex = segments.size() - 1;
        Log.d(TAG, " uri data: " + uri);
        Log.d(TAG, " uri:" + sUriMatcher.match(uri));
        switch (sUriMatcher.match(uri)) {
            case CODE_FAVORITES_DATA:
                builder.setTables(FAVORITES_DATA);
                // selectionArgs is not passed to any builder query here, so a caller's selection
                // must carry its values inline rather than as '?' placeholders.
                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, sortOrder);
                break;
            case CODE_FAVORITE_DATA_BY_ID:
                builder.setTables(FAVORITES_DATA);
                // The segment is appended without quotes; the '#' in the pattern guarantees it is
                // all digits.
                builder.appendWhere("_id" + "=" + uri.getLastPathSegment());
                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, sortOrder);
                break;
            case CODE_FAVORITE_DATA_BY_ID_TYPE:
                builder.setTables(FAVORITES_DATA);
                builder.appendWhere("type=" + uri.getLastPathSegment() + " AND service_number=");
                builder.appendWhereEscapeString(segments.get(lastIndex - 1));
                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, sortOrder);
                break;
            case CODE_CHECK_RECENT_MY_METRO:
                builder.setTables(FAVORITES_DATA);
                // For favorites/A/1 this becomes insert_type=1 AND data1='A';
                // appendWhereEscapeString adds the quotes and doubles any quote inside the text,
                // and the caller's sortOrder is dropped.
                builder.appendWhere("insert_type=" + uri.getLastPathSegment() + " AND data1=");
                builder.appendWhereEscapeString(segments.get(lastIndex - 1));
                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, null);
                break;
            case CODE_CHECK_TRIP_EXIST:
            
                builder.setTables(FAVORITES_DATA);
                // Trace for favorites/A/B/1: lastIndex is 3, so insert_type=1 AND data1='A' AND
                // data2='B'.
                builder.appendWhere("insert_type=" + uri.getLastPathSegment() + " AND data1=");
                builder.appendWhereEscapeString(segments.get(lastIndex - 2));
                builder.appendWhere(" AND data2=");
                builder.appendWhereEscapeString(segments.get(lastIndex - 1));
                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, sortOrder);
                break;
            case CODE_FAVORITE_MY_METRO_RECENT:
                builder.setTables(FAVORITES_DATA);
                // The caller's sortOrder is ignored; rows come back with the highest _id first.
                builder.appendWhere("insert_type=" + uri.getLastPathSegment());
                cursor = builder.query(mDb, projection,
                        selection, null, null, null, "_id DESC", null);
                break;
            case CODE_SEARCH_LINE_SEARCH:
                builder.setTables(FAVORITES_DATA);
                // For Search/1/A/B: the '#' segment two before the end gives insert_type=1, then
                // data1='A' and data2='B'.
                builder.appendWhere("insert_type=" + segments.get(lastIndex-2)+
                        " AND data1=");
                builder.appendWhereEscapeString(segments.get(lastIndex-1));
                builder.appendWhere(" AND data2=");
                builder.appendWhereEscapeString(uri.getLastPathSegment());

                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, sortOrder);
                break;
            case CODE_SEARCH_RECENTS_FAVORITES:

                builder.setTables(FAVORITES_DATA);
                // For Search/recents/1/Un the filter is insert_type=1 AND data1 LIKE '%Un%'; a '%'
                // or '_' in the text acts as a wildcard, and SQLite's LIKE ignores ASCII case by
                // default.
                builder.appendWhere("insert_type=" + segments.get(lastIndex-1)+
                        " AND data1 LIKE ");
                builder.appendWhereEscapeString("%"+uri.getLastPathSegment()+"%");
                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, null);

                break;
            case CODE_TRIP_RECENT_SEARCH:
                Log.d(TAG," "+segments.get(lastIndex-2)+" "+segments.get(lastIndex-1)+" "+segments.get(lastIndex));
                builder.setTables(FAVORITES_DATA);
                // For trip/Un/1 the filter is insert_type=1 AND data1 LIKE '%Un%'; the caller's
                // sortOrder is dropped.
                builder.appendWhere("insert_type=" + uri.getLastPathSegment() + " AND data1 LIKE ");
                builder.appendWhereEscapeString("%" + segments.get(lastIndex - 1) + "%");

                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, null);
                break;
            case CODE_MAP_SCH_DATA_ROUTE_ID:
                builder.setTables(MAP_SCH_DATA);
                builder.appendWhere("otp_route_id LIKE ");
                // Prefix match: route text "80" gives otp_route_id LIKE '80%', which selects "80",
                // "801" and any other id starting with those characters.
                builder.appendWhereEscapeString(uri.getLastPathSegment() + "%");
                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, sortOrder);
                break;
            case CODE_MAP_SCH_DATA_TITLE:
                builder.setTables(MAP_SCH_DATA);
                builder.appendWhere("title=");
                // Exact comparison; run() checks this way whether a catalogue title is already
                // stored.
                builder.appendWhereEscapeString(uri.getLastPathSegment());
                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, sortOrder);
                break;
            case CODE_MAP_SCH_DATA:

                    builder.setTables(MAP_SCH_DATA);
                    cursor = builder.query(mDb, projection,
                            selection, null, null, null, null, sortOrder);

                    Log.d(TAG, " count maps " + cursor.getCount());

                break;
            case CODE_FAVORITE_STOP:
                builder.setTables(FAVORITES_DATA);
                // For stop/X/1 the filter is insert_type=1 AND data2='X'.
                builder.appendWhere("insert_type=" + uri.getLastPathSegment() + " AND data2=");
                builder.appendWhereEscapeString(segments.get(lastIndex - 1));
                cursor = builder.query(mDb, projection,
                        selection, null, null, null, null, null);
                break;
			case CODE_MAPS_DOWNLOAD_STATUS:
				    // One row with the two in-memory values, status then size, so a reader gets 0
				    // and 0 until the first status update.
				    matrixCursor = new MatrixCursor(new String[]{"status", "size"});
                MatrixCursor.RowBuilder rowBuilderStatus = matrixCursor.newRow();
                rowBuilderStatus.add(mapsDownloadingSataus);
				rowBuilderStatus.add(size);
                cursor = matrixCursor;
                break;

        }

        // An unmatched URI leaves cursor null, and null is returned without registering a
        // notification URI.
        if (cursor != null) {
            // Lets an observer of this exact URI see later notifyChange calls; insert and delete
            // notify only the my-metro recent URI, and a download-status update notifies only its
            // own URI.
            cursor.setNotificationUri(mContext.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mDb = metroFavoriteHelper.getWritableDatabase();
       
        Log.d(TAG,"uri :"+uri);
        Log.d(TAG, " code :" + sUriMatcher.match(uri));
        // Only favorites/single inserts; any other URI writes nothing but still triggers the
        // notification below and gets its own URI back.
        if (sUriMatcher.match(uri) == CODE_FAVORITE_INSERT) {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            long id = mDb.insert(FAVORITES_DATA, null, values);
            Log.d(TAG, "number of records updated" + id);

            // An analytics event is logged only for rows inserted as TYPE_MY_METRO, labelled with
            // the name FenraLorUtils gives for the row's type.
            if (values != null && values.getAsInteger("insert_type") == MetroFavoriteTypes.TYPE_MY_METRO && mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("favorite_type", FenraLorUtils.getFavoriteType(values.getAsInteger("type"), mContext));
                mFirebaseAnalytics.logEvent("favorite_add", bundle);
            }


        }
       
        // Observers of the my-metro recent list are told of the change even when nothing was
        // inserted.
        getContext().getContentResolver().notifyChange(Uri.parse(String.format(URI_FAVORITE_MY_METRO_RECENT_ALL, MetroFavoriteTypes.TYPE_MY_METRO)), null);

        // The request URI comes back unchanged, not one carrying the new _id, so a caller finds
        // the row only through a later query.
        return uri;

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        mDb = metroFavoriteHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case CODE_FAVORITE_DELETE:
                // The analytics lookup runs before the delete, because it reads the row that the
                // delete removes; selectionArgs[0] must parse as an integer _id or parseInt
                // throws.
                if(selectionArgs!=null)
                    favoriteDeleteAnalytics(Integer.parseInt(selectionArgs[0]),mContext);
                // The caller's selection and args are applied directly to the favorites table; the
                // count is the number of rows removed.
                count = mDb.delete(FAVORITES_DATA, selection, selectionArgs);
                Log.d(TAG, " deleted  the columns " + count);
        }
        // Sent on every delete call, matched or not, even when count is 0.
        getContext().getContentResolver().notifyChange(Uri.parse(String.format(URI_FAVORITE_MY_METRO_RECENT_ALL, MetroFavoriteTypes.TYPE_MY_METRO)), null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        mDb = metroFavoriteHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case CODE_TRIP_TIME_UPDATE:
                // The _id is bound as a '?' argument rather than appended into the SQL.
                String id = uri.getLastPathSegment();
                count = mDb.update(FAVORITES_DATA, values, "_id = ?",
                        new String[] { id });

                break;
            case CODE_MAP_SCH_UPDATE_TIME_URL:
                String idStr = uri.getLastPathSegment();
                count = mDb.update(MAP_SCH_DATA, values, "_id = ?",
                        new String[]{idStr});
                Log.d(TAG, " updated " + count);
                break;
			case CODE_MAPS_DOWNLOAD_STATUS:
				// values must hold both integer keys "status" and "size"; the values are kept in
				// fields and nothing is written to the database.
				mapsDownloadingSataus=values.getAsInteger("status");
				size=values.getAsInteger("size");
				// A reader of the status URI re-queries and receives a new one-row cursor with
				// these values.
				getContext().getContentResolver().notifyChange(URI_MAPS_DOWNLOAD_STATUS, null);
                break;
            case CODE_APP_STATUS:
                // Each call adds one task and starts one thread; a thread that finds the queue
                // empty waits in take() until a later task is offered.
                startAllTask();
                new UpdateThread().start();

        }
        Log.d(TAG,"update Staus"+count);
        // Returns the number of rows changed; it stays 0 for the download-status and app-launch
        // URIs.
        return count;
    }

    /**
     * Copies favorites from three tables of the backup database (Favorite rows with
     * favorite='yes', livemapsfavorite, mapfavorites) into the favorites table as TYPE_MY_METRO
     * rows. It reads from the parameter and writes through mDb.
     */
    private void getAlloldFavoriteData(SQLiteDatabase database) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        /*
            Favorite data
         */
        builder.setTables("Favorite");
        // Only rows whose favorite column is 'yes' are copied.
        Cursor fav_cursor=builder.query(database, RecentFavoriteStopsTrips.ALL_PROJECTION, "favorite=" + "'yes'", null, null, null, null);
        if(fav_cursor==null){
            return;
        }
        fav_cursor.moveToPosition(-1);
        while (fav_cursor.moveToNext()){
            String fav_Type=fav_cursor.getString(fav_cursor.getColumnIndex("type"));
            Log.v(TAG,"fav Type:"+fav_Type);
            Log.v(TAG,"TYPE:"+fav_cursor.getString(fav_cursor.getColumnIndex("stop_type")));
            // A type of "Trips", in any case, becomes a trip row; every other type becomes a
            // station or stop row.
            if(fav_Type.equalsIgnoreCase("Trips")){
                // For a name "From P to Q", removing "From" gives " P to Q", and splitting at the
                // first " to " gives [" P", "Q"], so data1 becomes " P@Q" with the leading space
                // kept.
                String tripName=fav_cursor.getString(fav_cursor.getColumnIndex("name")).replace("From","");
                String[] favTrips=tripName.split(" to ",2);
                ContentValues values=new ContentValues();
                values.put("agency_type","lametro");
                values.put("type", MetroFavoriteTypes.FAVORITE_TYPE_TRIP);
                values.put("insert_type",MetroFavoriteTypes.TYPE_MY_METRO);
                values.put("data1",favTrips[0] + "@" + favTrips[1]);
                //stop code split
                String favStopCode=fav_cursor.getString(fav_cursor.getColumnIndex("stop_code"));
                // The code is cut at its last '-': startLocation runs from that '-' to the end,
                // including the '-', and end_location is everything before it.
                int stopIndex=favStopCode.lastIndexOf("-");
                String startLocation=favStopCode.substring(stopIndex);
                String end_location=favStopCode.substring(0,stopIndex);
                int index;
                // Each half is cut two characters before its last '.': for "xyab.cd" the index is
                // 4-2=2, the tail is "ab.cd" and the head is "xy".
                index=startLocation.lastIndexOf(".")-2;
                String data5_1,data5_2,data4_1,data4_2;
                data5_1= (startLocation != null && startLocation.length() >= index) ? startLocation.substring(index) : "0.01";
                data5_2=(startLocation != null && startLocation.length() >= index) ? startLocation.substring(0,index) : "0.01";

                index=end_location.lastIndexOf(".")-2;
                data4_1=(end_location != null && end_location.length() >= index) ? end_location.substring(index) : "0.01";
                data4_2=(end_location != null && end_location.length() >= index) ? end_location.substring(0,index) : "0.01";
                Log.d(TAG," 1 "+data4_1);
                Log.d(TAG," 2 "+data4_2);
                Log.d(TAG," 3 "+data5_1);
                Log.d(TAG," 4 "+data5_2);
                // Each of data4 and data5 is stored as "tail,head", for example "ab.cd,xy".
                values.put("data4",data4_1+","+data4_2);
                values.put("data5",data5_1+","+data5_2);
                mDb.insert(FAVORITES_DATA,null,values);

            }else {
                ContentValues values=new ContentValues();
                // A stop row keeps stop_type as agency_type, the stop code in data2,
                // "code:stop_type" in data3 and the display name in data1.
                values.put("agency_type",fav_cursor.getString(fav_cursor.getColumnIndex("stop_type")));
                values.put("type", MetroFavoriteTypes.FAVORITE_TYPE_STATIONS_STOPS);
                values.put("insert_type",MetroFavoriteTypes.TYPE_MY_METRO);
                values.put("data2",fav_cursor.getString(fav_cursor.getColumnIndex("stop_code")));
                values.put("data3",fav_cursor.getString(fav_cursor.getColumnIndex("stop_code"))+":"+fav_cursor.getString(fav_cursor.getColumnIndex("stop_type")));
                values.put("data1",fav_cursor.getString(fav_cursor.getColumnIndex("name")));
                mDb.insert(FAVORITES_DATA,null,values);

            }
        }

        /*
            Favorite line maps data
         */

        SQLiteQueryBuilder mapLineBuilder=new SQLiteQueryBuilder();
        // Line favorites are copied as FAVORITE_TYPE_LINES rows with the routeTag in data1.
        mapLineBuilder.setTables("livemapsfavorite");
        Cursor line_cursor=mapLineBuilder.query(database, RecentFavoriteLiveOrRouteMaps.ALL_PROJECTION, null, null, null, null, null);
        Log.v(TAG,"line coursor count:"+line_cursor.getCount());
        if(line_cursor==null||line_cursor.getCount()==0){
            ;
        }else{
                line_cursor.moveToPosition(-1);
                while (line_cursor.moveToNext()) {
                    // A row with an empty type is skipped and not copied.
                    if(line_cursor.getString(line_cursor.getColumnIndex("type")).equalsIgnoreCase(""))
                        continue;
                    ContentValues values = new ContentValues();
                    // A type equal to the first agency literal, ignoring case, keeps it; any other
                    // non-empty type is stored as the second literal.
                    if(line_cursor.getString(line_cursor.getColumnIndex("type")).equalsIgnoreCase("lametro")){
                        values.put("agency_type", "lametro");
                    }else{
                        values.put("agency_type", "lametro-rail");
                    }
                    values.put("insert_type", MetroFavoriteTypes.TYPE_MY_METRO);
                    values.put("type", MetroFavoriteTypes.FAVORITE_TYPE_LINES);
                    values.put("data1", line_cursor.getString(line_cursor.getColumnIndex("routeTag")));
                    String title=line_cursor.getString(line_cursor.getColumnIndex("title"));
                    Log.v(TAG,"lines Title"+title);
                    // For "L to A-B" data2 is "A" and data3 is "B"; for "L to A" data2 is "A" and
                    // data3 is empty; a title without " to " goes whole into data2.
                    if(title.contains(" to ")){
                        String[] titleParts=title.split(" to ",2);
                        String ends;
                        // split("-") cuts at every '-', and only the first two pieces are kept:
                        // "A-B-C" gives "A" and "B".
                        if(titleParts[1].contains("-")){
                            ends=titleParts[1];
                            String[] endNames=ends.split("-");
                            values.put("data2",endNames[0]);
                            values.put("data3",endNames[1]);
                        }else {
                            ends=titleParts[1];
                            values.put("data2",ends);
                            values.put("data3","");
                        }
                    }else{
                        values.put("data2", line_cursor.getString(line_cursor.getColumnIndex("title")));
                        values.put("data3","");
                    }

                    mDb.insert(FAVORITES_DATA, null, values);
                }
        }
        /*
              Map launch favorite...
         */
        SQLiteQueryBuilder mapLaunchBuilder=new SQLiteQueryBuilder();
        // Map-launch favorites become FAVORITE_TYPE_RESOURCES rows; their text comes from the
        // backup mapsTimeTable table.
        mapLaunchBuilder.setTables("mapfavorites");
        Cursor cursor_mapLaunchBuilder=mapLaunchBuilder.query(database,RecentFavoriteLaunchMap.ALL_PROJECTION,null,null,null,null,null);
        Log.v(TAG,"respourses coursor count:"+cursor_mapLaunchBuilder.getCount());
        if(cursor_mapLaunchBuilder==null||cursor_mapLaunchBuilder.getCount()==0){
                ;
        }else{
                cursor_mapLaunchBuilder.moveToPosition(-1);
                while (cursor_mapLaunchBuilder.moveToNext()){
                    ContentValues values=new ContentValues();
                    values.put("type",MetroFavoriteTypes.FAVORITE_TYPE_RESOURCES);
                    values.put("insert_type",MetroFavoriteTypes.TYPE_MY_METRO);
                    String mapName=cursor_mapLaunchBuilder.getString(cursor_mapLaunchBuilder.getColumnIndex("name"));
                    SQLiteQueryBuilder mapsTimeTableBuilder=new SQLiteQueryBuilder();
                    mapsTimeTableBuilder.setTables("mapsTimeTable");
                    String selection="mapLongName=?";
                    // Looks up the timetable row whose mapLongName equals the launch entry's name.
                    Cursor cursor_mapsTime=mapsTimeTableBuilder.query(database, MapsTimeTable.ALL_PROJECTION,selection,new String[]{mapName},null,null,null);
                    Log.d(TAG,"maps count:"+cursor_mapsTime.getCount());
                    // Only the first matching timetable row is used; with no match, data1 to data4
                    // stay unset and only data5 is written.
                    if(cursor_mapsTime!=null&&cursor_mapsTime.moveToFirst()){
                        values.put("data1",cursor_mapsTime.getString(cursor_mapsTime.getColumnIndex("mapDescription")));
                        values.put("data2",cursor_mapsTime.getString(cursor_mapsTime.getColumnIndex("mapTitle")));
                        values.put("data3","");
                        values.put("data4",cursor_mapsTime.getString(cursor_mapsTime.getColumnIndex("mapUrl")));
                    }
                    // data5 always takes the launch entry's own url, whether or not a timetable
                    // row matched.
                    values.put("data5",cursor_mapLaunchBuilder.getString(cursor_mapLaunchBuilder.getColumnIndex("url")));
                    mDb.insert(FAVORITES_DATA,null,values);
                }
        }



    }

    /**
     * Same conversion as getAlloldFavoriteData, applied to the recents tables with insert_type 0.
     * The backup database is deleted at the end.
     */
    private void getAllOldRecent(SQLiteDatabase database,BackUpDatabaseHelper backUpDatabaseHelper){
        Log.v(TAG,"Recents dumping...");
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        /*
            Recent stops and trips
         */
        builder.setTables("Recents");
        // Even when the query returns no cursor, the backup database is still deleted before
        // returning.
        Cursor recents_cursor=builder.query(database, RecentFavoriteStopsTrips.ALL_PROJECTION, null, null, null, null, null);
        if(recents_cursor==null){
            backUpDatabaseHelper.deleteOldFavoritesDb();
            return;
        }
        recents_cursor.moveToPosition(-1);
        // Rows are converted exactly as in getAlloldFavoriteData but carry TYPE_RECENT.
        while (recents_cursor.moveToNext()){
            String fav_Type=recents_cursor.getString(recents_cursor.getColumnIndex("type"));
            Log.v(TAG,"Recent Type:"+fav_Type);
            Log.v(TAG,"Recent stop TYPE:"+recents_cursor.getString(recents_cursor.getColumnIndex("stop_type")));
            if(fav_Type.equalsIgnoreCase("Trips")){
                String tripName=recents_cursor.getString(recents_cursor.getColumnIndex("name")).replace("From","");
                String[] favTrips=tripName.split(" to ",2);
                ContentValues values=new ContentValues();
                values.put("agency_type","lametro");
                values.put("type", MetroFavoriteTypes.FAVORITE_TYPE_TRIP);
                values.put("insert_type",MetroFavoriteTypes.TYPE_RECENT);
                values.put("data1",favTrips[0] + "@" + favTrips[1]);
                //stop code split
                String favStopCode=recents_cursor.getString(recents_cursor.getColumnIndex("stop_code"));
                int stopIndex=favStopCode.lastIndexOf("-");

                String startLocation=favStopCode.substring(stopIndex);
                String end_location=favStopCode.substring(0,stopIndex);
                int index;
                index=startLocation.lastIndexOf(".")-2;
                String data5_1,data5_2,data4_1,data4_2;
                data5_1= (startLocation != null && startLocation.length() >= index) ? startLocation.substring(index) : "0.01";
                data5_2=(startLocation != null && startLocation.length() >= index) ? startLocation.substring(0,index) : "0.01";

                index=end_location.lastIndexOf(".")-2;
                data4_1=(end_location != null && end_location.length() >= index) ? end_location.substring(index) : "0.01";
                data4_2=(end_location != null && end_location.length() >= index) ? end_location.substring(0,index) : "0.01";
                Log.d(TAG," 1 "+data4_1);
                Log.d(TAG," 2 "+data4_2);
                Log.d(TAG," 3 "+data5_1);
                Log.d(TAG," 4 "+data5_2);
                values.put("data4",data4_1+","+data4_2);
                values.put("data5",data5_1+","+data5_2);
               mDb.insert(FAVORITES_DATA,null,values);

            }else {
                ContentValues values=new ContentValues();
                values.put("agency_type",recents_cursor.getString(recents_cursor.getColumnIndex("stop_type")));
                values.put("type", MetroFavoriteTypes.FAVORITE_TYPE_STATIONS_STOPS);
                values.put("insert_type",MetroFavoriteTypes.TYPE_RECENT);
                values.put("data2",recents_cursor.getString(recents_cursor.getColumnIndex("stop_code")));
                values.put("data3",recents_cursor.getString(recents_cursor.getColumnIndex("stop_code"))+":"+recents_cursor.getString(recents_cursor.getColumnIndex("stop_type")));
                values.put("data1",recents_cursor.getString(recents_cursor.getColumnIndex("name")));
                mDb.insert(FAVORITES_DATA,null,values);

            }
        }

        /*
            Rceent line maps
         */

        SQLiteQueryBuilder mapLineBuilder=new SQLiteQueryBuilder();
        // Recent line maps come from livemapsrecent and use the same title parsing as line
        // favorites.
        mapLineBuilder.setTables("livemapsrecent");
        Cursor line_cursor=mapLineBuilder.query(database, RecentFavoriteLiveOrRouteMaps.ALL_PROJECTION, null, null, null, null, null);
        Log.v(TAG,"line coursor count:"+line_cursor.getCount());
        if(line_cursor==null||line_cursor.getCount()==0){
                    ;
        }else{
                    line_cursor.moveToPosition(-1);
                    while (line_cursor.moveToNext()) {
                        if(line_cursor.getString(line_cursor.getColumnIndex("type")).equalsIgnoreCase(""))
                            continue;
                        ContentValues values = new ContentValues();
                        if(line_cursor.getString(line_cursor.getColumnIndex("type")).equalsIgnoreCase("lametro")){
                            values.put("agency_type", "lametro");
                        }else{
                            values.put("agency_type", "lametro-rail");

                        }
                        values.put("insert_type", MetroFavoriteTypes.TYPE_RECENT);
                        values.put("type", MetroFavoriteTypes.FAVORITE_TYPE_LINES);
                        values.put("data1", line_cursor.getString(line_cursor.getColumnIndex("routeTag")));
                        String title=line_cursor.getString(line_cursor.getColumnIndex("title"));
                        Log.v(TAG,"lines Title"+title);
                        if(title.contains(" to ")){
                            String[] titleParts=title.split(" to ",2);
                            String ends;
                            if(titleParts[1].contains("-")){
                                ends=titleParts[1];
                                String[] endNames=ends.split("-");
                                values.put("data2",endNames[0]);
                                values.put("data3",endNames[1]);
                            }else {
                                ends=titleParts[1];
                                values.put("data2",ends);
                                values.put("data3","");
                            }
                        }else{
                            values.put("data2", line_cursor.getString(line_cursor.getColumnIndex("title")));
                            values.put("data3","");
                        }

                        mDb.insert(FAVORITES_DATA, null, values);
                    }
        }
        /*
            Rceent Map Launch
         */
        SQLiteQueryBuilder mapLaunchBuilder=new SQLiteQueryBuilder();
        // Recent map launches come from maprecents and look up mapsTimeTable by name as the
        // favorites do.
        mapLaunchBuilder.setTables("maprecents");
        Cursor cursor_mapLaunchBuilder=mapLaunchBuilder.query(database,RecentFavoriteLaunchMap.ALL_PROJECTION,null,null,null,null,null);
        Log.v(TAG," Recent respourses coursor count:"+cursor_mapLaunchBuilder.getCount());
        if(cursor_mapLaunchBuilder==null||cursor_mapLaunchBuilder.getCount()==0){

        }else{
                    cursor_mapLaunchBuilder.moveToPosition(-1);
                    while (cursor_mapLaunchBuilder.moveToNext()){
                        ContentValues values=new ContentValues();
                        values.put("type",MetroFavoriteTypes.FAVORITE_TYPE_RESOURCES);
                        values.put("insert_type",MetroFavoriteTypes.TYPE_RECENT);
                        String mapRecentName=cursor_mapLaunchBuilder.getString(cursor_mapLaunchBuilder.getColumnIndex("name"));
                        SQLiteQueryBuilder mapsTimeTableBuilder=new SQLiteQueryBuilder();
                        mapsTimeTableBuilder.setTables("mapsTimeTable");
                        String selection="mapLongName=?";
                        Cursor cursor_mapsTime=mapsTimeTableBuilder.query(database, MapsTimeTable.ALL_PROJECTION,selection,new String[]{mapRecentName},null,null,null);
                        Log.d(TAG,"maps count:"+cursor_mapsTime.getCount());
                        if(cursor_mapsTime!=null&&cursor_mapsTime.moveToFirst()){
                            values.put("data1",cursor_mapsTime.getString(cursor_mapsTime.getColumnIndex("mapDescription")));
                            values.put("data2",cursor_mapsTime.getString(cursor_mapsTime.getColumnIndex("mapTitle")));
                            values.put("data3","");
                            values.put("data4",cursor_mapsTime.getString(cursor_mapsTime.getColumnIndex("mapUrl")));
                        }
                        values.put("data5",cursor_mapLaunchBuilder.getString(cursor_mapLaunchBuilder.getColumnIndex("url")));
                        mDb.insert(FAVORITES_DATA,null,values);
                    }
        }
        // The deletion comes last, after all three recent tables have been read.
        backUpDatabaseHelper.deleteOldFavoritesDb();
    }

    /**
     * Asks for both refresh steps; offer does not block and returns false, dropping the task, when
     * seven tasks are already queued.
     */
    public void startAllTask() {
        UpdateTask updateTask = new UpdateTask();
        updateTask.mMapSchedules = true;
        updateTask.mGetStaticDataVersion = true;
        mUpdate.offer(updateTask);

    }


    /**
     * Flags that choose which refresh steps an UpdateThread runs; both are false until
     * startAllTask sets them.
     */
    public class UpdateTask {
        boolean mMapSchedules = false;
        boolean mGetStaticDataVersion = false;

    }

    /**
     * Runs the one-time copy from the backup database, then takes one UpdateTask and performs the
     * network refreshes that it asks for.
     */
    class UpdateThread extends Thread {
        @Override
        public void run() {
            // One thread at a time: a later one finds the backup database already deleted, and
            // reloads the catalogue only after the earlier one has stored it and its version.
            synchronized (MetroFavoriteProvider.this) {
                // The backup copy runs only when getDatabase returns a database that is open.
                BackUpDatabaseHelper backUpDatabaseHelper = new BackUpDatabaseHelper(mContext);
                SQLiteDatabase database = backUpDatabaseHelper.getDatabase();

                if (database != null && database.isOpen()) {
                    getAlloldFavoriteData(database);
                    getAllOldRecent(database,backUpDatabaseHelper);
                    isFirstTime = true;


                }
                try {
                    // take() waits while this thread holds the provider's monitor, so any other
                    // UpdateThread stays blocked until a task arrives and this run ends.
                    UpdateTask updateTask = mUpdate.take();
                    HttpHelper httpHelper = new HttpHelper();
                    if (updateTask.mMapSchedules) {
                        try {
                            // The response must be a JSON object with an integer "version";
                            // missing fields throw and end this step.
                            String data = httpHelper.getMapScheduleVersion();
                            if (data != null) {
                                JSONObject jsonObject = new JSONObject(data);
                                int version = jsonObject.getInt("version");
                                Log.d(TAG, " version " + version);
                                // The full catalogue is downloaded only when the server's version
                                // differs from the stored one.
                                if (version != metroPerfernces.getMapsScheduleVersion()) {
                                    Log.d(TAG, " version diffent " + version + "  " + metroPerfernces.getMapsScheduleVersion());
                                    String jsonResponse = httpHelper.getMapsData();
                                    if (jsonResponse != null) {
                                        // Existing map data is cleared through mDb before the new
                                        // list is written.
                                        metroFavoriteHelper.deleteMapsData(mDb);

                                        JSONArray jsonArray = new JSONArray(jsonResponse);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            String title = object.getString("title");
                                            String timeTable = object.getString("timeTableUrl");
                                            String description = object.getString("description");
                                            int type = object.getInt("type");
                                            String typeLabel = object.getString("typeLabel");
                                            String longName = object.getString("longName");
                                            String routeId = object.getString("routeId");
                                            String fileName = "";
                                            if (timeTable != null) {
                                                // The file name is the text after the last '/':
                                                // ".../x/r4.pdf" gives "r4.pdf", and a URL with no
                                                // '/' is used whole.
                                                fileName = timeTable.substring(timeTable.lastIndexOf("/") + 1);
                                            }
                                            ContentValues values = new ContentValues();
                                            values.put("title", title);
                                            values.put("type", type);
                                            values.put("type_label", typeLabel);
                                            values.put("long_name", longName);
                                            values.put("description", description);
                                            values.put("otp_route_id", routeId);
                                            values.put("timetable_url", timeTable);
                                            // URI_MAP_SCH_SINGLE expands to title/<title>, which
                                            // query() serves as an exact match on title.
                                            // Uri.encode keeps a '/' inside a title from splitting the
                                            // path into extra segments.
                                            Cursor cursor = mContext.getContentResolver().query(Uri.parse(String.format(URI_MAP_SCH_SINGLE,
                                                    Uri.encode(title))), null, null, null, null);
                                            // A title not yet stored is inserted, with
                                            // new_file_name set only when a file name was found.
                                            if (cursor == null || cursor.getCount() == 0) {

                                                if (fileName != null && !fileName.isEmpty())
                                                    values.put("new_file_name", fileName);
                                                mDb.insert(MAP_SCH_DATA, null, values);
                                            } else {
                                                cursor.moveToFirst();
                                                String url = cursor.getString(cursor.getColumnIndex("timetable_url"));
                                                String file_name = cursor.getString(cursor.getColumnIndex("new_file_name"));
                                                // When a stored title's timetable URL has changed,
                                                // the row is updated through updateurl/<_id> with
                                                // the new file name and the previous one kept as
                                                // old_file_name; an unchanged URL leaves the row as
                                                // it is.
                                                if (timeTable != null && !(timeTable.equals(url))) {
                                                    values.put("new_file_name", fileName);
                                                    values.put("old_file_name", file_name);
                                                    mContext.getContentResolver().update(Uri.parse(String.format(URI_MAP_SCH_UPDATE_URL, cursor.getInt(cursor.getColumnIndex("_id")))), values, null, null);
                                                }

                                            }

                                        }
                                        // Saved only after every entry has been processed; an
                                        // exception part way leaves the old version, so the next
                                        // run downloads the list again.
                                        metroPerfernces.setMapsScheduleVersion(version);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    if (updateTask.mGetStaticDataVersion) {
                        try {
                            // The response must carry "version", "filename" and "url"; the values
                            // go to DownloadStaticData.
                            String data = httpHelper.getStaticContentVersion();
                            if (data != null) {
                                JSONObject jsonObject = new JSONObject(data);
                                int version = jsonObject.getInt("version");
                                String fileName = jsonObject.getString("filename");
                                String url = jsonObject.getString("url");
                                if(url != null){
                                    // Only the DownloadStaticData constructor is called here;
                                    // nothing else is done with the new object.
                                    new DownloadStaticData(url,fileName,mContext,version);
                                }

                                Log.d(TAG, " version " + version + " " + fileName + " " + fileName + " " + url);
                            }
                        } catch (Exception ex) {
                           ex.printStackTrace();
                        }

                    }

                } catch (InterruptedException e) {
                    // An interrupted take() ends the thread without running any refresh step.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the row through favorites/single/<id> before it is deleted and logs a
     * "favorite_delete" event only when its insert_type is TYPE_MY_METRO.
     */
    public void favoriteDeleteAnalytics(int favId,Context context){
        Cursor cursor=context.getContentResolver().query(Uri.parse(String.format(URI_FAVORITE_DATA_PATTERN, favId)), null, null, null, null);
        // No event is logged when the id matches no row or when analytics is not available.
        if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst() && mFirebaseAnalytics != null) {
            if (MetroFavoriteTypes.TYPE_MY_METRO == cursor.getInt(cursor.getColumnIndex("insert_type"))) {
                String favorite_type = FenraLorUtils.getFavoriteType(cursor.getInt(cursor.getColumnIndex("type")), context);
                Bundle bundle = new Bundle();
                bundle.putString("favorite_type", favorite_type);
                mFirebaseAnalytics.logEvent("favorite_delete", bundle);
            }
        }
    }
}
