package ctrip.foundation.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static helpers that tag in-app URLs with from_native_page=1, pull query parameters out of a Uri,
 * and classify URL strings by their text alone.
 */
public class CtripURLUtil {
    public static final String CRN_MODULE_NAME_KEY = "crnmodulename";
    public static final String CRN_TYPE_URL_KEY = "crntype=1";
    private static boolean appendUrlFlagInOtherApp = false;
    private static final String kAppendingURLEncodeFlag = "from_native_page%3D1";
    private static final String kAppendingURLFlag = "from_native_page=1";
    private static final String kDisableWebviewCacheKey = "disable_webview_cache_key=1";

    /**
     * Returns "" for null or empty input and otherwise the trimmed URL. Short-link hosts pass
     * through unchanged, since adding a parameter there would alter the link text itself. A URL
     * that already carries the flag, raw or percent-encoded, is not tagged twice.
     */
    public static String addFromFlagForURL(String str) {
        if (StringUtil.emptyOrNull(str)) {
            return "";
        }
        String trim = str.trim();
        boolean isShortLink = false;
        try {
            // An unparseable URL throws here, and the empty catch leaves it treated as a normal,
            // non-short link.
            String host = new URI(trim).getHost();
            if (!StringUtil.emptyOrNull(host) && (host.equalsIgnoreCase("t.cn") || host.equalsIgnoreCase("t.shortlink-cn.example") || host.equalsIgnoreCase("t.shortlink.example") || host.equalsIgnoreCase("t.shortlink-global.example"))) {
                isShortLink = true;
            }
        } catch (Exception ignored) {
        }
        if (!isShortLink) {
            if (!trim.contains("from_native_page=1") && !trim.contains("from_native_page%3D1")) {
                // file: URLs get the flag appended as text, so any fragment ends up ahead of the
                // new parameter.
                if (trim.startsWith("file:")) {
                    if (trim.contains("?")) {
                        trim = trim + "&from_native_page=1";
                    } else {
                        trim = trim + "?from_native_page=1";
                    }
                } else {
                    trim = innerAppendUrlFlag(trim);
                }
            }
            // Appends the epoch seconds to the marker, e.g. "disable_webview_cache_key=1" becomes
            // "disable_webview_cache_key=11700000000". This gives each load a different URL.
            // replace() rewrites every occurrence.
            if (isOnlineHTTPURL(trim) && trim.contains("disable_webview_cache_key=1")) {
                trim = trim.replace("disable_webview_cache_key=1", "disable_webview_cache_key=1" + (CtripTime.getCurrentCalendar().getTimeInMillis() / 1000));
            }
        }
        return trim;
    }

    private static String appendUrlFlagInOtherApp(String str) {
        return str.contains("?") ? str + "&from_native_page=1" : str + "?from_native_page=1";
    }

    /**
     * Drops everything from the first '?' on, e.g. "a/b?x=1" gives "a/b".
     */
    public static String formatUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return str.contains("?") ? str.substring(0, str.indexOf("?")) : str;
        } catch (Exception ignored) {
            return str;
        }
    }

    /**
     * Never returns null. A null Uri gives an empty map. A literal "null" query or fragment is
     * treated as absent. A repeated key keeps the value of its last occurrence.
     */
    public static HashMap<String, String> getValueMap(Uri uri) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (uri != null) {
            String encodedQuery = uri.getEncodedQuery();
            String encodedFragment = uri.getEncodedFragment();
            if (StringUtil.emptyOrNull(encodedQuery) || encodedQuery.equals("null")) {
                encodedQuery = "";
            }
            if (StringUtil.emptyOrNull(encodedFragment) || encodedFragment.equals("null")) {
                encodedFragment = "";
            }
            if (!StringUtil.emptyOrNull(encodedFragment)) {
                // Gluing the fragment onto the query lets its '&'-pairs be collected too, e.g.
                // "a=1#b=2&c=3" yields a -> "1#b=2" and c -> "3".
                encodedQuery = encodedQuery + "#" + encodedFragment;
            }
            if (!StringUtil.emptyOrNull(encodedQuery)) {
                Set linkedHashSet = new LinkedHashSet();
                int i = 0;
                // Walk the '&'-separated pairs; with a fragment present the raw value text is kept
                do {
                    // 38 is '&' and 61 is '='. A pair without '=' gives a key whose value is "" in
                    // the fragment branch.
                    int indexOf = encodedQuery.indexOf(38, i);
                    if (indexOf == -1) {
                        indexOf = encodedQuery.length();
                    }
                    int keyEnd = encodedQuery.indexOf(61, i);
                    if (keyEnd > indexOf || keyEnd == -1) {
                        keyEnd = indexOf;
                    }
                    String substring = encodedQuery.substring(i, keyEnd);
                    linkedHashSet.add(Uri.decode(substring));
                    if (encodedQuery.contains("#")) {
                        int valueEnd = encodedQuery.indexOf(38, keyEnd);
                        if (valueEnd == -1) {
                            valueEnd = encodedQuery.length();
                        }
                        String value = keyEnd + 1 <= valueEnd ? encodedQuery.substring(keyEnd + 1, valueEnd) : "";
                        hashMap.put(Uri.decode(substring), value);
                        indexOf = valueEnd;
                    } else {
                        // Without a fragment, the value comes from Uri.getQueryParameter, which
                        // decodes it. The fragment branch keeps the value still encoded.
                        hashMap.put(Uri.decode(substring), uri.getQueryParameter(substring));
                    }
                    i = indexOf + 1;
                } while (i < encodedQuery.length());
            }
        }
        return hashMap;
    }

    /**
     * Only http(s) URLs accepted by StringUtil.isCtripURL are changed. Anything else is returned
     * as is.
     */
    private static String innerAppendUrlFlag(String str) {
        if (!(str.startsWith("http") && StringUtil.isCtripURL(str))) {
            return str;
        }
        // In this mode the flag is appended as plain text, after any fragment, without re-encoding
        // through URI.
        if (appendUrlFlagInOtherApp) {
            return appendUrlFlagInOtherApp(str);
        }
        if (str.contains("?")) {
            try {
                URI uri = new URI(str);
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
                str = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), null, null).toString() + "?" + query + (rawFragment != null ? "#" + rawFragment : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            str = str + "?from_native_page=1";
        }
        return str;
    }

    /**
     * 63 is '?'. Both CRN markers are matched case-insensitively anywhere in the string, not only
     * in the query.
     */
    public static boolean isCRNURL(String str) {
        return str != null && str.length() > 0 && str.indexOf(63) > -1 && str.toLowerCase().contains(CRN_MODULE_NAME_KEY.toLowerCase()) && str.toLowerCase().contains(CRN_TYPE_URL_KEY.toLowerCase());
    }

    public static boolean isOnlineHTTPURL(String str) {
        if (StringUtil.emptyOrNull(str)) {
            return false;
        }
        return str.toLowerCase().startsWith("http");
    }

    public static String miniUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // For input longer than 256 characters, the result is the first 255 characters.
        return str.length() > 256 ? str.substring(0, 255) : str;
    }

    public static void setIsOtherApp(boolean appendUrlFlagInOtherApp) {
        CtripURLUtil.appendUrlFlagInOtherApp = appendUrlFlagInOtherApp;
    }
}
