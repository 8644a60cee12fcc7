/*
 * Carries the parsed ResponseStatus, so handlers can read its fields besides the message.
 */
package ctrip.android.httpv2;

public class SOAACKException extends Exception {
    public final CTSOAReponseBean responseStatus;

    public SOAACKException(String message, CTSOAReponseBean responseStatus) {
        super(message);
        this.responseStatus = responseStatus;
    }
}
