/*
 * Checks the collections screen for the logged-in user. Two collection rows go straight into the
 * fake server's store: one of type "2" pointing at the first article, and one of type "1" pointing
 * at a freshly added post. The test then opens the activity and un-collects the single row on each
 * pager page in turn. pageList waits for a page's fragment and returns its list, and
 * unCollectOnlyRow long-presses that list's only row and confirms the prompt. The test ends by
 * requiring the server's collections table to be empty, so both deletions must reach the store,
 * not just the adapters.
 */
package com.ixvivel.babynurse.ui.personal;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My collections — the knowledge and posts tabs, un-collect. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Test
    public void unCollectRemovesTheItemFromEachTab() {
        JSONObject me = TestSupport.login("13800000009");
        JSONObject article = TestBNApplication.server.store.table("articles").get(0);
        JSONObject post = TestBNApplication.server.circle.addPost(TestBNApplication.server.account.addUser("13800000010", "secret1", "圈主"),
                TestBNApplication.server.circle.circleNamed("新生儿护理"), "出牙期发烧", "<p>38度</p>");
        // The knowledge page is expected to show the type "2" row titled with the article, and the
        // posts page the type "1" row titled with the post; the title checks below depend on this
        // pairing.
        collect(me, "2", article);
        collect(me, "1", post);

        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ViewPager pager = collection.findViewById(R.id.act_my_collection_viewpager);
        ListView knowledge = pageList(collection, pager, 0);
        unCollectOnlyRow(collection, knowledge, R.id.adapter_knowhow_tv_title, article.getString("title"));

        // The second page is looked up only after the pager moves to it, and idling the main
        // looper lets the pager run its pending work before pageList starts polling.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ListView posts = pageList(collection, pager, 1);
        unCollectOnlyRow(collection, posts, R.id.adapter_my_posts_and_collection_posts_tv_title, "出牙期发烧");
        assertTrue(TestBNApplication.server.store.table("collections").isEmpty());
    }

    /**
     * Writes a collection row directly into the fake server's store, bypassing the app; addtime is
     * in seconds, the millisecond clock divided by 1000.
     */
    private static void collect(JSONObject user, String type, JSONObject target) {
        JSONObject row = new JSONObject();
        row.put("uid", user.getString("uid"));
        row.put("type", type);
        row.put("target", target.getString("id"));
        row.put("addtime", System.currentTimeMillis() / 1000);
        TestBNApplication.server.store.insert("collections", row);
    }

    /** The list of the pager's page at position, once FragmentPagerAdapter has added it. */
    private static ListView pageList(MyCollectionActivity collection, ViewPager pager, int position) {
        // FragmentPagerAdapter tags each fragment it adds with this pattern, so a pager with id 42
        // at position 1 gives "android:switcher:42:1".
        String tag = "android:switcher:" + pager.getId() + ":" + position;
        // The fragment is added asynchronously, and looking it up too early would return null and
        // make getView throw on the next line.
        TestSupport.waitFor(() -> collection.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return collection.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.common_refresh_lv);
    }

    private static void unCollectOnlyRow(MyCollectionActivity collection, ListView list, int titleId, String title) {
        // Exactly one row is required, so position 0 is surely the seeded item; a stray extra row
        // fails here instead of deleting the wrong entry.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // The row is asked of the adapter directly, so the test does not depend on the list having
        // laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(title, ((TextView) row.findViewById(titleId)).getText().toString());
        // The listener is called by hand with position 0 and id 0; it must open a prompt dialog
        // whose OK button confirms the un-collect.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        // Zero rows means the delete answered and the adapter was refreshed; the store is checked
        // separately at the end of the test.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
