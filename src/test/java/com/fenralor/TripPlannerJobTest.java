/*
 * Tests the trip planner reached from the map's directions button under Robolectric. Each test
 * builds MainActivity and waits for the directions button. openPlanner taps that button and waits
 * for the planner fragment by its tag. plan fills origin and destination through pick, and
 * itineraries reads the resulting rows back as Itinerary objects. idleUntil runs the main looper
 * one task at a time, with a twenty-second limit, so a condition is noticed as soon as it holds
 * instead of after the whole queue drains. count and rowText turn itineraries and rows into values
 * that tests compare.
 */
package com.fenralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenralor.data.tripplanner.Itinerary;
import com.fenralor.data.tripplanner.Leg;
import com.fenralor.fragments.FragmentIntermediateStops;
import com.fenralor.fragments.FragmentTripPlaner;
import com.fenralor.fragments.FragmentTripStopDetails;
import com.fenralor.providers.MetroFavoriteProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J10: the trip planner from the map's directions button, itinerary details, stops and favourite. */
@RunWith(RobolectricTestRunner.class)
public class TripPlannerJobTest extends AppTest {

    private MainActivity activity;

    @Before
    public void startHost() throws Exception {
        AppHost.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.img_directions) != null);
    }

    /** Runs the main looper one task at a time, checking after each, while background work goes on. */
    private static void idleUntil(BooleanSupplier done) {
        // The deadline is real time, because the loop sleeps while other threads work.
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // With an empty queue the loop sleeps 10 ms, so other threads can post their results.
            // Otherwise it runs a single task and checks the condition again.
            if (main.isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                main.runOneTask();
            }
        }
    }

    private Fragment shown(String tag) {
        // Fragments are found by the tag they were added with; the result is null until one is
        // added.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private FragmentTripPlaner openPlanner() {
        activity.findViewById(R.id.img_directions).performClick();
        idleUntil(() -> shown(activity.getString(R.string.frag_tripe_planer)) != null);
        return (FragmentTripPlaner) shown(activity.getString(R.string.frag_tripe_planer));
    }

    /** Picks origin and destination from the server's suggestions and waits for the planner's list. */
    private ListView plan(FragmentTripPlaner planer, String typedFrom, String from, String typedTo, String to) {
        pick(planer, R.id.edt_a, typedFrom, from);
        pick(planer, R.id.edt_b, typedTo, to);
        ListView results = planer.getView().findViewById(R.id.list_trip_details);
        idleUntil(() -> results.getAdapter() != null);
        return results;
    }

    /** Types into a field and picks the server's first suggestion whose name is the given one. */
    private void pick(FragmentTripPlaner planer, int field, String typed, String name) {
        View root = planer.getView();
        EditText edit = root.findViewById(field);
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit); // Robolectric keeps the activity's focus apart from the window's
        edit.setText(typed);
        ListView list = root.findViewById(R.id.trip_suggestions_list);
        // Waits until the suggestion list holds a row whose data1 column equals name. position
        // returns -1 until then.
        idleUntil(() -> list.getAdapter() != null && position(list, name) >= 0);
        int at = position(list, name);
        // The position is passed as the id too. The idle after the click runs the pick's follow-up
        // work.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the Leaving Now / Depart By / Arrive At menu. */
    private static void leaving(FragmentTripPlaner planer, int item) {
        // The menu opens as a popup window whose content is a ListView. The tests use item 0 for
        // Leaving Now and item 2 for Arrive At, clicked with a null view.
        planer.getView().findViewById(R.id.text_leaving).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, item, item);
    }

    private static int position(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Cursor moved to that row, and its data1 column holds the name
            // shown.
            Cursor c = (Cursor) adapter.getItem(i);
            if (name.equals(c.getString(c.getColumnIndex("data1")))) return i;
        }
        return -1;
    }

    private static List<Itinerary> itineraries(ListView list) {
        List<Itinerary> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((Itinerary) list.getAdapter().getItem(i));
        return out;
    }

    /** A plan row as text: its minutes, then each leg's label, ">" for an arrow. */
    private static String rowText(View row) {
        // For example, minutes "25 min" followed by children label A, arrow and label B give "25
        // min A > B". A child without a txt_trip_time view counts as an arrow.
        StringBuilder out = new StringBuilder(((TextView) row.findViewById(R.id.txt_mintues_count)).getText());
        for (int id : new int[] {R.id.dircetions_layout, R.id.directionsTwo_layout}) {
            ViewGroup legs = row.findViewById(id);
            for (int i = 0; i < legs.getChildCount(); i++) {
                TextView label = legs.getChildAt(i).findViewById(R.id.txt_trip_time);
                out.append(label == null ? " >" : " " + label.getText());
            }
        }
        return out.toString();
    }

    private static long at(int hour, int minute) {
        // Today's date at the given hour and minute in the default time zone, with seconds and
        // milliseconds zeroed, as epoch milliseconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void plansPicksReplansOnNewTimeOpensDetailsStopsAndSavesFavourite() {
        FragmentTripPlaner planer = openPlanner();
        ListView results = plan(planer, "Koreatown", "Koreatown Plaza", "Central Library", "Los Angeles Central Library");
        // bus and rail are chosen: the stand-in's two bus and two subway itineraries, the combined mode's kept once
        List<Itinerary> first = itineraries(results);
        assertEquals(4, first.size());
        assertEquals(2, count(first, "BUS"));
        assertEquals(2, count(first, "SUBWAY"));
        // a row the list hands back as it scrolls shows the itinerary of its new position, as a new row does
        View used = results.getAdapter().getView(0, null, results);
        for (int i = 1; i < first.size(); i++) {
            assertEquals(rowText(results.getAdapter().getView(i, null, results)), rowText(results.getAdapter().getView(i, used, results)));
        }

        // a new time re-plans: the list is replaced only once, by itineraries from that time
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 13 ? 18 : 8;
        planer.getView().findViewById(R.id.edt_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        // The old adapter is kept so the wait can see it replaced.
        ListAdapter old = results.getAdapter();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> results.getAdapter() != old);
        List<Itinerary> later = itineraries(results);
        assertEquals(4, later.size());
        for (Itinerary it : later) {
            // Each start falls in [hour:00, hour:00 + 70 min); 70 * 60000 = 4,200,000 ms.
            assertTrue(it.getStartTime() >= at(hour, 0));
            assertTrue(it.getStartTime() < at(hour, 0) + 70 * 60000);
        }

        // a row opens the itinerary details: map, legs, then the ride's intermediate stops
        int row = 0;
        while (!"BUS".equals(later.get(row).getLegs().get(1).getMode())) row++;
        Leg bus = later.get(row).getLegs().get(1);
        results.performItemClick(results.getAdapter().getView(row, null, results), row, row);
        idleUntil(() -> shown(activity.getString(R.string.frag_trip_stop_details)) != null);
        FragmentTripStopDetails details = (FragmentTripStopDetails) shown(activity.getString(R.string.frag_trip_stop_details));
        // Reads the details' map field directly and waits for three polylines on it.
        idleUntil(() -> details.fragmentLineMap.mMap != null && details.fragmentLineMap.mMap.getPolylines().size() == 3);
        ExpandableListView legs = details.getView().findViewById(R.id.trip_details_list);
        assertEquals(4, legs.getExpandableListAdapter().getGroupCount()); // walk, bus, walk, destination
        TextView ride = legs.getExpandableListAdapter().getGroupView(1, false, null, legs).findViewById(R.id.submenu);
        assertEquals("20 Wilshire / Normandie", ride.getText().toString());
        // Tapping the ride's group row opens the intermediate stops fragment.
        legs.getExpandableListAdapter().getGroupView(1, false, null, legs).performClick();
        idleUntil(() -> shown("FragmentIntermediateStops") != null);
        FragmentIntermediateStops stops = (FragmentIntermediateStops) shown("FragmentIntermediateStops");
        // The list must show exactly the stops held by the bus leg that was tapped.
        assertEquals(bus.getIntermediateStops().size(), stops.getListAdapter().getCount());
        assertEquals(2, stops.getListAdapter().getCount()); // Wilshire / Vermont, Wilshire / Hoover
        activity.onBackPressed();
        // Back closes the stops list. 200 ms of looper time lets the details screen settle before
        // its star is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // the star stores the trip as a favourite
        View star = activity.getWindow().getDecorView().findViewById(R.id.action_favorite);
        assertNotNull(star);
        star.performClick();
        // The trip's favourite id is origin and destination joined by "@", URI-encoded, with type
        // 1.
        Cursor saved = activity.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_ID_TYPE,
                Uri.encode("Koreatown Plaza@Los Angeles Central Library"), 1)), null, null, null, null);
        assertEquals(1, saved.getCount());
        saved.close();
    }

    @Test
    public void backFromThePlannerGivesTheMapItsActionBarAgain() {
        openPlanner();
        // The action bar is hidden while the planner is open.
        assertFalse(activity.getSupportActionBar().isShowing());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void arriveAtListsTripsArrivingBeforeTheTimeAndTurningRailOffLeavesBus() {
        FragmentTripPlaner planer = openPlanner();
        ListView results = plan(planer, "Koreatown", "Koreatown Plaza", "Central Library", "Los Angeles Central Library");
        ListAdapter old = results.getAdapter();

        leaving(planer, 2); // Arrive At
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the button's handler message
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 13 ? 18 : 8;
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> results.getAdapter() != old);
        List<Itinerary> arriving = itineraries(results);
        assertEquals(4, arriving.size());
        for (Itinerary it : arriving) {
            // Each end falls in (hour:00 − 70 min, hour:00].
            assertTrue(it.getEndTime() <= at(hour, 0));
            assertTrue(it.getEndTime() > at(hour, 0) - 70 * 60000);
        }

        // The rail toggle filters the current list with no wait, and the list is read right after
        // the tap.
        planer.getView().findViewById(R.id.txt_rail).performClick();
        List<Itinerary> bus = itineraries(results);
        assertEquals(2, bus.size());
        assertEquals(2, count(bus, "BUS"));
    }

    @Test
    public void leavingNowInTheSameMinuteThenTurningBikeOnAddsItsTrip() {
        FragmentTripPlaner planer = openPlanner();
        ListView results = plan(planer, "Koreatown", "Koreatown Plaza", "Central Library", "Los Angeles Central Library");
        leaving(planer, 0); // Leaving Now, in the minute the planner was opened: nothing to plan again
        ListAdapter old = results.getAdapter();
        // Turning bike on plans again, and the wait ends when the new adapter is set.
        planer.getView().findViewById(R.id.txt_bike).performClick();
        idleUntil(() -> results.getAdapter() != old);
        assertEquals(5, itineraries(results).size());
    }

    @Test
    public void placesNoLineJoinsGiveOneWalkWhoseRowShowsItsStepsAndDestinationOpensNothing() {
        FragmentTripPlaner planer = openPlanner();
        ListView results = plan(planer, "Lafayette", "Lafayette Park", "MacArthur", "MacArthur Park");
        List<Itinerary> walk = itineraries(results);
        assertEquals(1, walk.size());
        assertEquals(1, walk.get(0).getLegs().size());
        assertEquals("WALK", walk.get(0).getLegs().get(0).getMode());

        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        idleUntil(() -> shown(activity.getString(R.string.frag_trip_stop_details)) != null);
        FragmentTripStopDetails details = (FragmentTripStopDetails) shown(activity.getString(R.string.frag_trip_stop_details));
        ExpandableListView legs = details.getView().findViewById(R.id.trip_details_list);
        assertEquals(2, legs.getExpandableListAdapter().getGroupCount()); // walk, destination
        // Tapping the walk's group row expands it, and its first child is the first walking step.
        legs.getExpandableListAdapter().getGroupView(0, false, null, legs).performClick();
        assertTrue(legs.isGroupExpanded(0));
        assertEquals("Start on Sidewalk heading east", legs.getExpandableListAdapter().getChild(0, 0));

        // Tapping the destination row must not add the intermediate stops fragment.
        legs.getExpandableListAdapter().getGroupView(1, false, null, legs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shown("FragmentIntermediateStops"));
    }

    private static int count(List<Itinerary> list, String mode) {
        // Counts matching legs, not itineraries, so an itinerary with two bus legs adds two.
        int n = 0;
        for (Itinerary it : list) for (Leg l : it.getLegs()) if (mode.equals(l.getMode())) n++;
        return n;
    }
}
