/*
 * Tests the channel list against VideoSite, which start() makes the JVM's HTTP proxy, so requests
 * sent to the real site address arrive on loopback. Screens.holdLoads() queues each AsyncTask
 * instead of running it. That lets a test see the loading view first and choose when each page
 * arrives by calling runLoads. Most tests open the list through the home screen's first catalogue
 * row (ClassID=1), and the list has PAGE_SIZE movie rows plus a footer row.
 */
package com.pelralor.zhainan;

import static com.pelralor.zhainan.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import videosite.VideoSite;

/** The channel list, opened from the home screen's first catalogue row, against the site replacement. */
@RunWith(RobolectricTestRunner.class)
public class PingDaoActivityTest {
    private PingDaoActivity channel;
    private ListView list;

    @Before
    public void open() throws Exception {
        // The order matters: the site must be up, and loads must be held, before firstChannel()
        // builds the screen, so that its first page request is queued and not run.
        VideoSite.start();
        Screens.holdLoads();
        channel = Screens.firstChannel();
        list = (ListView) channel.findViewById(R.id.listView1);
    }

    /**
     * getChildAt counts only laid-out children, so row equals the adapter position only while the
     * list is scrolled to the top.
     */
    private String cell(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageReplacesTheSpinnerWithRowsAFooterAndTheAd() {
        View loading = channel.findViewById(R.id.LinearLayout02);
        RelativeLayout root = (RelativeLayout) channel.findViewById(R.id.relativeLayout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Exactly one queued load: the first page's.
        assertEquals(1, Screens.pendingLoads());

        Screens.runLoads();
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof AdView);
        // PAGE_SIZE movie rows plus the footer; with PAGE_SIZE 3 that makes 4, and the footer sits
        // at position 3.
        assertEquals(VideoSite.PAGE_SIZE + 1, list.getCount());
        assertEquals("惊天魔盗团", cell(0, R.id.textView1));
        assertEquals("剧情片", cell(0, R.id.textView2));
        assertEquals("美国", cell(0, R.id.textView3));
        assertEquals("点击加载更多", cell(VideoSite.PAGE_SIZE, R.id.textView4));
    }

    @Test
    public void footerLoadsTheNextPageOnceAndGoesOnTheLastPage() {
        Screens.runLoads();
        tap(list, VideoSite.PAGE_SIZE);
        // The first tap on the footer switches its text to the loading label and queues the next
        // page.
        assertEquals("正在加载...", cell(VideoSite.PAGE_SIZE, R.id.textView4));
        tap(list, VideoSite.PAGE_SIZE);
        // The second tap, made while that page is still loading, must queue nothing more.
        assertEquals(1, Screens.pendingLoads());

        Screens.runLoads();
        // The test name has the footer gone on the last page, so all five rows are movies: three
        // from page one and two from page two.
        assertEquals(5, list.getCount());
        assertEquals("X战警：第一战", cell(4, R.id.textView1));
    }

    @Test
    public void listCanBeLaidOutWhileTheNextPageIsOnItsWay() {
        Screens.runLoads();
        tap(list, VideoSite.PAGE_SIZE);
        // Only doInBackground runs here; the results wait on the main looper, so the layout below
        // happens while the next page is on its way.
        Screens.runLoadsInBackground();
        // Shrinking the bottom edge by one pixel forces a fresh layout pass.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        assertEquals(VideoSite.PAGE_SIZE + 1, list.getCount());
        // Delivering the held result grows the list from 4 rows to 5.
        Screens.idle();
        assertEquals(5, list.getCount());
    }

    @Test
    public void rowsWithoutALinkOrWithMoreCellsStillLoad() throws Exception {
        // A one-off server on a free loopback port (port 0 asks the OS for one), serving a page
        // whose header row has no link and whose movie row has six cells.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] page = ("<table><tr><td>影片名称</td><td>影片类型</td><td>影片地区</td></tr><tr><td><a href=\"/movie.asp?id=7\">"
                + "雷神</a></td><td>动作片</td><td>美国</td><td>英语</td><td>2011-05-06</td><td>完结</td></tr></table>")
                .getBytes(StandardCharsets.UTF_8);
        site.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        String url = "http://" + site.getAddress().getHostString() + ":" + site.getAddress().getPort() + "/index.asp?ClassID=1";
        // Built straight from an intent carrying the url extra, skipping the home screen; the
        // @Before hold still queues this screen's load.
        channel = Robolectric.buildActivity(PingDaoActivity.class, new Intent().putExtra("url", url)).setup().get();
        list = (ListView) channel.findViewById(R.id.listView1);
        Screens.runLoads();
        // Stopping here is possible because runLoads has already completed the request.
        site.stop(0);
        // The header row with no link is still shown as a row, and the six-cell row still takes
        // its name and area from its first and third cells.
        assertEquals("影片名称", cell(0, R.id.textView1));
        assertEquals("雷神", cell(1, R.id.textView1));
        assertEquals("美国", cell(1, R.id.textView3));
    }

    @Test
    public void rowOpensTheDetailScreenOnItsLink() {
        Screens.runLoads();
        // Row 2 carries the relative link /movie.asp?id=2, and the intent must hold it made
        // absolute on the site's host.
        tap(list, 2);
        Intent intent = Screens.started(channel);
        assertEquals(XiangxiActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.dyzy.cc/movie.asp?id=2", intent.getStringExtra("url"));
    }
}
