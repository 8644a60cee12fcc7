/*
 * Holds only a message; the httpv2 variant also carries the ResponseStatus.
 */
package ctrip.android.http;

/** A SOA answer that arrived but whose ResponseStatus.Ack is Failure. */
public class SOAACKException extends Exception {
    public SOAACKException(String message) {
        super(message);
    }
}
