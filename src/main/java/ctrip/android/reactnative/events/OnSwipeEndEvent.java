/*
 * An onSwipeEnd event without data, sent like the other dataless events: an empty map to the
 * swiped view's tag.
 */
package ctrip.android.reactnative.events;

/**
 * Sent when the user lets go of a CRNSwipeoutView after swiping it open.
 */
public class OnSwipeEndEvent extends DatalessViewEvent<OnSwipeEndEvent> {
    public static final String EVENT_NAME = "onSwipeEnd";

    public OnSwipeEndEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
