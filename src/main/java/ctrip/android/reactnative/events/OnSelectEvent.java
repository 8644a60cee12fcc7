/*
 * An onSelect event without data; DatalessViewEvent sends it with an empty map to the view's tag.
 */
package ctrip.android.reactnative.events;

/**
 * Sent when a row of a CRNListView is tapped.
 */
public class OnSelectEvent extends DatalessViewEvent<OnSelectEvent> {
    public static final String EVENT_NAME = "onSelect";

    public OnSelectEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
