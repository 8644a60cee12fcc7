/*
 * Extends the library panel with a drag-view click hook and a deferred anchor setter. The click
 * listener toggles the panel state through the library's own setters and then reports the tap.
 */
package ctrip.android.map.slidingPanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The map's sliding card panel: the served SlidingUpPanelLayout, plus a listener for taps on the
 * drag view and an anchor point set once the panel has been laid out.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public interface OnDragViewClick {
        void onDragViewClick(View dragView);
    }

    private OnDragViewClick mOnDragViewClick;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragViewClick(OnDragViewClick onDragViewClick) {
        mOnDragViewClick = onDragViewClick;
    }

    /** A tap on the drag view toggles the panel, as the served layout does, and is reported. */
    @Override
    public void setDragView(final View dragView) {
        // The library keeps its drag handling; the click listener set below replaces any that the
        // super call set on the view.
        super.setDragView(dragView);
        if (dragView == null) {
            return;
        }
        dragView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled or touch-disabled panel ignores the tap and does not report it.
                if (!isEnabled() || !isTouchEnabled()) {
                    return;
                }
                PanelState state = getPanelState();
                if (state != PanelState.EXPANDED && state != PanelState.ANCHORED) {
                    // Any other state, such as collapsed, hidden or dragging, opens the panel: an
                    // anchor point of 0.7 gives ANCHORED, an anchor point of 1.0 gives EXPANDED.
                    setPanelState(getAnchorPoint() < 1.0f ? PanelState.ANCHORED : PanelState.EXPANDED);
                } else {
                    // EXPANDED and ANCHORED always collapse.
                    setPanelState(PanelState.COLLAPSED);
                }
                if (mOnDragViewClick != null) {
                    mOnDragViewClick.onDragViewClick(dragView);
                }
            }
        });
    }

    /** Sets the anchor point once the current layout pass is done. */
    public void setAnchorPointAfterLayout(final float anchorPoint) {
        // post queues the call on the view's message queue, so it runs after work already queued
        // there, such as the current layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                setAnchorPoint(anchorPoint);
            }
        });
    }
}
