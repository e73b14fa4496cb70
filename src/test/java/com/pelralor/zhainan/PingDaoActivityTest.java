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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videosite.VideoSite;

/** Job 7: the channel list, opened from the home screen's first catalogue row, against the site replacement. */
@RunWith(RobolectricTestRunner.class)
public class PingDaoActivityTest {
    private PingDaoActivity channel;
    private ListView list;

    @Before
    public void open() throws Exception {
        VideoSite.start();
        Screens.holdLoads();
        channel = Screens.firstChannel();
        list = (ListView) channel.findViewById(R.id.listView1);
    }

    private String cell(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageReplacesTheSpinnerWithRowsAFooterAndTheAd() {
        View loading = channel.findViewById(R.id.LinearLayout02);
        RelativeLayout root = (RelativeLayout) channel.findViewById(R.id.relativeLayout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(1, Screens.pendingLoads());

        Screens.runLoads();
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof AdView);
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
        assertEquals("正在加载...", cell(VideoSite.PAGE_SIZE, R.id.textView4));
        tap(list, VideoSite.PAGE_SIZE);
        assertEquals(1, Screens.pendingLoads());

        Screens.runLoads();
        assertEquals(5, list.getCount());
        assertEquals("X战警：第一战", cell(4, R.id.textView1));
    }

    @Test
    public void listCanBeLaidOutWhileTheNextPageIsOnItsWay() {
        Screens.runLoads();
        tap(list, VideoSite.PAGE_SIZE);
        Screens.runLoadsInBackground();
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        assertEquals(VideoSite.PAGE_SIZE + 1, list.getCount());
        Screens.idle();
        assertEquals(5, list.getCount());
    }

    @Test
    public void rowOpensTheDetailScreenOnItsLink() {
        Screens.runLoads();
        tap(list, 2);
        Intent intent = Screens.started(channel);
        assertEquals(XiangxiActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.dyzy.cc/movie.asp?id=2", intent.getStringExtra("url"));
    }
}
