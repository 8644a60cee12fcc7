/*
 * An onLoadMore event without data; DatalessViewEvent sends it with an empty map to the list
 * view's tag.
 */
package ctrip.android.reactnative.events;

/**
 * Sent when the footer of a CRNListView asks for more rows.
 */
public class OnLoadMoreEvent extends DatalessViewEvent<OnLoadMoreEvent> {
    public static final String EVENT_NAME = "onLoadMore";

    public OnLoadMoreEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
