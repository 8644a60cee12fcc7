/*
 * Tags in-app URLs with a from_native_page=1 query flag, cuts or shortens URLs, tests whether a
 * URL is a CRN URL or an HTTP URL, and splits a Uri's query and fragment into a key/value map.
 * addFromFlagForURL is the main entry. It skips the listed short-link hosts and adds the flag to
 * file: URLs directly. It passes every other URL to innerAppendUrlFlag, which only tags http URLs
 * that StringUtil.isCtripURL accepts. The static appendUrlFlagInOtherApp switch, set through
 * setIsOtherApp, is shared by every caller and chooses plain string appending over rebuilding the
 * URI.
 */
package ctrip.foundation.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class CtripURLUtil {
    public static final String CRN_MODULE_NAME_KEY = "crnmodulename";
    public static final String CRN_TYPE_URL_KEY = "crntype=1";
    /**
     * Starts as false, so the URI-rebuilding path is used until setIsOtherApp(true) is called.
     */
    private static boolean appendUrlFlagInOtherApp = false;
    private static final String kAppendingURLEncodeFlag = "from_native_page%3D1";
    private static final String kAppendingURLFlag = "from_native_page=1";
    private static final String kDisableWebviewCacheKey = "disable_webview_cache_key=1";

    /**
     * Returns "" for null or empty input, and otherwise the trimmed URL. A URL that already holds
     * the flag, either plain or percent-encoded with %3D, is not tagged again, so repeated calls
     * add it only once. If the URI cannot be parsed, the error is swallowed and the URL is treated
     * as not short.
     */
    public static String addFromFlagForURL(String url) {
        if (StringUtil.emptyOrNull(url)) {
            return "";
        }
        String trimmedUrl = url.trim();
        boolean isShortLink = false;
        try {
            String host = new URI(trimmedUrl).getHost();
            // Hosts are compared case-insensitively. Short links come back trimmed but otherwise
            // untouched, and they skip the cache-key step below as well.
            if (!StringUtil.emptyOrNull(host) && (host.equalsIgnoreCase("t.cn") || host.equalsIgnoreCase("t.shortlink-cn.example") || host.equalsIgnoreCase("t.shortlink.example") || host.equalsIgnoreCase("t.shortlink-global.example"))) {
                isShortLink = true;
            }
        } catch (Exception ignored) {
        }
        if (!isShortLink) {
            if (!trimmedUrl.contains("from_native_page=1") && !trimmedUrl.contains("from_native_page%3D1")) {
                if (trimmedUrl.startsWith("file:")) {
                    if (trimmedUrl.contains("?")) {
                        trimmedUrl = trimmedUrl + "&from_native_page=1";
                    } else {
                        trimmedUrl = trimmedUrl + "?from_native_page=1";
                    }
                } else {
                    trimmedUrl = innerAppendUrlFlag(trimmedUrl);
                }
            }
            // This step runs whether or not the flag was just added. The current time in seconds
            // is written right after every occurrence of the key text, so at 42 seconds the text
            // becomes disable_webview_cache_key=142, and each later call gives a different value.
            if (isOnlineHTTPURL(trimmedUrl) && trimmedUrl.contains("disable_webview_cache_key=1")) {
                trimmedUrl = trimmedUrl.replace("disable_webview_cache_key=1", "disable_webview_cache_key=1" + (CtripTime.getCurrentCalendar().getTimeInMillis() / 1000));
            }
        }
        return trimmedUrl;
    }

    private static String appendUrlFlagInOtherApp(String url) {
        return url.contains("?") ? url + "&from_native_page=1" : url + "?from_native_page=1";
    }

    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            return url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
        } catch (Exception ignored) {
            return url;
        }
    }

    /**
     * Keys are always percent-decoded. Without a fragment, each value comes from
     * Uri.getQueryParameter, which returns the first value for a key, so a repeated key keeps its
     * first value. Null or empty input gives an empty map.
     */
    public static HashMap<String, String> getValueMap(Uri uri) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (uri != null) {
            String encodedQuery = uri.getEncodedQuery();
            String encodedFragment = uri.getEncodedFragment();
            // The literal text "null" is treated like a missing query or fragment.
            if (StringUtil.emptyOrNull(encodedQuery) || encodedQuery.equals("null")) {
                encodedQuery = "";
            }
            if (StringUtil.emptyOrNull(encodedFragment) || encodedFragment.equals("null")) {
                encodedFragment = "";
            }
            if (!StringUtil.emptyOrNull(encodedFragment)) {
                encodedQuery = encodedQuery + "#" + encodedFragment;
            }
            if (!StringUtil.emptyOrNull(encodedQuery)) {
                Set linkedHashSet = new LinkedHashSet();
                int pairStart = 0;
                // Walk the '&'-separated pairs; with a fragment present the raw value text is kept
                do {
                    // A pair without '=' gives a key whose value is "" in the fragment branch.
                    int pairEnd = encodedQuery.indexOf('&', pairStart);
                    if (pairEnd == -1) {
                        pairEnd = encodedQuery.length();
                    }
                    int keyEnd = encodedQuery.indexOf('=', pairStart);
                    // An '=' that lies past this pair belongs to a later pair, so the key then
                    // covers the whole pair and its value is empty.
                    if (keyEnd > pairEnd || keyEnd == -1) {
                        keyEnd = pairEnd;
                    }
                    String key = encodedQuery.substring(pairStart, keyEnd);
                    linkedHashSet.add(Uri.decode(key));
                    // In this branch the fragment is split on '&' too, and values stay encoded;
                    // for example, "a=1#b=2&c" gives a mapped to "1#b=2" and c mapped to "".
                    if (encodedQuery.contains("#")) {
                        int valueEnd = encodedQuery.indexOf('&', keyEnd);
                        if (valueEnd == -1) {
                            valueEnd = encodedQuery.length();
                        }
                        String value = keyEnd + 1 <= valueEnd ? encodedQuery.substring(keyEnd + 1, valueEnd) : "";
                        hashMap.put(Uri.decode(key), value);
                        pairEnd = valueEnd;
                    } else {
                        hashMap.put(Uri.decode(key), uri.getQueryParameter(key));
                    }
                    pairStart = pairEnd + 1;
                } while (pairStart < encodedQuery.length());
            }
        }
        return hashMap;
    }

    /**
     * Non-http URLs and URLs that StringUtil.isCtripURL rejects are returned unchanged. URLs
     * without '?' get the flag appended as plain text.
     */
    private static String innerAppendUrlFlag(String url) {
        if (!(url.startsWith("http") && StringUtil.isCtripURL(url))) {
            return url;
        }
        if (appendUrlFlagInOtherApp) {
            return appendUrlFlagInOtherApp(url);
        }
        if (url.contains("?")) {
            try {
                URI uri = new URI(url);
                String query = uri.getRawQuery();
                if (!TextUtils.isEmpty(query)) {
                    query = query + "&from_native_page=1";
                } else {
                    query = "from_native_page=1";
                }
                // The part before the query is rebuilt through the multi-argument URI constructor.
                // The raw query, with the flag added, and the raw fragment are appended as they
                // are, so the flag sits before the fragment and existing escapes are kept.
                // If parsing fails, the URL is returned untagged.
                String rawFragment = uri.getRawFragment();
                url = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), null, null).toString() + "?" + query + (rawFragment != null ? "#" + rawFragment : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            url = url + "?from_native_page=1";
        }
        return url;
    }

    public static boolean isCRNURL(String url) {
        return url != null && url.length() > 0 && url.indexOf('?') > -1 && url.toLowerCase().contains(CRN_MODULE_NAME_KEY.toLowerCase()) && url.toLowerCase().contains(CRN_TYPE_URL_KEY.toLowerCase());
    }

    /**
     * Tests the lowercased text for a leading "http", so https and HTTP URLs both count, and null
     * or empty input gives false.
     */
    public static boolean isOnlineHTTPURL(String url) {
        if (StringUtil.emptyOrNull(url)) {
            return false;
        }
        return url.toLowerCase().startsWith("http");
    }

    public static String miniUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // URLs longer than 256 characters are cut to their first 255; a URL of exactly 256
        // characters is kept whole.
        return url.length() > 256 ? url.substring(0, 255) : url;
    }

    /**
     * Applies to every later addFromFlagForURL call that reaches innerAppendUrlFlag.
     */
    public static void setIsOtherApp(boolean appendUrlFlagInOtherApp) {
        CtripURLUtil.appendUrlFlagInOtherApp = appendUrlFlagInOtherApp;
    }
}
