/*
 * Queried per url; getServerQuicVersion also takes a protocol name.
 */
package ctrip.android.http;

/** Tells which SOA urls go over HTTP/3 (QUIC) and to which host. */
public interface ICronetRequestInfo {
    boolean goHttp3SOA(String url);

    String getQuicHost();

    String getServerQuicVersion(String url, String protocol);
}
