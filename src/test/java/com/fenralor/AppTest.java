package com.fenralor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * The tests' shared end. A device's process lives on, but each test gets a new application: the
 * work that a test started on other threads (the providers' update threads, AsyncTasks, loaders, the
 * maps download) is waited for until each thread has ended or waits for its next task, and what it
 * posted to the main looper runs in this test, so none of it goes on into the next one.
 */
public abstract class AppTest {

    @After
    public final void finishBackgroundWork() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 2) { // twice in a row: a pool thread may be between taking a task and running it
            assertTrue("background work still running", System.currentTimeMillis() < end);
            main.idle();
            quiet = appThreadBusy() || !main.isIdle() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** Whether a thread other than this one runs the app's code, an AsyncTask or a loader. */
    private static boolean appThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && busy(thread.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** Read from the top: a queue's take or poll before any app frame is a thread that waits for work. */
    private static boolean busy(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            String name = frame.getClassName();
            if (name.endsWith("BlockingQueue") && frame.getMethodName().matches("take|poll")) {
                return false;
            }
            if (name.startsWith("com.fenralor.") || name.startsWith("android.os.AsyncTask")
                    || name.startsWith("androidx.loader.")) {
                return true;
            }
        }
        return false;
    }
}
