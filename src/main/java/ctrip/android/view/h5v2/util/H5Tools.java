/*
 * One public check decides a link per navigation and returns whether it was taken out of the
 * WebView; a private launcher beside it never throws.
 */
package ctrip.android.view.h5v2.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.foundation.util.StringUtil;

/**
 * Link handling of the H5 page that leaves the WebView: phone, SMS and mail links, schemes of
 * other apps on the white list, blocked schemes, PDF files and file links.
 */
public class H5Tools {

    /**
     * @return true when the link was handled here and the WebView must not load it
     */
    public static boolean shouldOverrideUrlLoadingForSubClass(String url, Activity activity) {
        // Null or empty URLs return false and stay in the WebView.
        if (StringUtil.emptyOrNull(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if ("tel".equalsIgnoreCase(scheme)) {
            // start always returns true, so a tel link is reported handled even when no dialer
            // opens.
            return start(activity, new Intent(Intent.ACTION_DIAL, uri));
        } else if ("sms".equalsIgnoreCase(scheme) || "smsto".equalsIgnoreCase(scheme) || "mailto".equalsIgnoreCase(scheme)) {
            start(activity, new Intent(Intent.ACTION_SENDTO, uri));
            return true;
        } else if (H5JumpSchemaUtils.checkInWhiteList(url)) {
            start(activity, new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } else if (H5JumpSchemaUtils.checkInBlackList(url)) {
            // Blocked links are swallowed: the method returns true and sends no intent, so nothing
            // loads.
            return true;
        } else if (url.toLowerCase().startsWith("http") && !StringUtil.emptyOrNull(uri.getPath()) && uri.getPath().endsWith(".pdf")) {
            HybridConfigV2.getHybridUrlConfig().goToH5Container(activity, url, "");
            return true;
        } else if (!StringUtil.emptyOrNull(host)
                && (StringUtil.isFileForUrl(url) || ("intent".equalsIgnoreCase(scheme) && host.contains("tmall.com")))) {
            return start(activity, new Intent(Intent.ACTION_VIEW, uri));
        }
        return false;
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            // Existing flags are kept and NEW_TASK is added; any launch failure, such as no
            // matching activity, is only printed.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
