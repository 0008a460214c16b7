/*
 * Shows one header row with a forum group's name, introduction and picture as a single vlayout
 * section. The row exists only while a group is set, and setData swaps the group and refreshes the
 * section.
 */
package com.ixvivel.babynurse.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

/**
 * 圈子详情 圈子头部adapter
 * 
 *
 */
public class CircleHeaderAdapter extends DelegateAdapter.Adapter<RViewHolder> {
	private ForumGroup data;
	private Context context;
	public CircleHeaderAdapter(Context context, ForumGroup data) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// With null data there are no items, so onBindViewHolder never runs without a group.
		return data == null ? 0 : 1;
	}

	@Override
	public void onBindViewHolder(RViewHolder holder, int position) {
		holder.setText(R.id.adapter_circle_detail_header_tv_name, data.getName()).setText(R.id.adapter_circle_detail_header_tv_introduction, data.getIntro()).display(R.id.adapter_circle_detail_header_iv_header, data.getPic());
	}
	
	@Override
	public LayoutHelper onCreateLayoutHelper() {
		return new SingleLayoutHelper();
	}
	
	@Override
	public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The false flag applies the parent's layout params without attaching the view, because
		// the RecyclerView attaches the holder itself.
		View headerView = LayoutInflater.from(context).inflate(R.layout.adapter_circle_detail_header_layout, parent, false);
		return new RViewHolder(headerView);
	}
	
	/**
	 * Passing null removes the header row on the refresh that follows.
	 */
	public void setData(ForumGroup data){
		this.data = data;
		notifyDataSetChanged();
	}
}
