/*
 * Robolectric tests of the main screen's circle tab. Each test seeds data into
 * TestBNApplication.server, builds MainActivity, and opens the tab with openCircleTab. It then
 * finds a child page by fragment class with page() and checks what the page shows by its visible
 * text through the Views helpers. Loads finish asynchronously, so every check on server data is
 * wrapped in waitFor. The tests cover the pager between the 热门 and 圈子 pages, my circles through
 * join, stick-to-top, exit, logout and login, and hot-post paging with the circle label that opens
 * a circle.
 */
package com.ixvivel.babynurse.ui.circle;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.babynurse.ui.account.LoginActivity;
import com.ixvivel.babynurse.ui.personal.PersonalInformationActivity;
import com.ixvivel.babynurse.views.fragmentnavigaor.BottomNavigatorView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import apiserver.CircleApi;

import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle tab, its 圈子 page and its 热门 page. */
@RunWith(RobolectricTestRunner.class)
public class CircleTabTest {
    /**
     * Posts added through this API are read by the app's later loads in the same test, so seeding
     * must happen before openCircleTab builds the activity.
     */
    private final CircleApi circles = TestBNApplication.server.circle;

    @Test
    public void circleTabOpensOnCirclesAndSwitchesToHot() {
        JSONObject author = TestBNApplication.server.account.addUser("13800000001", "secret1", "小雨妈");
        // Because scan_num is one more than the highest read count already stored, this post heads
        // the hot list and is on its first page whatever else the table holds.
        circles.addPost(author, circles.circleNamed("孕期营养"), "孕早期吃什么", "<p>多吃蔬菜</p>").put("scan_num", moreReadsThanAny());

        MainActivity main = openCircleTab();
        ViewPager pager = main.getSupportFragmentManager().findFragmentByTag("tab_circle").getView().findViewById(R.id.frag_tab_circle_viewpager);
        // Opening the tab lands on item 1, the 圈子 page; the indicator clicks below show that item
        // 0 is 热门.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> Views.shows(page(main, CircleFragment.class), "新生儿护理"));

        Views.text(main.findViewById(R.id.frag_tab_circle_indicator), "热门").performClick();
        assertEquals(0, pager.getCurrentItem());
        waitFor(() -> Views.shows(page(main, CircleHotFragment.class), "孕早期吃什么"));

        Views.text(main.findViewById(R.id.frag_tab_circle_indicator), "圈子").performClick();
        // The broadcast names tab position 2, the bottom-navigator child that openCircleTab
        // clicks, and it puts the pager back on item 0 even though 圈子 was just chosen. The
        // receiver runs only once the main looper is idled, so the assertion must come after
        // idleMainLooper.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("intent_action_main_tab_changed").putExtra("tab_pos", 2));
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Covers my circles as it changes with join, stick-to-top and exit, then empties on logout and
     * comes back on login.
     */
    @Test
    public void joinStickToTopAndExitChangeMyCirclesWhichFollowLoginAndLogout() {
        MainActivity main = openCircleTab();
        View page = page(main, CircleFragment.class);
        ViewGroup mine = page.findViewById(R.id.frag_circle_lv_my_circle);
        ViewGroup recommended = page.findViewById(R.id.frag_circle_lv_recommend_circle);
        // The recommended list is awaited before logging in, so the join buttons below act on rows
        // that are already laid out.
        waitFor(() -> Views.shows(recommended, "孕期营养"));
        login("13800000002");

        // Joining adds the circle to my circles and relabels its recommended row 已加入; both are
        // awaited together because they update from the same server answer.
        Views.text(Views.row(recommended, "孕期营养"), "加入").performClick();
        waitFor(() -> Views.shows(mine, "孕期营养") && Views.shows(Views.row(recommended, "孕期营养"), "已加入"));
        Views.text(Views.row(recommended, "新生儿护理"), "加入").performClick();
        waitFor(() -> Views.shows(mine, "新生儿护理"));
        // The circle joined first stays at index 0 after a second join, so new circles go after
        // existing ones; the stick-to-top check below depends on this starting order.
        assertTrue(Views.shows(mine.getChildAt(0), "孕期营养"));

        // Sticking the second circle to the top is confirmed by it moving to index 0, not merely
        // by it still being shown.
        menu(mine, "新生儿护理").findViewById(R.id.dialog_circle_bottom_btn_stick_top).performClick();
        waitFor(() -> Views.shows(mine.getChildAt(0), "新生儿护理"));

        // Exiting removes the circle from my circles and turns its recommended row back to 加入,
        // while the other joined circle stays.
        menu(mine, "孕期营养").findViewById(R.id.dialog_circle_bottom_btn_exit).performClick();
        waitFor(() -> !Views.shows(mine, "孕期营养") && Views.shows(Views.row(recommended, "孕期营养"), "加入"));
        assertTrue(Views.shows(mine, "新生儿护理"));

        // Logout is done from a separately built PersonalInformationActivity and confirmed in its
        // prompt dialog. The main screen built earlier must still drop my circles once the looper
        // runs, so the change has to reach it across activities.
        PersonalInformationActivity personal = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        personal.findViewById(R.id.act_personal_data_tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Views.shows(mine, "新生儿护理"));

        // Logging in through LoginActivity for the same account brings back the circle that is
        // still joined, so membership follows the account and not the local session.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.act_login_edt_phonenum)).setText("13800000002");
        ((EditText) login.findViewById(R.id.act_login_edt_password)).setText("secret1");
        login.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(() -> Views.shows(mine, "新生儿护理"));
    }

    @Test
    public void hotPostsPageOnAndTheirCircleLabelOpensTheCircle() {
        JSONObject author = TestBNApplication.server.account.addUser("13800000004", "secret1", "作者");
        int reads = moreReadsThanAny();
        // Post i gets reads + 100 - i reads, for example reads + 99 for post 1 and reads + 98 for
        // post 2. Hot order therefore follows i, and all these posts outrank every earlier one.
        // Even i goes to 辅食添加 and odd i to 待产准备, which puts 帖子12 in 辅食添加.
        for (int i = 1; i <= CircleApi.PAGE_SIZE + 2; i++) {
            JSONObject post = circles.addPost(author, circles.circleNamed(i % 2 == 0 ? "辅食添加" : "待产准备"), "帖子" + i, "<p>内容</p>");
            post.put("scan_num", reads + 100 - i);
        }
        MainActivity main = openCircleTab();
        Views.text(main.findViewById(R.id.frag_tab_circle_indicator), "热门").performClick();
        View page = page(main, CircleHotFragment.class);
        RecyclerView list = page.findViewById(R.id.common_refresh_recycler_view_rv);
        // The count includes posts from before this test. The second page is therefore expected to
        // fill up to 2 * PAGE_SIZE, capped by the table size.
        int all = TestBNApplication.server.store.table("posts").size();
        waitFor(() -> Views.shows(list, "帖子1"));
        // The first load holds exactly one page, even though more posts exist.
        assertEquals(CircleApi.PAGE_SIZE, list.getAdapter().getItemCount());

        ((TwinklingRefreshLayout) page.findViewById(R.id.common_refresh_view)).startLoadMore();
        // Load-more appends the next page to the list rather than replacing it; the count reaches
        // the lesser of two pages or all posts.
        waitFor(() -> list.getAdapter().getItemCount() == Math.min(all, 2 * CircleApi.PAGE_SIZE));
        // RecyclerView only has child views for laid-out rows, and Views.row searches children.
        // The list is scrolled so the row for 帖子12 exists before it is searched.
        list.scrollToPosition(CircleApi.PAGE_SIZE + 1);
        ShadowLooper.idleMainLooper();
        assertTrue(Views.shows(list, "帖子12"));

        // The circle label on a post row opens that post's circle. The intent carries a ForumGroup
        // under "circle" whose id equals the circle's id on the server.
        Views.text(Views.row(list, "帖子12"), "辅食添加").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CircleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(circles.circleNamed("辅食添加").getIntValue("id"), ((ForumGroup) detail.getSerializableExtra("circle")).getId());
    }

    /** More reads than any post the stand-in holds, so that a post given them heads the hot list. */
    private static int moreReadsThanAny() {
        // A post without scan_num counts as 0 through getIntValue, so an empty table gives 1.
        int most = 0;
        for (JSONObject post : TestBNApplication.server.store.table("posts")) {
            most = Math.max(most, post.getIntValue("scan_num"));
        }
        return most + 1;
    }

    /**
     * Builds MainActivity through its whole start lifecycle and clicks the third bottom-navigator
     * child. The main looper is idled so the fragment tagged tab_circle exists before callers look
     * it up.
     */
    private static MainActivity openCircleTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigatorView) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Searches the child fragments of the fragment tagged tab_circle and returns the first one of
     * the given class. If none matches, it fails with an AssertionError naming the class.
     */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentByTag("tab_circle").getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Opens the menu of my circle named name and returns the menu dialog's view. */
    private static View menu(ViewGroup mine, String name) {
        // Returns the latest dialog's decor view so that findViewById reaches the dialog's
        // buttons. The dialog is asserted to be showing first, so a tap that opened nothing fails
        // here.
        Views.row(mine, name).findViewById(R.id.adapter_circle_item_iv_menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }
}
