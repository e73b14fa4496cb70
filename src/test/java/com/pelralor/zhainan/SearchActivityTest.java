/*
 * Tests the search screen, opened from the home screen's search button. search() types a term and
 * presses the button, one second after the previous search on Robolectric's clock. results()
 * follows the channel list that the search started, checks its url, delivers its first page and
 * reads the movie names. history() reads the rows of the history list. Each check of the history
 * opens a new SearchActivity from the home screen, so the history has to outlive the screen
 * instance.
 */
package com.pelralor.zhainan;

import static com.pelralor.zhainan.Screens.started;
import static com.pelralor.zhainan.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import videosite.VideoSite;

/** The search screen, opened by the home screen's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private MainActivity home;
    private SearchActivity search;

    @Before
    public void open() throws Exception {
        // Same order as the channel tests: site up and loads held before any screen opens.
        VideoSite.start();
        Screens.holdLoads();
        home = Screens.home();
        search = openSearch();
    }

    private SearchActivity openSearch() {
        home.findViewById(R.id.title_set_bn).performClick();
        return Screens.follow(home, SearchActivity.class);
    }

    /** Types a term and taps the search button, a second after the last search. */
    private void search(String term) {
        // Advances Robolectric's clock, so each search happens one second after the one before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((EditText) search.findViewById(R.id.editText1)).setText(term);
        search.findViewById(R.id.button1).performClick();
        Screens.idle();
    }

    /**
     * Reads only laid-out children, so rows that are not laid out would be missing from the
     * result.
     */
    private List<String> history() {
        ListView list = (ListView) search.findViewById(R.id.listView1);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private List<String> results(String url) {
        // follow() takes the intent the search just started, so each search must be checked with
        // results() before the next one.
        PingDaoActivity channel = Screens.follow(search, PingDaoActivity.class);
        assertEquals(url, channel.getIntent().getStringExtra("url"));
        Screens.runLoads();
        ListView list = (ListView) channel.findViewById(R.id.listView1);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
        }
        return names;
    }

    @Test
    public void termsSearchTheSiteAndComeBackNewestFirst() {
        RelativeLayout root = (RelativeLayout) search.findViewById(R.id.relativeLayout);
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof AdView);
        // An empty term must start no screen.
        search("");
        assertNull(started(search));

        search("雷神2");
        // Non-ASCII terms go into the url percent-encoded, while a plain term such as X is sent
        // unchanged.
        assertEquals(Arrays.asList("雷神2：黑暗世界"),
                results("http://www.dyzy.cc/index.asp?keyword=%E9%9B%B7%E7%A5%9E2"));
        search("X");
        assertEquals(Arrays.asList("X战警：第一战"), results("http://www.dyzy.cc/index.asp?keyword=X"));

        search = openSearch();
        // Newest first, with the clear row last, on a new screen instance.
        assertEquals(Arrays.asList("X", "雷神2", "清除历史搜索记录"), history());
        // Tapping history row 1 (the term 雷神2) runs that search again with the same url.
        tap((ListView) search.findViewById(R.id.listView1), 1);
        assertEquals(Arrays.asList("雷神2：黑暗世界"),
                results("http://www.dyzy.cc/index.asp?keyword=%E9%9B%B7%E7%A5%9E2"));
    }

    @Test
    public void historyKeepsTheEightNewestAndTheLastRowClearsIt() {
        // Nine searches, t1 to t9.
        for (int i = 1; i <= 9; i++) {
            search("t" + i);
        }
        search = openSearch();
        // Only the eight newest terms stay, so t1 is dropped; with the clear row that makes nine
        // rows.
        assertEquals(Arrays.asList("t9", "t8", "t7", "t6", "t5", "t4", "t3", "t2", "清除历史搜索记录"), history());

        // Row 8 is the clear row; the adapter must be empty at once and still empty after
        // reopening, so the clearing is not undone.
        tap((ListView) search.findViewById(R.id.listView1), 8);
        assertEquals(0, search.sadapter.getCount());
        search = openSearch();
        assertEquals(0, search.sadapter.getCount());
    }
}
