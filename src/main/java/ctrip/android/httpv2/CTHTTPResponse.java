/*
 * The result of a typed request: status, headers, raw bytes, parsed bean, and the flags and times
 * used for answers served from cache or on road.
 */
package ctrip.android.httpv2;

import java.util.HashMap;
import java.util.Map;

public class CTHTTPResponse<M> {
    public int statusCode;
    public Map<String, String> headers;
    public byte[] originData;
    public M responseBean;
    public boolean fromCache;
    public boolean isCacheFromDisk;
    public boolean fromOnRoad;
    public long saveCacheTimestamp;
    public long cachedTime;

    /** A shallow copy: the bean and data are shared, the header map is new. */
    public CTHTTPResponse<M> copy() {
        CTHTTPResponse<M> rt = new CTHTTPResponse<>();
        rt.statusCode = statusCode;
        // Changing the copy's headers leaves the original's untouched; changing its bean or byte
        // array changes both.
        rt.headers = headers == null ? null : new HashMap<>(headers);
        rt.originData = originData;
        rt.responseBean = responseBean;
        rt.fromCache = fromCache;
        rt.isCacheFromDisk = isCacheFromDisk;
        rt.fromOnRoad = fromOnRoad;
        rt.saveCacheTimestamp = saveCacheTimestamp;
        rt.cachedTime = cachedTime;
        return rt;
    }
}
