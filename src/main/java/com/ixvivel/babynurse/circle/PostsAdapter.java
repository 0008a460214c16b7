/*
 * Base adapter for lists of forum posts in a linear vlayout section. getItemViewType picks a type
 * from the number of images, getItemLayoutId maps that type to a layout, and renderPost fills the
 * matching layout's views and opens the post's link in an in-app web page on tap. Subclasses
 * override renderPost, call super first, and then adjust visibility.
 */
package com.ixvivel.babynurse.circle;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.forum.ForumPost;
import com.ixvivel.babynurse.util.TimeFormatter;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.recyclerview.BaseRecyclerViewAdapter;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

import java.util.List;

/**
 * 帖子相关adapter 基类
 * 
 */
public class PostsAdapter extends BaseRecyclerViewAdapter {
	protected Activity activity;

	public PostsAdapter(Activity activity, List<ForumPost> datas) {
		super(activity, datas);
		this.activity = activity;
	}
	
	protected void renderPost(RViewHolder holder, int position, final ForumPost post) {
		int viewType = getItemViewType(position);
		// These ids exist in all three layouts, so they are filled before branching on the type.
		holder.setText(R.id.adapter_posts_tv_type, post.getType_name()).setText(R.id.adapter_posts_tv_name, post.getNickname()).display(R.id.adapter_posts_iv_header, post.getAvatar());
		if (viewType == 1) {
			// Type 1 means one or two images, so index 0 is always present.
			holder.setText(R.id.adapter_posts_one_image_tv_title, post.getTitle()).setText(R.id.adapter_posts_one_image_tv_comment_count, TimeFormatter.getNumberToString(post.getComment_num())).setText(R.id.adapter_posts_one_image_tv_read_count, TimeFormatter.getNumberToString(post.getScan_num()))
					.setText(R.id.adapter_posts_one_image_tv_time, TimeFormatter.getTimeToString(post.getAddtime())).display(R.id.adapter_posts_one_image_iv_image, post.getImg_arr().get(0));
		} else if (viewType == 2) {
			// Type 2 means at least three images, so indices 0 to 2 exist. Any images past the
			// third are not shown.
			holder.setText(R.id.adapter_posts_three_image_tv_title, post.getTitle()).setText(R.id.adapter_posts_three_image_tv_comment_count, TimeFormatter.getNumberToString(post.getComment_num()))
					.setText(R.id.adapter_posts_three_image_tv_read_count, TimeFormatter.getNumberToString(post.getScan_num())).setText(R.id.adapter_posts_three_image_tv_time, TimeFormatter.getTimeToString(post.getAddtime()))
					.display(R.id.adapter_posts_three_image_iv_image1, post.getImg_arr().get(0)).display(R.id.adapter_posts_three_image_iv_image2, post.getImg_arr().get(1))
					.display(R.id.adapter_posts_three_image_iv_image3, post.getImg_arr().get(2));
		} else {
			holder.setText(R.id.adapter_posts_text_tv_title, post.getTitle()).setText(R.id.adapter_posts_text_tv_comment_count, TimeFormatter.getNumberToString(post.getComment_num())).setText(R.id.adapter_posts_text_tv_read_count, TimeFormatter.getNumberToString(post.getScan_num()))
					.setText(R.id.adapter_posts_text_tv_time, TimeFormatter.getTimeToString(post.getAddtime()));
		}
		// The click listener is set again on every bind, so a recycled row opens the link of the
		// post it now shows.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.toAppWeb(activity, post.getLink(), "");
			}
		});
	}

	@Override
	protected void bindData(RViewHolder holder, int position, Object data) {
		renderPost(holder, position, (ForumPost) data);
	}

	@Override
	protected int getItemLayoutId(int viewType) {
		// The mapping from type to layout must agree with getItemViewType and with the id branches
		// in renderPost.
		return viewType == 1 ? R.layout.adapter_posts_one_image_layout : viewType == 2 ? R.layout.adapter_posts_three_image_layout : R.layout.adapter_posts_text_layout;
	}

	@Override
	public int getItemViewType(int position) {
		// Reads the base class's datas list, whose items must be ForumPost objects.
		ForumPost post = (ForumPost) datas.get(position);
		int count = post.getImg_arr() == null ? 0 : post.getImg_arr().size();
		// A null or empty image list gives 0 (text only), one or two images give 1, and three or
		// more give 2.
		return count >= 3 ? 2 : count > 0 && count < 3 ? 1 : 0;
	}

	@Override
	public LayoutHelper onCreateLayoutHelper() {
		return new LinearLayoutHelper();
	}

}
