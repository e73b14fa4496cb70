/*
 * Tests the detail screen, reached as a user would reach it: home screen, first channel row, the
 * channel's first page, a tap on the first movie, and a follow to XiangxiActivity. The detail
 * page's own load stays held until each test calls runLoads. The tests check the filled fields, a
 * dead link and a page without the detail, and the two outcomes of tapping a play link: with the
 * player package missing and with it installed.
 */
package com.pelralor.zhainan;

import static com.pelralor.zhainan.Screens.started;
import static com.pelralor.zhainan.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import videosite.VideoSite;

/** The detail screen of the channel list's first movie, against the site replacement. */
@RunWith(RobolectricTestRunner.class)
public class XiangxiActivityTest {
    /**
     * The first movie's second play link; the list shows only its third field, split on "|", as
     * row 1's text.
     */
    private static final String LINK = "qvod://1048576000|C41D7A22E5B0|惊天魔盗团超清.rmvb|";
    private XiangxiActivity detail;
    private ListView links;

    @Before
    public void open() throws Exception {
        VideoSite.start();
        Screens.holdLoads();
        PingDaoActivity channel = Screens.firstChannel();
        // The channel's page must be delivered before row 0 can be tapped, because until then the
        // list holds no movie rows.
        Screens.runLoads();
        tap((ListView) channel.findViewById(R.id.listView1), 0);
        detail = Screens.follow(channel, XiangxiActivity.class);
        links = (ListView) detail.findViewById(R.id.listView1);
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsThePagesFieldsPosterSynopsisAndLinks() {
        // Before runLoads the loading view is shown; afterwards it must be hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.LinearLayout02).getVisibility());
        Screens.runLoads();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.LinearLayout02).getVisibility());
        assertEquals("惊天魔盗团", text(R.id.textView1));
        // The labelled fields keep their label as a prefix, while the name in textView1 has none.
        assertEquals("影片地区：美国", text(R.id.textView2));
        assertEquals("影片主演：杰西·艾森伯格,马克·鲁法洛", text(R.id.textView3));
        assertEquals("上映日期：2013-05-31", text(R.id.textView4));
        assertEquals("四位魔术师在表演中隔空劫走银行金库，FBI探员一路追查。", text(R.id.textView6));
        // A width of 120 shows that the poster was fetched and decoded into a real bitmap.
        assertEquals(120, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imageView1)).getDrawable())
                .getBitmap().getWidth());
        // After the load, the tab with the tag tab2 must be the current one.
        assertEquals("tab2", ((TabHost) detail.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals(2, links.getCount());
        assertEquals("惊天魔盗团BD中字.rmvb", ((TextView) links.getChildAt(0)).getText().toString());
        assertEquals("惊天魔盗团超清.rmvb", ((TextView) links.getChildAt(1)).getText().toString());
        RelativeLayout root = (RelativeLayout) detail.findViewById(R.id.relative1);
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void aDeadLinkOrAPageWithoutTheDetailLeavesTheScreenEmpty() {
        // Two cases that must end alike: an id that is not in the catalogue, and a list page given
        // in place of a detail page.
        for (String url : new String[] {"http://www.dyzy.cc/movie.asp?id=99", "http://www.dyzy.cc/index.asp?ClassID=1"}) {
            // Built directly from the url extra; its load is queued by the held executor and run
            // on the next line.
            detail = Robolectric.buildActivity(XiangxiActivity.class, new Intent().putExtra("url", url)).setup().get();
            Screens.runLoads();
            assertEquals(View.INVISIBLE, detail.findViewById(R.id.LinearLayout02).getVisibility());
            assertEquals("", text(R.id.textView1));
            assertEquals(0, ((ListView) detail.findViewById(R.id.listView1)).getCount());
        }
    }

    @Test
    public void linkWithoutThePlayerOffersItsDownload() {
        Screens.runLoads();
        // No package with the player's name is installed here, so tapping a link must bring up a
        // dialog titled 提示.
        tap(links, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The positive button must start a VIEW intent aimed at the download host.
        Intent download = started(detail);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("m.apk.hiapk.com", download.getData().getHost());

        tap(links, 0);
        // The negative button must close the dialog, and started() must then be null, because the
        // download intent was already taken above.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertFalse(dialog.isShowing());
        assertNull(started(detail));
    }

    @Test
    public void linkWithThePlayerInstalledPlaysIt() {
        // A PackageInfo with the player's package name is registered in Robolectric's package
        // manager before the load, so the tap must play the link directly instead of showing a
        // dialog.
        PackageInfo player = new PackageInfo();
        player.packageName = "com.qvod.player";
        shadowOf(detail.getPackageManager()).installPackage(player);
        Screens.runLoads();
        tap(links, 1);
        Intent play = started(detail);
        assertEquals("QvodPlayer.VIDEO_PLAY_ACTION", play.getAction());
        assertEquals(Uri.parse(LINK), play.getData());
        assertEquals("video/*", play.getType());
    }
}
