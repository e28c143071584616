/*
 * Runs favourites, maps and schedules, offline-maps purchase, More and Settings scenarios on one
 * MainActivity, built in @Before after AppHost.start; setup then waits until the maps catalogue
 * holds 3 rows. Helpers keep everything on the test thread: idle advances the main looper 200 ms,
 * and idleUntil alternates that with a short park against a 20 s deadline. top() finds the visible
 * fragment in R.id.fragment, and rows() turns a list into text so assertions compare captions,
 * timetable long names and favourite data1 values in order. Favourites are seeded through the
 * provider's insert URI, and the billing paid switch is reset after each test.
 */
package com.fenralor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.BillingForTest;
import com.fenralor.data.FavoriteData;
import com.fenralor.data.MapSchedulesData;
import com.fenralor.fragments.*;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.providers.MetroFavoriteHelper;
import com.fenralor.services.DownloadMaps;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenralor.providers.MetroFavoriteProvider.*;

/** J11 favourites, J12 maps & schedules, J13 offline maps purchase, J14 More, J15 Settings. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesMoreJobsTest extends AppTest {
    /**
     * Kept so tests can recreate, pause, stop and resume the activity; main is replaced after a
     * recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Application app;
    /**
     * The URL prefix AppHost.start returns; timetable URLs in the catalogue begin with it.
     */
    private String server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idleUntil(() -> count(URI_MAPS_SCH_ALL) == 3); // the provider stores the server's catalogue
    }

    @After
    public void unpaid() {
        // Undoes the paid state the purchase test sets, which would otherwise carry into the next
        // test.
        BillingForTest.setPaid(false);
    }

    private static void idle() {
        // 200 ms of looper time per call, so delayed posts within that window run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // No check after the loop: a true condition ends it, and the deadline fails the test from
        // inside it.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // Gives background threads 20 ms to progress between idles; unlike Thread.sleep it
            // throws no InterruptedException.
            LockSupport.parkNanos(20_000_000);
        }
    }

    private int count(Uri uri) {
        // Counts the rows the URI's query returns; the cursor is closed by the try.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private int favourites(String data2, int insertType) {
        // As these tests use it, insert_type 1 counts My Metro favourites and 0 recents.
        return count(Uri.parse(String.format(URI_FAVORITE_CHECK_STOP, Uri.encode(data2), insertType)));
    }

    private Fragment top() {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Several fragments may sit in the container; the last visible one found is taken, or
            // null if none is visible.
            if (f.isVisible() && f.getId() == R.id.fragment) {
                shown = f;
            }
        }
        return shown;
    }

    private <T extends Fragment> T waitTop(Class<T> type) {
        idleUntil(() -> type.isInstance(top()));
        return type.cast(top());
    }

    private void tab(int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void home() {
        // The toolbar's home action; in these tests it opens Maps & Schedules from arrivals and
        // toggles edit mode and save on favourites pages.
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
    }

    private void search(String text) {
        MaterialSearchView searchView = main.findViewById(R.id.search_view);
        searchView.showSearch();
        idleUntil(searchView::isSearchOpen); // the search bar; these screens load nothing on opening it
        searchView.setQuery(text, false);
        idle();
    }

    /** A sectioned list as text: captions, timetables by long name, favourites by data1. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are neither timetables nor favourites, such as section captions, are
            // added by their text.
            out.add(item instanceof MapSchedulesData ? ((MapSchedulesData) item).getLongName()
                    : item instanceof FavoriteData ? ((FavoriteData) item).getData1() : String.valueOf(item));
        }
        return out;
    }

    private static void clickRow(ListView list, String text) {
        int row = rows(list).indexOf(text);
        // The message lists the rows on screen, so a missing row shows what was there.
        assertTrue(text + " in " + rows(list), row >= 0);
        // The row's view is built fresh and its position is also used as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    private ListView favouritesPage(int position) {
        // Only switches tab when the favourites screen isn't already shown, so the current pages
        // are kept.
        if (!(top() instanceof FragmentFavoriteMain)) {
            tab(3);
        }
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        // instantiateItem gives the page object for the position, whose list is then awaited.
        ListFragment page = (ListFragment) pager.getAdapter().instantiateItem(pager, position);
        // Waits for both the page's view and its adapter, since getListView needs the view.
        idleUntil(() -> page.getView() != null && page.getListAdapter() != null);
        return page.getListView();
    }

    private static File mapsFile(String name) {
        // The timetable files the tests check and delete live under the app's folder in external
        // storage.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.fenralor/maps/" + name);
    }

    private void shownPdf(int pages) {
        PDFView pdf = waitTop(FragmentPdfView.class).getView().findViewById(R.id.pdfView);
        // The PDF view loads asynchronously, so its page count is polled.
        idleUntil(() -> pdf.getPageCount() == pages);
    }

    /** Arrivals home → Maps & Schedules. */
    private ListView mapsAndSchedules() {
        tab(1);
        home();
        // Arrivals home opens Maps & Schedules; its adapter comes after loading.
        var schedules = waitTop(FragmentMapSchedules.class);
        idleUntil(() -> schedules.getListAdapter() != null);
        return schedules.getListView();
    }

    /** Maps & Schedules → bus range 0-199 → line 20's timetable. */
    private void openTimetable() {
        clickRow(mapsAndSchedules(), "0-199");
        clickRow(waitTop(FragmentBusesMapList.class).getListView(), "Metro Local Line 20");
        shownPdf(1);
    }

    private void insert(Object... keyValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate key, value; every value is stored as a string, so type 1 goes in as
        // "1", and an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        app.getContentResolver().insert(URI_FAVORITE_INSERT_DATA_SINGLE, values);
    }

    /** Edit, the row's remove control, save, then YES or NO in the confirmation, or back (0). */
    private void removeAndAnswer(ListView list, String row, int button) {
        // Edit mode is detected by the list getting a new adapter after home.
        ListAdapter before = list.getAdapter();
        home();
        idleUntil(() -> list.getAdapter() != before);
        View view = list.getAdapter().getView(rows(list).indexOf(row), null, list);
        // Trip rows and other favourite rows use different remove controls, so whichever the row
        // has is taken.
        View cancel = view.findViewById(view.findViewById(R.id.trip_img_cancel) != null ? R.id.trip_img_cancel : R.id.fav_res_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // The row leaves the list at once; only the save decides whether the provider row is
        // deleted.
        assertFalse(rows(list).contains(row));
        // Home again saves, which must raise the confirmation asked about below.
        home();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to save the changes?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        if (button == 0) {
            // Back without an answer, which leaves the removal pending.
            dialog.cancel();
        } else {
            dialog.getButton(button).performClick();
        }
        idle();
    }

    /** Edit and save with nothing removed: whether the confirmation is asked. */
    private boolean askedOnSave() {
        // Identity of the latest dialog before, so a newly shown one can be told apart.
        Dialog before = ShadowDialog.getLatestDialog();
        home();
        // Edit then save with nothing touched.
        home();
        return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void j11FavouritesOfEachKindShowBySectionSearchOpenAndRemove() {
        var stop = new FragmentStationDetails(); // opened as the map list opens it
        stop.setArguments(new Bundle());
        // Stop 10001 is the one listed as Wilshire / Normandie below.
        stop.getArguments().putString("stopCode", "10001");
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment, stop).addToBackStack(null).commit();
        idle();
        // The star on station details stores the stop as a favourite.
        stop.getView().findViewById(R.id.img_fav).performClick();
        openTimetable();
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        // trip and line favourites as their screens store them
        insert("agency_type", "lametro", "type", 1, "insert_type", 1, "data1", "Wilshire / Vermont@Shatto Place",
                "data4", "34.0625,-118.2901", "data5", "34.0614,-118.2835");
        insert("agency_type", "lametro", "type", 2, "insert_type", 1, "data1", "204", "data2", "Vermont / 6th",
                "data3", "Vermont / 8th", "data4", "Metro Local Line 204");

        ListView myMetro = favouritesPage(0);
        ListView recent = favouritesPage(1);
        // Each section caption is followed by its rows: Trips, Lines, Stations & Stops, Resources.
        List<String> all = List.of("Trips", "Wilshire / Vermont@Shatto Place", "Lines", "204",
                "Stations & Stops", "Wilshire / Normandie", "Resources", "Metro Local Line 20 timetable");
        idleUntil(() -> rows(myMetro).equals(all));
        // The trip and line were inserted with insert_type 1 only, so the recent page holds just
        // the stop and the timetable.
        idleUntil(() -> rows(recent).equals(List.of("Stations & Stops", "Wilshire / Normandie",
                "Resources", "Metro Local Line 20 timetable")));
        search("zzqx"); // no match empties both pages
        idleUntil(() -> rows(myMetro).isEmpty() && rows(recent).isEmpty());
        search("Wilshire");
        idleUntil(() -> rows(myMetro).equals(List.of("Trips", "Wilshire / Vermont@Shatto Place",
                "Stations & Stops", "Wilshire / Normandie")));
        idleUntil(() -> rows(recent).equals(List.of("Stations & Stops", "Wilshire / Normandie")));
        clickRow(myMetro, "Wilshire / Normandie");
        TextView code = waitTop(FragmentStationDetails.class).getView().findViewById(R.id.stops_details_code);
        // The row found by search opens that stop's details.
        assertEquals("Stop Code#: 10001", code.getText().toString());

        ListView page = favouritesPage(0);
        // Polled again since the search left the page filtered.
        idleUntil(() -> rows(page).equals(all));
        removeAndAnswer(page, "Wilshire / Normandie", AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, favourites("10001", 1));
        // Removing the only stop takes its caption too: 8 rows become 6.
        idleUntil(() -> rows(page).size() == 6);
        assertFalse(askedOnSave()); // the removal was saved
        removeAndAnswer(page, "Metro Local Line 20 timetable", 0);
        assertTrue(askedOnSave()); // the removal left unanswered is asked about again
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // NO keeps the timetable favourite and the list returns to 6 rows.
        assertEquals(1, favourites("20", 1));
        idleUntil(() -> rows(page).size() == 6);

        ListView recentPage = favouritesPage(1);
        removeAndAnswer(recentPage, "Wilshire / Normandie", AlertDialog.BUTTON_POSITIVE);
        // Removing from the recent page deletes the insert_type 0 row.
        assertEquals(0, favourites("10001", 0));
        assertFalse(askedOnSave());
    }

    @Test
    public void aFavouriteRowShowsNoDestinationOfTheRowItReuses() {
        insert("agency_type", "lametro", "type", 2, "insert_type", 1, "data1", "204", "data2", "Vermont / 6th",
                "data3", "Vermont / 8th", "data4", "Metro Local Line 204");
        insert("agency_type", "lametro-rail", "type", 2, "insert_type", 1, "data1", "805", "data2", "Purple Line",
                "data3", "", "data4", "Metro Purple Line"); // a description with no destination part
        insert("type", 4, "insert_type", 1, "data1", "Union Station via Wilshire", "data2", "720", "data3", "bus");
        insert("type", 4, "insert_type", 1, "data1", "Line 20 timetable", "data2", "20", "data3", "bus");
        ListView list = favouritesPage(0);
        idleUntil(() -> rows(list).containsAll(List.of("204", "805", "Union Station via Wilshire", "Line 20 timetable")));
        for (String[] pair : new String[][] {{"204", "805"}, {"Union Station via Wilshire", "Line 20 timetable"}}) {
            // Each pair's first row is rendered, then its view is passed as convertView for the
            // second.
            View used = list.getAdapter().getView(rows(list).indexOf(pair[0]), null, list);
            View reused = list.getAdapter().getView(rows(list).indexOf(pair[1]), used, list);
            // The reused row must clear the destination text rather than keep the first row's.
            assertEquals("", ((TextView) reused.findViewById(R.id.txt_to_name)).getText().toString());
        }
    }

    @Test
    public void j12MapsAndSchedulesListsTheCatalogueFiltersAndShowsATimetableWithAStar() {
        ListView list = mapsAndSchedules();
        // Rail and Bus captions around the catalogue: one rail line and two bus ranges.
        assertEquals(List.of("Rail", "Metro Purple Line", "Bus", "0-199", "200-499"), rows(list));
        search("purple");
        // The Bus caption stays though no bus row matches.
        assertEquals(List.of("Rail", "Metro Purple Line", "Bus"), rows(list));
        // An empty query, then closing the search, brings all five rows back.
        search("");
        ((MaterialSearchView) main.findViewById(R.id.search_view)).closeSearch();
        assertEquals(5, rows(list).size());

        openTimetable();
        assertTrue(mapsFile("20.pdf").length() > 0);
        // Opening the timetable downloads it and records it once as a recent.
        assertEquals(1, favourites("20", 0));
        Toolbar bar = main.findViewById(R.id.action_bar);
        int[] stars = {R.mipmap.nav_star_blue, R.mipmap.star_white};
        // First tap stars (1 favourite, nav_star_blue icon); second unstars (0, star_white).
        for (int i = 0; i < 2; i++) {
            bar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
            idle();
            assertEquals(1 - i, favourites("20", 1));
            assertEquals(stars[i], shadowOf(bar.getMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        }
    }

    /**
     * Taps a timetable row whose download ends only after the screen was rotated, or while the user is in
     * another app; the file then opens.
     */
    private void downloadWhileAway(Supplier<ListView> list, String row, String file, boolean rotate) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        // Occupies the serial executor until countDown, so the lifecycle change below happens
        // before the download can finish.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await(); // the download queues behind this
            } catch (InterruptedException e) {
                // Rethrown as an error since the Runnable can't throw a checked exception.
                throw new AssertionError(e);
            }
        });
        int position = rows(list.get()).indexOf(row);
        list.get().performItemClick(list.get().getAdapter().getView(position, null, list.get()), position, position);
        if (rotate) {
            // A rotation: the activity is rebuilt and the test's reference replaced.
            main = controller.recreate().get();
        } else {
            // Leaving for another app: the activity is paused and stopped but kept.
            controller.pause().stop();
        }
        held.countDown();
        // Released only now, so the download finishes while the screen was recreated or stopped.
        idleUntil(() -> mapsFile(file).length() > 0);
        // Drains the rest of the download's work before the file is opened.
        finishBackgroundWork();
        if (rotate) {
            // After a rotation the row is tapped again and the existing file opens.
            clickRow(list.get(), row);
        } else {
            controller.start().resume();
        }
        shownPdf(1);
        main.onBackPressed();
        // Asserts the file existed and removes it, so the next round downloads again.
        assertTrue(mapsFile(file).delete());
    }

    @Test
    public void aTimetableDownloadEndingAfterARotationOrInAnotherAppIsOpenedAfterwards() throws Exception {
        mapsAndSchedules();
        // Every list is tried once with a rotation and once away: six downloads.
        for (boolean rotate : new boolean[] {true, false}) {
            downloadWhileAway(() -> waitTop(FragmentMapSchedules.class).getListView(), "Metro Purple Line", "805.pdf", rotate);
        }
        clickRow(waitTop(FragmentMapSchedules.class).getListView(), "0-199");
        for (boolean rotate : new boolean[] {true, false}) {
            downloadWhileAway(() -> waitTop(FragmentBusesMapList.class).getListView(), "Metro Local Line 20", "20.pdf", rotate);
        }
        for (boolean rotate : new boolean[] {true, false}) {
            downloadWhileAway(() -> favouritesPage(1), "Metro Local Line 20 timetable", "20.pdf", rotate);
        }
    }

    @Test
    public void j12ACatalogueRowWithoutARouteIdIsListedUnderTheSystemMap() {
        ContentValues map = new ContentValues();
        map.put("long_name", "Metro System Map");
        map.put("timetable_url", server + "/files/tt/system.pdf");
        // Inserted straight into the table with no route id column set; the try closes the helper.
        try (MetroFavoriteHelper favourites = new MetroFavoriteHelper(app)) {
            favourites.getWritableDatabase().insert(MAP_SCH_DATA, null, map);
        }
        // Such a row is listed first, under a System Map caption, before Rail.
        assertEquals(List.of("System Map", "Metro System Map", "Rail"), rows(mapsAndSchedules()).subList(0, 3));
    }

    @Test
    public void j13BuyingAnswersUnpaidUnlessTheTestPaysThenEveryTimetableIsFetched() {
        tab(4);
        MetroPerfernces prefs = new MetroPerfernces(main);
        click(R.id.txt_in_app_purchase);
        // Unpaid: a toast, status 0, and no service started.
        assertEquals("The purchase of offline_maps was not paid", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getAllMapsStatus());
        assertNull(shadowOf(app).getNextStartedService());
        click(R.id.txt_get_all_maps);
        // Without a purchase the get-all-maps entry leaves More shown.
        assertTrue(top() instanceof FragmentMore);

        BillingForTest.setPaid(true);
        click(R.id.txt_in_app_purchase);
        assertEquals(DownloadMaps.MAPS_STATUS_PURCHASED, prefs.getAllMapsStatus());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadMaps.class.getName(), started.getComponent().getClassName());
        // The service is run by hand from the intent the purchase started, with flags 0 and start
        // id 1.
        Robolectric.buildService(DownloadMaps.class, started).create().startCommand(0, 1);
        idleUntil(() -> prefs.getAllMapsStatus() == DownloadMaps.MAPS_STATUS_COMPLETED);
        // Every catalogue line's timetable is downloaded.
        assertTrue(List.of("20", "204", "805").stream().allMatch(line -> mapsFile(line + ".pdf").length() > 0));
        // Once bought, the purchase entry is hidden and get-all-maps opens Maps & Schedules.
        assertEquals(View.GONE, main.findViewById(R.id.txt_in_app_purchase).getVisibility());
        click(R.id.txt_get_all_maps);
        waitTop(FragmentMapSchedules.class);
    }

    private Intent startedCall() {
        // Drains the started-activity queue up to the first ACTION_CALL, so later calls see only
        // newer intents; null when none.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void j14MorePagesOpenInFragmentWebTheTourOpensAndCallsAskForThePhonePermission() {
        tab(4);
        // ids and pages are parallel arrays: each entry's page URL must end with the same-index
        // name.
        int[] ids = {R.id.txt_help, R.id.txt_customer_center, R.id.txt_last_found, R.id.txt_safety, R.id.txt_regional_partners,
                R.id.txt_about, R.id.txt_terms_conditions, R.id.txt_privacy_policy, R.id.txt_tap_card};
        String[] pages = {"contact-us.htm", "customer-centers.htm", "lost-found.htm", "aboutus-Android.htm", "other-carriers.html",
                "aboutus-Android.htm", "terms-conditions.html", "privacy.html", "https://www.transitcard.example/"};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            String url = shadowOf((WebView) waitTop(FragmentWeb.class).getView().findViewById(R.id.web_view)).getLastLoadedUrl();
            assertTrue(url, url.endsWith(pages[i]));
            assertTrue(url, !url.startsWith("file:////") || new File(url.substring(7)).exists()); // downloaded pages
            main.onBackPressed();
            waitTop(FragmentMore.class);
        }
        click(R.id.txt_tour);
        assertEquals(4, ((ViewPager) waitTop(FragmentTour.class).getView().findViewById(R.id.pager)).getAdapter().getCount());
        main.onBackPressed();
        waitTop(FragmentMore.class);

        click(R.id.txt_send_feedback);
        assertEquals(Uri.parse("https://feedback.example/forms/FORM_ID/"), shadowOf(main).getNextStartedActivity().getData());
        click(R.id.img_metro_transit_information);
        // Without the permission the call icon only requests CALL_PHONE and places no call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(startedCall());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(R.id.img_metro_transit_information);
        // With the permission granted, the same tap starts the call.
        assertEquals(Uri.parse("tel:2135550100"), startedCall().getData());
    }

    private FragmentSettings settings() {
        tab(4);
        click(R.id.txt_settings);
        return waitTop(FragmentSettings.class);
    }

    private static void flip(Fragment settings, int... ids) {
        // Clicks each switch once, toggling it.
        Arrays.stream(ids).forEach(id -> settings.getView().findViewById(id).performClick());
    }

    private static boolean on(Fragment settings, int id) {
        return ((Switch) settings.getView().findViewById(id)).isChecked();
    }

    /** Titles of the stop and station markers the map shows once its stops are loaded. */
    private List<String> stopMarkers() {
        tab(0);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) waitTop(FragmentMap.class).getView().findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        List<String> titles = new ArrayList<>();
        idleUntil(() -> {
            // Cleared each round so titles only holds the latest scan.
            titles.clear();
            for (Marker marker : map[0] == null ? List.<Marker>of() : map[0].getMarkers()) {
                // Stop and station markers are those whose snippet starts with "#".
                if (marker.getSnippet() != null && marker.getSnippet().startsWith("#")) {
                    titles.add(marker.getTitle());
                }
            }
            return !titles.isEmpty();
        });
        return titles;
    }

    @Test
    public void j15SettingsSwitchesPersistAndTheMapHonoursRailAndBus() {
        MetroPerfernces prefs = new MetroPerfernces(main);
        int[] ids = {R.id.switch_location_services, R.id.switch_rail_stations, R.id.switch_bus_stops, R.id.switch_schedule_updates};
        FragmentSettings settings = settings();
        // All four switches start on.
        assertTrue(Arrays.stream(ids).allMatch(id -> on(settings, id)));
        // Rail stays on; location, bus and schedule updates are turned off.
        flip(settings, R.id.switch_location_services, R.id.switch_bus_stops, R.id.switch_schedule_updates);
        assertTrue(prefs.getCancelClickStatus());
        assertFalse(prefs.getBusStopPreference(main.getString(R.string.BUS_STOP_PREFERENCE)));
        assertTrue(prefs.getRailStationPreference(main.getString(R.string.RAIL_STATION_PREFERENCE)));
        assertFalse(prefs.getScheduleUpdatePreference());
        main.onBackPressed();
        waitTop(FragmentMore.class);
        click(R.id.txt_settings);
        FragmentSettings again = waitTop(FragmentSettings.class);
        // The screen reopened reads the stored values: only rail on.
        assertEquals(List.of(false, true, false, false), Arrays.stream(ids).mapToObj(id -> on(again, id)).collect(Collectors.toList()));

        List<String> shown = stopMarkers();
        // Bus stops off and rail on: every marker is a station.
        assertTrue(shown.toString(), shown.stream().allMatch(t -> t.contains("Station")));
        // Rail off and bus on, so no station markers remain.
        flip(settings(), R.id.switch_rail_stations, R.id.switch_bus_stops);
        shown = stopMarkers();
        assertTrue(shown.toString(), shown.stream().noneMatch(t -> t.contains("Station")));
    }

    @Test
    public void savedTimetablesAreFetchedIntoANewFolderAgainAfterAFailureAndFromAChangedUrl() throws Exception {
        idleUntil(() -> new MetroPerfernces(main).getStaticDataVersion() == 10); // its download makes Android/data/<pkg>
        // Two levels above the maps folder is the app's folder under Android/data, deleted whole.
        File appFolder = mapsFile("").getParentFile().getParentFile();
        AppHost.deleteAll(appFolder);
        assertFalse(appFolder.exists());
        openTimetable(); // into a maps folder whose parents are missing

        // a download that fails leaves no empty file, which would be opened from then on
        insert("type", 4, "insert_type", 1, "data1", "Line 999 timetable", "data2", "Line 999", "data4", server + "/files/tt/999.pdf",
                "data5", "999.pdf");
        // insert_type 1, so it is listed on My Metro, page 0.
        clickRow(favouritesPage(0), "Line 999 timetable");
        waitTop(FragmentPdfView.class);
        // The failed download leaves no 999.pdf behind.
        assertFalse(mapsFile("999.pdf").exists());

        // a saved timetable whose catalogue URL changed: the stale file goes, the new URL is stored and fetched
        for (int insertType = 0; insertType <= 1; insertType++) {
            // Stale content in the existing file, which must be replaced.
            Files.write(mapsFile("20.pdf").toPath(), "stale".getBytes());
            insert("type", 4, "insert_type", insertType, "data1", "Saved 20", "data2", "20", "data3", "bus",
                    "data4", server + "/files/tt/20-2019.pdf", "data5", "20.pdf");
            // insert_type 0 is a recent on page 1, insert_type 1 a favourite on page 0.
            clickRow(favouritesPage(1 - insertType), "Saved 20");
            shownPdf(1);
            try (Cursor c = app.getContentResolver().query(Uri.parse(String.format(URI_SEARCH_RECENTS_FAVORITES, insertType, "Saved")),
                    null, null, null, null)) {
                c.moveToFirst();
                assertEquals(server + "/files/tt/20.pdf", c.getString(c.getColumnIndex("data4")));
            }
        }
    }
}
