/*
 * A text view whose label follows the State passed to setState. It starts in Normal, and the last
 * state set can be read back through getState.
 */
package ctrip.android.reactnative.views.recyclerview.xrecycler.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import ctrip.foundation.util.DeviceUtil;

/**
 * The footer row of a list that loads more rows on demand: it shows whether more can be loaded,
 * is loading, or has reached the end.
 */
public class LoadingFooter extends TextView {

    public enum State {
        Normal, TheEnd, Loading
    }

    /**
     * Kept so callers can read the state back without parsing the label text.
     */
    private State mState = State.Normal;

    public LoadingFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dip of padding above and below the text.
        int padding = DeviceUtil.getPixelFromDip(12);
        setPadding(0, padding, 0, padding);
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        switch (state) {
            case Loading:
                setText("Loading...");
                break;
            case TheEnd:
                setText("No more");
                break;
            // Normal lands here.
            default:
                setText("Load more");
                break;
        }
    }
}
