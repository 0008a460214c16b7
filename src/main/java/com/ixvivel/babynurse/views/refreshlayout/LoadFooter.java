/*
 * Load-more footer for the tkrefreshlayout IBottomView: single-line text followed by a 30 dp
 * CircleProgress, centred in a horizontal row. While pulling up, the ring fills with the pull
 * fraction and the text switches between pullUp and releaseLoad. startAnim shows the loading text
 * and spins the ring until onFinish stops it.
 */
package com.ixvivel.babynurse.views.refreshlayout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.libs.utils.DensityUtils;
import com.lcodecore.tkrefreshlayout.IBottomView;

public class LoadFooter extends LinearLayout implements IBottomView {

    CircleProgress circleProgress;
    TextView textView;
    String pullUp = "上拉准备加载";
    String releaseLoad = "释放开始加载";
    String loading = "正在努力加载";

    public LoadFooter(Context context) {
        this(context, null);
    }

    public LoadFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        circleProgress = new CircleProgress(context);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_color_888888));
        // The 10 dp right padding separates the text from the ring.
        textView.setPadding(0, 0, (int) DensityUtils.dip2px(context, 10), 0);
        textView.setSingleLine();
        addView(textView);
        int px = (int) DensityUtils.dip2px(context, 30);
        addView(circleProgress, new LayoutParams(px, px));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onFinish() {
        circleProgress.stopSpin();
    }

    @Override
    public void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {

    }

    @Override
    public void onPullingUp(float fraction, float maxHeadHeight, float headHeight) {
        // The absolute value gives the ring a nonnegative fraction, which CircleProgress clamps at
        // 1.
        circleProgress.setProgress(Math.abs(fraction));

        // Example: fraction 0.6 shows the pull-up text with 60 percent of the ring; 1.3 shows the
        // release text with a full ring.
        if (Math.abs(fraction) >= 1) {
            textView.setText(releaseLoad);
        }
        if (Math.abs(fraction) < 1) {
            textView.setText(pullUp);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void startAnim(float maxBottomHeight, float bottomHeight) {
        circleProgress.startSpin();
        textView.setText(loading);
    }

}
