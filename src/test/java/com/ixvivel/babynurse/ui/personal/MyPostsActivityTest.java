/*
 * Checks that the my-posts screen lists only the logged-in user's posts. Two posts go into the
 * same circle, one by the user and one by another account, and the list must settle on exactly one
 * row, the user's. A tap opens the post link in APPWebActivity. A long-press plus confirmation
 * deletes it, shows the "删除成功" toast and removes it from the server's posts table.
 */
package com.ixvivel.babynurse.ui.personal;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.TestSupport;
import com.ixvivel.babynurse.ui.APPWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My posts — list, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsActivityTest {

    @Test
    public void publishedPostListsOpensAndDeletes() {
        JSONObject me = TestSupport.login("13800000005");
        JSONObject circle = TestBNApplication.server.circle.circleNamed("新生儿护理");
        JSONObject post = TestBNApplication.server.circle.addPost(me, circle, "宝宝夜里总醒怎么办", "<p>每晚醒三四次</p>");
        // A second author's post in the same circle; the count of one below shows the screen
        // filters by owner.
        TestBNApplication.server.circle.addPost(TestBNApplication.server.account.addUser("13800000006", "secret1", "别人"), circle, "别人的帖子", "<p>别人</p>");

        MyPostsActivity posts = Robolectric.buildActivity(MyPostsActivity.class).setup().get();
        ListView list = posts.findViewById(R.id.common_refresh_lv);
        // Polled because the list loads asynchronously; a count of 2 here would mean the other
        // author's post leaked in.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("宝宝夜里总醒怎么办", ((TextView) row.findViewById(R.id.adapter_my_posts_and_collection_posts_tv_title)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent web = shadowOf(posts).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(post.getString("link"), web.getStringExtra("link"));

        // Same long-press and confirm path as the other list screens: row 0, then the prompt's OK
        // button.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // store.first returns null when no row matches the predicate, so null means no post with
        // this id is left.
        assertNull(TestBNApplication.server.store.first("posts", r -> r.getString("id").equals(post.getString("id"))));
    }
}
