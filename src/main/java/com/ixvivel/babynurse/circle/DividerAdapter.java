/*
 * Supplies one spacer row of a given pixel height with a background resource as a single vlayout
 * section. The row stays absent until setHeightAndColor supplies two non-zero values.
 */
package com.ixvivel.babynurse.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

/**
 * 固定高度和背景的占位 adapter
 * 
 *
 */
public class DividerAdapter extends DelegateAdapter.Adapter<RViewHolder> {
	private Context context;
	private int height;
	private int color;

	public DividerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// If either value is zero there is no row: for example, setHeightAndColor(20, 0) shows
		// nothing.
		return height == 0 || color == 0 ? 0 : 1;
	}

	/**
	 * Nothing is bound here, because the size and background are applied when the view is created.
	 */
	@Override
	public void onBindViewHolder(RViewHolder holder, int position) {

	}

	@Override
	public LayoutHelper onCreateLayoutHelper() {
		return new SingleLayoutHelper();
	}

	@Override
	public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View dividerView  = new View(context);
		// The height goes straight into LayoutParams, so it is measured in pixels.
		dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		// color is a drawable or colour resource id passed to setBackgroundResource, not an ARGB
		// value.
		dividerView.setBackgroundResource(color);
		return new RViewHolder(dividerView);
	}
	
	public void setHeightAndColor(int height, int color){
		this.height = height;
		this.color = color;
		notifyDataSetChanged();
	}

}
