/*
 * Sends developer trace events through UBTLogUtil.logDevTrace when an H5 page uses deprecated
 * scripts or JS APIs. Each public method builds a fresh string map and logs it under its own event
 * key. URLs are stored trimmed and also reduced by relativeURLForLog. No state is kept between
 * calls.
 */
package ctrip.android.view.h5v2.util;

import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.pkg.PackageFilePath;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class DepercatedApiTraceUtil {
    /**
     * Logs only local scripts whose path mentions basewidget, advertisement or TBCommon; empty and
     * http(s) script URLs return early. pageUrl is trimmed without a null check, so it must be
     * non-null.
     */
    public static void devJsTrace(String jsUrl, String pageUrl) {
        if (TextUtils.isEmpty(jsUrl))return;

        if (jsUrl.startsWith("http"))
        {
            return;
        }

        if (!(jsUrl.contains("basewidget") || jsUrl.contains("advertisement") || jsUrl.contains("TBCommon")))
        {
            return;
        }

        Map<String, String> devElementMap = new HashMap<>();

        devElementMap.put("absoluteJsUrl", jsUrl.trim());
        devElementMap.put("absoluteH5Url", pageUrl.trim());
        devElementMap.put("relativeJsUrl", relativeURLForLog(jsUrl.trim()));
        devElementMap.put("relativeH5Url", relativeURLForLog(pageUrl.trim()));
        UBTLogUtil.logDevTrace("o_h5_deprecated_js", devElementMap);
    }

    /**
     * Unlike devJsTrace, logs every call and stores the script URL only trimmed, not reduced; a
     * lizard path is flagged isLizardJs and any other non-empty path isCommonJs.
     */
    public static void devLizardJsTrace(String jsUrl, String pageUrl) {
        Map<String, String> devElementMap = new HashMap<>();

        devElementMap.put("absoluteH5Url", pageUrl.trim());
        devElementMap.put("relativeJsUrl", jsUrl == null ? null : jsUrl.trim());
        devElementMap.put("relativeH5Url", relativeURLForLog(pageUrl.trim()));
        if(!TextUtils.isEmpty(jsUrl)) {
            if(jsUrl.contains("lizard")) {
                devElementMap.put("isLizardJs", "true");
            }else{
                devElementMap.put("isCommonJs","true");
            }
        }
        UBTLogUtil.logDevTrace("o_h5_deprecated_js_lizard",devElementMap);
    }

    public static void devTrace(String jsapiName, String pageUrl) {
        Map<String, String> devElementMap = new HashMap<>();
        devElementMap.put("name", jsapiName);
        devElementMap.put("founction", pageUrl);
        UBTLogUtil.logDevTrace("o_h5_deprecated_api", devElementMap);
    }

    private static String relativeURLForLog(String url) {
        if(StringUtil.emptyOrNull(url)) return null;
        String relativeUrl;
        if (url.toLowerCase().startsWith("file://")) {
            relativeUrl = PackageFilePath.getSandboxNameByPageURL(url);
        } else {
            Uri uri = Uri.parse(url);
            relativeUrl = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
        }
        return relativeUrl == null ? "": relativeUrl;
    }
}
