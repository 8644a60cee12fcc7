/*
 * Lets the host choose the base address for each service and scheme.
 */
package ctrip.android.http;

/**
 * Gives the SOA base URL of a service (http or https).
 */
public interface IBaseUrlFactory {

    String getBaseUrl(String service, boolean isSSL);
}
