/*
 * Gives the gateway base for https or plain http.
 */
package ctrip.android.httpv2.params;

/**
 * Holds the base url of the SOA gateway. Callers that need another host (a test server) subclass it
 * and return their own base, as the app's NetworkInit does with its stored test url.
 */
public class DefaultCTHTTPUrlPolicy implements ICTHTTPUrlPolicy {
    public static final String BASE_URL = "https://m.travel-service.example/restapi/soa2/";

    @Override
    public String getBaseUrl(boolean https) {
        // Only the leading scheme is rewritten, so the rest of the base stays the same.
        return https ? BASE_URL : BASE_URL.replaceFirst("^https:", "http:");
    }
}
