/*
 * Binds each ForumPost in a list to one row of the comment layout: avatar, nickname, group name, a
 * title line, the user's own content and a formatted time. Tapping the group-name text builds a
 * ForumGroup from the post's type id and type name. It then opens that group's detail screen
 * through ActivityNavigator, using the Activity kept at construction.
 */
package com.ixvivel.babynurse.adapter.forum;

import android.app.Activity;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.model.forum.ForumPost;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.util.TimeFormatter;
import com.ixvivel.libs.adapter.base.BaseAdapter;
import com.ixvivel.libs.adapter.base.ViewHolder;

import java.util.List;

/**
 * <br> Function: 我的评论adapter
 */
public class CommentAdapter extends BaseAdapter<ForumPost> {

    /**
     * Held so the group click handler can hand it to ActivityNavigator.
     */
    private Activity activity;

    public CommentAdapter(Activity activity, List<ForumPost> list) {
        super(activity, list, R.layout.adapter_comment_layout);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, final ForumPost post, int position) {
        ((SimpleDraweeView) holder.getView(R.id.adapter_comment_iv_header)).setImageURI(post.getAvatar());
        // The title prefix depends on pid: a pid of 0 labels the row as a topic, any other value
        // as a comment, and either is followed by the quoted title. The content line is always
        // prefixed with the "me" label.
        holder.setText(R.id.adapter_comment_tv_name, post.getNickname())
                .setText(R.id.adapter_comment_tv_type, post.getType_name())
                .setText(R.id.adapter_comment_tv_title, post.getPid() == 0 ? "话题 “" + post.getTitle() + "“" : "评论 “" + post.getTitle() + "“")
                .setText(R.id.adapter_comment_tv_comment, "我：" + post.getContent())
                .setText(R.id.adapter_comment_tv_time, TimeFormatter.getTimeToString(post.getAddtime()));
        holder.click(R.id.adapter_comment_tv_type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new ForumGroup carries only the id and name copied from the post. The
                // listener captures the final post, so each row opens its own group.
                ForumGroup fg = new ForumGroup();
                fg.setId(post.getType());
                fg.setName(post.getType_name());
                ActivityNavigator.toCircleDetail(activity, fg);
            }
        });
    }

}
