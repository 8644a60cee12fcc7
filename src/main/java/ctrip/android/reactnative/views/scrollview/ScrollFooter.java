/*
 * Holds the footer's drag settings, which ScrollFooterManager writes into its package fields.
 * CustomScrollView reads them through the getters, and the footer reports offset and state to JS
 * through ScrollHeader.sendEvent.
 */
package ctrip.android.reactnative.views.scrollview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The drag-to-load footer of a CustomScrollView: its JS children show below the content as it is
 * dragged up. JS gets onFooterOffsetChange (offset in dips) and onFooterStateChange (a
 * CustomScrollView SCROLL_STATE_*); let go past releaseHeight, the footer loads.
 */
public class ScrollFooter extends FrameLayout {
    boolean dragEnabled = true;
    /**
     * Pixels; -1 means unset, and the getters then fall back to the measured height.
     */
    int releaseHeight = -1;
    int maxDragHeight = -1;

    public ScrollFooter(Context context) {
        super(context);
    }

    public boolean enableDrag() {
        return dragEnabled;
    }

    /**
     * The drag past which a release loads; the footer's own height unless set.
     */
    public int getReleaseHeight() {
        // Uses the measured height, so it is 0 before the first measure.
        return releaseHeight > 0 ? releaseHeight : getMeasuredHeight();
    }

    /**
     * How far the footer can be dragged; twice its height unless set.
     */
    public int getMaxDragHeight() {
        // Example: a 60-pixel footer can be dragged up to 120 pixels.
        return maxDragHeight > 0 ? maxDragHeight : getMeasuredHeight() * 2;
    }

    public void onFooterOffsetChange(int offset) {
        // Pixels become dips, e.g. 90 px at density 3 is sent as 30.
        ScrollHeader.sendEvent(this, "onFooterOffsetChange", "offset", offset / getResources().getDisplayMetrics().density);
    }

    public void onFooterStateChange(int state) {
        ScrollHeader.sendEvent(this, "onFooterStateChange", "state", state);
    }
}
