/*
 * Lists pinned posts by title in a linear vlayout section, and tapping a row opens its link in an
 * in-app web page. A separator line is shown only on the first row.
 */
package com.ixvivel.babynurse.circle;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.forum.ForumPost;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.recyclerview.BaseRecyclerViewAdapter;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

import java.util.List;

/**
 * 置顶帖 adapter
 * 
 *
 */
public class StickTopAdapter extends BaseRecyclerViewAdapter {
	private Activity activity;

	public StickTopAdapter(Activity activity, List<ForumPost> datas) {
		super(activity, datas);
		this.activity = activity;
	}

	protected void renderItem(RViewHolder holder, int position, final ForumPost post) {
		holder.setText(R.id.adapter_circle_stick_top_tv_title, post.getTitle());
		// Only position 0 shows the line, and both branches set visibility so that recycled rows
		// are reset.
		if(position == 0){
			holder.getView(R.id.adapter_circle_stick_top_line).setVisibility(View.VISIBLE);
		}else {
			holder.getView(R.id.adapter_circle_stick_top_line).setVisibility(View.GONE);
		}
		// The click listener is set again on every bind, so a recycled row opens its current
		// post's link.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.toAppWeb(activity, post.getLink(), "");
			}
		});
	}

	@Override
	protected void bindData(RViewHolder holder, int position, Object data) {
		renderItem(holder, position, (ForumPost) data);
	}

	@Override
	protected int getItemLayoutId(int viewType) {
		return R.layout.adapter_circle_stick_top_layout;
	}
	
	@Override
	public LayoutHelper onCreateLayoutHelper() {
		return new LinearLayoutHelper();
	}

}
