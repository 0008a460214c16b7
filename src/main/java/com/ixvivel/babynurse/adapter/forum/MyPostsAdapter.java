/*
 * Binds ForumPost rows for the user's own posts and saved posts into one shared layout. Each row
 * shows avatar, group name, nickname, title, HTML-rendered content, time, and like and comment
 * counts. The content HTML is parsed with an ImageGetter that returns zero-sized drawables, so img
 * tags take no space and only text shows. Both counts go through TimeFormatter.getNumberToString.
 * Tapping the group name opens that group's detail screen via ActivityNavigator, with a ForumGroup
 * built from the post's type and type name.
 */
package com.ixvivel.babynurse.adapter.forum;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.forum.ForumPost;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.util.TimeFormatter;
import com.ixvivel.libs.adapter.base.BaseAdapter;
import com.ixvivel.libs.adapter.base.ViewHolder;

import java.util.List;

/**
 * <br> Function: 我的发贴、帖子收藏adapter
 */
public class MyPostsAdapter extends BaseAdapter<ForumPost> {

    // Hides inline images in the HTML content
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        // Html.fromHtml calls this once for each img tag it meets; the source is ignored and
        // nothing is loaded.
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = new BitmapDrawable();
            // Bounds of 0,0,0,0 give the image span zero width and height, so it adds no blank
            // area to the text.
            drawable.setBounds(0, 0, 0, 0);
            return drawable;
        }

    };

    /**
     * Held so the group click handler can hand it to ActivityNavigator.
     */
    private Activity activity;

    public MyPostsAdapter(Activity activity, List<ForumPost> list) {
        super(activity, list, R.layout.adapter_my_posts_and_collection_posts_layout);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, final ForumPost post, int position) {
        ((SimpleDraweeView) holder.getView(R.id.adapter_my_posts_and_collection_posts_iv_header)).setImageURI(post.getAvatar());
        // Null or empty content becomes an empty string before Html.fromHtml is reached, because
        // TextUtils.isEmpty treats null and "" alike, so fromHtml never receives null.
        holder.setText(R.id.adapter_my_posts_and_collection_posts_tv_type, post.getType_name())
                .setText(R.id.adapter_my_posts_and_collection_posts_tv_name, post.getNickname())
                .setText(R.id.adapter_my_posts_and_collection_posts_tv_title, post.getTitle())
                .setText(R.id.adapter_my_posts_and_collection_posts_tv_content, TextUtils.isEmpty(post.getContent()) ? "" : Html.fromHtml(post.getContent(), imageGetter, null))
                .setText(R.id.adapter_my_posts_and_collection_posts_tv_time, TimeFormatter.getTimeToString(post.getAddtime()))
                .setText(R.id.adapter_my_posts_and_collection_posts_tv_like_count, TimeFormatter.getNumberToString(post.getSupport()))
                .setText(R.id.adapter_my_posts_and_collection_posts_tv_comment_count, TimeFormatter.getNumberToString(post.getComment_num()));
        holder.click(R.id.adapter_my_posts_and_collection_posts_tv_type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only id and name are set on the new group. The captured final post ties each
                // row's listener to its own post.
                ForumGroup fg = new ForumGroup();
                fg.setId(post.getType());
                fg.setName(post.getType_name());
                ActivityNavigator.toCircleDetail(activity, fg);
            }
        });
    }

}
