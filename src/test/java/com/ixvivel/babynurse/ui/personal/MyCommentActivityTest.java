/*
 * Checks the my-comments screen. A comment by the logged-in user on another user's post is
 * inserted straight into the store. The activity must then list it, open the post's link in
 * APPWebActivity on a tap, and delete it after a long-press and confirmation. The comment row
 * carries copies of the post's title, type, type_name, nickname, avatar and link. The title shown
 * and the link opened are expected to match those copied values.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My comments — list, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentActivityTest {

    @Test
    public void commentListsOpensAndDeletes() {
        JSONObject me = TestSupport.login("13800000007");
        JSONObject post = TestBNApplication.server.circle.addPost(TestBNApplication.server.account.addUser("13800000008", "secret1", "圈主"),
                TestBNApplication.server.circle.circleNamed("辅食添加"), "第一次添加辅食", "<p>米粉还是蛋黄</p>");
        JSONObject comment = new JSONObject();
        comment.put("uid", me.getString("uid"));
        comment.put("tid", post.getString("id"));
        comment.put("pid", 0);
        comment.put("content", "从米粉开始");
        // Copies the post's display fields onto the comment row, and the title and link assertions
        // below expect exactly these values back.
        for (String key : new String[]{"title", "type", "type_name", "nickname", "avatar", "link"}) {
            comment.put(key, post.get(key));
        }
        comment.put("addtime", System.currentTimeMillis() / 1000);
        TestBNApplication.server.store.insert("comments", comment);

        MyCommentActivity comments = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        ListView list = comments.findViewById(R.id.common_refresh_lv);
        // The list fills from an asynchronous load, so the count is polled until the single seeded
        // comment arrives.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The title line wraps the post title in quotes after a label, and the comment line puts
        // "我：" before the comment text.
        assertEquals("话题 “第一次添加辅食“", ((TextView) row.findViewById(R.id.adapter_comment_tv_title)).getText().toString());
        assertEquals("我：从米粉开始", ((TextView) row.findViewById(R.id.adapter_comment_tv_comment)).getText().toString());

        // A tap must start APPWebActivity with the post's link in the "link" extra.
        list.performItemClick(row, 0, 0);
        Intent web = shadowOf(comments).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(post.getString("link"), web.getStringExtra("link"));

        // A long-press on row 0 opens the prompt dialog, and OK confirms the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        // An empty comments table proves the delete reached the fake server, not only the adapter.
        assertTrue(TestBNApplication.server.store.table("comments").isEmpty());
    }
}
