/*
 * onTouchEvent reads vertical drags at the top of the list and resizes the refresh header through
 * setRefreshHeaderHeight, which also updates its label. setAdapter hands that header to an
 * LRecyclerViewAdapter, which shows it as row 0. The refreshing flag stays set from a release past
 * refreshHeight until refreshComplete, and while it is set the drag handling is skipped. A scroll
 * listener forwards every scroll to the LScrollListener as direction callbacks and a bottom check.
 */
package ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.foundation.util.DeviceUtil;

/**
 * A RecyclerView with pull-to-refresh: pulled down at its top, its refresh header (the first row
 * of its LRecyclerViewAdapter) grows with the pull; let go past the header's full height, it stays
 * open and the listener's onRefresh is called until refreshComplete.
 */
public class LRecyclerView extends RecyclerView {

    public interface LScrollListener {
        void onScrollUp();

        void onScrollDown();

        void onBottom();

        void onScrolled(int distanceX, int distanceY);

        void onRefresh();
    }

    /**
     * Finger travel is divided by this, so a 100-pixel pull grows the header by 50 pixels.
     */
    private static final float DRAG_RATE = 2f;

    private final LinearLayout refreshHeader;
    private final ImageView arrowView;
    private final TextView stateView;
    /**
     * 50 dip: the pull needed to trigger a refresh, and also the height the header holds while
     * refreshing.
     */
    private final int refreshHeight;
    private LScrollListener lScrollListener;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing;
    private int refreshProgressStyle;
    /**
     * -1 means no drag is being tracked; it is reset when a gesture ends.
     */
    private float lastY = -1;

    public LRecyclerView(Context context) {
        super(context);
        refreshHeight = DeviceUtil.getPixelFromDip(50);
        refreshHeader = new LinearLayout(context);
        refreshHeader.setGravity(Gravity.CENTER);
        arrowView = new ImageView(context);
        stateView = new TextView(context);
        refreshHeader.addView(arrowView);
        refreshHeader.addView(stateView);
        // Starts collapsed; this call also creates the header's first layout params.
        setRefreshHeaderHeight(0);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (lScrollListener == null) return;
                lScrollListener.onScrolled(dx, dy);
                // Positive dy means the content moved up, which reports onScrollUp; a dy of zero
                // reports neither direction.
                if (dy > 0) lScrollListener.onScrollUp();
                else if (dy < 0) lScrollListener.onScrollDown();
                // Fires on every scroll event while the list can't scroll further down, not just
                // once.
                if (!recyclerView.canScrollVertically(1)) lScrollListener.onBottom();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Set before super.setAdapter so the header already exists when row 0 is created.
        if (adapter instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) adapter).refreshHeader = refreshHeader;
        }
        super.setAdapter(adapter);
    }

    public void setLScrollListener(LScrollListener listener) {
        lScrollListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        arrowView.setImageResource(resId);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private int getRefreshHeaderHeight() {
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        // Reads 0 until layout params exist.
        return lp == null ? 0 : lp.height;
    }

    private void setRefreshHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        // Clamped, so pushing up past closed leaves the height at 0 instead of a negative value.
        lp.height = Math.max(height, 0);
        refreshHeader.setLayoutParams(lp);
        // Example with refreshHeight 50: 30 px shows "Pull to refresh", 60 px "Release to
        // refresh", and any height while refreshing shows "Refreshing...".
        stateView.setText(refreshing ? "Refreshing..." : lp.height >= refreshHeight ? "Release to refresh" : "Pull to refresh");
    }

    /**
     * Ends a refresh: the header closes.
     */
    public void refreshComplete() {
        refreshing = false;
        setRefreshHeaderHeight(0);
    }

    /**
     * Lays the rows out again at once, after the adapter changed under a scroll.
     */
    public void fakeLayout() {
        // Measures at the current size exactly and lays out at once, so the rows update without
        // waiting for the next layout pass.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A move that arrives without a tracked down, e.g. after a child took the down, starts
        // from its own position instead of jumping.
        if (lastY == -1) lastY = e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                // Runs only when the list is at its top: a pull down grows the header, and an
                // upward move while it is open shrinks it. Returning true keeps the list itself
                // from scrolling.
                if (pullRefreshEnabled && !refreshing && !canScrollVertically(-1) && (deltaY > 0 || getRefreshHeaderHeight() > 0)) {
                    // Example: a 30-pixel move down adds 15 pixels.
                    setRefreshHeaderHeight(getRefreshHeaderHeight() + (int) (deltaY / DRAG_RATE));
                    return true;
                }
                break;
            default:
                // Up, cancel and every other action end the drag.
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && getRefreshHeaderHeight() > 0) {
                    // Example with a 50-pixel threshold: release at 70 snaps the header to 50 and
                    // starts a refresh; release at 30 closes it.
                    if (getRefreshHeaderHeight() >= refreshHeight) {
                        refreshing = true;
                        setRefreshHeaderHeight(refreshHeight);
                        if (lScrollListener != null) lScrollListener.onRefresh();
                    } else {
                        setRefreshHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }
}
