/*
 * Tests MainActivity's stop and line screens end to end under Robolectric, against the server
 * address that AppHost.start returns. Each test builds a fresh MainActivity. top returns whichever
 * fragment currently fills R.id.fragment. openStop reaches a stop by tapping the map marker whose
 * snippet is "#" plus the stop code. openLine reaches a line by searching the map and taking the
 * first suggestion. waitFor handles background loading: it polls a condition while idling the main
 * looper and fails after fifteen seconds. favourites checks stored state by counting the rows a
 * provider URI returns.
 */
package com.fenralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenralor.data.MetroStop;
import com.fenralor.data.stoparrivals.StationDetailsData;
import com.fenralor.fragments.FragmentAlertsSeeAll;
import com.fenralor.fragments.FragmentLineMap;
import com.fenralor.fragments.FragmentLinesDetails;
import com.fenralor.fragments.FragmentPdfView;
import com.fenralor.fragments.FragmentStationDetails;
import com.fenralor.fragments.FragmentTripPlaner;
import com.fenralor.providers.MetroFavoriteProvider;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J5 stop details from a map marker, J6 line details from the map search. */
@RunWith(RobolectricTestRunner.class)
public class StopLineJobsTest extends AppTest {
    /**
     * Kept as a field so a test can run the activity through pause, save, stop and destroy, then
     * replace it with a restored one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The address from AppHost.start. It is put back into the fenralor.server property after a
     * test points that property elsewhere.
     */
    private String server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is real time, not looper time, because the loop also sleeps to let other
        // threads make progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round runs 100 ms of looper time, then sleeps 20 ms of real time. Posted
            // callbacks and work on other threads both get a turn before the condition is checked
            // again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, a last idle runs any tasks already posted, so the caller sees
        // settled views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static GoogleMap mapOf(View root, int mapViewId) {
        // A one-element array lets the callback store the map. It stays null unless getMapAsync
        // delivers the map during the idle below.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) root.findViewById(mapViewId)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only the row count matters: 1 means the item is stored and 0 means it is not.
     * try-with-resources closes the cursor.
     */
    private int favourites(String uri) {
        try (Cursor c = activity.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Taps the stop's map marker and its info window. */
    private FragmentStationDetails openStop(String code) {
        GoogleMap map = mapOf(top().getView(), R.id.map_view);
        Marker[] marker = new Marker[1];
        waitFor("marker #" + code, () -> {
            // If several markers share the snippet, the last one wins. waitFor repeats the scan
            // until the markers have been added.
            for (Marker m : map.getMarkers()) if (("#" + code).equals(m.getSnippet())) marker[0] = m;
            return marker[0] != null;
        });
        // Clicks the marker and then its info window. After the idle, the details fragment is on
        // top.
        map.performMarkerClick(marker[0]);
        map.performInfoWindowClick(marker[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return (FragmentStationDetails) top();
    }

    /** Checks the alert count and that tapping it lists as many alerts; comes back. */
    private void alertCountOpensSeeAll(View count) {
        waitFor("alert count", () -> count.getVisibility() == View.VISIBLE);
        // parseInt throws NumberFormatException if the count's text is not a plain number.
        int alerts = Integer.parseInt(((TextView) count).getText().toString());
        assertTrue(alerts > 0);
        count.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter list = ((FragmentAlertsSeeAll) top()).getListAdapter();
        assertEquals(alerts + 1, list.getCount()); // the "ALL" header and the alerts
        // Pops the list off the back stack, so the caller's screen is on top again.
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    @Test
    public void stopFromMarkerShowsArrivalsAlertsFavouriteAndDirections() {
        FragmentStationDetails stop = openStop("10002");
        View v = stop.getView();
        assertEquals("Wilshire / Vermont", text(v, R.id.txt_stop_details_name));
        assertEquals("Stop Code#: 10002", text(v, R.id.stops_details_code));

        ListView arrivals = v.findViewById(R.id.stations_listview);
        // Arrivals arrive later from the server, so the list is polled until its adapter has at
        // least one row.
        waitFor("live arrivals", () -> arrivals.getAdapter() != null && arrivals.getAdapter().getCount() > 0);
        StationDetailsData first = (StationDetailsData) arrivals.getAdapter().getItem(0);
        assertEquals("20", first.getRouteName());
        // Matches digits, then spaces, then "min", as in "5 min". The time itself is the failure
        // message.
        assertTrue(first.getTime1(), first.getTime1().matches("\\d+ +min"));
        assertEquals(" From - Wilshire / Vermont", first.getFromName());

        alertCountOpensSeeAll(v.findViewById(R.id.txt_stop_mintues));

        // The check-stop URI is filled with the stop code and type 1. Each tap on the star toggles
        // the stored row: the count is 1 after the first tap and 0 after the second.
        String favourite = String.format(MetroFavoriteProvider.URI_FAVORITE_CHECK_STOP, "10002", 1);
        v.findViewById(R.id.img_fav).performClick();
        assertEquals(1, favourites(favourite));
        v.findViewById(R.id.img_fav).performClick();
        assertEquals(0, favourites(favourite));

        v.findViewById(R.id.btn_directions_to).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentTripPlaner planner = (FragmentTripPlaner) top();
        assertEquals("Wilshire / Vermont", text(planner.getView(), R.id.edt_b));
        // endLatlong is a "lat,long" string. The 1e-4 tolerance absorbs rounding of each
        // coordinate.
        String[] end = planner.getArguments().getString("endLatlong").split(",");
        assertEquals(34.05262, Double.parseDouble(end[0]), 1e-4);
        assertEquals(-118.28650, Double.parseDouble(end[1]), 1e-4);
        // Pops the planner, so the stop details are back on top.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // With no answer from the arrivals server the stop shows today's schedule from the DB.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The property is switched before the second stop opens, so that stop's requests go to an
        // address other than server.
        System.setProperty("fenralor.server", "http://127.0.0.1:9");
        FragmentStationDetails station = openStop("80202");
        ListView schedule = station.getView().findViewById(R.id.stations_listview);
        TextView notify = station.getView().findViewById(R.id.tv_notify);
        // Either outcome ends the wait: the list visible with an adapter, or the notify text
        // visible.
        waitFor("schedule", () -> schedule.getVisibility() == View.VISIBLE && schedule.getAdapter() != null
                || notify.getVisibility() == View.VISIBLE);
        // Minutes since local midnight. 23 * 60 + 45 = 1425 is 23:45; after that minute the
        // schedule rows are not checked.
        int now = java.time.LocalTime.now().toSecondOfDay() / 60;
        if (now < 23 * 60 + 45) {
            StationDetailsData row = (StationDetailsData) schedule.getAdapter().getItem(0);
            assertTrue(row.getRouteName() + " " + row.getToName(), row.getToName().contains("Union Station")
                    || row.getToName().contains("Wilshire / Western"));
            // Expects a 12-hour time such as "7:05pm" or "12:30am".
            assertTrue(row.getTime1(), row.getTime1().matches("\\d{1,2}:\\d\\d[ap]m"));
        }
    }

    @Test
    public void stationAlertsShowTheirOwnRoutesOnAReusedRowAndAfterTheAppIsRestored() {
        View count = openStop("80202").getView().findViewById(R.id.txt_stop_mintues);
        waitFor("alert count", () -> count.getVisibility() == View.VISIBLE);
        count.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentAlertsSeeAll seeAll = (FragmentAlertsSeeAll) top();
        // With a null convertView the adapter builds a new row. That row is then passed back as
        // convertView for position 2, to check that the reused row is bound to the new alert.
        View used = seeAll.getListAdapter().getView(1, null, seeAll.getListView());
        assertEquals("Metro Purple Line 805", text(used, R.id.alert_line));
        // the elevator alert names no route, also on the row the list hands back when it scrolls
        assertEquals("", text(seeAll.getListAdapter().getView(2, used, seeAll.getListView()), R.id.alert_line));

        // The system stops the app in the background and brings it back from its saved, parcelled state.
        Bundle state = new Bundle();
        // Runs the old activity through the lifecycle of an app stopped in the background, saving
        // its state into the bundle.
        controller.pause().saveInstanceState(state).stop().destroy();
        // Writing the bundle through a Parcel and reading it back flattens and rebuilds every
        // saved value, as a real restore does.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // The test's class loader lets the app's Parcelable classes in the bundle be found when it
        // is read.
        controller = Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(getClass().getClassLoader()));
        activity = controller.get();
        // Lets the restored fragments finish building before top is read.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentAlertsSeeAll restored = (FragmentAlertsSeeAll) top();
        View row = restored.getListAdapter().getView(1, null, restored.getListView());
        assertEquals("Metro Purple Line 805", text(row, R.id.alert_line));
    }

    /** Searches the map for the line and picks the first suggestion. */
    private FragmentLinesDetails openLine(String query) {
        // Lets pending map-screen work run before the search opens.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialSearchView search = activity.findViewById(R.id.search_view);
        search.showSearch();
        ListView suggestions = top().getView().findViewById(R.id.lv_suggestion_list);
        View noRecents = top().getView().findViewById(R.id.txt_no_recent);
        waitFor("the opened search", () -> suggestions.getVisibility() == View.VISIBLE
                || noRecents.getVisibility() == View.VISIBLE); // its recents, or "No recent searches"
        // Keeps the recents adapter, so the next wait can tell when the query's results replace
        // it.
        ListAdapter recents = suggestions.getAdapter();
        search.setQuery(query, false);
        waitFor("line suggestion", () -> suggestions.getAdapter() != recents && suggestions.getAdapter().getCount() > 0
                && suggestions.getVisibility() == View.VISIBLE);
        // Clicks the first suggestion, with position 0 and id 0, as a user tap would.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (FragmentLinesDetails) top();
    }

    @Test
    public void lineFromSearchListsStopsDrawsPathsReversesFavouritesAndAlerts() {
        View v = openLine("805").getView();
        assertEquals("805", text(v, R.id.txt_details_line_number));
        for (int id : new int[]{R.id.line_details_to, R.id.line_details_via}) // in Roboto Bold, as the route's start
            assertEquals(((TextView) v.findViewById(R.id.line_details_from)).getTypeface(), ((TextView) v.findViewById(id)).getTypeface());

        ListView stops = v.findViewById(R.id.line_list);
        waitFor("route stops", () -> stops.getAdapter() != null && stops.getAdapter().getCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(((MetroStop) stops.getAdapter().getItem(i)).getTitle());
        assertEquals(List.of("Wilshire / Normandie Station", "Wilshire / Vermont Station", "Shatto Place Station"), names);
        // The line's map fragment sits in R.id.fragment2, next to the stop list.
        FragmentLineMap lineMap = (FragmentLineMap) activity.getSupportFragmentManager().findFragmentById(R.id.fragment2);
        GoogleMap map = mapOf(lineMap.getView(), R.id.line_map);
        assertEquals(1, map.getPolylines().size());
        // The one polyline is drawn in the line's color resource.
        assertEquals(activity.getResources().getColor(R.color.purple_line), map.getPolylines().get(0).getColor());
        // More than one point, so a path is drawn rather than a lone point.
        assertTrue(map.getPolylines().get(0).getPoints().size() > 1);

        // The shuffle button reverses the stop list, so the first and last stations swap.
        v.findViewById(R.id.img_shuffle_route).performClick();
        assertEquals("Shatto Place Station", ((MetroStop) stops.getAdapter().getItem(0)).getTitle());
        assertEquals("Wilshire / Normandie Station", ((MetroStop) stops.getAdapter().getItem(2)).getTitle());

        // The item URI is filled with line id "805" and type 1. The line star toggles this row the
        // same way the stop star does.
        String favourite = String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_ID_TYPE, "805", 1);
        assertEquals(0, favourites(favourite));
        v.findViewById(R.id.img_details_line_fav).performClick();
        assertEquals(1, favourites(favourite));
        v.findViewById(R.id.img_details_line_fav).performClick();
        assertEquals(0, favourites(favourite));

        alertCountOpensSeeAll(v.findViewById(R.id.alerts_count));

        // The offline timetable: the line's PDF from the catalogue that the app stored at start, into a
        // maps folder whose parents are not made yet.
        waitFor("the timetable catalogue", () -> favourites(MetroFavoriteProvider.URI_MAPS_SCH_ALL.toString()) == 3);
        // Deletes the external Android folder, so the maps folder and its parents do not exist
        // before the download.
        AppHost.deleteAll(new File(Environment.getExternalStorageDirectory(), "Android"));
        System.setProperty("fenralor.server", "http://127.0.0.1:9"); // a download that fails keeps no empty file
        v.findViewById(R.id.line_offline_timetable).performClick();
        waitFor("the failed timetable", () -> top() instanceof FragmentPdfView);
        // The failed download must leave no 805.pdf behind in the maps folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/com.fenralor/maps/805.pdf").exists());
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Restores the original address, so the second tap downloads and opens the PDF.
        System.setProperty("fenralor.server", server);
        v.findViewById(R.id.line_offline_timetable).performClick();
        waitFor("the timetable", () -> top() instanceof FragmentPdfView
                && ((PDFView) top().getView().findViewById(R.id.pdfView)).getPageCount() > 0);
        assertEquals("Line 805", activity.getSupportActionBar().getTitle().toString());
    }

    /** The shared screenshot goes out as a content URI of the app's FileProvider, readable by the receiver. */
    private void assertSharedThroughFileProvider() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT, and that intent carries the
        // screenshot URI in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.fenralor.provider", stream.getAuthority());
        // Masks the flags to check that the read-permission grant bit is set.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void stopAndLineShareTheirScreenshotThroughTheFileProvider() {
        openStop("10002");
        // clickMenuItem sends the export item through the activity's options-menu handling.
        shadowOf(activity).clickMenuItem(R.id.action_export);
        assertSharedThroughFileProvider();
        activity.getSupportFragmentManager().popBackStackImmediate();

        View line = openLine("805").getView();
        waitFor("route stops", () -> ((ListView) line.findViewById(R.id.line_list)).getAdapter() != null);
        shadowOf(activity).clickMenuItem(R.id.action_export);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, line.findViewById(R.id.iv_map).getVisibility()); // the map's still image is captured
        // Two seconds of looper time let the delayed capture and share finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSharedThroughFileProvider();

        File screenshot = new File(Environment.getExternalStorageDirectory(), "Screen.jpg");
        // The delete succeeds only if the earlier share wrote Screen.jpg. A directory with the
        // same name then blocks the next write.
        assertTrue(screenshot.delete() && screenshot.mkdir()); // the screenshot cannot be written
        shadowOf(activity).clickMenuItem(R.id.action_export);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Drains every started intent; none of them may be a chooser.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, next.getAction()); // nothing is shared
        }
    }
}
