/*
 * Shows a single tappable "往期讲座" (past lectures) row that opens the lecture-list link in the
 * in-app web page. The row's text view is built in code rather than inflated. It appears only
 * while a lecture is held, and setData swaps the lecture and refreshes.
 */
package com.ixvivel.babynurse.home.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.Lecture;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

import android.support.v4.content.ContextCompat;

public class OldLectureAdapter extends DelegateAdapter.Adapter<RViewHolder> {

    private Lecture lecture;
    private Activity activity;

    public OldLectureAdapter(Activity activity, Lecture lecture) {
        this.activity = activity;
        this.lecture = lecture;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        TextView tv = new TextView(activity);
        Resources resources = activity.getResources();
        // The height comes from a dimension resource, and the width fills the parent.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.x100));
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setBackgroundResource(R.drawable.bg_transparent_click);
        tv.setText("往期讲座");
        tv.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.x20));
        // Icon on the left and arrow on the right, with x20 of spacing between the icon and the
        // text.
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_old_lecture, 0, R.drawable.ic_old_lecture_go, 0);
        int padding = resources.getDimensionPixelSize(R.dimen.x25);
        tv.setPadding(padding, 0, padding, 0);
        tv.setTextColor(ContextCompat.getColor(activity, R.color.text_color_888888));
        // The platform treats this single-argument size as scaled pixels.
        tv.setTextSize(18);
        return new RViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(RViewHolder viewHolder, int position) {
        // The listener reads the lecture field at tap time, so a lecture replaced through setData
        // is used even without a rebind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the list link is empty, taps do nothing.
                if (!TextUtils.isEmpty(lecture.getList_link())) {
                    ActivityNavigator.toAppWeb(activity, lecture.getList_link(), "往期讲座");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null lecture removes the row, so the row and its click handler exist only while a
        // lecture is held.
        return lecture == null ? 0 : 1;
    }

    public void setData(Lecture lecture) {
        this.lecture = lecture;
        notifyDataSetChanged();
    }
}
