/*
 * Declares two callbacks with no arguments: onPullRefresh and onLoadMore.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

public interface OnRecyclerViewRefreshListener {
    void onPullRefresh();

    void onLoadMore();
}
