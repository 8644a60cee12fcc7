/*
 * Makes the string key of a request for caching; getCacheKey uses the cache config's key when
 * there is one.
 */
package ctrip.android.httpv2.cache;

import android.text.TextUtils;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.foundation.util.MD5;

/**
 * Cache (and on-road) keys: a caller's own key, or else one made from the request's url and body.
 * Keys are hashed so that they also serve as file names of the disk cache.
 */
public class CacheKeyProvider {
    private static final String PREFIX = "CTHTTP_";

    public static String cacheKeyWrap(String cacheKey, CTHTTPClient.RequestDetail requestDetail) {
        // A caller's key wins over url and body, so two requests given the same key share one
        // entry.
        if (!TextUtils.isEmpty(cacheKey)) {
            return PREFIX + MD5.hex(cacheKey);
        }
        if (requestDetail == null || requestDetail.url == null) {
            return null;
        }
        // A null body hashes like an empty one, and bytes become text in the platform's default
        // charset. Example: url u with no body hashes "u#".
        String body = requestDetail.bodyBytes == null ? "" : new String(requestDetail.bodyBytes);
        return PREFIX + MD5.hex(requestDetail.url + "#" + body);
    }

    public static String getCacheKey(CTHTTPClient.RequestDetail requestDetail) {
        return cacheKeyWrap(requestDetail.cacheConfig == null ? null : requestDetail.cacheConfig.cacheKey, requestDetail);
    }
}
