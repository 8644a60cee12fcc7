/*
 * Client-side failures: a base exception with a message and an optional cause, plus fixed-message
 * subclasses for not connected, already connected and no answer, so callers can catch each case by
 * type.
 */
package ctrip.android.jivesoftware.smack;

/**
 * A failure of the client side of the connection (as opposed to an error the server sent).
 */
public class SmackException extends Exception {

    public SmackException(String message) {
        super(message);
    }

    public SmackException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The connection is not connected (or was lost while sending). */
    public static class NotConnectedException extends SmackException {
        public NotConnectedException() {
            super("Client is not, or no longer, connected");
        }

        /**
         * Keeps the I/O error that broke the send as the cause, as sendStanzaInternal does after a
         * failed write.
         */
        public NotConnectedException(Throwable cause) {
            super("Client is not, or no longer, connected", cause);
        }
    }

    /** connect() was called on a connected connection. */
    public static class AlreadyConnectedException extends SmackException {
        public AlreadyConnectedException() {
            super("Client is already connected");
        }
    }

    /** The server did not answer in time. */
    public static class NoResponseException extends SmackException {
        /**
         * For example, "resource binding" gives "No response received while waiting for resource
         * binding".
         */
        public NoResponseException(String waitingFor) {
            super("No response received while waiting for " + waitingFor);
        }
    }
}
