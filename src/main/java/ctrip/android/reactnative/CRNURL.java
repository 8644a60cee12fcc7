/*
 * Wraps a CRN page URL string and derives every value from it on each call, caching nothing. The
 * product comes from the path, and the module name and page options come from the query.
 * getQueryIgnoreCase parses the query for all the getters, and isYes turns option values into
 * flags.
 */
package ctrip.android.reactnative;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ctrip.foundation.util.CtripURLUtil;

/**
 * A CRN page address, e.g. "/rn_product/_crn_config?CRNModuleName=Module&CRNType=1&initialPage=Home".
 * The product is the first path segment; page options are read from the query, ignoring case.
 */
public class CRNURL implements Serializable {

    public enum SourceType {
        Online, File, Unknown
    }

    /**
     * May be null; the getters treat null and empty the same as a URL without a query.
     */
    public String urlStr;
    /**
     * Not part of the URL. CRNBaseFragment passes it to JS as the initParams prop when it is not
     * null.
     */
    public String initParams;

    public CRNURL(String url) {
        this.urlStr = url;
    }

    public String getUrl() {
        return urlStr;
    }

    public static boolean isCRNURL(String url) {
        return CtripURLUtil.isCRNURL(url);
    }

    /** The value of the query key, matched ignoring case, or null. */
    public static String getQueryIgnoreCase(String key, String url) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url) || url.indexOf('?') < 0) {
            return null;
        }
        // Only the text after the first '?' and before the first '#' is read. For example,
        // "a?X=1&y#z" gives the pairs "X=1" and "y".
        String query = url.substring(url.indexOf('?') + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Names and values are percent-decoded. A pair without '=' yields "" rather than null,
            // and the first match wins, so key "x" in "a?X=1&x=2" gives "1".
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            if (key.equalsIgnoreCase(Uri.decode(name))) {
                return eq >= 0 ? Uri.decode(pair.substring(eq + 1)) : "";
            }
        }
        return null;
    }

    /** The product of a CRN URL or of a bundle file path: the segment before "/_crn_config" or the first path segment. */
    public static String getProductName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        // The match must not start at index 0. "/rn_product/_crn_config?..." is cut to
        // "/rn_product", which gives "rn_product".
        int config = path.indexOf("/_crn_config");
        if (config > 0) {
            path = path.substring(0, config);
            return path.substring(path.lastIndexOf('/') + 1);
        }
        if (path.contains("://")) {
            path = Uri.parse(path).getPath();
            if (path == null) {
                return null;
            }
        }
        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                return segment;
            }
        }
        return null;
    }

    public String getProductName() {
        return getProductName(urlStr);
    }

    public String getModuleName() {
        return getQueryIgnoreCase(CtripURLUtil.CRN_MODULE_NAME_KEY, urlStr);
    }

    public SourceType getRnSourceType() {
        if (TextUtils.isEmpty(urlStr)) {
            return SourceType.Unknown;
        }
        String lower = urlStr.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return SourceType.Online;
        }
        return lower.startsWith("/") || lower.startsWith("file://") ? SourceType.File : SourceType.Unknown;
    }

    /** Packages named in the comma-separated "dependencyPackages" query. */
    public List<String> getDependencyPackagesList() {
        List<String> list = new ArrayList<>();
        String value = getQueryIgnoreCase("dependencyPackages", urlStr);
        if (!TextUtils.isEmpty(value)) {
            for (String name : value.split(",")) {
                // Names are trimmed and blank entries dropped, so "a, ,b" gives [a, b]. A missing
                // key gives an empty list, not null.
                if (name.trim().length() > 0) {
                    list.add(name.trim());
                }
            }
        }
        return list;
    }

    private boolean isYes(String key) {
        String value = getQueryIgnoreCase(key, urlStr);
        // "yes" and "true" match in any case, "1" must match exactly, and a missing key gives
        // false.
        return "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public boolean isSlidingFromBottom() {
        // Either the flag or animationType=bottom, in any case, turns this on.
        return isYes("isSlidingFromBottom") || "bottom".equalsIgnoreCase(getQueryIgnoreCase("animationType", urlStr));
    }

    public boolean needTransparentBackground() {
        return isYes("isTransparentBg") || isYes("transparentBackground");
    }

    public boolean restartWhenSizeChange() {
        return isYes("restartWhenSizeChange");
    }

    public boolean disableAnimation() {
        return isYes("disableAnimation");
    }

    public boolean closeCurrentPage() {
        return isYes("closeCurrentPage");
    }

    public boolean needPerfTest() {
        return isYes("perfTest");
    }

    @Override
    public String toString() {
        return urlStr;
    }
}
