/*
 * Linear layout manager whose smooth scroll either centers the target item in the RecyclerView or
 * snaps it to the start edge. The choice depends on isScrollCenter, which must be set through
 * setIsScrollCenter before scrolling. The isFast flag selects a quicker per-pixel speed. Both
 * flags stay in effect across scrolls until they are set again.
 */
package ctrip.business.pic.edit.filter;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A layout manager that can smooth-scroll the target position to the center of the recycler view
 * 
 */
public class CTFilterScrollLinearLayoutManger extends LinearLayoutManager {

    private boolean isScrollCenter;

    private boolean isFast;

    public CTFilterScrollLinearLayoutManger(Context context) {
        super(context);
    }

    public void setIsScrollCenter(boolean isScrollCenter, boolean isFast) {
        this.isScrollCenter = isScrollCenter;
        this.isFast = isFast;
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, final int position) {
        RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // Start snapping applies only when centering is off, because calculateDtToFit
                // ignores the preference otherwise.
                return LinearSmoothScroller.SNAP_TO_START;
            }


            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // A distance of 300 px or less clears isFast on the manager itself, not just for
                // this scroll, so later scrolls stay slow until setIsScrollCenter runs again.
                // Distances above 5000 px are timed as 5000 px, which bounds the duration of long
                // scrolls.
                if(dx <= 300){
                    isFast = false;
                }
                return super.calculateTimeForScrolling(dx >= 5000 ? 5000 : dx);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                int toCenterDx = 0;
                if (isScrollCenter) {
                    // Box center minus view center. For example, a box of 0..1000 and a view of
                    // 700..800 give 500 - 750 = -250.
                    toCenterDx = boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
                } else {
                    toCenterDx = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
                }
                return toCenterDx;
            }

            /**
             * The speed of scrolling is controlled by controlling how much pixels are scrolled in how much milliseconds
             */
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The result is milliseconds per pixel. At 480 dpi the fast speed is 30/480 =
                // 0.0625 ms/px, and the slow speed is 100/480 ≈ 0.208 ms/px.
                return isFast ? 30f / displayMetrics.densityDpi : 100f / displayMetrics.densityDpi;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

}
