/*
 * Response bean holding the whole answer in one dynamic string field at index 0, which starts as
 * an empty string rather than null.
 */
package ctrip.android.network.tcphttp;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/** The HTTP answer to a CtripAppHttpRequest, as one JSON text (headers, body). */
public class CtripAppHttpResponse extends CtripBusinessBean {
    @SerializeField(index = 0, type = SerializeType.Dynamic, serverType = "String")
    public String body = "";
}
