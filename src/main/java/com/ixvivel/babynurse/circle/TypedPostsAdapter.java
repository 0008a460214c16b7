/*
 * A PostsAdapter for posts under a category. It shows the type label and makes that label open the
 * circle detail page for the post's type. In the footer it shows the read count and hides the time
 * and the comment count.
 */
package com.ixvivel.babynurse.circle;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.forum.ForumPost;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

import java.util.List;

/**
 * 分类下的 帖子adapter
 * 
 *
 */
public class TypedPostsAdapter extends PostsAdapter {

	public TypedPostsAdapter(Activity activity, List<ForumPost> datas) {
		super(activity, datas);
	}

	@Override
	protected void renderPost(RViewHolder holder, int position, final ForumPost post) {
		super.renderPost(holder, position, post);
		int viewType = getItemViewType(position);
		TextView tv_type = holder.getTextView(R.id.adapter_posts_tv_type);
		// Visibility is set explicitly on every bind, so the label is shown whatever state the
		// recycled view held.
		tv_type.setVisibility(View.VISIBLE);
		if (viewType == 1) {
			holder.getView(R.id.adapter_posts_one_image_tv_read_count).setVisibility(View.VISIBLE);
			holder.getView(R.id.adapter_posts_one_image_tv_time).setVisibility(View.INVISIBLE);
			holder.getView(R.id.adapter_posts_one_image_tv_comment_count).setVisibility(View.INVISIBLE);
		} else if (viewType == 2) {
			holder.getView(R.id.adapter_posts_three_image_tv_read_count).setVisibility(View.VISIBLE);
			holder.getView(R.id.adapter_posts_three_image_tv_time).setVisibility(View.INVISIBLE);
			// In the three-image layout the comment count uses GONE, which frees its space, while
			// the other two layouts use INVISIBLE, which keeps it.
			holder.getView(R.id.adapter_posts_three_image_tv_comment_count).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.adapter_posts_text_tv_read_count).setVisibility(View.VISIBLE);
			holder.getView(R.id.adapter_posts_text_tv_time).setVisibility(View.INVISIBLE);
			holder.getView(R.id.adapter_posts_text_tv_comment_count).setVisibility(View.INVISIBLE);
		}
		// Builds a ForumGroup from only the post's type id and type name before opening the detail
		// page. Any other fields keep whatever the ForumGroup constructor gives them.
		tv_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForumGroup forumGroup = new ForumGroup();
				forumGroup.setId(post.getType());
				forumGroup.setName(post.getType_name());
				ActivityNavigator.toCircleDetail(activity, forumGroup);
			}
		});
	}

	@Override
	protected void bindData(RViewHolder holder, int position, Object data) {
		renderPost(holder, position, (ForumPost) data);
	}

}
