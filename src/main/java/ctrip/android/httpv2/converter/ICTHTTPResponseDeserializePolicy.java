/*
 * Turns reply bytes into a bean of the target class; it may throw any Exception, which callers
 * must handle.
 */
package ctrip.android.httpv2.converter;

import android.util.Pair;

import ctrip.android.httpv2.CTSOAReponseBean;

import java.util.Map;

public interface ICTHTTPResponseDeserializePolicy {
    /** @return the response bean and the SOA ResponseStatus (null when there is none) */
    Pair<Object, CTSOAReponseBean> deserializeResponse(byte[] data, Map<String, String> headers, Class targetClazz) throws Exception;
}
