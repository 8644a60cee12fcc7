/*
 * Holds the header's pull settings, which ScrollHeaderManager writes into its package fields, for
 * CustomScrollView to read through the getters. It reports offset and state changes to JS through
 * sendEvent, and ScrollFooter uses that same helper.
 */
package ctrip.android.reactnative.views.scrollview;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The pull-to-refresh header of a CustomScrollView: its JS children show above the content as it
 * is pulled down. JS gets onHeaderOffsetChange (offset in dips) and onHeaderStateChange (a
 * CustomScrollView SCROLL_STATE_*); let go past releaseHeight, the header loads.
 */
public class ScrollHeader extends FrameLayout {
    boolean refreshEnabled = true;
    /**
     * Pixels; -1 means unset, so the measured height is used instead.
     */
    int releaseHeight = -1;
    /**
     * Pixels; -1 means unset, so twice the measured height is used.
     */
    int maxPullHeight = -1;

    public ScrollHeader(Context context) {
        super(context);
    }

    public boolean enableRefresh() {
        return refreshEnabled;
    }

    /**
     * The pull past which a release loads; the header's own height unless set.
     */
    public int getReleaseHeight() {
        return releaseHeight > 0 ? releaseHeight : getMeasuredHeight();
    }

    /**
     * How far the header can be pulled; twice its height unless set.
     */
    public int getMaxPullHeight() {
        // Example: an 80-pixel header can be pulled to 160 pixels; before the first measure this
        // is 0.
        return maxPullHeight > 0 ? maxPullHeight : getMeasuredHeight() * 2;
    }

    public void onHeaderOffsetChange(int offset) {
        // The offset is sent in dips, e.g. 120 px at density 2 is sent as 60.
        sendEvent(this, "onHeaderOffsetChange", "offset", offset / getResources().getDisplayMetrics().density);
    }

    public void onHeaderStateChange(int state) {
        sendEvent(this, "onHeaderStateChange", "state", state);
    }

    /**
     * Sends only when the view's context is a ReactContext; otherwise the event is dropped. The
     * view's id tells JS which component the event is for.
     */
    static void sendEvent(FrameLayout view, String name, String key, double value) {
        if (view.getContext() instanceof ReactContext) {
            WritableMap event = Arguments.createMap();
            event.putDouble(key, value);
            ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), name, event);
        }
    }
}
