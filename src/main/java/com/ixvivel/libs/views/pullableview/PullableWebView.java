package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that a pull-to-refresh container can pull: down to refresh when it is scrolled to
 * the top, up to load more when it is scrolled to the bottom. Each pull can be switched off.
 */
public class PullableWebView extends WebView {
    private boolean refresh = true;
    private boolean load = true;

    public PullableWebView(Context context) {
        super(context);
    }

    public PullableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public boolean canPullDown() {
        return refresh && getScrollY() == 0;
    }

    public boolean canPullUp() {
        return load && getScrollY() >= getContentHeight() * getScale() - getMeasuredHeight();
    }
}
