/*
 * Starts the app the way a launcher does: it asks the package manager for the package's launch
 * intent and builds whichever activity that intent names. It then walks the window's view tree,
 * prints every visible, non-empty text, and checks that the catalogue rows, a banner title and the
 * bottom tabs are among those texts.
 */
package com.pelralor.zhainan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start: launches the app through its launch intent, as the host does, and prints the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The class comes from the launch intent's component, so the test fails if the manifest's
        // launcher entry is missing or points to a class that does not exist.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        Screens.idle();

        List<String> texts = new ArrayList<String>();
        shown(home.getWindow().getDecorView(), texts);
        System.out.println("The home screen shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // containsAll ignores order and extra texts; on failure the message is the whole list that
        // was found.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("电影频道", "剧场频道", "动漫频道",
                "娱乐频道", "美女写真", "惊天魔盗团", "动作", "喜剧", "爱情", "科幻", "战争")));
    }

    /**
     * Depth-first walk; isShown is false when the view or any ancestor is not visible, so a hidden
     * subtree is skipped entirely.
     */
    private static void shown(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
