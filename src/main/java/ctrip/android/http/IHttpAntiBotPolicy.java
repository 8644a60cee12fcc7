/*
 * A hook called with a request's url before the request goes out.
 */
package ctrip.android.http;

public interface IHttpAntiBotPolicy {
    void antiBot(String url);
}
