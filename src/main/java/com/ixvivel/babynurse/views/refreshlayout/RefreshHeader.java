/*
 * Pull-down refresh header for the tkrefreshlayout IHeaderView, holding a 40 dp square
 * BabySmileView with 5 dp padding at the bottom centre. Pulling down feeds the pull fraction to
 * that view, and startAnim starts it while refreshing. onFinish stops it and reports the end to
 * the layout two seconds later.
 */
package com.ixvivel.babynurse.views.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvivel.libs.utils.DensityUtils;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

/**
 * 下拉刷新header
 * 
 * 
 */
public class RefreshHeader extends FrameLayout implements IHeaderView {

    BabySmileView babySmileView;

    public RefreshHeader(Context context) {
        this(context, null);
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        babySmileView = new BabySmileView(context);
        int px = (int) DensityUtils.dip2px(context, 40);
        // Bottom gravity keeps the view against the header's lower edge as the header grows.
        LayoutParams params = new LayoutParams(px, px, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        int padding = (int) DensityUtils.dip2px(context, 5);
        babySmileView.setPadding(padding, padding, padding, padding);
        addView(babySmileView, params);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void reset() {
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        babySmileView.start();
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // Past a full pull the last value is kept, so further overscroll leaves the view
        // unchanged.
        if (fraction <= 1) {
            babySmileView.mRunning = true;
            // Example: fraction 1 gives 540 and fraction 0.5 gives 270.
            babySmileView.setValue(3 * 180 * fraction);
        }

    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
    }

    @Override
    public void onFinish(OnAnimEndListener callback) {
        babySmileView.stop();
        // onAnimEnd is posted through this view's handler, so it runs on the UI thread 2000 ms
        // after stop.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onAnimEnd();
            }
        }, 2000);
    }
}
