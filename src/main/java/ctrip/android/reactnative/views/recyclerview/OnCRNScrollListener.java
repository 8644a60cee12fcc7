/*
 * Stores the vertical delta of each onScrolled callback, overwriting the previous one, so a caller
 * can read it through getSpeed.
 */
package ctrip.android.reactnative.views.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A CRN list's scroll listener that keeps the last scroll step, so that the adapter can put off
 * rendering rows while the list flings fast.
 */
public class OnCRNScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Zero until the first scroll; horizontal movement is never recorded.
     */
    private int speed;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        speed = dy;
    }

    /**
     * The last vertical scroll step, in pixels (negative upward).
     */
    public int getSpeed() {
        return speed;
    }
}
