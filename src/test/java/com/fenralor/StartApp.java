/*
 * Starts the app's launcher activity under Robolectric after AppHost.start, then taps the views or
 * menu items named by the tap system property, one after another. show builds and sets up an
 * activity from an intent, runs two seconds of main-looper time, and passes the activity to print.
 * print writes the activity's class name and its action bar title if the bar is showing, then uses
 * printTexts to write every non-empty text in the visible view tree. After each tap, any activity
 * the tap started becomes the current one; otherwise the current screen is printed again.
 */
package com.fenralor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the manifest's launcher activity in Robolectric, the app's
 * host here, with the stand-in server (stubs/server) answering for the outside servers, and prints
 * which activity is up and the texts its screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so the activity started is the one the
        // manifest marks as launcher.
        Activity activity = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // -Dtap=id,id,... taps those views or menu items in turn, as a user would, following each
        // screen that a tap opens.
        for (String name : System.getProperty("tap", "").split(",")) {
            // With the default empty property, split yields one empty string, so nothing is
            // tapped. Stray commas, as in "a,,b", are skipped too.
            if (name.isEmpty()) {
                continue;
            }
            // getIdentifier returns 0 for an unknown name. findViewById(0) then gives null, and
            // the name falls through to the menu-item branch.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = activity.findViewById(id);
            System.out.println("Tap: " + name);
            if (view != null) {
                view.performClick();
            } else {
                shadowOf(activity).clickMenuItem(id);
            }
            // Two seconds of looper time let the tap's posted and delayed callbacks run before the
            // result is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A started intent with no explicit component, such as an implicit view intent, is not
            // followed.
            if (next != null && next.getComponent() != null) {
                activity = show(next);
            } else {
                print(activity);
            }
        }
    }

    private static Activity show(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print(activity);
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println("Activity: " + activity.getClass().getName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().isShowing()) {
            System.out.println("  [title] " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
