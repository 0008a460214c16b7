/*
 * Lays out the mother-tool shortcuts side by side in one row of a vlayout page, each with an icon
 * and a name. Tapping a tool opens its link in the in-app web page, titled with the tool's name;
 * tools without a link ignore taps.
 */
package com.ixvivel.babynurse.home.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.ColumnLayoutHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.Tool;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.recyclerview.BaseRecyclerViewAdapter;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;
import com.ixvivel.jkyimage.JImageView;

import java.util.List;

public class MotherToolsAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;

    public MotherToolsAdapter(Activity activity, List<Tool> tools) {
        super(activity, tools);
        this.activity = activity;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The column layout places all items in one row sharing its width, and the bottom padding
        // separates that row from the next section.
        ColumnLayoutHelper layoutHelper = new ColumnLayoutHelper();
        layoutHelper.setPaddingBottom(activity.getResources().getDimensionPixelSize(R.dimen.x30));
        return layoutHelper;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Every tool uses this one layout, so no view type is needed.
        return R.layout.adapter_frag_tab_home_mother_tools;
    }

    protected void bindMotherTool(RViewHolder holder, int position, final Tool tool) {
        holder.setText(R.id.adapter_frag_tab_home_mother_tools_tv, tool.getName());
        // Assumes the view under this id is a JImageView; the cast fails otherwise.
        JImageView jImageView = (JImageView) holder.getView(R.id.adapter_frag_tab_home_mother_tools_jiv);
        jImageView.display(tool.getImgurl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(tool.getLink())) {
                    ActivityNavigator.toAppWeb(activity, tool.getLink(), tool.getName());
                }
            }
        });
    }

    @Override
    protected void bindData(RViewHolder holder, int position, Object data) {
        bindMotherTool(holder, position, (Tool) data);
    }
}
