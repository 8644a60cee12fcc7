/*
 * Response beans extend this, so every bean has a ResponseStatus of type CTSOAReponseBean.
 */
package ctrip.android.http;

import ctrip.android.httpv2.CTSOAReponseBean;

/** Base of SOA response beans: the gateway's ResponseStatus, whose Ack tells success. */
public class BaseHTTPResponse {
    public CTSOAReponseBean ResponseStatus;
}
