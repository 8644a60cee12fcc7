/*
 * Carries one Event value, fixed at construction; the enum keeps the first connection and
 * reconnection apart, each with its attempt, success and failure, plus disconnection and a server
 * error.
 */
package ctrip.android.imlib.nodb.sdk.event;

/**
 * Posted on the EventBus when the message server connection changes state.
 */
public class IMConnectionEvent {

    public enum Event {
        CONNECTING_MSG_SERVER,
        CONNECT_MSG_SERVER_SUCCESS,
        CONNECT_MSG_SERVER_FAILED,
        MSG_SERVER_DISCONNECT,
        MSG_SERVER_ERR,
        RECONNECTING_MSG_SERVER,
        RECONNECTING_MSG_SERVER_SUCCESS,
        RECONNECTING_MSG_SERVER_FAILED
    }

    private final Event event;

    public IMConnectionEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
