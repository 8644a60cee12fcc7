/*
 * A FrameLayout that holds one content view at a time, sized to fill it, with a PullStatus enum
 * for the header's states.
 */
package ctrip.android.view.h5.view.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layout that holds an H5 page's WebView, with the pull states its header follows.
 */
public class HistoryPullLayout extends FrameLayout {

    public enum PullStatus {
        NORMAL,
        PULLING,
        CAN_LOOSE
    }

    private View contentView;

    public HistoryPullLayout(Context context) {
        super(context);
    }

    public void setContentView(View view) {
        // Only the previous content view is removed; any other children stay.
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        // A view still attached elsewhere must be detached first, because addView throws for a
        // view that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
