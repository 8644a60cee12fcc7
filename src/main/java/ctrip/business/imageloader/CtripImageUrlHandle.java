/*
 * Helpers for "_ubt_" query parameters in image URLs. convertUrlQueryToHashMap collects the
 * "_ubt_"-prefixed parameters into a map. deleteUBTQueryParamsInImageUrl strips the given
 * key=value pairs from the URL text, so it accepts maps of the shape the first method produces.
 */
package ctrip.business.imageloader;

import android.net.Uri;
import android.text.TextUtils;

import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CtripImageUrlHandle {

    private static final String TAG = "CtripImageUrlHandle";
    /**
     * 移除图片URL中的UBT参数，不满足条件时返回空字符串
     */
    public static String deleteUBTQueryParamsInImageUrl(String urlString, Map<String, String> pramsMap) {
        // Every failed guard returns "" rather than the input URL, so an empty result means
        // nothing was done.
        if (TextUtils.isEmpty(urlString)) {
            return "";
        }
        if (!urlString.contains("?")) {
            return "";
        }
        if (!urlString.contains("_ubt_")) {
            return "";
        }
        if (pramsMap == null || pramsMap.isEmpty()) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : pramsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Matching is on raw text. A value must appear exactly as written in the URL.
                String target = key+"="+value;
                if (urlString.contains(target)) {
                    // A pair that is not last takes its trailing '&' with it, so "?_ubt_x=1&w=2"
                    // becomes "?w=2".
                    if(!urlString.endsWith(target)) {
                        target = target +"&";
                    }
                    // Pattern.quote makes characters in the pair match literally. Only the first
                    // occurrence is removed.
                    urlString = urlString.replaceFirst(Pattern.quote(target),"");

                    // This handles a removed last pair. "?w=2&_ubt_x=1" first becomes "?w=2&" and
                    // is then trimmed to "?w=2".
                    if (urlString.endsWith("&")){
                        urlString = urlString.substring(0,urlString.length() -1);
                    }
                }
            }
        } catch (Exception e) {
            // After an exception, the URL is returned with whatever removals were already made.
            e.printStackTrace();
        }
        return urlString;
    }

    public static HashMap<String, String> convertUrlQueryToHashMap(String urlString) {

        // Null comes back for empty input, for text without "_ubt_", for text not starting with
        // "http", and for an empty query (below). Otherwise a map is returned, which may be empty.
        if(TextUtils.isEmpty(urlString)
                || !urlString.contains("_ubt_")
                || !urlString.startsWith("http")) {
            return null;
        }
        HashMap<String, String> reqMap = new HashMap<>();
        try {
            Uri uri = Uri.parse(urlString);
            // Android's getQuery returns the decoded query, so map values are decoded.
            String query = uri.getQuery();
            if (TextUtils.isEmpty(query)) {
                return null;
            }
            String[] params = query.split("&");
            if (params != null && params.length > 0) {
                for (String param : params) {
                    // Only the text between the first and second '=' is kept, so "k=a=b" maps k to
                    // "a". "k" and "k=" both map to "". A pair with an empty key is skipped, and
                    // for a repeated key the later one wins.
                    String[] paramArr = param.split("=");
                    if (paramArr != null && paramArr.length > 0) {
                        String paramKey = paramArr[0];
                        if (TextUtils.isEmpty(paramKey)) {
                            continue;
                        }
                        if (paramKey.startsWith("_ubt_")) {
                            if (paramArr.length >= 2) {
                                reqMap.put(paramKey, paramArr[1]);
                            } else {
                                reqMap.put(paramKey, "");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On an exception, the entries gathered so far are still returned.
            LogUtil.e(TAG, "convertUrlQueryToHashMap exception", e);
        }
        return reqMap;
    }
}
