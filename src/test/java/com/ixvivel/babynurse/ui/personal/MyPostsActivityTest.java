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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job P5: my posts — list, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsActivityTest {

    @Test
    public void publishedPostListsOpensAndDeletes() {
        JSONObject me = TestSupport.login("13800000005");
        JSONObject post = post(me, "宝宝夜里总醒怎么办");
        post(TestBNApplication.server.account.addUser("13800000006", "secret1", "别人"), "别人的帖子");

        MyPostsActivity posts = Robolectric.buildActivity(MyPostsActivity.class).setup().get();
        ListView list = posts.findViewById(R.id.common_refresh_lv);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("宝宝夜里总醒怎么办", ((TextView) row.findViewById(R.id.adapter_my_posts_and_collection_posts_tv_title)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent web = shadowOf(posts).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(post.getString("link"), web.getStringExtra("link"));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertNull(TestBNApplication.server.store.first("posts", r -> r.getString("id").equals(post.getString("id"))));
    }

    /** A post as the circle's publish path keeps it (forum.ForumPost fields and the author's uid). */
    static JSONObject post(JSONObject author, String title) {
        JSONObject post = new JSONObject();
        post.put("uid", author.getString("uid"));
        post.put("nickname", author.getString("nickname"));
        post.put("avatar", author.getString("avatar"));
        post.put("title", title);
        post.put("content", "<p>" + title + "</p>");
        post.put("type", 3);
        post.put("type_name", "睡眠圈");
        post.put("addtime", System.currentTimeMillis() / 1000);
        TestBNApplication.server.store.insert("posts", post);
        post.put("link", TestBNApplication.server.host() + "/topic/detail?id=" + post.getString("id"));
        return post;
    }
}
