/*
 * A Robolectric test of search from the home tab. MainActivity's search box starts
 * HomeSearchActivity, and the same intent is reused to build it three times, so the recent-search
 * list can be checked across separate instances. The list helper finds a result tab's ListView
 * through the activity's fragments, and HomeTabTest.rows reads the first text of each row. The
 * test covers the hot-search grid, the empty-search toast, both result tabs with keyword
 * highlighting, load-more after a pull-down, overlapping searches, and clearing recent searches.
 */
package com.ixvivel.babynurse.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.babynurse.ui.home.search.AskFragment;
import com.ixvivel.babynurse.ui.home.search.HomeSearchActivity;
import com.ixvivel.babynurse.ui.home.search.KnowledgeFragment;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ixvivel.babynurse.TestSupport.waitFor;
import static com.ixvivel.babynurse.ui.home.HomeTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Search from the home tab, its two result tabs (a pull-down leaves load-more working) and the recent searches. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    @Test
    public void aSearchShowsBothTabsAndIsKeptAmongRecentSearchesUntilCleared() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.frag_tab_home_search_tv).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<HomeSearchActivity> first = Robolectric.buildActivity(HomeSearchActivity.class, open).setup();
        HomeSearchActivity search = first.get();
        // The grid of hot searches loads from the server, so its six terms are awaited before
        // typing.
        waitFor(() -> rows(search.findViewById(R.id.act_home_search_people_search_gv))
                .equals(List.of("辅食", "孕吐", "黄疸", "发烧", "叶酸", "待产包")));

        EditText box = search.findViewById(R.id.act_home_search_et);
        // Searching with an empty box only shows a toast. The result pager is not even in the
        // layout yet, so findViewById returns null.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("你还没有输入搜索词喔", ShadowToast.getTextOfLatestToast());
        assertNull(search.findViewById(R.id.act_home_search_viewpager));

        box.setText("辅食");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list(search, KnowledgeFragment.class)).equals(List.of("六个月宝宝辅食怎么加")));
        waitFor(() -> rows(list(search, AskFragment.class)).equals(List.of("辅食可以加盐吗")));
        // Each first result's title must highlight the keyword with a single colour span.
        assertHighlighted(list(search, KnowledgeFragment.class), R.id.adapter_frag_tab_home_article_title, "辅食");
        assertHighlighted(list(search, AskFragment.class), R.id.adapter_home_search_result_ask_title, "辅食");
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) list(search, AskFragment.class).getParent();
        refresh.startRefresh(); // a pull-down: the results have no refresh, so it must not hold the layout open
        refresh.startLoadMore();
        // A second page of results is asked for and the server has none, so the 已全部加载完毕 toast is
        // the sign that load-more still works after the pull-down.
        waitFor(() -> "已全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        // a search made while the one before is still loading shows its own results
        box.setText("孕吐");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        box.setText("黄疸");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the last search's results may remain once both answers arrive.
        waitFor(() -> rows(list(search, KnowledgeFragment.class)).equals(List.of("新生儿黄疸什么时候退")));
        // The first instance is fully destroyed before the next is built, so recent searches must
        // survive the activity.
        first.pause().stop().destroy();

        ActivityController<HomeSearchActivity> second = Robolectric.buildActivity(HomeSearchActivity.class, open).setup();
        View records = second.get().findViewById(R.id.act_home_search_record_lv);
        // Recent searches are listed newest first, and the empty search was not kept.
        assertEquals(List.of("黄疸", "孕吐", "辅食"), rows(records));
        second.get().findViewById(R.id.act_home_search_record_clear_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        // Clearing, once confirmed, hides the container of the recent-search list.
        assertEquals(View.GONE, ((View) records.getParent()).getVisibility());
        second.pause().stop().destroy();

        HomeSearchActivity third = Robolectric.buildActivity(HomeSearchActivity.class, open).setup().get();
        // With no recent searches, a new instance has no record list in its layout at all.
        assertNull(third.findViewById(R.id.act_home_search_record_lv));
    }

    private static void assertHighlighted(ListView list, int titleId, String keyword) {
        // Checks the first row only. Exactly one span must run from the first occurrence of the
        // keyword to its end; for example, a keyword of length 2 at index 6 must give a span from
        // 6 to 8.
        TextView title = list.getChildAt(0).findViewById(titleId);
        Spanned text = (Spanned) title.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        int at = text.toString().indexOf(keyword);
        assertEquals(at, text.getSpanStart(spans[0]));
        assertEquals(at + keyword.length(), text.getSpanEnd(spans[0]));
    }

    private static ListView list(HomeSearchActivity search, Class<? extends Fragment> tab) {
        // Returns null while the tab's fragment has no view yet. HomeTabTest.rows treats null as
        // no rows, so a waitFor on it keeps polling instead of failing.
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.frag_home_search_result_listview);
            }
        }
        return null;
    }
}
