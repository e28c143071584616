/*
 * Tests the content providers and download helpers behind the app's data jobs. Each test calls
 * AppHost.start itself, some after first setting preferences, static flags, Wi-Fi or a legacy
 * database file, then checks results through the ContentResolver. await polls a condition against
 * a 30 s wall-clock deadline, sleeping and advancing the main looper 100 ms per round so
 * background results posted there get delivered. count and stopId read cursors through
 * StopsProvider and MetroFavoriteProvider URI patterns; -1 marks a null cursor or an unknown stop
 * code.
 */
package com.fenralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fenralor.network.HttpHelper;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.providers.MetroHelper;
import com.fenralor.providers.StopsProvider;
import com.fenralor.utils.FenraLorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** J16 and the providers the jobs rest on: schedule DB update, schedule query, favourites, catalogue. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest extends AppTest {
    /**
     * JUnit builds a new instance per test, so each test gets the application Robolectric set up
     * for it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * No check after the loop: a true condition ends it, and the deadline fails the test from
     * inside it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // -1 for a null cursor, kept apart from 0 for an empty one; try-with-resources skips
            // closing a null resource.
            return cursor == null ? -1 : cursor.getCount();
        }
    }

    private int stopId(String code) {
        try (Cursor cursor = resolver.query(Uri.parse(String.format(StopsProvider.Stops.URI_CODE2_PATTERN, code)),
                null, null, null, null)) {
            // The first matching row's _id, or -1 when no stop has that code.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("_id")) : -1;
        }
    }

    @Test
    public void startDownloadsUnpacksAndSwitchesToTheNewerScheduleDb() throws Exception {
        AppHost.start();
        // Checked right after start: stop 10004 only exists once the newer schedule database is in
        // use.
        assertEquals(-1, stopId("10004"));
        await(() -> stopId("10004") != -1);
        // Version 69 after the switch; the failure test below keeps 68.
        assertEquals(69, new MetroPerfernces(context).getDbVersion());
        await(() -> "The app has been updated with the new schedules from the metro.".equals(ShadowToast.getTextOfLatestToast()));
        // The new stop's schedule has departures.
        assertTrue(count(Uri.parse(String.format(StopsProvider.Stops.URI_STOPS_SCHEDULE_PATTERN, stopId("10004")))) > 0);
    }

    @Test
    public void aFailedScheduleDbDownloadKeepsTheStoredVersion() throws Exception {
        // Set before start, so the app starts with schedule updates turned off.
        new MetroPerfernces(context).setScheduleUpdatePreference(false);
        // A static that lives on across tests, so it is reset before waiting for the failure
        // status.
        MetroHelper.status = MetroHelper.STATUS_UNINITIALIZED;
        // The server answers without the database zip until the finally below.
        stubs.server.StandInServer.dbZipUnavailable = true;
        try {
            AppHost.start();
            await(() -> MetroHelper.status == MetroHelper.STATUS_WRITE_INTERNAL_FAIL);
            // Drained inside the try so no background thread still sees the zip missing after the
            // flag is reset for later tests.
            finishBackgroundWork();
        } finally {
            stubs.server.StandInServer.dbZipUnavailable = false;
        }
        // The failed download leaves the stored version at 68.
        assertEquals(68, new MetroPerfernces(context).getDbVersion());
    }

    @Test
    public void scheduleQueryAnswersTodaysDeparturesFromTheBundledDb() throws Exception {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        AppHost.start();
        Uri schedule = Uri.parse(String.format(StopsProvider.Stops.URI_STOPS_SCHEDULE_PATTERN, stopId("10001")));
        int downtown = 0;
        try (Cursor cursor = resolver.query(schedule, null, null, null, null)) {
            // line 20 leaves every 30 min, 05:00-23:30 towards Downtown and 05:22-23:22 towards Santa Monica
            assertEquals(38 + 37, cursor.getCount());
            while (cursor.moveToNext()) {
                assertEquals("20", cursor.getString(cursor.getColumnIndex("route_short_name")));
                assertEquals("FF5A00", cursor.getString(cursor.getColumnIndex("route_color")));
                assertEquals("3", cursor.getString(cursor.getColumnIndex("route_type")));
                if ("20 - Downtown LA".equals(cursor.getString(cursor.getColumnIndex("headsign_text")))) {
                    // Downtown departures must come in order, 30 apart from 300: the first is 300
                    // (05:00), the 38th 300 + 30 × 37 = 1410 (23:30).
                    assertEquals(300 + 30 * downtown++, cursor.getInt(cursor.getColumnIndex("departure_time")));
                }
            }
        }
        // 38 Downtown rows, so the other 37 are the Santa Monica ones.
        assertEquals(38, downtown);
        // a station answers with its platforms' departures
        assertTrue(count(Uri.parse(String.format(StopsProvider.Stops.URI_STOPS_SCHEDULE_PATTERN, stopId("80202")))) > 0);
    }

    @Test
    public void favouritesAreInsertedFoundByTheirUrisAndDeleted() throws Exception {
        AppHost.start();
        ContentValues values = new ContentValues();
        values.put("type", 3);
        values.put("insert_type", 1);
        values.put("data1", "Wilshire / Vermont");
        values.put("data2", "10002");
        // A stop favourite (insert_type 1) with the stop code in data2.
        resolver.insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, values);

        Uri byStop = Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_CHECK_STOP, Uri.encode("10002"), 1));
        // Found by code with insert_type 1; the same code with 0 finds nothing.
        assertEquals(1, count(byStop));
        assertEquals(0, count(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_CHECK_STOP, Uri.encode("10002"), 0))));
        assertEquals(1, count(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_MY_METRO_RECENT_ALL, 1))));
        String id;
        try (Cursor cursor = resolver.query(byStop, null, null, null, null)) {
            cursor.moveToFirst();
            id = cursor.getString(cursor.getColumnIndex("_id"));
        }
        // Deleted by _id via a selection argument.
        resolver.delete(MetroFavoriteProvider.URI_FAVORITE_DELETE_SINGLE, "_id=?", new String[]{id});
        assertEquals(0, count(byStop));

        // a trip-planner recent whose destination is all digits
        values.put("insert_type", 2);
        values.put("data1", "Union Station");
        values.put("data2", "90012");
        resolver.insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, values);
        // Source is encoded, the all-digit destination is passed as is, and the trailing 2 matches
        // the insert_type put above.
        assertEquals(1, count(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_SOURCE_DES_TYPE,
                Uri.encode("Union Station"), "90012", 2))));
    }

    @Test
    public void legacyFavouritesAndRecentsAreMigratedOnce() throws Exception {
        File backup = context.getDatabasePath("FenraLorLocalDB.sqlite");
        // The databases folder may not exist yet on a fresh application.
        backup.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(backup, null);
        for (String kind : new String[]{"favorite", "recent"}) {
            // no stop or trip in Favorite or Recents, one line map in each
            old.execSQL("CREATE TABLE " + (kind.equals("favorite") ? "Favorite" : "Recents") + "(type, name, favorite,"
                    + " latitude, longitude, recent_time_update, stop_code, stop_type)");
            old.execSQL("CREATE TABLE livemaps" + kind + "(type, routeTag, shapes, yesNo, title, routeType, live_time_update)");
            old.execSQL("INSERT INTO livemaps" + kind + " VALUES ('lametro', '20', '', 'yes', '20 to Downtown LA', '3', '')");
            old.execSQL("CREATE TABLE map" + kind + "s(name, url, version, yesno, map_time_update)");
        }
        old.close();
        AppHost.start();
        // The app-launch update starts the migration of the file written above.
        resolver.update(MetroFavoriteProvider.URI_APP_LAUNCH, new ContentValues(), null, null);
        // Migration is done when the legacy file is deleted and the catalogue holds its 3 rows.
        await(() -> !backup.exists() && count(MetroFavoriteProvider.URI_MAPS_SCH_ALL) == 3);
        assertEquals(1, count(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_MY_METRO_RECENT_ALL, 1))));
        // One migrated entry each: the favourites table's row with 1, the recents table's row with
        // 0.
        assertEquals(1, count(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_MY_METRO_RECENT_ALL, 0))));
    }

    @Test
    public void catalogueUpdateFillsFavoriteMapsFromTheServer() throws Exception {
        String server = AppHost.start();
        await(() -> count(MetroFavoriteProvider.URI_MAPS_SCH_ALL) == 3);
        try (Cursor cursor = resolver.query(MetroFavoriteProvider.URI_MAPS_SCH_ALL, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Every stored timetable URL points at the address AppHost.start returned.
                assertTrue(cursor.getString(cursor.getColumnIndex("timetable_url")).startsWith(server));
            }
        }
        // a changed timetable is stored through the update URI
        Uri line20 = Uri.parse(String.format(MetroFavoriteProvider.URI_MAP_SCH_SINGLE, "20"));
        ContentValues values = new ContentValues();
        values.put("timetable_url", server + "/files/tt/20b.pdf");
        try (Cursor cursor = resolver.query(line20, null, null, null, null)) {
            cursor.moveToFirst();
            // The update URI is formatted with that row's _id.
            resolver.update(Uri.parse(String.format(MetroFavoriteProvider.URI_MAP_SCH_UPDATE_URL,
                    cursor.getInt(cursor.getColumnIndex("_id")))), values, null, null);
        }
        try (Cursor cursor = resolver.query(line20, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(server + "/files/tt/20b.pdf", cursor.getString(cursor.getColumnIndex("timetable_url")));
        }
    }

    @Test
    public void aFailedTimetableDownloadIsReportedAndLeavesNoFile() throws Exception {
        String server = AppHost.start();
        File file = new File(context.getCacheDir(), "tt.pdf");
        assertTrue(FenraLorUtils.downloadFile(server + "/files/tt/20.pdf", file));
        assertFalse(FenraLorUtils.downloadFile(server + "/files/tt/99.pdf", file));
        assertFalse(file.exists());
        assertTrue(file.createNewFile()); // as the screens do before they download
        // HttpHelper also removes an existing file when its download fails.
        assertFalse(new HttpHelper().downloadFile(server + "/files/tt/99.pdf", file));
        assertFalse(file.exists());
    }
}
