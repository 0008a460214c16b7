/*
 * Tests a circle's page on CircleDetailActivity. The first test seeds posts on the test server
 * with chosen post and reply times and pins one of them. It then checks the page's rows, that
 * tapping a post opens its link in APPWebActivity, the newest-posts sort, loading the second page
 * and the publish button. The second test starts a refresh and switches sort before it finishes,
 * and expects the page to show the order of the sort picked last. Both tests open the page with a
 * ForumGroup carrying the circle's id in the "circle" extra.
 */
package com.ixvivel.babynurse.ui.circle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import apiserver.CircleApi;

import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A circle's page. */
@RunWith(RobolectricTestRunner.class)
public class CircleDetailActivityTest {

    @Test
    public void headerStickyPostsBothSortsPagingPublishAndPostLink() {
        CircleApi circles = TestBNApplication.server.circle;
        JSONObject circle = circles.circleNamed("待产准备");
        JSONObject author = TestBNApplication.server.account.addUser("13800000021", "secret1", "作者");
        long now = System.currentTimeMillis() / 1000;
        // Slot 0 is unused so that post i sits at index i. There are PAGE_SIZE + 2 posts, two more
        // than fit on one page.
        JSONObject[] posts = new JSONObject[CircleApi.PAGE_SIZE + 3];
        for (int i = 1; i <= CircleApi.PAGE_SIZE + 2; i++) {
            // Published in order 1..12; replied to in the reverse order, so post 1 was active last.
            posts[i] = circles.addPost(author, circle, "帖子" + i, "<p>内容" + i + "</p>");
            // Post times grow with i, so post 12 is the newest. Reply times shrink with i, so post
            // 1 has the latest reply.
            posts[i].put("addtime", now - 1000 + i);
            posts[i].put("lasttime", now - i);
        }
        // Pinning post 1 makes it appear twice: once in the pinned row and once in the post list.
        posts[1].put("top", true);
        login("13800000022");

        ForumGroup group = new ForumGroup();
        group.setId(circle.getIntValue("id"));
        group.setName(circle.getString("name"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class).putExtra("circle", group);
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, open).setup().get();
        // Running the main looper one second ahead releases work the page has scheduled with a
        // delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = detail.findViewById(R.id.act_circle_detail_rv_posts);
        // The wait covers both the circle's header text and the first page of posts.
        waitFor(() -> Views.shows(list, "待产包、分娩经验分享") && Views.shows(list, "帖子2"));
        // Three rows come before the posts. Child 1 holds the pinned post, and child 3, the first
        // post by latest reply, is also post 1.
        assertTrue(Views.shows(list.getChildAt(1), "帖子1"));
        assertTrue(Views.shows(list.getChildAt(3), "帖子1"));

        Views.row(list, "帖子2").performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen receives the link the server stored for the post.
        assertEquals(posts[2].getString("link"), web.getStringExtra("link"));

        detail.findViewById(R.id.act_circle_detail_tv_title).performClick();
        View sortMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sortMenu.findViewById(R.id.view_circle_detail_posts_sort_tv_new_posts).performClick();
        // With the newest-posts sort, the first post row (child 3) shows post 12, the latest by
        // post time.
        waitFor(() -> Views.shows(list.getChildAt(3), "帖子12"));

        ((TwinklingRefreshLayout) detail.findViewById(R.id.act_circle_detail_pull_refresh_layout)).startLoadMore();
        // Loading more adds the last two posts: 3 fixed rows plus 12 posts gives 15 rows in all.
        int rows = 3 + CircleApi.PAGE_SIZE + 2;
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        list.scrollToPosition(rows - 1);
        ShadowLooper.idleMainLooper();
        // Under the newest sort, the last row is post 1, the oldest.
        assertTrue(Views.shows(list.getChildAt(list.getChildCount() - 1), "帖子1"));

        detail.findViewById(R.id.act_circle_detail_iv_publish_posts).performClick();
        Intent publish = shadowOf(detail).getNextStartedActivity();
        assertEquals(PublishPostsActivity.class.getName(), publish.getComponent().getClassName());
        // The publish screen receives the circle's id as "type_id", with -1 meaning the extra is
        // missing.
        assertEquals(circle.getIntValue("id"), publish.getIntExtra("type_id", -1));
    }

    @Test
    public void aSortPickedWhileTheOtherSortsFirstPageLoadsShowsItsOwnOrder() {
        CircleApi circles = TestBNApplication.server.circle;
        JSONObject circle = circles.circleNamed("待产准备");
        JSONObject author = TestBNApplication.server.account.addUser("13800000023", "secret1", "作者");
        long now = System.currentTimeMillis() / 1000;
        // This post was created first but has the latest reply, so it leads under the reply sort.
        circles.addPost(author, circle, "先发的帖子", "<p>1</p>").fluentPut("addtime", now - 100).put("lasttime", now);
        // This post was created later, so it leads under the newest-posts sort.
        circles.addPost(author, circle, "后发的帖子", "<p>2</p>").fluentPut("addtime", now - 50).put("lasttime", now - 50);

        ForumGroup group = new ForumGroup();
        group.setId(circle.getIntValue("id"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class).putExtra("circle", group);
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, open).setup().get();
        ((TwinklingRefreshLayout) detail.findViewById(R.id.act_circle_detail_pull_refresh_layout)).startRefresh();
        detail.findViewById(R.id.act_circle_detail_tv_title).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_circle_detail_posts_sort_tv_new_posts).performClick();
        RecyclerView list = detail.findViewById(R.id.act_circle_detail_rv_posts);
        waitFor(() -> Views.shows(list, "后发的帖子"));
        // The later post coming first shows the newest-posts order is displayed, not the reply
        // order of the load that was already running.
        assertTrue(list.indexOfChild(Views.row(list, "后发的帖子")) < list.indexOfChild(Views.row(list, "先发的帖子")));
    }
}
