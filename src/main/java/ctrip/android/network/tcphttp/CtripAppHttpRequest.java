/*
 * Wraps a whole HTTP request in one dynamic string field at index 0, and stamps every instance
 * with this bean's service code.
 */
package ctrip.android.network.tcphttp;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/** An HTTP request carried over SOTP as one JSON text (url, method, headers, cookies, body). */
public class CtripAppHttpRequest extends CtripBusinessBean {
    public static final String SERVICE_CODE = "32000001";

    @SerializeField(index = 0, type = SerializeType.Dynamic, serverType = "String")
    public String body = "";

    public CtripAppHttpRequest() {
        // realServiceCode is inherited from CtripBusinessBean; setting it here means every new
        // request carries SERVICE_CODE without the caller doing it.
        realServiceCode = SERVICE_CODE;
    }
}
