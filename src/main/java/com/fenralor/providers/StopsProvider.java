/*
 * Serves transit stop, route, schedule, shape and route-colour data as an Android content
 * provider: a UriMatcher maps each URI to SQL against one of three SQLite helpers. onCreate builds
 * the local and shapes helpers, queues one download task for a background UpdateThread, and
 * registers the URI patterns. The thread compares the server's schedule database version with the
 * stored one and builds the schedule helper, whose state arrives through updateScheduleDbStatus.
 * query reads the schedule database only once that status is OK and the helper exists, and the
 * local database otherwise; shape URIs use the shapes database. Schedule lookups call back into
 * this provider through the content resolver for stop rows and child stops, then gather departures
 * into MatrixCursors.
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
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.util.Log;
import android.widget.Toast;

import com.fenralor.data.MetroDbVersion;
import com.fenralor.network.HttpHelper;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.providers.data.MetroRoutes;
import com.fenralor.providers.data.MetroSchedules;
import com.fenralor.providers.data.MetroStopGroup;
import com.fenralor.providers.data.MetroStops;
import com.fenralor.utils.FenraLorUtils;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * This content provider provides access to stops information.
 */
public class StopsProvider extends ContentProvider {

	private static final String TAG = "StopsProvider";

	/* Tables created in this database */
	private static final String STOPS_TABLE_NAME = "stops";
	private static final String STOP_CHILD_LOOKUP_TABLE_NAME = "stop_child_lookup";
	private static final String STOP_PARENT_LOOKUP_TABLE_NAME = "stop_parent_lookup";
	private static final String AMENITIES_TABLE_NAME = "amenities";
	private static final String STOP_CHILDREN_TABLE_NAME = "stop_children";

	/**
	 * The path constants below are joined in initUri into both the UriMatcher patterns and the
	 * public format strings in Stops, so renaming one changes the URIs that clients build and the
	 * ones this provider accepts.
	 */
	private static final String REALTIME_BASE = "realtime";
	
	private static final String ROUTE_BASE = "routes";

	private static final String ROUTE_STOPS = "route";
	
	private static final String SCHEDULE_BASE = "schedule";

	private static final String SEARCH_STOPS_ID = "stops";

	private static final String SEARCH_STOPS_CODE = "stops/code";

	private static final String SEARCH_STOPS_CODE2 = "stops/code2";

	private static final String SEARCH_STOPS_NAME = "stops/name";

	private static final String SEARCH_STOPS_MAP = "stops/map";

	private static final String SEARCH_STOPS_BASE = "stops";

	private static final String SEARCH_INTERACTIVE_STOPS_MAP = "interactive/maps";
	private static final String SEARCH_VENDOR_STOPS_MAP = "vendor/maps";
	private static final String SEARCH_INTERACTIVE_STOPS_BASE = "interactive";
	private static final String SEARCH_ROUTE_NAME = "routes/name";
	private static final String SEARCH_ROUTE_NAME_TYPE = "routes/type";
	private static final String SEARCH_VENDOR_STOPS_BASE = "vendor";
	private static final String STOP_GROUPS_BASE = "stopgroups";
	private static final String TRIP_GROUP_BASE = "tripgroups";
	private static final String SEARCH_INTERACTION_STOPS_ID = "interactive/code";
	
	private static final String STOP_PARENT_LOOKUP_PARENT_ID = "stop_parent_id";
	private static final String STOP_CHILD_LOOKUP_STOP_ID = "stop_id";
	private static final String STOP_CHILD_LOOKUP_CHILD_ID = "stop_child_id";
	
	private static final String LIMIT_BY = "100";
	private static final String ID = "_id";
	private static final String LOCATION_TYPE = "location_type";	

	private static final String SHAPES = "shapes";
	private static final String SHAPES_ROUTE = "shapes";
	private static final String SEARCH_ROUTE_COLOR = "color";

	/**
	 * Shared by the update thread and updateScheduleDbStatus; it records whether a schedule
	 * database exists on the device and which version it is.
	 */
	public MetroPerfernces prefs;

	private Context mContext;

	/**
	 * Last value given to updateScheduleDbStatus; query() compares it with MetroHelper.STATUS_OK
	 * to choose between the schedule database and the local one.
	 */
	private int mMetroDbStatus;
	/**
	 * Work queue drained by UpdateThread; onCreate creates it with room for 5 tasks, and offer()
	 * drops a task when it is full.
	 */
	public ArrayBlockingQueue<UpdateTask> mUpdate;

	/**
	 * Assigned by UpdateThread and read by query() on other threads; volatile so readers see a
	 * newly built helper. It is null until the thread builds one.
	 */
	private volatile MetroHelper mDbManager;

	private MetroLocalHelper metroLocal;
	
	private MetroShapesHelper shapesHelper;

	/**
	 * Stops content
	 */
	public static class Stops implements BaseColumns {
		/**
		 * Every URI field in this class is assigned by initUri when the provider's onCreate runs
		 * and stays null until then; the String fields are format strings meant for String.format.
		 */
		public static Uri URI_APP_LAUNCH;

		/**
		 * The content:// style URI for this table.
		 */
		public static String URI_STOPS_PATTERN;
		public static String URI_CHILDREN_PATTERN;
		public static String URI_NAME_PATTERN;
		public static String URI_CODE_PATTERN;
		public static String URI_CODE2_PATTERN;
		public static String URI_MAP_PATTERN;

		public static String URI_ID_PATTERN;
		public static String URI_INERACTIVE_MAP_PATTERN;
		public static String URI_INERACTIVE_ID_PATTERN;
		public static String URI_VENDOR_MAP_PATTERN;

		public static String URI_ROUTE_NAME_PATTERN;
		public static String URI_ROUTE_NAME_TYPE_PATTERN;

		public static String URI_STOPS_SCHEDULE_PATTERN;
		public static String URI_STOPS_REALTIME_PATTERN;
		
		public static String URI_STOPS_COLOR;
		
		public static Uri URI_SHAPES_PATTERN;
		public static String URI_SHAPE_ROUTE_PATTERN;
		public static String URI_SHAPES_STOPS_PATTERN;
		
		/**
		 * Returned by getType: the dir type for URIs that can yield many stop rows, the item type
		 * for single-stop URIs.
		 */
		public static final String CONTENT_TYPE_MANY = "vnd.android.cursor.dir/vnd.fenralor.transitlib.stop";
		public static final String CONTENT_TYPE_SINGLE = "vnd.android.cursor.item/vnd.fenralor.transitlib.stop";

		/**
		 * The stops table
		 */
		public static final String STOP_ID = "_id";
		public static final String CODE = "stop_code";
		public static final String NAME = "stop_name";
		public static final String LATITUDE = "stop_lat";
		public static final String LONGITUDE = "stop_lon";
		public static final String ROW_LAST = "row_last";
		public static final String ROW_FIRST = "row_first";
		public static final String STOP_TYPE = "stop_type";
		public static final String LOCATION_TYPE = "location_type";

		/**
		 * Each name here is a key in stopProjectionMap, so this array can be passed as a
		 * projection to any stops query that sets that map.
		 */
		public static final String[] ALL_PROJECTION = { STOP_ID, CODE, NAME,
				LATITUDE, LONGITUDE, ROW_FIRST, ROW_LAST, STOP_TYPE };

		private Stops() {
		}
	}

	/**
	 * Stop amenities content
	 */
	public static class StopAmenities implements BaseColumns {

		/**
		 * The content:// style URI for this table.
		 */
		public static String URI_AMENITIES_PATTERN;

		public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.fenralor.transitlib.stop.amenities";

		/**
		 * The amenities table
		 */
		public static final String STOP_ID = "_id";
		public static final String FREE_PARKING = "free_parking";
		public static final String PAID_PARKING = "paid_parking";
		public static final String PARKNRIDE = "parknride";
		public static final String PARKING_SPACES = "parking_spaces";
		public static final String BIKE_LOCKERS = "bike_lockers";
		public static final String BIKE_RACKS = "bike_racks";

		/**
		 * The amenities query passes this array itself and ignores the caller's projection.
		 */
		public static final String[] AMENITIES_PROJECTION = { STOP_ID,
				FREE_PARKING, PAID_PARKING, PARKNRIDE, PARKING_SPACES,
				BIKE_LOCKERS, BIKE_RACKS };

		private StopAmenities() {
		}
	}

	/**
	 * Identity map of the stop columns; when query() sets it on a SQLiteQueryBuilder, a caller's
	 * projection may only name these keys, and a null projection expands to all of them.
	 */
	private static HashMap<String, String> stopProjectionMap;
	/**
	 * Amenity columns; _id is table-qualified because the amenities query joins two tables that
	 * both have an _id column.
	 */
	private static HashMap<String, String> amenitiesProjectionMap;

	/**
	 * Match codes that sUriMatcher returns for the patterns registered in initUri; query() and
	 * getType switch on them.
	 */
	private static final int STOPS_MAP = 100;
	private static final int STOPS_ID = 110;
	private static final int STOPS_NAME = 120;
	private static final int STOPS_CODE = 130;
	private static final int STOPS_CODE2 = 140;
	private static final int STOPS_CHILDREN = 150;
	private static final int STOPS_ALL = 160;
	private static final int STOPS_AMENITIES = 170;
	private static final int INTERACTIVE_STOPS_MAP = 180;
	private static final int INTERACTIVE_STOP_ID = 190;
	private static final int VENDOR_STOPS_MAP = 200;
	private static final int SELECTED_STOP_ROUTE = 210;
	private static final int SELECTED_STOP_ROUTE_TYPE = 261;
	private static final int SCHEDULE = 300;
	private static final int REALTIME = 400;
	private static final int APP_LAUNCH = 500;
	private static final int STOP_COLOR = 600;
	private static final int CODE_SHAPES = 700;
	private static final int CODE_SHAPES_ROUTE = 800;
	private static final int CODE_ROUTE_STOPS = 900;

	/**
	 * Static and empty until initUri adds patterns; before that every URI returns NO_MATCH.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private MatrixCursor mPredictionCursor = new MatrixCursor(
			MetroSchedules.STOP_DATA_PROJECTION);

	/**
	 * Server version written by UpdateThread before it builds a helper for a newer database;
	 * updateScheduleDbStatus stores it in prefs once that database reports STATUS_OK.
	 */
	private int newDbVersion;

	/**
	 * Returns SQL that selects the service ids running on the given date: the weekday column must
	 * be 1 in calendar and the date must fall inside the service's start/end range, then
	 * calendar_dates exceptions remove or add services.
	 */
	static String getServiceSearch(int year, int month, int day, String dayOfWeek) {
		// Zero-padding makes the text look like YYYY-MM-DD for SQLite's date(); month 3 and day 9
		// become "03" and "09".
		String date = String.format("%d-%02d-%02d", year, month, day);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("calendar");
		// dayOfWeek is used as a column name here, so it must be one of the names getDayOfWeek
		// returns.
		qb.appendWhere("date('" + date + "') BETWEEN date(start_date) AND date(end_date) AND ("
				+ dayOfWeek + " == 1)");
		String serviceQueryAll = qb.buildQuery(
				new String[] { "_id" }, null, null, null, null,
				null, null);
		SQLiteQueryBuilder removedBuilder = new SQLiteQueryBuilder();
		removedBuilder.setTables("calendar_dates");
		removedBuilder.appendWhere("date == date('" + date + "') AND (exception_type == 2)");
		String serviceQueryRemoved = removedBuilder.buildQuery(
				new String[] { "service_id" }, null, null, null,
				null, null, null);
		SQLiteQueryBuilder addedBuilder = new SQLiteQueryBuilder();
		addedBuilder.setTables("calendar_dates");
		addedBuilder.appendWhere("date == date('" + date + "') AND (exception_type == 1)");
		String serviceQueryAdded = addedBuilder.buildQuery(
				new String[] { "service_id" }, null, null, null,
				null, null, null);
		// SQLite applies compound operators left to right, so this means (all EXCEPT removed)
		// UNION added: a service listed as added on that date is included even if it is also
		// listed as removed.
		return serviceQueryAll + " EXCEPT " + serviceQueryRemoved
				+ " UNION " + serviceQueryAdded;
	}

	/*
	 * Takes update tasks from the queue and sets up the schedule database
	 * according to the network status and the database version
	 */
	class UpdateThread extends Thread {

		UpdateThread() {
		}

		/**
		 * Blocks on the queue and handles one task at a time in an endless loop. With the
		 * schedule-update preference on it needs Wi-Fi; otherwise any network will do. When
		 * reachable and the server reports a newer non-zero version, it builds a helper for that
		 * version and URL; otherwise it reuses the stored version, or reports
		 * STATUS_DOWNLOAD_NOT_POSSIBLE when no database exists yet.
		 */
		@Override
		public void run() {
			while (true) {
				try {
					// take() waits until onCreate (or another producer) queues a task; tasks
					// without mDownloadDb are taken and dropped.
					UpdateTask ut = mUpdate.take();
					if (ut.mDownloadDb) {
						/*
						 * User preference for schedule updates
						 */
						if (prefs.getScheduleUpdatePreference()) {
							/*
							 * Wi-Fi check for database updates
							 */
							if (FenraLorUtils.wifiState(mContext)) {
								// The tests below for server and mobile version is needed to avoid any malformed db upload
								HttpHelper httpHelper = new HttpHelper();
								// A null response, meaning no usable reply, sends control to the
								// branch that relies on a database already on the device.
								String response = httpHelper.getDbVersion();
								// Condition for network and service is working in server.
								if (response != null) {
									// Malformed JSON throws here and is caught by the generic
									// catch at the bottom, which ends this task without building a
									// helper.
									MetroDbVersion dbVersion = new Gson()
											.fromJson(
													response,
													MetroDbVersion.class);
									Log.d(TAG, "server version:"
											+ dbVersion.getVersion());
									Log.d(TAG, "Mobile version:"
											+ prefs.getDbVersion());
									// A server version of 0 counts as no version. Example: server
									// 12 and stored 10 builds a helper for 12 with the download
									// URL; server 10 and stored 10 reopens the stored version with
									// no URL.
									if (((dbVersion.getVersion()) != 0)
											&& ((dbVersion.getVersion()) > prefs
													.getDbVersion())) {
										// Marking the database absent before building the new
										// helper makes updateScheduleDbStatus treat the next
										// STATUS_OK as a fresh download, show the toast, and save
										// the new version.
										prefs.setDbExist(false);
										// Set before the helper is constructed, so the value is
										// already in place for updateScheduleDbStatus to persist
										// when the new database reports STATUS_OK.
										newDbVersion = dbVersion
												.getVersion();
										// Database Manager
										mDbManager = new MetroHelper(
												mContext,
												dbVersion.getVersion(),StopsProvider.this,dbVersion.getUrl());
										Log.d(TAG,
												"current server version:"
														+ newDbVersion);
									} else {
										// Database Manager
										mDbManager = new MetroHelper(
												mContext,
												prefs.getDbVersion(),StopsProvider.this, null);

									}
								} else {
									// schedule database exist in mobile
									if (prefs.isDbExist()) {
										// Database Manager
										mDbManager = new MetroHelper(mContext,
												prefs.getDbVersion(),StopsProvider.this, null);
									} else {
										// setting query status
										updateScheduleDbStatus(MetroHelper.STATUS_DOWNLOAD_NOT_POSSIBLE);
									}
								}
								Log.d(TAG, "DBVersion" + prefs.getDbVersion());
							} else {
								// schedule database exist in mobile
								if (prefs.isDbExist()) {
									// Database Manager
									mDbManager = new MetroHelper(mContext,
											prefs.getDbVersion(),StopsProvider.this,null);
								} else {
									// Without Wi-Fi and with no stored database, nothing can be
									// opened, so only the status is updated and mDbManager keeps
									// its old value.
									updateScheduleDbStatus(MetroHelper.STATUS_DOWNLOAD_NOT_POSSIBLE);
								}
							}
						} else {
							// With the update preference off, any connection type is enough to
							// check the server; the decisions below mirror the Wi-Fi branch above.
							if (FenraLorUtils.checkForNetworkConnectivity(mContext)) {
								HttpHelper httpHelper = new HttpHelper();
								String response = httpHelper.getDbVersion();
								// Condition can verify the server is up and
								// received a valid version
								if (response != null) {
									MetroDbVersion dbVersion = new Gson()
											.fromJson(
													response,
													MetroDbVersion.class);
									Log.d(TAG, "server version"
											+ dbVersion.getVersion());
									Log.d(TAG, "Mobile version"
											+ prefs.getDbVersion());
									// Same rule as the Wi-Fi branch: only a non-zero server
									// version strictly greater than the stored one starts a new
									// download.
									if (((dbVersion.getVersion()) != 0)
											&& ((dbVersion.getVersion()) > prefs
													.getDbVersion())) {
										prefs.setDbExist(false);
										newDbVersion = dbVersion.getVersion();
										// Database Manager
										mDbManager = new MetroHelper(
												mContext,
												dbVersion.getVersion(),StopsProvider.this,dbVersion.getUrl());
									} else {
										// Database Manager
										mDbManager = new MetroHelper(
												mContext,
												prefs.getDbVersion(),StopsProvider.this, null);
									}
								} else {
									// schedule database exist in mobile
									if (prefs.isDbExist()) {
										// Database Manager
										mDbManager = new MetroHelper(mContext,
												prefs.getDbVersion(),StopsProvider.this, null);
									} else {
										updateScheduleDbStatus(MetroHelper.STATUS_DOWNLOAD_NOT_POSSIBLE);
									}
								}
								Log.d(TAG, "DBVersion" + prefs.getDbVersion());
							} else {
								// schedule database existing in mobile
								if (prefs.isDbExist()) {
									// Database Manager
									mDbManager = new MetroHelper(mContext,
											prefs.getDbVersion(),StopsProvider.this, null);
								} else {
									// No network and no stored database: query() goes on reading
									// from metroLocal because the status is not OK.
									updateScheduleDbStatus(MetroHelper.STATUS_DOWNLOAD_NOT_POSSIBLE);
								}
							}
						}
					}

				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop continues and waits on the queue
					// again.
					e.printStackTrace();
				} catch (Exception e) {
					// Any other failure in a task is logged and the thread waits for the next task
					// instead of dying.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Queue item for UpdateThread; mDownloadDb is the only field the thread looks at.
	 */
	public class UpdateTask {
		boolean mDownloadDb = false;
	}

	static {
		// Runs once per class load, so both projection maps exist before any query() call.
		stopProjectionMap = new HashMap<String, String>();
		stopProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
		stopProjectionMap.put(Stops.CODE, Stops.CODE);
		stopProjectionMap.put(Stops.NAME, Stops.NAME);
		stopProjectionMap.put(Stops.LATITUDE, Stops.LATITUDE);
		stopProjectionMap.put(Stops.LONGITUDE, Stops.LONGITUDE);
		stopProjectionMap.put(Stops.ROW_FIRST, Stops.ROW_FIRST);
		stopProjectionMap.put(Stops.ROW_LAST, Stops.ROW_LAST);
		stopProjectionMap.put(Stops.STOP_TYPE, Stops.STOP_TYPE);

		// Amenities Projection Map
		amenitiesProjectionMap = new HashMap<String, String>();
		// Qualified as amenities._id because stop_parent_lookup, joined in the same query, also
		// has an _id column.
		amenitiesProjectionMap.put(StopAmenities.STOP_ID, "amenities"
				+ "." + StopAmenities.STOP_ID);
		amenitiesProjectionMap.put(StopAmenities.FREE_PARKING,
				StopAmenities.FREE_PARKING);
		amenitiesProjectionMap.put(StopAmenities.PAID_PARKING,
				StopAmenities.PAID_PARKING);
		amenitiesProjectionMap.put(StopAmenities.PARKNRIDE,
				StopAmenities.PARKNRIDE);
		amenitiesProjectionMap.put(StopAmenities.PARKING_SPACES,
				StopAmenities.PARKING_SPACES);
		amenitiesProjectionMap.put(StopAmenities.BIKE_LOCKERS,
				StopAmenities.BIKE_LOCKERS);
		amenitiesProjectionMap.put(StopAmenities.BIKE_RACKS,
				StopAmenities.BIKE_RACKS);

	}

	/*
	 * Maintains a queue of updateTasks according to the current network status
	 * and database version
	 */
	@Override
	public boolean onCreate() {
		Log.d(TAG, "provider oncreate running.......");
		// Kept for the update thread, the resolver calls in the schedule code, and the toast in
		// messageHandler.
		mContext = getContext();

		// Created before the thread starts, since UpdateThread.run() dereferences mUpdate as soon
		// as it runs.
		mUpdate = new ArrayBlockingQueue<UpdateTask>(5);

		prefs = new MetroPerfernces(mContext);

		// 0이면 메인DB, 그 외에는 로컬디비를 사용함.
		mMetroDbStatus = MetroHelper.STATUS_UNINITIALIZED;

		// 위치 정보를 저장하고 있는 로컬 디비(stops, amenities 테이블)
		metroLocal = new MetroLocalHelper(mContext, "",null, MetroLocalHelper.INTIAL_DB_VERSION);
		
		// shapes, shape_color, poly_stops 테이블을 담는 디비
		shapesHelper = new MetroShapesHelper(mContext, "", null, MetroShapesHelper.INTIAL_DB_VERSION);
		
		
		 // A single task that asks for a database check; it is queued before the thread starts, so
		 // the thread's first take() returns it at once.
		 UpdateTask ut = new UpdateTask();
		 ut.mDownloadDb = true;
		 mUpdate.offer(ut);

		// The update thread starts before initUri(). MetroHelper's constructor reports status 0
		// before the thread assigns mDbManager, so query() waits for both.
		new UpdateThread().start();

		// Registers the patterns that query() and getType match against and fills the public URI
		// strings in Stops and StopAmenities.
		initUri();

		// Returning true reports a successful start even though the schedule database may still be
		// loading in the background.
		return true;
	}

	/* Provider will act according to match the provided uri */
	@Override
	public String getType(Uri uri) {

		// Only the stop URIs have MIME types; every other match code, including schedules and
		// shapes, falls through to null.
		switch (sUriMatcher.match(uri)) {
		case STOPS_MAP:
		case STOPS_ALL:
			return Stops.CONTENT_TYPE_MANY;
		case STOPS_ID:
			return Stops.CONTENT_TYPE_SINGLE;
		case STOPS_NAME:
		case STOPS_CODE:
			return Stops.CONTENT_TYPE_MANY;
		case STOPS_CODE2:
			return Stops.CONTENT_TYPE_SINGLE;
		case STOPS_CHILDREN:
			return Stops.CONTENT_TYPE_MANY;
		case STOPS_AMENITIES:
			return StopAmenities.CONTENT_TYPE;
		default:
			return null;
		}
	}

	/* Content Provider manages all queries after this method */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Several cases read fixed positions counted from the end of this list, such as the four
		// map bounds and the stop id before "children" or "amenities".
		List<String> pathSegments = uri.getPathSegments();
		int pathSize = pathSegments.size();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Get the database and run the query
		SQLiteDatabase db;
		// Stays null for the stub cases (interactive, vendor, realtime), which therefore return
		// null. In the database choice below, && binds before ||, so the test reads (status is OK
		// and the helper exists) or there is no local helper.
		Cursor c = null;
		
		// 0 =정상디비 로딩, -1 초기 처리중, 1 부터는 로컬디비 에러디비
		if (mMetroDbStatus == MetroHelper.STATUS_OK && mDbManager != null || metroLocal == null) {
			Log.d(TAG, " mDb Manger ");
			// Schedule database built by UpdateThread.
			db = mDbManager.getReadableDatabase();
		} else {
			Log.d(TAG, " metro local ");
			// Local stop database from onCreate, used while the schedule database is missing,
			// loading or failed.
			db = metroLocal.getReadableDatabase();
		}

		switch (sUriMatcher.match(uri)) {
		// Plain table query: the caller's projection, selection and sort pass through, limited to
		// the columns in stopProjectionMap.
		case STOPS_ALL:
			qb.setTables(STOPS_TABLE_NAME);
			qb.setProjectionMap(stopProjectionMap);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		// Case : <code>Stop.URI_MAP_PATTERN>
		case STOPS_MAP:
			try {
				qb.setTables(STOPS_TABLE_NAME);
				qb.setProjectionMap(stopProjectionMap);
				// The bounds come from the last four segments as latMin, latMax, lonMin, lonMax.
				// Commas become dots because URI_MAP_PATTERN uses %f, which writes a comma decimal
				// separator in some locales: "37,500000" parses as 37.5.
				double latMin = Double.parseDouble(pathSegments.get(
						pathSize - 4).replaceAll(",", "."));
				double latMax = Double.parseDouble(pathSegments.get(
						pathSize - 3).replaceAll(",", "."));
				double lonMin = Double.parseDouble(pathSegments.get(
						pathSize - 2).replaceAll(",", "."));
				double lonMax = Double.parseDouble(pathSegments.get(
						pathSize - 1).replaceAll(",", "."));
				qb.appendWhere(Stops.LATITUDE + ">=" + latMin);
				qb.appendWhere(" AND " + Stops.LATITUDE + "<=" + latMax);
				qb.appendWhere(" AND " + Stops.LONGITUDE + ">=" + lonMin);
				qb.appendWhere(" AND " + Stops.LONGITUDE + "<=" + lonMax);
				// Keeps only rows whose location_type is not 0.
				qb.appendWhere(" AND " + Stops.LOCATION_TYPE + "!= 0");
				// Overrides the caller's sort order, but only when all four bounds parsed.
				sortOrder = Stops.NAME + " ASC";
			} catch (NumberFormatException e) {
				// All four numbers are parsed before any appendWhere, so after a bad number the
				// query below runs with no bounding box and returns every stop row.
				Log.e(TAG, "exception:" + e.getMessage());
			}
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		// Matched but not implemented; the cursor stays null.
		case INTERACTIVE_STOPS_MAP:
			break;

		case VENDOR_STOPS_MAP:
			break;

		case SELECTED_STOP_ROUTE:
			// The matcher's '#' limits this segment to digits before it is placed into the SQL.
			String selectedStopId = uri.getLastPathSegment();
			// Chain: the stop's row_first..row_last range in stop_groups gives group ids,
			// trip_groups maps those to route ids, and the outer query returns the routes row
			// whose _id equals the subquery's value.
			String selectQuery = "SELECT * from "
					+ "routes"
					+ " where _id = "
					+ "(SELECT DISTINCT route_id FROM trip_groups WHERE _id IN( SELECT group_id FROM stop_groups WHERE _id BETWEEN "
					+ "(SELECT row_first FROM stops WHERE _id =" + selectedStopId
					+ ") AND  " + "(SELECT row_last FROM stops WHERE _id ="
					+ selectedStopId + ")))";
			c = db.rawQuery(selectQuery, null);
			break;

		case SELECTED_STOP_ROUTE_TYPE:
			// Searches route_short_name for the segment as a substring, with the value bound as a
			// LIKE parameter.
			String routeName = uri.getLastPathSegment();
			String routeNameQuery = "SELECT route_long_name from " + "routes"
					+ " where " + " route_short_name " + " LIKE ?";
			c = db.rawQuery(routeNameQuery, new String[] { "%" + routeName + "%" });
			// When no short name matches, the same text is searched in route_long_name instead.
			if (c.getCount() <= 0) {
				routeNameQuery = "SELECT route_long_name from " + "routes"
						+ " where " + " route_long_name " + " LIKE ?";
				c = db.rawQuery(routeNameQuery, new String[] { "%" + routeName + "%" });
			}
			break;

		case INTERACTIVE_STOP_ID:
			break;

		case STOPS_ID:
			qb.setTables(STOPS_TABLE_NAME);
			qb.setProjectionMap(stopProjectionMap);
			// The '#' pattern guarantees a numeric id here; getFirstLast reaches this case through
			// the content resolver.
			qb.appendWhere(Stops.STOP_ID + "=" + uri.getLastPathSegment());
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case STOPS_NAME:
			qb.setTables(STOPS_TABLE_NAME);
			qb.setProjectionMap(stopProjectionMap);
			String nameText = uri.getLastPathSegment();
			qb.appendWhere(Stops.NAME + " LIKE ");
			// appendWhereEscapeString quotes the text, so user input is compared as a literal; the
			// % wildcards make it a contains-match.
			qb.appendWhereEscapeString("%" + nameText + "%");
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case STOPS_CODE:
			qb.setTables(STOPS_TABLE_NAME);
			qb.setProjectionMap(stopProjectionMap);
			String codeText = uri.getLastPathSegment();
			qb.appendWhere(Stops.CODE + " LIKE ");
			qb.appendWhereEscapeString("%" + codeText + "%");
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case STOPS_CODE2:
			qb.setTables(STOPS_TABLE_NAME);
			qb.setProjectionMap(stopProjectionMap);
			String codeText2 = uri.getLastPathSegment();
			// Exact match on stop_code, unlike STOPS_CODE's substring search.
			qb.appendWhere(Stops.CODE + " = ");
			qb.appendWhereEscapeString(codeText2);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case STOPS_CHILDREN:
			// For "stops/5/children" the segments are stops, 5, children, so pathSize - 2 picks
			// "5".
			int stopId = Integer.parseInt(pathSegments.get(pathSize - 2));
			qb.setTables(STOPS_TABLE_NAME);
			qb.setProjectionMap(stopProjectionMap);
			// The parent(s) of the requested stop in stop_parent_lookup.
			String parentString = "(SELECT " + STOP_PARENT_LOOKUP_PARENT_ID + " FROM "
					+ STOP_PARENT_LOOKUP_TABLE_NAME + " WHERE " + ID + " = "
					+ stopId + ")";
			// Every stop with location_type 0 under those parents, which can include the requested
			// stop itself; an unknown id yields an empty cursor.
			String childString = "(SELECT " + ID + " FROM "
					+ STOP_PARENT_LOOKUP_TABLE_NAME + " WHERE " + LOCATION_TYPE
					+ " = 0 AND " + STOP_PARENT_LOOKUP_PARENT_ID + " IN " + parentString
					+ ")";
			qb.appendWhere(ID + " IN " + childString);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case STOPS_AMENITIES:
			// Stop id taken from "stops/<id>/amenities".
			String id = pathSegments.get(pathSize - 2);
			// The join returns the amenities row of the requested stop's parent, linked through
			// stop_parent_id.
			qb.setTables(AMENITIES_TABLE_NAME + ","
					+ STOP_PARENT_LOOKUP_TABLE_NAME);
			qb.setProjectionMap(amenitiesProjectionMap);
			qb
					.appendWhere(AMENITIES_TABLE_NAME + "." + StopAmenities.STOP_ID + " = "
							+ STOP_PARENT_LOOKUP_PARENT_ID + " AND "
							+ STOP_PARENT_LOOKUP_TABLE_NAME + "." + ID + " = ?");
			// Uses the fixed amenities projection, no caller selection and no sort; the id is
			// bound to the '?' in the WHERE clause.
			c = qb.query(db, StopAmenities.AMENITIES_PROJECTION, null,
					new String[] { id }, null, null, null);

			break;

		case REALTIME:
			break;

		case SCHEDULE:

			// Reuses the stopId variable declared in the STOPS_CHILDREN case; the '#' pattern
			// makes the parse succeed.
			stopId = Integer.parseInt(uri.getLastPathSegment());
			Calendar cal = Calendar.getInstance();
			String dayOfWeek = getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
			// Calendar.MONTH is zero-based, so adding 1 gives the 1-12 value getServiceSearch
			// formats.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int year = cal.get(Calendar.YEAR);

			MatrixCursor scheduleCursor = new MatrixCursor(
					MetroSchedules.STOP_DATA_PROJECTION);
			c = scheduleCursor;

			// %s formats the int as plain digits, so stop 5 becomes "stops/5/children".
			Uri scheduleUri = Uri.parse(String.format(Stops.URI_CHILDREN_PATTERN,
					stopId));

			// Goes back through the content resolver into this provider's STOPS_CHILDREN case,
			// using whichever database query() selects at that moment.
			Cursor childCursor = mContext.getContentResolver().query(scheduleUri,
					null, null, null, null);
			// A stop with children collects the departures of every child into one cursor; a stop
			// without children is looked up directly.
			if (childCursor != null && childCursor.getCount() >= 1) {
				while (childCursor.moveToNext()) {
					int childStopId = childCursor.getInt(childCursor
							.getColumnIndex("_id"));
					Cursor retCursor = getScheduleData(childStopId, dayOfWeek,
							month, day, year, db);
					// Values are added in the order getScheduleData writes them, which must match
					// MetroSchedules.STOP_DATA_PROJECTION.
					while (retCursor != null && retCursor.moveToNext()) {
						MatrixCursor.RowBuilder mr = scheduleCursor.newRow();
						mr
								.add(retCursor.getInt(retCursor
										.getColumnIndex("route_id")));
						mr.add(retCursor.getString(retCursor
								.getColumnIndex("route_short_name")));
						mr.add(retCursor.getString(retCursor
								.getColumnIndex("route_long_name")));
						mr.add(retCursor
								.getString(retCursor
										.getColumnIndex("route_color")));
						mr
								.add(retCursor
										.getString(retCursor
												.getColumnIndex("route_text_color")));
						mr.add(retCursor.getString(retCursor
								.getColumnIndex("route_type")));
						mr.add(retCursor.getString(retCursor
								.getColumnIndex("headsign_text")));
						mr.add(retCursor.getInt(retCursor
								.getColumnIndex("departure_time")));
					}
				}
			} else {
				// Returns getScheduleData's cursor in place of the empty scheduleCursor assigned
				// above.
				c = getScheduleData(stopId, dayOfWeek, month, day, year, db);
			}
			break;
			
		case STOP_COLOR:
			// Parsed as an int, so only digits reach the SQL below.
			int _id = Integer.parseInt(uri.getLastPathSegment());
			// First branch: route colours, excluding '' and 0, of trips that pass stops not in
			// stop_parent_lookup. Second branch: for lookup rows with location_type 2, the colours
			// of routes that pass any stop under the same parent. The outer WHERE keeps the
			// requested id, one row per colour.
			String query = "select * from (SELECT DISTINCT stop_sequence.stop_id AS _id, routes.route_color FROM trip_groups, "
				+ "stop_sequence, routes "
				+ "WHERE stop_sequence._id BETWEEN trip_groups.row_first AND trip_groups.row_last "
				+ "AND trip_groups._id IN (SELECT trip_groups._id FROM trip_groups, routes "
				+ "WHERE trip_groups.route_id IN (SELECT routes._id FROM routes "
				+ "WHERE routes.route_color != '' AND routes.route_color != 0) AND trip_groups.route_id == routes._id) "
				+ "AND routes._id == trip_groups.route_id AND stop_sequence.stop_id NOT IN (SELECT _id FROM stop_parent_lookup) "
				+ "UNION ALL SELECT stop_parent_lookup._id AS _id, subquery.route_color FROM stop_parent_lookup,"
				+ "(SELECT DISTINCT stop_parent_lookup.stop_parent_id AS parent_id, routes.route_color FROM trip_groups, stop_sequence, "
				+ "routes, stop_parent_lookup WHERE stop_sequence._id BETWEEN trip_groups.row_first AND trip_groups.row_last "
				+ "AND trip_groups._id IN (SELECT trip_groups._id FROM trip_groups, routes WHERE trip_groups.route_id IN "
				+ "(SELECT routes._id FROM routes WHERE routes.route_color != '' AND routes.route_color != 0) AND trip_groups.route_id == routes._id) "
				+ "AND routes._id == trip_groups.route_id AND stop_sequence.stop_id == stop_parent_lookup._id) subquery "
				+ "WHERE stop_parent_lookup.location_type == 2 AND stop_parent_lookup.stop_parent_id == subquery.parent_id ) "
				+ "WHERE _id= " + _id + " ORDER BY _id";
			
			c = db.rawQuery(query, null);
			break;
			
		case CODE_SHAPES:
			// Shape data lives in the separate shapes database, whatever the schedule status is.
			db = shapesHelper.getReadableDatabase();
			qb.setTables("shape_color");
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		
		case CODE_SHAPES_ROUTE:
			db = shapesHelper.getReadableDatabase();
			qb.setTables("shapes");
			// Filters by the escaped last segment, so "shapes/abc" selects shape_id 'abc'.
			qb.appendWhere("shape_id = ");
			qb.appendWhereEscapeString(uri.getLastPathSegment());
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;	
		
		 case CODE_ROUTE_STOPS:
			 	db = shapesHelper.getReadableDatabase();
				// Unlike STOPS_MAP there is no try here, so a malformed bound throws
				// NumberFormatException to the caller.
				double latMin = Double.parseDouble(pathSegments.get(
						pathSize - 4).replaceAll(",", "."));
				double latMax = Double.parseDouble(pathSegments.get(
						pathSize - 3).replaceAll(",", "."));
				double lonMin = Double.parseDouble(pathSegments.get(
						pathSize - 2).replaceAll(",", "."));
				double lonMax = Double.parseDouble(pathSegments.get(
						pathSize - 1).replaceAll(",", "."));
				// Bounding box over poly_stops with no location_type filter, and with the caller's
				// selection and sort passed through.
				qb.setTables("poly_stops");
				qb.appendWhere("stop_lat" + ">=" + latMin);
				qb.appendWhere(" AND " + "stop_lat" + "<=" + latMax);
				qb.appendWhere(" AND " + "stop_lon" + ">=" + lonMin);
				qb.appendWhere(" AND " + "stop_lon" + "<=" + lonMax);
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);
				Log.d(TAG, " cusor " + c.getCount());
		 	break;
		default:
			// Unmatched URIs fail loudly; getType returns null for them instead.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		if (c != null) {
			// Lets observers of this URI be told when notifyChange is called for it.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	// fetch the schedule data using MatrixCursor object
	private Cursor getScheduleData(int childStopId, String dayOfWeek,
			int month, int day, int year, SQLiteDatabase db) {

		// Builds today's departures for one stop: find its stop_groups range, pick trips whose
		// service runs today and whose group covers the stop, then read each trip's departure at
		// this stop from the split stop_times tables. An unknown stop or a null db gives an empty
		// cursor.
		MatrixCursor scheduleCursor = new MatrixCursor(
				MetroSchedules.STOP_DATA_PROJECTION);

		if (db != null) {
			// Goes through the content resolver to STOPS_ID; [-1, -1] means no stop row was found.
			int[] firstLast = getFirstLast(childStopId);
			if (firstLast[0] == -1)
				return scheduleCursor;

			// Service ids valid for the given date and weekday, inlined as a subquery.
			String serviceSearch = getServiceSearch(year, month, day, dayOfWeek);
			Log.d(TAG, "service subquery: " + serviceSearch);

			// Trip groups that pass this stop, inlined as a subquery.
			String groupSearch = getGroupSearch(firstLast[0], firstLast[1]);
			Log.d(TAG, "group subquery: " + groupSearch);

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("trips,routes,key_headsign");
			// Joins trips to their route and headsign text so each row carries everything the
			// output row needs.
			qb.appendWhere("trips.service_id IN(" + serviceSearch + ")"
					+ " AND trips.group_id IN(" + groupSearch + ")"
					+ " AND trips.headsign_id = key_headsign._id"
					+ " AND trips.route_id = routes._id");

			// caches the sequence offset of the stop within each trip group
			Hashtable<Integer, Integer> groupToFirstSeqTable = new Hashtable<Integer, Integer>();
			Cursor tripCur;
			Log.v(TAG, "tripQuery: "
					+ qb.buildQuery(
							MetroSchedules.TRIP_SCHEDULE_PROJECTION,
							null, null, null, null, null, null));
			// Sorted by headsign_text, which sets the order of the output rows.
			tripCur = qb.query(db,
					MetroSchedules.TRIP_SCHEDULE_PROJECTION,
					null, null, null, null, "headsign_text");
			if (tripCur.moveToFirst()) {
				int rows = tripCur.getCount();
				int tripId, tripGroupId, offset;
				Cursor seqCur;
				Log.d(TAG, "tripCur.getCount() = " + rows);
				for (int i = 0; i < rows; i++) {
					// Positions follow MetroSchedules.TRIP_SCHEDULE_PROJECTION: position 0 selects
					// the stop_times table, position 3 is the row base, position 5 the trip group.
					tripId = tripCur.getInt(0);
					offset = tripCur.getInt(3);
					tripCur.getInt(4);
					tripGroupId = tripCur.getInt(5);
					// The stop's position is the same for every trip of a group, so it is computed
					// once per group and cached.
					Integer sequenceNumber = groupToFirstSeqTable
							.get(tripGroupId);
					if (sequenceNumber == null) {
						sequenceNumber = getSequenceNumber(tripGroupId, 
								childStopId, db);
						// A group that does not contain the stop ends the whole lookup, returning
						// only the rows gathered so far.
						if (sequenceNumber == -1)
							return scheduleCursor;
						groupToFirstSeqTable.put(tripGroupId, sequenceNumber);
					}

					qb = new SQLiteQueryBuilder();
					// stop times are split over tables of 256 trips each
					int stopTimesTableIndex = tripId / 256;
					Log.v(TAG, "MetroStopTimes Table "
							+ "stop_times"
							+ stopTimesTableIndex);
					qb
							.setTables("stop_times"
									+ stopTimesTableIndex);

					// The row id is the trip's base offset plus the stop's position in the group:
					// offset 1000 and position 3 read row 1003.
					Cursor stopCursor = qb.query(db,
							new String[] { "departure_time" },
							"(_id = ?)",
							new String[] { "" + (offset + sequenceNumber) },
							null, null, "departure_time");
					if (stopCursor.moveToFirst()) {
						// Column order must match STOP_DATA_PROJECTION, which the SCHEDULE case
						// also relies on when it copies these rows.
						MatrixCursor.RowBuilder mr = scheduleCursor.newRow();
						mr.add(tripCur.getInt(1));
						mr.add(tripCur.getString(8));
						mr.add(tripCur.getString(9));
						mr.add(tripCur.getString(6));
						mr.add(tripCur.getString(7));
						mr.add(tripCur.getInt(10));
						mr.add(tripCur.getString(2));
						mr.add(stopCursor.getInt(0)); // dept_time
					}

					stopCursor.close();
					// Advanced by hand because the loop counts rows instead of testing
					// moveToNext().
					tripCur.moveToNext();
				}
			} else {
				Log.d(TAG, "tripCur.moveToFirst() is FALSE");
			}
			// Closed here; the MatrixCursor holds copies of the values, so it stays readable.
			tripCur.close();

		}
		return scheduleCursor;
	}

	private Cursor getRouteName(String stopId) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor stopCursor = null;
		String selectQuery = "";
		if (metroLocal != null) {
			SQLiteDatabase db = metroLocal.getReadableDatabase();
			qb.setTables(STOPS_TABLE_NAME);
			qb.setProjectionMap(stopProjectionMap);
			qb.appendWhere(Stops.STOP_ID + "=" + stopId);
			stopCursor = qb
					.query(db, MetroStops.PROJECTION_BASIC, null, null, null, null, null);
			stopCursor.moveToFirst();
			int row_first = stopCursor.getInt(stopCursor
					.getColumnIndex(Stops.ROW_FIRST));
			int row_last = stopCursor
					.getInt(stopCursor.getColumnIndex(Stops.ROW_LAST));
			stopCursor.close();

			SQLiteQueryBuilder qb1 = new SQLiteQueryBuilder();
			qb.setTables("stop_groups");
			qb.appendWhere("_id BETWEEN " + row_first + " AND "
					+ row_last);
			Cursor c1 = qb1.query(db,
					MetroStopGroup.PROJECT_ALL, null, null, null, null, null);
			c1.getInt(c1.getColumnIndex("group_id"));

			selectQuery = "SELECT * from "
					+ "routes"
					+ " where _id = "
					+ "(SELECT DISTINCT route_id FROM trip_groups WHERE _id IN( SELECT group_id FROM stop_groups WHERE _id BETWEEN "
					+ "(SELECT row_first FROM stops WHERE _id =4589"
					+ ") AND  " + "(SELECT row_last FROM stops WHERE _id =4589"
					+ ")))";

			stopCursor = db.rawQuery(selectQuery, MetroRoutes.PROJECTION_ALL);
		}
		return stopCursor;
	}

	/**
	 * Inserts are not supported; null is returned for every URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		return null;
	}

	/**
	 * No row is written; the applaunch URI reports 1 changed row and every other URI reports 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {

		int count;
		switch (sUriMatcher.match(uri)) {
		case APP_LAUNCH:
			count = 1;
			break;
		default:
			count = 0;
			break;
		}

		return count;
	}

	// Get the start and end rows of stop info in StopGroups table using stop id
	private int[] getFirstLast(int stopId) {
		// Returns {row_first, row_last} of the stop, read through this provider's STOPS_ID URI.
		int[] firstLast = new int[2];
		Cursor c = null;
		// %d needs an integer; stop 42 gives ".../stops/42".
		Uri stopsUri = Uri.parse(String.format(Stops.URI_ID_PATTERN, stopId));
		c = getContext().getContentResolver().query(stopsUri,
				new String[] { Stops.ROW_FIRST, Stops.ROW_LAST }, null, null,
				null);

		// The projection order puts row_first at column 0 and row_last at column 1.
		if (c.moveToFirst()) {
			firstLast[0] = c.getInt(0);
			firstLast[1] = c.getInt(1);
		} else {
			// -1 is the sentinel getScheduleData checks for to return an empty schedule.
			firstLast[0] = -1;
			firstLast[1] = -1;
		}
		c.close();

		return firstLast;
	}

	/**
	 * Returns SQL selecting group_id from stop_groups rows first..last inclusive; first 40 and
	 * last 42 cover three rows.
	 */
	private String getGroupSearch(int first, int last) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("stop_groups");
		qb.appendWhere("_id BETWEEN " + first + " AND " + last);
		return qb.buildQuery(new String[] { "group_id" }, null,
				null, null, null, null, null);
	}

	/**
	 * Returns the stop's position inside the trip group's stop_sequence range, or -1 when the stop
	 * is not in that range.
	 */
	private int getSequenceNumber(int tripGroupId, int stopId,
			SQLiteDatabase db) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// fromTables are stop_sequence and trip_groups
		qb.setTables("stop_sequence,trip_groups");
		// Position = stop_sequence._id - row_first: with row_first 500 and the stop at row 503 the
		// result is 3.
		Cursor c = qb.query(db, new String[] { "(stop_sequence._id - trip_groups.row_first)" },
				"((stop_sequence._id BETWEEN trip_groups.row_first AND trip_groups.row_last)"
						+ " AND (trip_groups._id = ? AND stop_sequence.stop_id = ?))",
				new String[] { "" + tripGroupId, "" + stopId },
				null, null, null);

		if (c.moveToFirst()) {
			int sequenceNumber = c.getInt(0);
			c.close();
			return sequenceNumber;
		} else {
			// -1 tells getScheduleData to stop building the schedule.
			return -1;
		}
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK (1 = Sunday through 7 = Saturday) to the weekday column names that
	 * getServiceSearch puts into its SQL.
	 */
	static String getDayOfWeek(int day) {
		String result;
		switch (day) {

		case 1:
			result = "sunday";
			break;
		case 2:
			result = "monday";
			break;
		case 3:
			result = "tuesday";
			break;
		case 4:
			result = "wednesday";
			break;
		case 5:
			result = "thursday";
			break;
		case 6:
			result = "friday";
			break;
		case 7:
			result = "saturday";
			break;
		default:
			// Any value outside 1-7 gives "unknown".
			result = "unknown";
			break;
		}
		return result;
	}

	/*
	 * Adds the URI patterns to the UriMatcher and builds the public URI patterns
	 */
	private void initUri() {

		// # matches only a numeric segment, while * matches any one segment.
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SEARCH_STOPS_ID, STOPS_ALL);
		sUriMatcher
				.addURI("com.fenralor.providers.StopsProvider",
						SEARCH_STOPS_MAP + "/*/*/*/*", STOPS_MAP);
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SEARCH_INTERACTIVE_STOPS_MAP + "/*/*/*/*",
				INTERACTIVE_STOPS_MAP);
		sUriMatcher
				.addURI("com.fenralor.providers.StopsProvider",
						SEARCH_INTERACTION_STOPS_ID + "/#", INTERACTIVE_STOP_ID);
		// "stops/<number>" is the single-stop lookup that getFirstLast builds from URI_ID_PATTERN.
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SEARCH_STOPS_BASE + "/#", STOPS_ID);
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SEARCH_STOPS_NAME + "/*", STOPS_NAME);
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SEARCH_STOPS_CODE + "/*", STOPS_CODE);
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SEARCH_STOPS_CODE2 + "/*", STOPS_CODE2);
		// Child and amenity URIs put the numeric stop id second to last, which is where query()
		// reads it.
		sUriMatcher
				.addURI("com.fenralor.providers.StopsProvider",
						SEARCH_STOPS_BASE + "/#/children",
						STOPS_CHILDREN);
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SEARCH_STOPS_BASE + "/#/amenities",
				STOPS_AMENITIES);
		sUriMatcher
				.addURI("com.fenralor.providers.StopsProvider",
						SEARCH_VENDOR_STOPS_MAP + "/*/*/*/*", VENDOR_STOPS_MAP);

		// Pattern for routes serving a stop; URI_ROUTE_NAME_PATTERN below formats the stop id as
		// %d to match the '#'.
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SEARCH_ROUTE_NAME + "/#/", SELECTED_STOP_ROUTE);

		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SEARCH_ROUTE_NAME_TYPE + "/*/", SELECTED_STOP_ROUTE_TYPE);

		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SCHEDULE_BASE + "/#/", SCHEDULE);

		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				REALTIME_BASE + "/*/*/", REALTIME);

		// App-launch URI, used only by update(), which reports one changed row for it.
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				"/applaunch", APP_LAUNCH);
		
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SEARCH_ROUTE_COLOR + "/#/", STOP_COLOR);

		// "shapes" alone lists shape_color rows; "shapes/<id>" below selects one shape's points.
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SHAPES, CODE_SHAPES);
		
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				SHAPES_ROUTE + "/*", CODE_SHAPES_ROUTE);
		
		// Four bounds read in query() in the same order as URI_MAP_PATTERN.
		sUriMatcher.addURI("com.fenralor.providers.StopsProvider",
				ROUTE_STOPS + "/*/*/*/*", CODE_ROUTE_STOPS);

		// Public patterns for clients: each %d takes an integer id, each %s a text segment, each
		// %f a bound.
		Stops.URI_STOPS_PATTERN = "content://" + "com.fenralor.providers.StopsProvider"
				+ "/" + SEARCH_STOPS_BASE;
		Stops.URI_ID_PATTERN = "content://" + "com.fenralor.providers.StopsProvider" + "/"
				+ SEARCH_STOPS_BASE + "/%d";
		// Uses %s, while URI_ID_PATTERN uses %d; the SCHEDULE case formats an int into it.
		Stops.URI_CHILDREN_PATTERN = "content://" + "com.fenralor.providers.StopsProvider"
				+ "/" + SEARCH_STOPS_BASE + "/%s/children";
		Stops.URI_NAME_PATTERN = "content://" + "com.fenralor.providers.StopsProvider" +
				"/" + SEARCH_STOPS_NAME + "/%s";
		Stops.URI_CODE_PATTERN = "content://" + "com.fenralor.providers.StopsProvider" +
				"/" + SEARCH_STOPS_CODE + "/%s";
		Stops.URI_CODE2_PATTERN = "content://" + "com.fenralor.providers.StopsProvider" +
				"/" + SEARCH_STOPS_CODE2 + "/%s";
		// The four values are read back in query() as latMin, latMax, lonMin, lonMax from the last
		// four segments.
		Stops.URI_MAP_PATTERN = "content://" + "com.fenralor.providers.StopsProvider"
				+ "/" + SEARCH_STOPS_MAP + "/%f/%f/%f/%f";

		// Produces "stops/<id>/amenities", the form the STOPS_AMENITIES case reads its id from.
		StopAmenities.URI_AMENITIES_PATTERN = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/" + SEARCH_STOPS_BASE
				+ "/%d/amenities";

		/***************************************************************************************************/
		Stops.URI_INERACTIVE_MAP_PATTERN = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/"
				+ SEARCH_INTERACTIVE_STOPS_MAP + "/%f/%f/%f/%f";

		Stops.URI_INERACTIVE_ID_PATTERN = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/"
				+ SEARCH_INTERACTION_STOPS_ID + "/%d";

		/***************************************************************************************************/
		Stops.URI_VENDOR_MAP_PATTERN = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/" + SEARCH_VENDOR_STOPS_MAP
				+ "/%f/%f/%f/%f";

		/***************************************************************************************************/
		Stops.URI_ROUTE_NAME_PATTERN = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/" + SEARCH_ROUTE_NAME + "/%d";

		Stops.URI_ROUTE_NAME_TYPE_PATTERN = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/" + SEARCH_ROUTE_NAME_TYPE
				+ "/%s";

		/***************************************************************************************************/
		Stops.URI_STOPS_SCHEDULE_PATTERN = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/" + SCHEDULE_BASE + "/%d";

		/***************************************************************************************************/
		Stops.URI_STOPS_REALTIME_PATTERN = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/" + REALTIME_BASE + "/%s/%s";

		// Already a parsed Uri rather than a format string, since it takes no arguments.
		Stops.URI_APP_LAUNCH = Uri.parse("content://"
				+ "com.fenralor.providers.StopsProvider" + "/applaunch");
		
		/***************************************************************************************************/
		Stops.URI_STOPS_COLOR = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/" + SEARCH_ROUTE_COLOR + "/%d";
		
		/***************************************************************************************************/
		Stops.URI_SHAPES_PATTERN = Uri.parse("content://"
				+ "com.fenralor.providers.StopsProvider" + "/" + SHAPES);
		
		/***************************************************************************************************/
		Stops.URI_SHAPE_ROUTE_PATTERN = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/" + SHAPES + "/%s";
		
		/***************************************************************************************************/
		Stops.URI_SHAPES_STOPS_PATTERN = "content://"
				+ "com.fenralor.providers.StopsProvider" + "/" + ROUTE_STOPS + "/%f/%f/%f/%f";
	}

	/**
	 * Created when the provider object is built, so the toast runs on that thread's looper even
	 * when updateScheduleDbStatus is called from the update thread.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// What 1 is the only code sent, by updateScheduleDbStatus after a newly downloaded
			// database reports STATUS_OK.
			case 1:
				Toast.makeText(
						mContext,
						"The app has been updated with the new schedules from the metro.",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Records the schedule database state that query() checks. On STATUS_OK after a download
	 * (prefs still saying no database), it posts the toast and stores newDbVersion, then marks the
	 * database present.
	 */
	public void updateScheduleDbStatus(int newQueryStatus) {

		// Status 0 means the schedule database is ready
		if (newQueryStatus == MetroHelper.STATUS_OK) {
			// Only the first STATUS_OK after UpdateThread cleared the flag counts as a new
			// download; later OK reports skip the toast and the version write.
			if (prefs.isDbExist() == false)
			{
				Message msg = Message.obtain();
				msg.what = 1;
				messageHandler.sendMessage(msg);
				// Stores the version UpdateThread saved before building the helper, so the next
				// check compares against the new number.
				prefs.setDbVersion(newDbVersion); // Assigning the new database value
			}
			prefs.setDbExist(true); // schedule database is existing in mobile.
		}
		// Assigned after the prefs updates, so prefs already record the new version once query()
		// sees STATUS_OK.
		mMetroDbStatus = newQueryStatus;
	}

	/**
	 * Deletes are not supported; 0 rows are reported for every URI.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
