/*
 * Errors the server reported. The base carries only a message; the stream-error subclass also
 * keeps the StreamError so callers can inspect its condition.
 */
package ctrip.android.jivesoftware.smack;

import ctrip.android.jivesoftware.smack.packet.StreamError;

/**
 * An error the server reported: a refused login, or a stream error that ended the stream.
 */
public class XMPPException extends Exception {

    public XMPPException(String message) {
        super(message);
    }

    /** The server ended the stream with a stream error. */
    public static class StreamErrorException extends XMPPException {
        private final StreamError streamError;

        public StreamErrorException(StreamError streamError) {
            // The message uses StreamError.toString, so a system_shutdown condition reads "Stream
            // error: system-shutdown".
            super("Stream error: " + streamError);
            this.streamError = streamError;
        }

        public StreamError getStreamError() {
            return streamError;
        }
    }
}
