/*
 * Tests the home screen under Robolectric: its catalogue rows, its banner pager, its bottom tabs
 * and its back key. Each test gets a new home screen from Screens.home(), which also drains the
 * main looper. A tap runs through Screens.tap, which idles the looper, and started() then takes
 * the next queued start request from Robolectric. Because each read removes that intent from the
 * queue, a later assertNull only sees what the latest tap started.
 */
package com.pelralor.zhainan;

import static com.pelralor.zhainan.Screens.started;
import static com.pelralor.zhainan.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's catalogue, banner, bottom bar and back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base address of every channel the home screen opens; each test appends either a ClassID or a
     * keyword parameter to it.
     */
    private static final String SITE = "http://www.dyzy.cc/index.asp?";
    private MainActivity home;

    @Before
    public void open() {
        home = Screens.home();
    }

    /**
     * Takes the next started intent and checks that it targets the channel list with this exact
     * url extra; it throws a NullPointerException instead of failing cleanly when nothing was
     * started.
     */
    private void assertOpensChannel(String url) {
        Intent intent = started(home);
        assertEquals(PingDaoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void catalogueRowsOpenTheirChannelsAndTheFifthOnlyShowsAToast() {
        ListView catalogue = (ListView) home.findViewById(R.id.listView1);
        // Rows 0 to 3 map to ClassID row + 1, so row 2, for example, must open ClassID=3.
        for (int row = 0; row < 4; row++) {
            tap(catalogue, row);
            assertOpensChannel(SITE + "ClassID=" + (row + 1));
        }
        tap(catalogue, 4);
        // Null here means the fifth row started nothing, because the loop above already took the
        // four earlier intents.
        assertNull(started(home));
        assertEquals("本功能下一个版本开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerTitleAndDotFollowThePageWhichAdvancesWrapsAndSearchesItsTitle() {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp);
        TextView title = (TextView) home.findViewById(R.id.title);
        // Clicking a banner page sends a percent-encoded keyword search instead of a ClassID.
        pager.getChildAt(1).performClick();
        assertOpensChannel(SITE + "keyword=%E8%A1%8C%E5%B0%B8%E8%B5%B0%E8%82%89");

        // Moving to item 3 must update the title, select dot 3's drawable and put dot 0 back to
        // the plain one; getCreatedFromResId shows which resource each background came from.
        pager.setCurrentItem(3);
        assertEquals("狄仁杰之神都龙王", title.getText().toString());
        assertEquals(R.drawable.home_img_ratio_selected,
                shadowOf(home.findViewById(R.id.dot_3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.home_img_ratio,
                shadowOf(home.findViewById(R.id.dot_0).getBackground()).getCreatedFromResId());

        // ViewpagerTask is an inner class, so it is built on this home instance and run directly
        // instead of waiting for its schedule; idle() then lets the page change posted to the main
        // looper happen.
        MainActivity.ViewpagerTask task = home.new ViewpagerTask();
        task.run();
        Screens.idle();
        assertEquals(4, pager.getCurrentItem());
        task.run();
        Screens.idle();
        // After item 4 the task wraps back to item 0, and the title follows the new page.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("惊天魔盗团", title.getText().toString());
    }

    @Test
    public void bottomTabsOpenTheirChannels() {
        int[] tabs = {R.id.bottom1, R.id.bottom2, R.id.bottom3, R.id.bottom4, R.id.bottom5};
        // Matched to tabs by index: bottom1 must open ClassID=10 and bottom5 must open ClassID=7.
        int[] classIds = {10, 9, 8, 11, 7};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            assertOpensChannel(SITE + "ClassID=" + classIds[i]);
        }
    }

    @Test
    public void backFinishesTheHomeScreen() {
        // Only the key-down event is delivered, directly to onKeyDown, and that alone must finish
        // the screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
