/*
 * Robolectric tests of the home feed in MainActivity. They read the feed's texts by scrolling its
 * RecyclerView with feedTexts and compare them with data in TestBNApplication.server. A user-type
 * change is simulated by editing the server user and the stored pregnancy_flag, then sending the
 * receiver_user_type_change broadcast. feedTexts, rows and collectTexts are shared with
 * HomeSearchTest, and they collect visible, non-empty texts depth first.
 */
package com.ixvivel.babynurse.ui.home;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.libs.utils.Preferences;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.settle;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed and its community load-more, which a pull-down leaves working. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void feedShowsTheServersContentAndReloadsOnAUserTypeChange() {
        // login returns the server's user object, which the test edits below so the server reports
        // a new user type.
        JSONObject user = login("13800000005");
        // the lecture that ended last: 1 March 2025, 14:00 to 15:00 here
        long start = new GregorianCalendar(2025, Calendar.MARCH, 1, 14, 0).getTimeInMillis() / 1000;
        // Times are in seconds, with the end one hour after the start. The feed shows them as
        // month-day hour:minute in the local time zone, which the expected lecture text below
        // matches.
        TestBNApplication.server.store.table("lectures").get(1).fluentPut("start_time", start).put("end_time", start + 3600);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.frag_tab_home_recyclerview);
        waitFor(() -> feedTexts(feed).contains("新生儿黄疸什么时候退"));
        List<String> texts = feedTexts(feed);
        assertTrue(texts.toString(), texts.containsAll(List.of("宝妈", "新生儿", "喂养", "早教", "科学添加辅食",
                "王医生 03-01 14:00 - 15:00")));
        // The feed's first load shows the four newest posts.
        assertTrue(texts.containsAll(postTitles().subList(0, 4)));

        // The banner is the feed's first row. Its first child is the ViewPager, whose adapter
        // holds one page per banner.
        ConvenientBanner<?> banner = (ConvenientBanner<?>) feed.getLayoutManager().findViewByPosition(0);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        pages.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        // Tapping the first page opens APPWebActivity with the first banner's link_url under
        // "link".
        assertEquals(TestBNApplication.server.store.table("banners").get(0).getString("link_url"), web.getStringExtra("link"));

        // What choosing 怀孕 leaves behind: the stage on the server and in the app, and the broadcast.
        user.put("user_type", "pregnancy");
        Preferences.make(main).setStringData("pregnancy_flag", "pregnancy");
        // The broadcast makes the feed load again; the earlier 新生儿 content must be gone once the
        // 怀孕 content shows.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("receiver_user_type_change"));
        waitFor(() -> feedTexts(feed).contains("孕吐严重怎么办"));
        texts = feedTexts(feed);
        assertTrue(texts.toString(), texts.containsAll(List.of("怀孕", "孕早期", "孕中期", "孕晚期")));
        assertFalse(texts.contains("新生儿黄疸什么时候退"));

        // 备孕 has two sections: the one tapped is the one marked and shown.
        user.put("user_type", "conceive");
        Preferences.make(main).setStringData("pregnancy_flag", "conceive");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("receiver_user_type_change"));
        waitFor(() -> feedTexts(feed).contains("备孕前要做哪些检查"));
        ViewGroup tabs = feed.findViewById(R.id.frag_tab_home_article_navigator);
        // Tapping the second section both loads its articles and marks it selected, leaving the
        // first unselected.
        tabs.getChildAt(1).performClick();
        waitFor(() -> feedTexts(feed).contains("如何计算排卵期"));
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // A home answer without sections leaves the tabs and their articles as they are.
        TestBNApplication.server.store.first("classes", row -> "conceive".equals(row.getString("user_type"))).put("sub", List.of());
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("receiver_user_type_change"));
        // The reload is let finish before tapping, so the tap acts on the tabs that the reload
        // left in place.
        settle();
        tabs.getChildAt(0).performClick();
        waitFor(() -> feedTexts(feed).contains("备孕前要做哪些检查"));
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void loadMoreAppendsThePostsAfterTheLastOneUntilNoneAreLeft() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.frag_tab_home_recyclerview);
        TwinklingRefreshLayout refresh = main.findViewById(R.id.frag_tab_home_refreshLayout);
        List<String> posts = postTitles();
        waitFor(() -> feedTexts(feed).contains(posts.get(0)));
        // Only the first four posts show before load-more.
        assertEquals(posts.subList(0, 4), only(posts, feedTexts(feed)));

        refresh.startRefresh(); // a pull-down: the feed has no refresh, so it must not hold the layout open
        refresh.startLoadMore();
        // One load-more adds every remaining post, after the last shown and in order.
        waitFor(() -> feedTexts(feed).contains(posts.get(posts.size() - 1)));
        assertEquals(posts, only(posts, feedTexts(feed)));

        refresh.startLoadMore();
        // A further load-more finds nothing, shows the toast and changes nothing.
        waitFor(() -> "已全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(posts, only(posts, feedTexts(feed)));
    }

    /** The stand-in's posts, newest first. */
    private static List<String> postTitles() {
        // Reverses the table's row order.
        List<String> titles = new ArrayList<>();
        for (JSONObject post : TestBNApplication.server.store.table("posts")) {
            titles.add(post.getString("title"));
        }
        Collections.reverse(titles);
        return titles;
    }

    private static List<String> only(List<String> wanted, List<String> texts) {
        // Keeps the feed texts that are post titles, in feed order, so the feed's order can be
        // compared with postTitles.
        List<String> found = new ArrayList<>(texts);
        found.retainAll(wanted);
        return found;
    }

    /** The texts of the whole feed, row by row from the top, scrolling through it. */
    public static List<String> feedTexts(RecyclerView feed) {
        // Rows are keyed by adapter position in a TreeMap. A row seen in several scroll steps is
        // stored once, and the rows come out top to bottom.
        Map<Integer, List<String>> rows = new TreeMap<>();
        feed.scrollBy(0, -1_000_000);
        // Starts at the top and scrolls half a screen per step until the feed cannot scroll down,
        // with at most 100 steps.
        for (int i = 0; i < 100; i++) {
            for (int c = 0; c < feed.getChildCount(); c++) {
                View child = feed.getChildAt(c);
                List<String> texts = new ArrayList<>();
                collectTexts(child, texts);
                rows.put(feed.getChildAdapterPosition(child), texts);
            }
            if (!feed.canScrollVertically(1)) {
                break;
            }
            feed.scrollBy(0, feed.getHeight() / 2);
        }
        // Scrolls back to the top, so callers that look up the first row or views near it find
        // them laid out.
        feed.scrollBy(0, -1_000_000);
        List<String> texts = new ArrayList<>();
        rows.values().forEach(texts::addAll);
        return texts;
    }

    /** The first text of each row shown by a list or grid. */
    static List<String> rows(View view) {
        // A null view gives an empty list. A row with no text adds "" so entries stay lined up
        // with the rows.
        List<String> rows = new ArrayList<>();
        AbsListView list = (AbsListView) view;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            rows.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return rows;
    }

    static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its children, and empty texts are
        // not added.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
