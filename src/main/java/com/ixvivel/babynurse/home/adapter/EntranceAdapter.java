/*
 * Draws a single image banner that heads one home-page section, chosen by the constructor's type.
 * The row sits on a light grey band with top padding, and the white image view adds its own
 * vertical padding.
 */
package com.ixvivel.babynurse.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

public class EntranceAdapter extends DelegateAdapter.Adapter<RViewHolder> {

    private Context context;
    /**
     * Fixed at construction with no setter, so showing a different entrance needs a new adapter.
     */
    private int type;

    public EntranceAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        SingleLayoutHelper layoutHelper = new SingleLayoutHelper();
        // The grey background and top padding appear as a gap between this row and the section
        // above it.
        layoutHelper.setBgColor(0xffebebeb);
        layoutHelper.setPaddingTop(context.getResources().getDimensionPixelSize(R.dimen.x20));
        return layoutHelper;
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ImageView iv = new ImageView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(lp);
        iv.setBackgroundColor(Color.WHITE);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.x30);
        iv.setPadding(0, padding, 0, padding);
        return new RViewHolder(iv);
    }

    @Override
    public void onBindViewHolder(RViewHolder viewHolder, int position) {
        ImageView iv = (ImageView) viewHolder.itemView;
        // Type 1 shows the mother-tools image, 2 the health-lecture image and 3 the community
        // image; any other value leaves the image view empty.
        if (type == 1) {
            iv.setImageResource(R.drawable.ic_mother_tools);
        } else if (type == 2) {
            iv.setImageResource(R.drawable.ic_health_lecture);
        } else if (type == 3) {
            iv.setImageResource(R.drawable.ic_baby_community);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
