/*
 * Lets callers force chosen urls onto the SOTP route. Removal matches on the tag, not on object
 * identity.
 */
package ctrip.business.proxy;

/** Asks for the requests it names to go through the SOTP proxy; the tag identifies it for removal. */
public interface IBaseServiceProxyPolicy {
    String getServiceProxyPolicyTag();

    boolean shouldProxyServiceRequest(String url);
}
