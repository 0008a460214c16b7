/*
 * A PostsAdapter for a circle detail page. After the base class renders a post, it hides the type
 * label and changes the footer to show time and comment count while leaving the read count
 * invisible, so its space is kept. View types follow the base class rules.
 */
package com.ixvivel.babynurse.circle;

import android.app.Activity;
import android.view.View;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.forum.ForumPost;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

import java.util.List;

/**
 * 圈子详情 帖子相关adapter
 * 
 *
 */
public class CirclePostsAdapter extends PostsAdapter {

	public CirclePostsAdapter(Activity activity, List<ForumPost> datas) {
		super(activity, datas);
	}

	@Override
	protected void renderPost(RViewHolder holder, int position, final ForumPost post) {
		// The base class fills all texts first, and this override only changes visibility, so it
		// must run after super.
		super.renderPost(holder, position, post);
		int viewType = getItemViewType(position);
		holder.getView(R.id.adapter_posts_tv_type).setVisibility(View.GONE);
		// Each view type has its own layout with its own ids: 1 is the one-image layout, 2 is the
		// three-image layout, and any other value is the text-only layout. The ids used must match
		// the branch.
		if (viewType == 1) {
			holder.getView(R.id.adapter_posts_one_image_tv_read_count).setVisibility(View.INVISIBLE);
			holder.getView(R.id.adapter_posts_one_image_tv_time).setVisibility(View.VISIBLE);
			holder.getView(R.id.adapter_posts_one_image_tv_comment_count).setVisibility(View.VISIBLE);
		} else if (viewType == 2) {
			holder.getView(R.id.adapter_posts_three_image_tv_read_count).setVisibility(View.INVISIBLE);
			holder.getView(R.id.adapter_posts_three_image_tv_time).setVisibility(View.VISIBLE);
			holder.getView(R.id.adapter_posts_three_image_tv_comment_count).setVisibility(View.VISIBLE);
		} else {
			holder.getView(R.id.adapter_posts_text_tv_read_count).setVisibility(View.INVISIBLE);
			holder.getView(R.id.adapter_posts_text_tv_time).setVisibility(View.VISIBLE);
			holder.getView(R.id.adapter_posts_text_tv_comment_count).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void bindData(RViewHolder holder, int position, Object data) {
		renderPost(holder, position, (ForumPost) data);
	}

}
