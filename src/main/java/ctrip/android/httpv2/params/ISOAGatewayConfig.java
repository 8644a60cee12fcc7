/*
 * Gives the gateway's sub-environment name as a String.
 */
package ctrip.android.httpv2.params;

public interface ISOAGatewayConfig {
    String getSubEnv();
}
