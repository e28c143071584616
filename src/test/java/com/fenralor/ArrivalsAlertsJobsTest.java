/*
 * Drives MainActivity under Robolectric through three scenarios: arrivals near a fixed location,
 * trip details opened from an arrival's time, and the two alerts tabs. Each test places the
 * simulated device at a coordinate, selects a tab, then polls the screens' adapters with waitFor,
 * because list data arrives from background work that posts to the main looper. Helpers find the
 * fragment in R.id.fragment and the pager page of a given type among its child fragments. Lists
 * are read as disabled caption rows or as Alert ids. AppHost.start runs before each test, and the
 * inherited AppTest @After drains background work after it.
 */
package com.fenralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.Fragment;

import com.fenralor.fragments.FragmentAlertsAll;
import com.fenralor.fragments.FragmentAlertsForStop;
import com.fenralor.fragments.FragmentAlertsNearMe;
import com.fenralor.fragments.FragmentAlertsSeeAll;
import com.fenralor.data.alertsall.Alert;
import com.fenralor.fragments.FragmentArrivalsByLine;
import com.fenralor.fragments.FragmentArrivalsMain;
import com.fenralor.fragments.FragmentArrivalsNearMe;
import com.fenralor.fragments.FragmentTripDetails;
import com.fenralor.data.ExpandedMenuModel;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** J7 arrivals, J8 trip details from an arrival, J9 alerts: from MainActivity's tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalsAlertsJobsTest extends AppTest {

    /** The data set's default location, at Wilshire / Vermont. */
    private static final double[] DEFAULT = {34.0528978, -118.2857686};
    /** South of Vermont / 8th: within 805 m of that stop alone (route 204 towards Hollywood). */
    private static final double[] SOUTH = {34.0440, -118.2861};

    /**
     * Runs before every test, so MainActivity is only built once AppHost is up.
     */
    @Before
    public void startHost() throws Exception {
        AppHost.start();
    }

    /** Starts on the map, which centres on the device's first fix at `where`, then opens the tab. */
    private static MainActivity startAt(double[] where, int tab) {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the permission is already in place when its
        // setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Seeded before setup, so a screen that reads the last known fix while being created gets
        // `where`.
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(where));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // A live update for any listener registered during setup; the idle after it runs whatever
        // the update posted.
        device.simulateLocation(fix(where));
        idle();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        device.simulateLocation(fix(where)); // the fix the tab's screen asked for
        idle();
        return activity;
    }

    private static Location fix(double[] where) {
        // Uses the same GPS provider as the seeded last known location, and is stamped with the
        // current wall-clock time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(where[0]);
        fix.setLongitude(where[1]);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, so tasks posted with a delay inside that
        // window run too, not just those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 30 ms real sleep plus 100 ms of looper time: about 3 s of wall
        // time and 10 s of looper time. A condition that stays false fails with `what` as the
        // message.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment in the activity's main container; the pager pages live in its child
        // fragment manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The pager's page of that type: the last one added, as the pager adapter finds it by tag. */
    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        T page = null;
        // Each match overwrites the last, so the most recently added page of the type is returned;
        // null if none matches.
        for (Fragment f : shown(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                page = type.cast(f);
            }
        }
        return page;
    }

    /** Captions of a sectional list's headers (rows that can't be clicked), in order. */
    private static List<String> captions(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list, so comparing before the list is adapted fails the
        // equality instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (!adapter.isEnabled(i)) {
                // The header's item as text; on the alerts tabs it reads like "Ongoing,2".
                out.add(String.valueOf(adapter.getItem(i)));
            }
        }
        return out;
    }

    private static int count(Adapter adapter) {
        // A missing adapter counts as zero, so waitFor conditions can be evaluated before a list
        // has one.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void j7ArrivalsNearTheDeviceByStopAndByTimeSearchRecentresAndAlertIconOpensAlerts() throws Exception {
        MainActivity activity = startAt(SOUTH, 1);
        assertTrue(shown(activity) instanceof FragmentArrivalsMain);
        FragmentArrivalsNearMe byStop = page(activity, FragmentArrivalsNearMe.class);
        // From SOUTH, only the Vermont / 8th stop is within range, so a single caption is
        // expected.
        waitFor("by stop filled", () -> count(byStop.getListAdapter()) > 0);
        assertEquals(List.of("Vermont / 8th"), captions(byStop.getListAdapter()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the refresh keeps to the same place
        // Checked again once the 15 s of looper time has let the scheduled refresh run.
        waitFor("by stop refreshed", () -> count(byStop.getListAdapter()) > 0);
        assertEquals(List.of("Vermont / 8th"), captions(byStop.getListAdapter()));

        FragmentArrivalsByLine byTime = page(activity, FragmentArrivalsByLine.class);
        // The by-time page's list uses the list_by_stop id.
        ListView timeList = byTime.getView().findViewById(R.id.list_by_stop);
        waitFor("by time filled", () -> count(timeList.getAdapter()) == 1);
        // Built with a null convertView, so a fresh row view is inflated for position 0.
        View row = timeList.getAdapter().getView(0, null, timeList);
        assertEquals("204", text(row, R.id.txt_near_me_number));

        row.findViewById(R.id.imageAlerts).performClick();
        idle();
        FragmentAlertsSeeAll alerts = (FragmentAlertsSeeAll) shown(activity);
        // One ALL caption plus the two alert rows gives the count of 3 asserted next.
        assertEquals(List.of("ALL"), captions(alerts.getListAdapter()));
        assertEquals(3, alerts.getListAdapter().getCount()); // 1003 and 1004 touch Vermont / 8th on 204
        activity.onBackPressed();
        idle();

        MaterialSearchView search = activity.findViewById(R.id.search_view);
        // The search bar is opened through the options menu; waitFor covers the time it takes to
        // report open.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        waitFor("the search bar", search::isSearchOpen);
        // Passing false only types the query, so the suggestions list opens without a submit.
        search.setQuery("Lafayette", false);
        ListView suggestions = shown(activity).getView().findViewById(R.id.arrivals_list);
        waitFor("suggestions", () -> suggestions.getVisibility() == View.VISIBLE && count(suggestions.getAdapter()) > 0);
        shadowOf(suggestions).performItemClick(0);
        // Looked up again rather than reusing byStop, since page returns whichever instance of the
        // type was added last.
        FragmentArrivalsNearMe again = page(activity, FragmentArrivalsNearMe.class);
        waitFor("re-centred", () -> captions(again.getListAdapter()).contains("Shatto Place Station"));
        // Re-centring on the suggestion drops the original stop: only the new area's stations
        // remain.
        assertTrue(!captions(again.getListAdapter()).contains("Vermont / 8th"));
    }

    @Test
    public void j8TimeChipOpensTripDetailsWithTheTripStopsOnTheMapAndThePlanLegs() throws Exception {
        MainActivity activity = startAt(SOUTH, 1);
        FragmentArrivalsNearMe byStop = page(activity, FragmentArrivalsNearMe.class);
        waitFor("by stop filled", () -> count(byStop.getListAdapter()) > 0);
        // Row 1's first time chip opens FragmentTripDetails for that arrival's trip.
        byStop.getListAdapter().getView(1, null, byStop.getListView()).findViewById(R.id.timeOne).performClick();
        idle();
        FragmentTripDetails trip = (FragmentTripDetails) shown(activity);
        View screen = trip.getView();
        assertEquals("204", text(screen, R.id.txt_details_trip_number));
        assertEquals("Vermont / 8th", text(screen, R.id.trip_details_to));
        // Three markers, one per stop of the trip; the title order checked below starts at the
        // boarding stop.
        waitFor("trip on the map", () -> trip.fragmentLineMap.mMap != null && trip.fragmentLineMap.mMap.getMarkers().size() == 3);
        List<String> stops = new ArrayList<>();
        for (Marker m : trip.fragmentLineMap.mMap.getMarkers()) {
            stops.add(m.getTitle());
        }
        assertEquals(List.of("Vermont / 8th", "Vermont / Wilshire", "Vermont / 6th"), stops);
        assertEquals(1, trip.fragmentLineMap.mMap.getPolylines().size());
        ExpandableListView legs = screen.findViewById(R.id.trip_details_list);
        waitFor("legs listed", () -> legs.getExpandableListAdapter() != null);
        int groups = legs.getExpandableListAdapter().getGroupCount();
        // At least the boarding leg plus the final Destination group.
        assertTrue(groups >= 2);
        assertEquals("Destination", ((ExpandedMenuModel) legs.getExpandableListAdapter().getGroup(groups - 1)).getIconName());
        // the Destination row has no stops to open
        legs.getExpandableListAdapter().getGroupView(groups - 1, false, null, legs).performClick();
        idle();
        // No FragmentIntermediateStops is added when the Destination row is tapped.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("FragmentIntermediateStops"));

        // behind the trip, the arrivals screen's view is gone and its refresh with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // A zero next-task time means nothing remains scheduled on the main looper, so no periodic
        // refresh survived.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // the star keeps the trip, and the trip opened again shows it kept
        activity.getWindow().getDecorView().findViewById(R.id.action_favorite).performClick();
        activity.onBackPressed();
        FragmentArrivalsNearMe again = page(activity, FragmentArrivalsNearMe.class);
        waitFor("by stop again", () -> count(again.getListAdapter()) > 0);
        // The same arrival row and chip as before, so the stored trip is the one reopened.
        again.getListAdapter().getView(1, null, again.getListView()).findViewById(R.id.timeOne).performClick();
        idle();
        FragmentTripDetails reopened = (FragmentTripDetails) shown(activity);
        // Polled until the toolbar's star was created from the nav_star_blue resource.
        waitFor("the kept trip's star", () -> reopened.fragmentLineMap.mMap != null && R.mipmap.nav_star_blue
                == shadowOf(((ActionMenuItemView) activity.findViewById(R.id.action_favorite)).getItemData().getIcon()).getCreatedFromResId());
    }

    @Test
    public void j9AlertsInLifecycleSectionsOnBothTabsSearchSeeAllAndARowOpensTheAlertsOfItsRoutes() throws Exception {
        // The alerts tab opened at the data set's default location.
        MainActivity activity = startAt(DEFAULT, 2);
        ListView nearMe = page(activity, FragmentAlertsNearMe.class).getView().findViewById(R.id.list_near_me);
        ListView all = page(activity, FragmentAlertsAll.class).getView().findViewById(R.id.list_all);
        waitFor("near me listed", () -> count(nearMe.getAdapter()) > 0);
        // Captions carry section name and alert count: Ongoing with 2 and Elevator with 1 near the
        // device.
        assertEquals(List.of("Ongoing,2", "Elevator,1"), captions(nearMe.getAdapter()));
        waitFor("all listed", () -> count(all.getAdapter()) > 0);
        // 1 + 1 + 2 + 1 = 5 alerts in all, the five ids listed once the search is closed.
        assertEquals(List.of("Active,1", "Upcoming,1", "Ongoing,2", "Elevator,1"), captions(all.getAdapter()));

        MaterialSearchView search = activity.findViewById(R.id.search_view);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        waitFor("the search bar", search::isSearchOpen);
        search.setQuery("purple", false);
        // The same query filters both tabs down to alert 1002.
        assertEquals(List.of(1002), alertIds(all.getAdapter()));
        assertEquals(List.of(1002), alertIds(nearMe.getAdapter()));
        search.closeSearch();
        assertEquals(List.of(1001, 1003, 1002, 1004, 1005), alertIds(all.getAdapter()));

        // The Ongoing section's second row carries "see all".
        View row = all.getAdapter().getView(rowOf(all.getAdapter(), 1004), null, all);
        row.findViewById(R.id.seeAll).performClick();
        idle();
        FragmentAlertsSeeAll seeAll = (FragmentAlertsSeeAll) shown(activity);
        // See all lists the whole Ongoing section: 1002 and 1004.
        assertEquals(List.of(1002, 1004), alertIds(seeAll.getListAdapter()));
        // 1004 affects two services: its row shows their count, which opens the alerts of its routes.
        View counted = seeAll.getListAdapter().getView(rowOf(seeAll.getListAdapter(), 1004), null, seeAll.getListView());
        assertEquals(View.VISIBLE, counted.findViewById(R.id.num_alerts).getVisibility());
        // The count is shown with two digits: 2 affected services read "02".
        assertEquals("02", text(counted, R.id.num_alerts));
        counted.findViewById(R.id.num_alerts).performClick();
        idle();
        assertEquals(List.of(1004), alertIds(((FragmentAlertsForStop) shown(activity)).getListAdapter()));
        activity.onBackPressed();
        idle();
        // Two backs: the routes' alerts, then see all, leave the alerts tabs shown.
        activity.onBackPressed();
        idle();

        // The list is looked up again since the tab's page may have a new view after coming back.
        ListView allAgain = page(activity, FragmentAlertsAll.class).getView().findViewById(R.id.list_all);
        waitFor("all listed again", () -> count(allAgain.getAdapter()) > 0);
        int position = rowOf(allAgain.getAdapter(), 1004);
        // The row's position is also passed as its id.
        allAgain.performItemClick(allAgain.getAdapter().getView(position, null, allAgain), position, position);
        idle();
        FragmentAlertsForStop forRoutes = (FragmentAlertsForStop) shown(activity);
        assertEquals(List.of(1004), alertIds(forRoutes.getListAdapter()));
    }

    private static List<Integer> alertIds(ListAdapter adapter) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Caption rows hold no Alert and are skipped.
            if (adapter.getItem(i) instanceof Alert) {
                out.add(((Alert) adapter.getItem(i)).getAlertId().intValue());
            }
        }
        return out;
    }

    private static int rowOf(ListAdapter adapter, int alertId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // getAlertId's boxed value is unboxed for the comparison with the int id.
            if (adapter.getItem(i) instanceof Alert && ((Alert) adapter.getItem(i)).getAlertId() == alertId) {
                return i;
            }
        }
        // Fails the test naming the missing id, rather than returning a position that would click
        // the wrong row.
        throw new AssertionError("no row for alert " + alertId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
