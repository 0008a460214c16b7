/*
 * Adds pull-to-refresh and pull-to-load-more to a ListView by tracking touch moves itself. Moves
 * made while the first row is showing grow or shrink the header and are consumed. Upward moves
 * made while the last row is showing add to a pulled distance. On release, a header taller than
 * its natural height starts a refresh, and a pull-up longer than the footer's height starts a
 * load. The refreshing and loadingMore flags block new pulls until onFinishRefresh or
 * onFinishLoadMore clears them.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down past its header at the top and loads more when
 * pulled up at its end. Each pull is off until enabled; the listener is told, and the screen
 * ends the refresh or the load with onFinishRefresh / onFinishLoadMore.
 */
public class JKYRefreshListView extends ListView {
    // a pull moves the header by this fraction of the finger's movement
    private static final float PULL_RATIO = 1.8f;

    private ZysRefreshHeader header;
    private TextView footerText;
    private PullableViewListener pullableViewListener;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no previous touch position; it is set again from the next event after a release or
     * cancel, so the first delta is zero rather than measured from -1.
     */
    private float lastY = -1;
    /**
     * Upward finger travel with the last row showing during the current gesture.
     */
    private float pulledUp;

    public JKYRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public JKYRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JKYRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        header = new ZysRefreshHeader(context);
        addHeaderView(header, null, false);
        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerText.setPadding(padding, padding, padding, padding);
        footerText.setGravity(Gravity.CENTER);
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        updateFooter();
    }

    public void setPullableViewListener(PullableViewListener pullableViewListener) {
        this.pullableViewListener = pullableViewListener;
    }

    public void setPullToRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            header.setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    /** The pull-down header, a ZysRefreshHeader. */
    public View getHeadView() {
        return header;
    }

    public void onFinishRefresh() {
        refreshing = false;
        // The listener must call this after each onRefresh; until then refreshing stays true and
        // pull-down is ignored.
        header.setState(ZysRefreshHeader.STATE_NORMAL);
        header.setVisibleHeight(0);
    }

    public void onFinishLoadMore() {
        loadingMore = false;
        updateFooter();
    }

    private void updateFooter() {
        footerText.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
        footerText.setText(loadingMore ? "正在加载..." : "上拉加载更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulledUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pull-down works while the header is open or the finger moves down, so moving
                // back up shrinks an open header before the list scrolls.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (header.getVisibleHeight() > 0 || dy > 0)) {
                    // Example: a header at 30px and a 36px downward move give 30 + 36/1.8 = 50px;
                    // negative heights clamp to 0.
                    header.setVisibleHeight((int) (header.getVisibleHeight() + dy / PULL_RATIO));
                    header.setState(header.getVisibleHeight() > header.getContentHeight()
                            ? ZysRefreshHeader.STATE_READY : ZysRefreshHeader.STATE_NORMAL);
                    // setSelection(0) keeps the header pinned, and returning true stops the list
                    // from scrolling at the same time.
                    setSelection(0);
                    return true;
                }
                if (pullLoadEnable && !loadingMore && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                    // dy is negative when moving up, so pulledUp grows.
                    pulledUp -= dy;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                lastY = -1;
                if (header.getVisibleHeight() > 0 && !refreshing) {
                    if (pullRefreshEnable && header.getState() == ZysRefreshHeader.STATE_READY) {
                        refreshing = true;
                        header.setState(ZysRefreshHeader.STATE_REFRESHING);
                        header.setVisibleHeight(header.getContentHeight());
                        if (pullableViewListener != null) {
                            pullableViewListener.onRefresh();
                        }
                    } else {
                        // A header released before reaching STATE_READY collapses instead of
                        // refreshing.
                        header.setVisibleHeight(0);
                    }
                }
                // Example: with a 44px footer text, a 60px pull-up starts loading.
                if (pullLoadEnable && !loadingMore && pulledUp > footerText.getHeight()) {
                    loadingMore = true;
                    updateFooter();
                    if (pullableViewListener != null) {
                        pullableViewListener.onLoadMore();
                    }
                }
                pulledUp = 0;
                break;
        }
        // All events except consumed header moves reach the ListView, so normal scrolling keeps
        // working.
        return super.onTouchEvent(ev);
    }
}
