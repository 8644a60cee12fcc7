/*
 * An event without data whose JS name is onPullDownToRefresh, not onStartRefreshing; it is sent to
 * the list view with an empty map.
 */
package ctrip.android.reactnative.events;

/**
 * Sent when a CRNListView is pulled down far enough to refresh.
 */
public class OnStartRefreshingEvent extends DatalessViewEvent<OnStartRefreshingEvent> {
    public static final String EVENT_NAME = "onPullDownToRefresh";

    public OnStartRefreshingEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
