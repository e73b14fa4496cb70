package com.pelralor.zhainan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Test helper: goes from screen to screen as the app does, taps as a user does, runs page loads. */
final class Screens {
    /**
     * Static, so it is shared by every test in the JVM; holdLoads() empties it.
     */
    private static final List<Runnable> loads = new ArrayList<Runnable>();

    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Page loads (the screens' AsyncTasks) wait until runLoads(), so the spinner can be seen. */
    static void holdLoads() {
        loads.clear();
        // Every AsyncTask's background work is queued here instead of run.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
    }

    static int pendingLoads() {
        return loads.size();
    }

    static void runLoads() {
        runLoadsInBackground();
        idle();
    }

    /** Runs the held loads' background work only; their results wait on the main looper until idle(). */
    static void runLoadsInBackground() {
        while (!loads.isEmpty()) {
            // Taking the head each time also runs loads that are queued while others run, in
            // order.
            loads.remove(0).run();
        }
    }

    static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what onCreate and onResume posted, so the screen is settled.
        idle();
        return home;
    }

    /** The channel list that the home screen's first catalogue row opens. */
    static PingDaoActivity firstChannel() {
        MainActivity home = home();
        tap((ListView) home.findViewById(R.id.listView1), 0);
        return follow(home, PingDaoActivity.class);
    }

    /** The intent that the screen started last; null when it started none. */
    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen that `from` started last, as Android would, after checking which it is. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return next;
    }

    static void tap(ListView list, int position) {
        // getChildAt counts only visible rows, so the first visible position is subtracted; a row
        // scrolled off gives null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        idle();
    }
}
