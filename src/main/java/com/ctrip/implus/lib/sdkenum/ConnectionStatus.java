/*
 * Lists the states the chat connection can be in; each carries a fixed lowercase English text,
 * returned by getMessage, for logs, and the enum holds no other state.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * The state of the chat connection as implus tells its listeners, with a word for the logs.
 */
public enum ConnectionStatus {
    CONNECTED("connected"),
    CONNECTING("connecting"),
    DISCONNECTING("disconnecting"),
    DISCONNECTED("disconnected"),
    NETWORK_UNAVAILABLE("network unavailable");

    private final String message;

    ConnectionStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
