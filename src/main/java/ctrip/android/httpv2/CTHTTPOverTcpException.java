/*
 * Adds the pipe's own error code and the gateway's HTTP status, both as strings, to the general
 * error code.
 */
package ctrip.android.httpv2;

/** A failure of a SOA request sent over the SOTP (TCP) pipe. */
public class CTHTTPOverTcpException extends CTHTTPException {
    public final String tcpErrorCode;
    public final String httpStatusCode;

    public CTHTTPOverTcpException(int errorCode, String tcpErrorCode, String httpStatusCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
        this.tcpErrorCode = tcpErrorCode;
        this.httpStatusCode = httpStatusCode;
    }

    /** The HTTP status the gateway gave, or -1 when there was none or it is not a number. */
    public int getHttpStatusCode() {
        try {
            // Example: "404" gives 404; null, "" or "abc" throw, and the result is -1.
            return Integer.parseInt(httpStatusCode);
        } catch (Exception e) {
            return -1;
        }
    }
}
