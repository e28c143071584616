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
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenralor.fragments.FragmentAlertsSeeAll;
import com.fenralor.fragments.FragmentArrivalsByLine;
import com.fenralor.fragments.FragmentArrivalsMain;
import com.fenralor.fragments.FragmentArrivalsNearMe;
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

/** J7 arrivals, J8 trip details from an arrival, J9 alerts: from MainActivity's tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalsAlertsJobsTest {

    /** South of Vermont / 8th: within 805 m of that stop alone (route 204 towards Hollywood). */
    private static final double[] SOUTH = {34.0440, -118.2861};

    @Before
    public void startHost() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost.start();
    }

    private static MainActivity startAt(double[] where, int tab) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(where[0]);
        fix.setLongitude(where[1]);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The pager's page of that type: the last one added, as the pager adapter finds it by tag. */
    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        T page = null;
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
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (!adapter.isEnabled(i)) {
                out.add(String.valueOf(adapter.getItem(i)));
            }
        }
        return out;
    }

    private static int count(Adapter adapter) {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void j7ArrivalsNearTheDeviceByStopAndByTimeSearchRecentresAndAlertIconOpensAlerts() throws Exception {
        MainActivity activity = startAt(SOUTH, 1);
        assertTrue(shown(activity) instanceof FragmentArrivalsMain);
        FragmentArrivalsNearMe byStop = page(activity, FragmentArrivalsNearMe.class);
        waitFor("by stop filled", () -> count(byStop.getListAdapter()) > 0);
        assertEquals(List.of("Vermont / 8th"), captions(byStop.getListAdapter()));

        FragmentArrivalsByLine byTime = page(activity, FragmentArrivalsByLine.class);
        ListView timeList = byTime.getView().findViewById(R.id.list_by_stop);
        waitFor("by time filled", () -> count(timeList.getAdapter()) == 1);
        View row = timeList.getAdapter().getView(0, null, timeList);
        assertEquals("204", ((android.widget.TextView) row.findViewById(R.id.txt_near_me_number)).getText().toString());

        row.findViewById(R.id.imageAlerts).performClick();
        idle();
        assertTrue(shown(activity) instanceof FragmentAlertsSeeAll);
        activity.onBackPressed();
        idle();

        MaterialSearchView search = activity.findViewById(R.id.search_view);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        search.setQuery("Lafayette", false);
        ListView suggestions = shown(activity).getView().findViewById(R.id.arrivals_list);
        waitFor("suggestions", () -> suggestions.getVisibility() == View.VISIBLE && count(suggestions.getAdapter()) > 0);
        shadowOf(suggestions).performItemClick(0);
        FragmentArrivalsNearMe again = page(activity, FragmentArrivalsNearMe.class);
        waitFor("re-centred", () -> captions(again.getListAdapter()).contains("Shatto Place Station"));
    }
}
