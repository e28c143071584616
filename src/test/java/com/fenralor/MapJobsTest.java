/*
 * Drives MainActivity under Robolectric through its map, map search and map list screens, and
 * checks what the map, the suggestion list and the opened fragments show. Each test gets a fresh
 * activity, built in start after AppHost.start and after fine location has been granted. Work
 * finished off the main thread is awaited by waitFor, which polls a condition while idling the
 * main looper. map() fetches the activity's GoogleMap by idling once after getMapAsync. The
 * helpers stops, colours, item and rows turn markers, polylines and adapter items into plain
 * values, so assertions compare strings and resource ids.
 */
package com.fenralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenralor.data.StopData;
import com.fenralor.data.stopLine.PojoStopLine;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2 map, J3 map search, J4 map list: from MainActivity, through the map stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends AppTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AppHost.start();
        // The permission is granted before the activity is built, so it is already held when the
        // activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper until the condition holds; loaders and server calls run on other threads. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds of wall-clock time. A condition that already holds returns
        // without idling at all, and a timeout fails through assertTrue with the given label.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each pass moves the main looper's clock on by 100 ms and runs the tasks that fall
            // due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private GoogleMap map() {
        // An AtomicReference serves as a holder because the anonymous callback can only capture
        // effectively final locals.
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) main.findViewById(R.id.map_view)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map.set(googleMap);
            }
        });
        // The map callback arrives through the main looper, so it must be idled before reading. If
        // the callback has not run, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    /** Snippet to icon of the stop markers (those with a snippet). */
    private static TreeMap<String, Integer> stops(GoogleMap map) {
        TreeMap<String, Integer> stops = new TreeMap<>();
        for (Marker marker : map.getMarkers()) {
            // Markers without a snippet are skipped. A later marker with the same snippet
            // overwrites the earlier icon, and the TreeMap keeps keys sorted, so a comparison with
            // an expected map ignores marker order.
            if (marker.getSnippet() != null) {
                stops.put(marker.getSnippet(), marker.getIconResourceId());
            }
        }
        return stops;
    }

    private static List<Integer> colours(GoogleMap map) {
        List<Integer> colours = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            // Colours keep the order in which the map returns its polylines, so list assertions on
            // them depend on that order.
            colours.add(line.getColor());
        }
        return colours;
    }

    private static void zoom(GoogleMap map, float zoom) {
        // Only the zoom changes; the current target is reused, so the camera stays over the same
        // point.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.builder().target(map.getCameraPosition().target).zoom(zoom).build()));
    }

    private static void click(ListView list, int position) {
        // A fresh row view is built for the position, and the position is passed as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private Fragment shown(int tag) {
        // Fragments are found by the text of the given string resource, which is used as their
        // tag.
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(tag));
    }

    private ListView suggestions(final String query) {
        final ListView list = main.findViewById(R.id.lv_suggestion_list);
        // The adapter from before the query is kept so the wait only ends once a new adapter has
        // been set, not on the old list.
        final ListAdapter before = list.getAdapter();
        ((MaterialSearchView) main.findViewById(R.id.search_view)).setQuery(query, false);
        waitFor("suggestions", () -> list.getAdapter() != before && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static String item(ListAdapter adapter, int position) {
        PojoStopLine item = (PojoStopLine) adapter.getItem(position);
        return item.getLocationType() + " " + item.getRoute() + " "
                + ("line".equals(item.getLocationType()) ? item.getLongName() : item.getTitle());
    }

    @Test
    public void mapShowsStopsWithTheirIconsAndRouteLinesAndTheBusSwitchHidesBusStops() {
        final GoogleMap map = map();
        TreeMap<String, Integer> expected = new TreeMap<>();
        expected.put("#10002", R.mipmap.bus_stop_orange);
        expected.put("#20002", R.mipmap.bus_stop_orange);
        expected.put("#80202", R.mipmap.rail_station_purple);
        // Zoom 18 is only asserted after three snippet markers and three polylines have arrived.
        waitFor("stops and lines", () -> stops(map).size() == 3 && map.getPolylines().size() == 3);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        assertEquals(expected, stops(map));
        int orange = Color.parseColor("#FF5A00");
        // Two orange route lines come first, then one purple.
        assertEquals(List.of(orange, orange, Color.parseColor("#9561A9")), colours(map));

        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab 4, then the settings text, then the bus-stop switch; selecting tab 0 returns to the
        // map.
        tabs.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.txt_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.switch_bus_stops).performClick();
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The map is fetched again after the tab switch instead of reusing the earlier reference.
        final GoogleMap again = map();
        // With bus stops off, only the rail station marker remains while all three lines stay.
        waitFor("rail only", () -> stops(again).size() == 1 && again.getPolylines().size() == 3);
        assertEquals(R.mipmap.rail_station_purple, (int) stops(again).get("#80202"));
    }

    @Test
    public void zoomBandsSwapStopsForRouteStopLabelsThenDropTheLines() {
        final GoogleMap map = map();
        waitFor("stops", () -> stops(map).size() == 3);
        zoom(map, 13);
        // At zoom 13 the wait ends once snippet markers exist and none has the orange bus-stop
        // icon. The label set includes #80202 and #80203 but not #80211.
        waitFor("route-stop labels", () -> !stops(map).isEmpty() && !stops(map).containsValue(R.mipmap.bus_stop_orange));
        assertTrue(stops(map).keySet().containsAll(List.of("#10001", "#20003", "#80202", "#80203")));
        assertFalse(stops(map).containsKey("#80211"));
        assertEquals(3, map.getPolylines().size());
        zoom(map, 10);
        // At zoom 10 every marker and polyline is removed.
        waitFor("an empty map", () -> map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
    }

    @Test
    public void searchListsLinesThenStopsAndAPickCentresTheMapOrOpensTheLineAndIsKeptAsRecent() {
        final GoogleMap map = map();
        shadowOf(main).clickMenuItem(R.id.action_search);
        final TextView noRecents = main.findViewById(R.id.txt_no_recent);
        waitFor("no recents", () -> noRecents.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_recents_searches), noRecents.getText().toString());

        // "Pl" matches the line before the stop, so lines are listed ahead of stops.
        ListView list = suggestions("Pl");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("line 805 Metro Purple Line", item(list.getAdapter(), 0));
        assertEquals("stop 80203 Shatto Place Station", item(list.getAdapter(), 1));
        // the line's description shows also on the row the stop left, as when the list scrolls
        View stopRow = list.getAdapter().getView(1, null, list);
        // The stop's row is passed back in as the recycled view for the line row, and the line's
        // sub-title must still become visible.
        View lineRow = list.getAdapter().getView(0, stopRow, list);
        assertEquals(View.VISIBLE, lineRow.findViewById(R.id.txt_sub_title).getVisibility());
        click(list, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a stop closes the search, shows the map and centres it on 34.056, -118.2805 at
        // zoom 19.
        assertFalse(((MaterialSearchView) main.findViewById(R.id.search_view)).isSearchOpen());
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_view).getVisibility());
        LatLng target = map.getCameraPosition().target;
        assertEquals(34.056, target.latitude, 1e-6);
        assertEquals(-118.2805, target.longitude, 1e-6);
        assertEquals(19f, map.getCameraPosition().zoom, 0f);

        final ListAdapter before = list.getAdapter();
        shadowOf(main).clickMenuItem(R.id.action_search);
        // Reopening the search swaps in the recents adapter, which holds only the stop just
        // picked.
        waitFor("recents", () -> list.getAdapter() != before);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("stop 80203 Shatto Place Station", item(list.getAdapter(), 0));

        click(suggestions("Purple"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the line opens line details, with routeId, agency and longName passed as
        // arguments.
        Fragment line = shown(R.string.frag_line_details);
        assertTrue(line.isVisible());
        assertEquals("805", line.getArguments().getString("routeId"));
        assertEquals("lametro-rail", line.getArguments().getString("agency"));
        assertEquals("Metro Purple Line", line.getArguments().getString("longName"));
    }

    @Test
    public void aRecentIsKeptOnceAndReopensItsPlaceAndSearchStillWorksAfterTheList() {
        final GoogleMap map = map();
        // Home and then back are pressed before searching, so the search runs after the list
        // screen has been opened and left.
        shadowOf(main).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_search);
        final TextView none = main.findViewById(R.id.txt_no_recent);
        waitFor("no recents", () -> none.getVisibility() == View.VISIBLE);
        ((MaterialSearchView) main.findViewById(R.id.search_view)).setQuery("zzz", false);
        // "zzz" matches nothing: the no-recents text becomes the no-results message and the
        // suggestion list is hidden.
        waitFor("no results", () -> main.getString(R.string.no_searches_found).equals(none.getText().toString()));
        final ListView list = main.findViewById(R.id.lv_suggestion_list);
        assertEquals(View.GONE, list.getVisibility());

        // The same stop is picked twice, with a zoom-out in between, and each time only one recent
        // is kept.
        for (int pick = 0; pick < 2; pick++) {
            click(suggestions("Shatto"), 0);
            zoom(map, 12);
            final ListAdapter before = list.getAdapter();
            shadowOf(main).clickMenuItem(R.id.action_search);
            waitFor("recents", () -> list.getAdapter() != before);
            assertEquals(1, list.getAdapter().getCount());
        }
        // Clicking the recent moves the camera from zoom 12 back to the stop at zoom 19.
        click(list, 0);
        assertEquals(34.056, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(19f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void listIconListsStopsAndStationsInViewAndTheSearchFiltersThemAndARowOpensTheStop() {
        final GoogleMap map = map();
        waitFor("stops", () -> stops(map).size() == 3);
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Home opens the map list, and executePendingTransactions commits that fragment change
        // right away.
        main.getSupportFragmentManager().executePendingTransactions();
        // typing before the stops have come
        shadowOf(main).clickMenuItem(R.id.action_search);
        MaterialSearchView search = main.findViewById(R.id.search_view);
        // "Wil" is typed and the search is closed before the list adapter exists, so the filter
        // must hold once the stops arrive. Header rows "Stops" and "Stations" sit between the stop
        // names.
        search.setQuery("Wil", false);
        search.closeSearch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.string.frag_maplist).isVisible());
        final ListView list = main.findViewById(android.R.id.list);
        waitFor("the list", () -> list.getAdapter() != null);
        assertEquals(List.of("Stops", "Vermont / Wilshire", "Wilshire / Vermont", "Stations",
                "Wilshire / Vermont Station"), rows(list.getAdapter()));

        shadowOf(main).clickMenuItem(R.id.action_search);
        search.setQuery("station", false);
        shadowOf(Looper.getMainLooper()).idle();
        // "station" leaves the "Stops" header with no rows under it. That header, at position 1,
        // is disabled.
        assertEquals(List.of("Stops", "Stations", "Wilshire / Vermont Station"), rows(list.getAdapter()));
        assertFalse(list.getAdapter().isEnabled(1));

        // Row 2 is the station. Opening it shows a fragment with stopCode 80202 and closes the
        // search.
        click(list, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment details = main.getSupportFragmentManager().findFragmentByTag("Fragment map list");
        assertTrue(details.isVisible());
        assertEquals("80202", details.getArguments().getString("stopCode"));
        assertFalse(((MaterialSearchView) main.findViewById(R.id.search_view)).isSearchOpen());
    }

    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not StopData, such as the headers, are listed through String.valueOf.
            rows.add(item instanceof StopData ? ((StopData) item).getStopName() : String.valueOf(item));
        }
        return rows;
    }
}
