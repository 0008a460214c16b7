package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pull-down header of JKYRefreshListView: a tip and, while refreshing, a spinner. Only as
 * much of it shows as the list has been pulled.
 */
public class ZysRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView tipsText;
    // tips for pull, release, refreshing and done
    private String[] tips = {"下拉刷新", "松开刷新", "正在刷新", "刷新完成"};
    private int state = STATE_NORMAL;

    public ZysRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        int size = (int) (20 * density);
        progressBar = new ProgressBar(context);
        content.addView(progressBar, new LayoutParams(size, size));
        tipsText = new TextView(context);
        tipsText.setPadding(padding / 2, 0, 0, 0);
        content.addView(tipsText);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    /** The tips shown while pulling, once pulled far enough, while refreshing, and when done. */
    public void setRefreshTipsText(String pull, String release, String refreshing, String done) {
        tips = new String[]{pull, release, refreshing, done};
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        tipsText.setText(tips[state]);
        progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
    }

    public int getState() {
        return state;
    }

    public void setVisibleHeight(int height) {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = Math.max(0, height);
        content.setLayoutParams(params);
    }

    public int getVisibleHeight() {
        return content.getLayoutParams().height;
    }

    /** How far the header must be pulled before releasing refreshes: its natural height. */
    public int getContentHeight() {
        content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return content.getMeasuredHeight();
    }
}
