/*
 * Renders each consultation topic as a row in a linear vlayout list, showing its title, time,
 * answer count, a colour-coded status label and a flag image. The flag appears when the topic's
 * id, wrapped in '#' marks, occurs inside a string kept in preferences under a key built from the
 * current user's uid. bindData casts each item and hands it to renderItem, so the list given to
 * the constructor must hold ConsultTopic objects.
 */
package com.ixvivel.babynurse.advisory;

import android.content.res.Resources;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.ixvivel.babynurse.BNApplication;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.consult.ConsultTopic;
import com.ixvivel.babynurse.views.recyclerview.BaseRecyclerViewAdapter;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;
import com.ixvivel.libs.utils.Preferences;

import java.util.List;

/**
 * 我的 列表adapter
 * 
 *
 */
public class MyAskAdapter extends BaseRecyclerViewAdapter {
	private BNApplication app;
	private Resources resources;
	private Preferences prefs;

	public MyAskAdapter(BNApplication app, List<ConsultTopic> datas) {
		super(app, datas);
		this.app = app;
		this.resources = app.getResources();
		this.prefs = Preferences.make(app);
	}

	protected void renderItem(RViewHolder holder, int position, ConsultTopic data) {
		holder.getTextView(R.id.adapter_advisory_myask_tv_title).setText(data.getTitle());
		// getAnswernum is a string and must hold a decimal integer, because Integer.valueOf throws
		// NumberFormatException otherwise.
		if (Integer.valueOf(data.getAnswernum()) > 0) {
			holder.getTextView(R.id.adapter_advisory_myask_tv_asknum).setText(data.getAnswernum() + "个医生回答");
			holder.getTextView(R.id.adapter_advisory_myask_tv_asknum).setVisibility(View.VISIBLE);
			holder.getView(R.id.adapter_advisory_myask_line1).setVisibility(View.VISIBLE);
		} else {
			// Clearing the text and hiding both the count and its divider line resets a recycled
			// row that showed another topic's count.
			holder.getTextView(R.id.adapter_advisory_myask_tv_asknum).setText("");
			holder.getTextView(R.id.adapter_advisory_myask_tv_asknum).setVisibility(View.GONE);
			holder.getView(R.id.adapter_advisory_myask_line1).setVisibility(View.GONE);
		}
		holder.getTextView(R.id.adapter_advisory_myask_tv_time).setText(data.getDateAndTime());
		String status = data.getStatus();
		// Green is the default, so it is used for "wait" and also for any status value not listed
		// below, including null.
		int color = resources.getColor(R.color.color_green_49af35);
		if ("wait".equals(status)) {
			color = resources.getColor(R.color.color_green_49af35);
		} else if ("answer".equals(status)) {
			color = resources.getColor(R.color.color_red_f56458);
		} else if ("accept".equals(status)) {
			color = resources.getColor(R.color.color_yellow_dfa94b);
		} else if ("wait_pass".equals(status)) {
			color = resources.getColor(R.color.color_blue_66a4f2);
		}
		holder.getTextView(R.id.adapter_advisory_myask_tv_type).setTextColor(color);
		// The label text comes from getStatus_label, while the colour comes from getStatus, so the
		// two fields are read separately.
		holder.getTextView(R.id.adapter_advisory_myask_tv_type).setText(data.getStatus_label() + " ");
		// The stored value is searched as plain text: for tid 12 the check looks for "#12#", and
		// the '#' delimiters keep "#112#" from matching.
		String value = prefs.getStringData("asked_ids_uid_" + app.userProfile.getUid(), "");
		if(value.contains("#" + data.getTid() + "#")){
			holder.getImageView(R.id.adapter_advisory_myask_iv_flag).setVisibility(View.VISIBLE);
		}else{
			holder.getImageView(R.id.adapter_advisory_myask_iv_flag).setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindData(RViewHolder holder, int position, Object data) {
		renderItem(holder, position, (ConsultTopic) data);
		
	}

	@Override
	protected int getItemLayoutId(int viewType) {
		return R.layout.adapter_advisory_my_ask;
	}

	@Override
	public LayoutHelper onCreateLayoutHelper() {
		return new LinearLayoutHelper();
	}
}
