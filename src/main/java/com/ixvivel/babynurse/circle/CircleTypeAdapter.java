/*
 * Lists forum categories by name and shows a marker view on each category whose isCheck is true.
 */
package com.ixvivel.babynurse.circle;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.forum.ForumCategory;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;

import java.util.List;

/**
 * 话题分类 adapter
 * 
 *
 */
public class CircleTypeAdapter extends CommonAdapter<ForumCategory> {

	public CircleTypeAdapter(Context context, List<ForumCategory> datas) {
		super(context, datas, R.layout.adapter_circle_type_layout);
	}

	@Override
	public void convert(CommonViewHolder holder, ForumCategory data, int position) {
		((TextView)holder.getView(R.id.adapter_circle_type_tv_type)).setText(data.getName());
		// Both branches set visibility, so a recycled row never keeps the previous category's
		// marker.
		if(data.isCheck()){
			holder.getView(R.id.adapter_circle_type_view).setVisibility(View.VISIBLE);
		}else {
			holder.getView(R.id.adapter_circle_type_view).setVisibility(View.GONE);
		}
	}

}
