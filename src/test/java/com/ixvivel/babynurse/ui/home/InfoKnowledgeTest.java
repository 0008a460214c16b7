/*
 * Drives the knowledge screen from start to finish under Robolectric, reaching it from the home
 * feed's more link and checking each page's list against the articles and classes held in
 * TestBNApplication.server.store. Each page is an InfoKnowledgeFragment whose "cid" argument names
 * a class. list() finds a page's ListView by that argument, so waits can compare its rows with
 * titles() for the same class. The first test walks through stage choice, paging, refresh then
 * load-more, and an article tap; the second empties one stage's classes before choosing it.
 */
package com.ixvivel.babynurse.ui.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.babynurse.ui.home.infoknowledge.InfoKnowledgeActivity;
import com.ixvivel.babynurse.ui.home.infoknowledge.InfoKnowledgeFragment;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.ixvivel.babynurse.TestSupport.waitFor;
import static com.ixvivel.babynurse.ui.home.HomeTabTest.feedTexts;
import static com.ixvivel.babynurse.ui.home.HomeTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Knowledge by stage and class, from the home tab's "更多"; a pull-down leaves load-more working. */
@RunWith(RobolectricTestRunner.class)
public class InfoKnowledgeTest {

    @Test
    public void aStageAndAClassShowTheirArticlesWhichOpenTheirLinks() {
        // The home feed loads asynchronously, so the more link is only tapped once the feed shows
        // its "更多 >" row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.frag_tab_home_recyclerview);
        waitFor(() -> feedTexts(feed).contains("更多 >"));
        main.findViewById(R.id.frag_tab_home_more_tv).performClick();
        // The tap only records the started intent; the knowledge activity is built from that
        // intent so it receives whatever extras the home tab passed.
        Intent next = shadowOf(main).getNextStartedActivity();
        InfoKnowledgeActivity knowledge = Robolectric.buildActivity(InfoKnowledgeActivity.class, next).setup().get();
        TextView stage = knowledge.findViewById(R.id.act_info_knowledge_title_state);
        // The default stage "宝妈" opens on class "31"; list() returns null until that page's
        // fragment has a view, so the comparison sits inside waitFor.
        waitFor(() -> rows(list(knowledge, "31")).equals(titles("31")));
        assertEquals("宝妈", stage.getText().toString());

        // Tapping the stage title opens a popup menu, which is the latest popup window recorded by
        // the application shadow.
        stage.performClick();
        PopupWindow popup = shadowOf(knowledge.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.layout_info_knowledge_class_popup_pregnancy).performClick();
        assertEquals("怀孕", stage.getText().toString());
        ViewPager pager = knowledge.findViewById(R.id.act_info_knowledge_viewpager);
        // Choosing the pregnancy stage rebuilds the pages, whose first tab "孕早期" loads class "21".
        assertEquals("孕早期", pager.getAdapter().getPageTitle(0).toString());
        waitFor(() -> rows(list(knowledge, "21")).equals(titles("21")));

        // Moving to the second page loads class "22"; its rows must equal the store's titles in
        // the store's order.
        pager.setCurrentItem(1);
        assertEquals("孕中期", pager.getAdapter().getPageTitle(1).toString());
        waitFor(() -> rows(list(knowledge, "22")).equals(titles("22")));
        ListView list = list(knowledge, "22");
        // The ListView sits directly inside the refresh layout, so its parent is the layout whose
        // refresh and load-more are driven here.
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) list.getParent();
        refresh.startRefresh(); // a pull-down: the list has no refresh, so it must not hold the layout open
        refresh.startLoadMore();
        // Load-more only reaches this toast if the refresh before it did not leave the layout
        // busy.
        waitFor(() -> "已全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        // Tapping row 0 must open the class's first article as found by the store's first(), so
        // the web intent's link and title extras are compared against that row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent web = shadowOf(knowledge).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        JSONObject article = TestBNApplication.server.store.first("articles", row -> "22".equals(row.getString("class_id")));
        assertEquals(article.getString("link_url"), web.getStringExtra("link"));
        assertEquals(article.getString("title"), web.getStringExtra("title"));
    }

    @Test
    public void aStageThatTheServerLacksShowsNoPages() {
        // Removing every class whose user_type is mother leaves the server with nothing to return
        // for the stage chosen below.
        TestBNApplication.server.store.delete("classes", row -> "mother".equals(row.getString("user_type")));
        // Built without an intent, so the screen starts on its default stage.
        InfoKnowledgeActivity knowledge = Robolectric.buildActivity(InfoKnowledgeActivity.class).setup().get();
        ViewPager pager = knowledge.findViewById(R.id.act_info_knowledge_viewpager);
        // The adapter is only set once the first class request finishes, so the stage is changed
        // after that.
        waitFor(() -> pager.getAdapter() != null);
        knowledge.findViewById(R.id.act_info_knowledge_title_state).performClick();
        shadowOf(knowledge.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_info_knowledge_class_popup_baby_monther).performClick();
        // With no classes returned, the pager must end with zero pages instead of keeping the
        // previous stage's pages.
        assertEquals(0, pager.getAdapter().getCount());
    }

    /** The titles of the stand-in's articles of a class. */
    private static List<String> titles(String classId) {
        // Collects titles in the store's own order, which is the order the screen's rows are
        // compared against.
        List<String> titles = new ArrayList<>();
        for (JSONObject row : TestBNApplication.server.store.find("articles", row -> classId.equals(row.getString("class_id")))) {
            titles.add(row.getString("title"));
        }
        return titles;
    }

    private static ListView list(InfoKnowledgeActivity knowledge, String classId) {
        List<Fragment> fragments = knowledge.getSupportFragmentManager().getFragments();
        // The null check lets this run before any fragment has been added.
        for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
            // Only fragments that have a view are matched, so a page whose view is gone or not yet
            // created yields null, as does a class with no page.
            if (fragment instanceof InfoKnowledgeFragment && fragment.getView() != null
                    && classId.equals(fragment.getArguments().getString("cid"))) {
                return fragment.getView().findViewById(R.id.frag_home_search_result_listview);
            }
        }
        return null;
    }
}
