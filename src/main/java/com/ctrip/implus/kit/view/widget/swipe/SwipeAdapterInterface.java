/*
 * Adapter contract giving a swipe layout resource id per position and a dataset-change
 * notification.
 */
package com.ctrip.implus.kit.view.widget.swipe;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
    void notifyDatasetChanged();
}
