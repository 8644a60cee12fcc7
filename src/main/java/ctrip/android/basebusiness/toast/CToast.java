/*
 * Shows a view as a toast by adding it, inside a full-size FrameLayout, to the activity's content
 * view, then posts its removal on the main looper. show always cancels any earlier showing first,
 * so a CToast shows at most one view at a time. cancel removes the pending removal and detaches
 * the container.
 */
package ctrip.android.basebusiness.toast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * A toast drawn inside the activity's own window, for when the system hides app toasts (for example
 * with notifications turned off). It goes away by itself after its duration.
 */
public class CToast {

    /**
     * Toast.LENGTH_LONG maps to 3500 ms; any other duration value maps to 2000 ms.
     */
    private static final long SHORT_MS = 2000, LONG_MS = 3500;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private int duration = Toast.LENGTH_SHORT;
    /**
     * All three start at 0, so the view sits at the top-left with no offset until setGravity is
     * called.
     */
    private int gravity, xOffset, yOffset;
    private FrameLayout container;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public CToast(Activity activity) {
        this.activity = activity;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void show() {
        if (view == null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Drops any earlier container and pending hide, so the new delay counts from now.
        cancel();
        container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.leftMargin = xOffset;
        params.topMargin = yOffset;
        // A view still attached to an earlier container or to another parent must be detached
        // first, because addView throws for a view that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, params);
        content.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The handler runs on the main looper, so the automatic hide always happens on the main
        // thread.
        handler.postDelayed(hideRunnable, duration == Toast.LENGTH_LONG ? LONG_MS : SHORT_MS);
    }

    public void cancel() {
        handler.removeCallbacks(hideRunnable);
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
    }
}
