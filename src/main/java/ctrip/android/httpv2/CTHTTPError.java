/*
 * Describes a failed typed request: its HTTP status if known, its exception and its on-road flag.
 */
package ctrip.android.httpv2;

import com.alibaba.fastjson.annotation.JSONField;

public class CTHTTPError<M> {
    /** -1 while no HTTP status is known. */
    public int statusCode = -1;
    /** Left out of the JSON the upload traces log: its cause may hold TLS key objects fastjson can't walk; toString names it. */
    @JSONField(serialize = false)
    public CTHTTPException exception;
    public boolean fromOnRoad;

    @Override
    public String toString() {
        // Leaves out fromOnRoad.
        return "CTHTTPError{statusCode=" + statusCode + ", exception=" + exception + "}";
    }
}
