/*
 * An onSwipeBegin event without data; DatalessViewEvent sends it to the swiped view's tag with an
 * empty map.
 */
package ctrip.android.reactnative.events;

/**
 * Sent when the user starts swiping a CRNSwipeoutView open.
 */
public class OnSwipeBeginEvent extends DatalessViewEvent<OnSwipeBeginEvent> {
    public static final String EVENT_NAME = "onSwipeBegin";

    public OnSwipeBeginEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
