/*
 * Drives the first-run path through real activities under Robolectric, with AppHost.start run
 * before each test. Each screen is built from the intent that the previous screen started. next
 * checks that the expected class was started and sets it up from that intent. The first test runs
 * the promo twice in one test, so the second launch sees what the first launch stored. The second
 * test checks the intent that the download link starts.
 */
package com.fenralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.webkit.WebView;

import java.time.Duration;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J1: promo, disclaimer, tour, main; the disclaimer flag is kept for the next launch. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends AppTest {

    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // can be checked only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @Before
    public void startHost() throws Exception {
        AppHost.start();
    }

    @Test
    public void firstLaunchGoesThroughDisclaimerAndTourThenSecondLaunchSkipsThem() {
        UpdateTransitScreen promo = Robolectric.buildActivity(UpdateTransitScreen.class).setup().get();
        promo.findViewById(R.id.img_btn_cancel).performClick();
        assertTrue(promo.isFinishing());

        DisclaimerActivity disclaimer = next(promo, DisclaimerActivity.class);
        WebView page = disclaimer.findViewById(R.id.dis_webview);
        assertEquals("file:///android_asset/static_content/aboutus-Android.htm", shadowOf(page).getLastLoadedUrl());
        disclaimer.findViewById(R.id.btn_agree).performClick();

        // The tour is built straight from the disclaimer's intent, without next, so that its
        // controller is kept.
        ActivityController<TourActivity> tourController = Robolectric.buildActivity(TourActivity.class,
                shadowOf(disclaimer).getNextStartedActivity()).setup();
        TourActivity tour = tourController.get();
        ViewPager pager = tour.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Runs 100 ms of posted main-looper work before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Toolbar bar = tour.findViewById(R.id.action_bar);
        MenuItem skip = bar.getMenu().findItem(R.id.action_skip);
        assertEquals("SKIP", skip.getTitle().toString());
        // Index 3 is the last of the four pages. There the same menu item reads CLOSE instead of
        // SKIP.
        pager.setCurrentItem(3);
        assertEquals("CLOSE", skip.getTitle().toString());
        tour.onOptionsItemSelected(skip);
        next(tour, MainActivity.class);

        // The second promo runs in the same test and sees the state stored during the first pass,
        // so cancel leads straight to MainActivity.
        UpdateTransitScreen again = Robolectric.buildActivity(UpdateTransitScreen.class).setup().get();
        again.findViewById(R.id.img_btn_cancel).performClick();
        next(again, MainActivity.class);
    }

    @Test
    public void downloadLinkOpensItsOutsideLink() {
        UpdateTransitScreen promo = Robolectric.buildActivity(UpdateTransitScreen.class).setup().get();
        promo.findViewById(R.id.lnr_download).performClick();
        // Tapping the download link starts a view intent for the outside link and finishes the
        // promo.
        Intent view = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://transi.app.link/metro-app"), view.getData());
        assertTrue(promo.isFinishing());
    }
}
