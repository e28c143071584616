package com.fenralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.BillingForTest;
import com.fenralor.data.FavoriteData;
import com.fenralor.data.MapSchedulesData;
import com.fenralor.fragments.FragmentBusesMapList;
import com.fenralor.fragments.FragmentMap;
import com.fenralor.fragments.FragmentMapSchedules;
import com.fenralor.fragments.FragmentMore;
import com.fenralor.fragments.FragmentMyMetro;
import com.fenralor.fragments.FragmentPdfView;
import com.fenralor.fragments.FragmentRecent;
import com.fenralor.fragments.FragmentSettings;
import com.fenralor.fragments.FragmentStationDetails;
import com.fenralor.fragments.FragmentTour;
import com.fenralor.fragments.FragmentWeb;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.services.DownloadMaps;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11 favourites, J12 maps & schedules, J13 offline maps purchase, J14 More, J15 Settings. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesMoreJobsTest {
    private MainActivity main;
    private Application app;
    private String server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the provider's start-up thread stores the server's line-map catalogue
        idleUntil(() -> count(MetroFavoriteProvider.URI_MAPS_SCH_ALL) == 3);
    }

    @After
    public void unpaid() {
        BillingForTest.setPaid(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private int count(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    private Fragment top() {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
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
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
    }

    private void search(String text) {
        MaterialSearchView searchView = main.findViewById(R.id.search_view);
        searchView.showSearch();
        searchView.setQuery(text, false);
        idle();
    }

    /** Rows of a sectioned list as text: captions as they are, items by toText. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            out.add(item instanceof MapSchedulesData ? ((MapSchedulesData) item).getLongName()
                    : item instanceof FavoriteData ? ((FavoriteData) item).getData1() : String.valueOf(item));
        }
        return out;
    }

    private static void clickRow(ListView list, String text) {
        int row = rows(list).indexOf(text);
        assertTrue(text + " in " + rows(list), row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    private File mapsFile(String name) {
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/com.fenralor/maps/" + name);
    }

    /** Opens the timetable of line 20 from Maps & Schedules: bus range 0-199, then the line. */
    private FragmentPdfView openTimetable() {
        FragmentMapSchedules schedules = waitTop(FragmentMapSchedules.class);
        idleUntil(() -> schedules.getListView().getAdapter() != null);
        clickRow(schedules.getListView(), "0-199");
        FragmentBusesMapList busList = waitTop(FragmentBusesMapList.class);
        clickRow(busList.getListView(), "Metro Local Line 20");
        FragmentPdfView pdf = waitTop(FragmentPdfView.class);
        PDFView pdfView = pdf.getView().findViewById(R.id.pdfView);
        idleUntil(() -> pdfView.getPageCount() > 0);
        return pdf;
    }

    private int favourites(String data2, int insertType) {
        return count(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_CHECK_STOP, Uri.encode(data2), insertType)));
    }

    /** Edit, the row's remove control, save, then YES or NO in the confirmation. */
    private void removeAndAnswer(ListView list, String row, int button) {
        ListAdapter before = list.getAdapter();
        home();
        idleUntil(() -> list.getAdapter() != before);
        int at = rows(list).indexOf(row);
        View view = list.getAdapter().getView(at, null, list);
        View cancel = view.findViewById(R.id.trip_img_cancel) != null ? view.findViewById(R.id.trip_img_cancel)
                : view.findViewById(R.id.fav_res_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertFalse(rows(list).contains(row));
        home();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to save the changes?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void j11FavouritesOfEachKindShowBySectionSearchOpenAndRemove() {
        // stop favourite from the stop details star, as the map list opens it
        FragmentStationDetails stop = new FragmentStationDetails();
        Bundle args = new Bundle();
        args.putString("stopCode", "10001");
        stop.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment, stop).addToBackStack(null).commit();
        idle();
        stop.getView().findViewById(R.id.img_fav).performClick();
        // schedule favourite from the PDF view star
        tab(1);
        home();
        openTimetable();
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        // trip and line favourites as their screens store them
        ContentValues trip = new ContentValues();
        trip.put("agency_type", "lametro");
        trip.put("type", 1);
        trip.put("insert_type", 1);
        trip.put("data1", "Wilshire / Vermont@Shatto Place");
        trip.put("data4", "34.0625,-118.2901");
        trip.put("data5", "34.0614,-118.2835");
        app.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, trip);
        ContentValues line = new ContentValues();
        line.put("agency_type", "lametro");
        line.put("type", 2);
        line.put("insert_type", 1);
        line.put("data1", "204");
        line.put("data2", "Vermont / 6th");
        line.put("data3", "Vermont / 8th");
        line.put("data4", "Metro Local Line 204");
        app.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, line);

        tab(3);
        ViewPager pager = main.findViewById(R.id.pager);
        FragmentMyMetro myMetro = (FragmentMyMetro) pager.getAdapter().instantiateItem(pager, 0);
        FragmentRecent recent = (FragmentRecent) pager.getAdapter().instantiateItem(pager, 1);
        List<String> all = List.of("Trips", "Wilshire / Vermont@Shatto Place", "Lines", "204",
                "Stations & Stops", "Wilshire / Normandie", "Resources", "Metro Local Line 20 timetable");
        idleUntil(() -> rows(myMetro.getListView()).equals(all));
        idleUntil(() -> rows(recent.getListView()).equals(List.of("Stations & Stops", "Wilshire / Normandie",
                "Resources", "Metro Local Line 20 timetable")));

        search("Wilshire");
        idleUntil(() -> rows(myMetro.getListView()).equals(List.of("Trips", "Wilshire / Vermont@Shatto Place",
                "Stations & Stops", "Wilshire / Normandie")));
        idleUntil(() -> rows(recent.getListView()).equals(List.of("Stations & Stops", "Wilshire / Normandie")));
        clickRow(myMetro.getListView(), "Wilshire / Normandie");
        FragmentStationDetails opened = waitTop(FragmentStationDetails.class);
        assertEquals("Stop Code#: 10001", ((TextView) opened.getView().findViewById(R.id.stops_details_code)).getText().toString());

        tab(3);
        FragmentMyMetro page = (FragmentMyMetro) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()
                .instantiateItem((ViewPager) main.findViewById(R.id.pager), 0);
        idleUntil(() -> page.getListView() != null && rows(page.getListView()).equals(all));
        removeAndAnswer(page.getListView(), "Wilshire / Normandie", AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, favourites("10001", 1));
        idleUntil(() -> rows(page.getListView()).size() == 6);
        removeAndAnswer(page.getListView(), "Metro Local Line 20 timetable", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, favourites("Line 20", 1));
        idleUntil(() -> rows(page.getListView()).size() == 6);
    }

    @Test
    public void j12MapsAndSchedulesListsTheCatalogueFiltersAndShowsATimetableWithAStar() {
        tab(1);
        home();
        FragmentMapSchedules schedules = waitTop(FragmentMapSchedules.class);
        ListView list = schedules.getListView();
        idleUntil(() -> rows(list).equals(List.of("Rail", "Metro Purple Line", "Bus", "0-199", "200-499")));
        search("purple");
        assertEquals(List.of("Rail", "Metro Purple Line", "Bus"), rows(list));
        search("");
        ((MaterialSearchView) main.findViewById(R.id.search_view)).closeSearch();
        assertEquals(5, rows(list).size());

        FragmentPdfView pdf = openTimetable();
        assertEquals(1, ((PDFView) pdf.getView().findViewById(R.id.pdfView)).getPageCount());
        assertTrue(mapsFile("20.pdf").length() > 0);
        assertEquals(1, favourites("Line 20", 0));
        assertEquals(0, favourites("Line 20", 1));
        androidx.appcompat.widget.Toolbar bar = main.findViewById(R.id.action_bar);
        bar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        idle();
        assertEquals(1, favourites("Line 20", 1));
        assertEquals(R.mipmap.nav_star_blue, shadowOf(bar.getMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        bar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        idle();
        assertEquals(0, favourites("Line 20", 1));
        assertEquals(R.mipmap.star_white, shadowOf(bar.getMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void j13BuyingAnswersUnpaidUnlessTheTestPaysThenEveryTimetableIsFetched() {
        tab(4);
        MetroPerfernces prefs = new MetroPerfernces(main);
        click(R.id.txt_in_app_purchase);
        assertEquals("The purchase of offline_maps was not paid", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getAllMapsStatus());
        assertNull(shadowOf(app).getNextStartedService());
        click(R.id.txt_get_all_maps);
        assertTrue(top() instanceof FragmentMore);

        BillingForTest.setPaid(true);
        click(R.id.txt_in_app_purchase);
        assertEquals(DownloadMaps.MAPS_STATUS_PURCHASED, prefs.getAllMapsStatus());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadMaps.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadMaps.class, started).create().startCommand(0, 1);
        idleUntil(() -> prefs.getAllMapsStatus() == DownloadMaps.MAPS_STATUS_COMPLETED);
        for (String name : new String[]{"20.pdf", "204.pdf", "805.pdf"}) {
            assertTrue(name, mapsFile(name).length() > 0);
        }
        assertEquals(View.GONE, main.findViewById(R.id.txt_in_app_purchase).getVisibility());
        click(R.id.txt_get_all_maps);
        waitTop(FragmentMapSchedules.class);
    }

    private Intent startedCall() {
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
        int[] ids = {R.id.txt_help, R.id.txt_customer_center, R.id.txt_last_found, R.id.txt_safety,
                R.id.txt_regional_partners, R.id.txt_about, R.id.txt_terms_conditions, R.id.txt_privacy_policy,
                R.id.txt_tap_card};
        String[] pages = {"contact-us.htm", "customer-centers.htm", "lost-found.htm", "aboutus-Android.htm",
                "other-carriers.html", "aboutus-Android.htm", "terms-conditions.html", "privacy.html",
                "https://www.transitcard.example/"};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            FragmentWeb web = waitTop(FragmentWeb.class);
            String url = shadowOf((WebView) web.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
            assertTrue(url, url.endsWith(pages[i]));
            if (url.startsWith("file:///") && !url.contains("android_asset")) {
                assertTrue(url, new File(url.substring(7)).exists());
            }
            main.onBackPressed();
            waitTop(FragmentMore.class);
        }
        click(R.id.txt_tour);
        FragmentTour tour = waitTop(FragmentTour.class);
        assertEquals(4, ((ViewPager) tour.getView().findViewById(R.id.pager)).getAdapter().getCount());
        main.onBackPressed();
        waitTop(FragmentMore.class);

        click(R.id.txt_send_feedback);
        assertEquals(Uri.parse("https://feedback.example/forms/FORM_ID/"), shadowOf(main).getNextStartedActivity().getData());
        click(R.id.img_metro_transit_information);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(startedCall());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(R.id.img_metro_transit_information);
        Intent call = startedCall();
        assertEquals(Uri.parse("tel:2135550100"), call.getData());
    }

    private FragmentSettings settings() {
        tab(4);
        click(R.id.txt_settings);
        return waitTop(FragmentSettings.class);
    }

    private static Switch sw(Fragment settings, int id) {
        return settings.getView().findViewById(id);
    }

    /** Titles of the stop and station markers the map shows once its stops are loaded. */
    private List<String> stopMarkers() {
        tab(0);
        FragmentMap map = waitTop(FragmentMap.class);
        GoogleMap[] google = new GoogleMap[1];
        ((MapView) map.getView().findViewById(R.id.map_view)).getMapAsync(m -> google[0] = m);
        List<String> titles = new ArrayList<>();
        idleUntil(() -> {
            titles.clear();
            if (google[0] != null) {
                for (Marker marker : google[0].getMarkers()) {
                    if (marker.getSnippet() != null && marker.getSnippet().startsWith("#")) {
                        titles.add(marker.getTitle());
                    }
                }
            }
            return !titles.isEmpty();
        });
        return titles;
    }

    @Test
    public void j15SettingsSwitchesPersistAndTheMapHonoursRailAndBus() {
        MetroPerfernces prefs = new MetroPerfernces(main);
        FragmentSettings settings = settings();
        int[] ids = {R.id.switch_location_services, R.id.switch_rail_stations, R.id.switch_bus_stops, R.id.switch_schedule_updates};
        for (int id : ids) {
            assertTrue(sw(settings, id).isChecked());
        }
        sw(settings, R.id.switch_location_services).performClick();
        sw(settings, R.id.switch_bus_stops).performClick();
        sw(settings, R.id.switch_schedule_updates).performClick();
        assertTrue(prefs.getCancelClickStatus());
        assertFalse(prefs.getBusStopPreference(main.getString(R.string.BUS_STOP_PREFERENCE)));
        assertTrue(prefs.getRailStationPreference(main.getString(R.string.RAIL_STATION_PREFERENCE)));
        assertFalse(prefs.getScheduleUpdatePreference());
        main.onBackPressed();
        settings = reopenSettings();
        assertFalse(sw(settings, R.id.switch_location_services).isChecked());
        assertTrue(sw(settings, R.id.switch_rail_stations).isChecked());
        assertFalse(sw(settings, R.id.switch_bus_stops).isChecked());
        assertFalse(sw(settings, R.id.switch_schedule_updates).isChecked());

        List<String> shown = stopMarkers();
        assertTrue(shown.toString(), shown.stream().allMatch(t -> t.contains("Station")));
        settings = settings();
        sw(settings, R.id.switch_rail_stations).performClick();
        sw(settings, R.id.switch_bus_stops).performClick();
        shown = stopMarkers();
        assertTrue(shown.toString(), shown.stream().noneMatch(t -> t.contains("Station")));
    }

    private FragmentSettings reopenSettings() {
        waitTop(FragmentMore.class);
        click(R.id.txt_settings);
        return waitTop(FragmentSettings.class);
    }

    private void timetableFavourite(int insertType, String title, String url, String file) {
        ContentValues values = new ContentValues();
        values.put("type", 4);
        values.put("insert_type", insertType);
        values.put("data1", title + " timetable");
        values.put("data2", title);
        values.put("data3", "bus");
        values.put("data4", url);
        values.put("data5", file);
        app.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, values);
    }

    private ListView page(int position) {
        tab(3);
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        ListFragment page = (ListFragment) pager.getAdapter().instantiateItem(pager, position);
        idleUntil(() -> page.getView() != null && page.getListAdapter() != null);
        return page.getListView();
    }

    private String storedUrl(int insertType) {
        try (Cursor c = app.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_CHECK_STOP,
                "Line%2020", insertType)), null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex("data4"));
        }
    }

    @Test
    public void savedTimetableWhoseUrlChangedIsFetchedAgainFromTheNewUrlInRecentAndMyMetro() throws Exception {
        String newUrl = server + "/files/tt/20.pdf";
        for (int insertType = 0; insertType <= 1; insertType++) {
            File stale = mapsFile("20.pdf");
            stale.getParentFile().mkdirs();
            java.nio.file.Files.write(stale.toPath(), "stale".getBytes());
            timetableFavourite(insertType, "Line 20", server + "/files/tt/20-2019.pdf", "20.pdf");
            clickRow(page(insertType == 0 ? 1 : 0), "Line 20 timetable");
            FragmentPdfView pdf = waitTop(FragmentPdfView.class);
            PDFView pdfView = pdf.getView().findViewById(R.id.pdfView);
            idleUntil(() -> pdfView.getPageCount() == 1);
            assertEquals(newUrl, storedUrl(insertType));
        }
    }

    @Test
    public void failedTimetableDownloadLeavesNoEmptyFileBehind() {
        timetableFavourite(1, "Line 999", server + "/files/tt/999.pdf", "999.pdf");
        clickRow(page(0), "Line 999 timetable");
        waitTop(FragmentPdfView.class);
        assertFalse(mapsFile("999.pdf").exists());
    }

    @Test
    public void timetableDownloadMakesTheWholeMapsFolderPath() throws Exception {
        MetroPerfernces prefs = new MetroPerfernces(main);
        idleUntil(() -> prefs.getStaticDataVersion() == 10);
        File appFolder = mapsFile("").getParentFile().getParentFile();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(appFolder.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        assertFalse(appFolder.exists());
        tab(1);
        home();
        openTimetable();
    }
}
