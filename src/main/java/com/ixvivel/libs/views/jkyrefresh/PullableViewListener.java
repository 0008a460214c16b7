package com.ixvivel.libs.views.jkyrefresh;

/**
 * Told when a pullable list is pulled down to refresh or up to load more.
 */
public interface PullableViewListener {
    void onRefresh();

    void onLoadMore();
}
