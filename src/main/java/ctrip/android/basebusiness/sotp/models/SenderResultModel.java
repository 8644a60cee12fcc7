/*
 * Immutable carrier of a request token; a null token is stored as an empty string, so getToken
 * never returns null.
 */
package ctrip.android.basebusiness.sotp.models;

/**
 * The result of sending a service request, as a page hands it on: the token that names the
 * request, by which the page finds the service interfaces to run next.
 */
public class SenderResultModel {
    private final String token;

    public SenderResultModel(String token) {
        this.token = token == null ? "" : token;
    }

    public String getToken() {
        return token;
    }
}
