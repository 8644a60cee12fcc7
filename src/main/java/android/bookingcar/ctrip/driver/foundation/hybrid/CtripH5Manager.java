package android.bookingcar.ctrip.driver.foundation.hybrid;

import android.app.Activity;
import android.bookingcar.ctrip.driver.R;
import android.bookingcar.ctrip.driver.foundation.schema.IntentHandlerUtil;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ctrip.android.bus.Bus;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.URLDispatcherH5ToCRN;
import ctrip.android.view.h5v2.view.H5PreRender;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CtripH5Manager {
    public static final int PREFIX_CONTAINER_TYPE_A = 1;
    public static final int PREFIX_CONTAINER_TYPE_B = 3;
    public static final int PREFIX_CONTAINER_TYPE_C = 5;
    public static final int PREFIX_CONTAINER_TYPE_D = 6;
    public static final int PREFIX_CONTAINER_TYPE_E = 7;
    public static final int PREFIX_CONTAINER_TYPE_F = 9;

    /**
     * Maps a URL's container query value to the fully qualified Activity class that should host
     * it; when the map is null, both openUrlWithFadeOption and openContainerPageFull skip
     * container routing and fall through to their other branches.
     */
    private static HashMap<String, String> containerActivityMap;

    /**
     * Applies the shared alpha fade-in/fade-out pair; it must run right after startActivity or
     * finish for Android to use it as the pending transition.
     */
    private static void overrideHomeAlphaTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.common_anim_home_alpha_in, R.anim.common_anim_home_alpha_out);
    }

    /**
     * Starts H5PreRender on a fixed load url with the loading view hidden, adding the title extra
     * only when it is non-empty; no NEW_TASK flag is added here, so the caller's context supplies
     * the task.
     */
    public static void openPreRenderPage(Context context, String title, String data) {
        Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
        intent.putExtra("load url", "http://dev-text2show.unused.me");
        intent.putExtra("show_loading", false);
        if (!StringUtil.emptyOrNull(title)) {
            intent.putExtra("url title", title);
        }
        context.startActivity(intent);
    }

    public static void openPreRenderPageWithData(Context context, String title, String data) {
        // Does nothing for a null context or empty data; otherwise the data travels in the
        // STRING_DATA_TO_LOAD extra alongside the fixed load url, and NEW_TASK lets a non-Activity
        // context start it.
        if (context != null && !StringUtil.emptyOrNull(data)) {
            Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | intent.getFlags());
            intent.putExtra("load url", "http://dev-text2show.unused.me");
            intent.putExtra("STRING_DATA_TO_LOAD", data);
            intent.putExtra("show_loading", false);
            if (!StringUtil.emptyOrNull(title)) {
                intent.putExtra("url title", title);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Only URLs whose trimmed text contains webapp/cchat/location are changed, and the suffix goes
     * onto the untrimmed string, with "?" deciding the separator: "/webapp/cchat/location?a=1"
     * becomes "/webapp/cchat/location?a=1&navBarStyle=white", while a URL without a query gets
     * "?navBarStyle=white".
     */
    public static String appendNavBarStyle(String url) {
        if (url.trim().contains("webapp/cchat/location")) {
            if (url.contains("?")) {
                return url + "&navBarStyle=white";
            }
            return url + "?navBarStyle=white";
        }
        return url;
    }

    /**
     * Finishes the calling page only when it is an Activity that is not already finishing and the
     * URL contains closecurrentpage=yes in any letter case; callers invoke it after startActivity
     * so the new page is launched before this one closes, and any exception is printed and
     * swallowed.
     */
    public static void closeCurrentPageIfRequested(String url, Context context) {
        try {
            if (context != null && (context instanceof Activity) && !StringUtil.emptyOrNull(url) && url.toLowerCase().contains("closecurrentpage=yes") && !((Activity) context).isFinishing()) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive check for disableanimation=yes, where an empty URL counts as animation
     * enabled; callers respond with overridePendingTransition(0, 0) right after starting the new
     * page.
     */
    public static boolean isAnimationDisabled(String url) {
        return !StringUtil.isEmpty(url) && url.toLowerCase().contains("disableanimation=yes");
    }

    /**
     * Every launcher consults this after appendNavBarStyle and stops when it returns true; the
     * launchers that return a boolean report a blocked URL as handled.
     */
    public static boolean shouldBlockUrl(String url) {
        return false;
    }

    /**
     * Reads the AboutHy3Switch boolean from the MyCtripSwitch mobile config category; a missing
     * model, empty content, a missing key or malformed JSON all fall back to true, and parse
     * failures are logged.
     */
    public static boolean isAboutHy3SwitchEnabled() {
        CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("MyCtripSwitch");
        if (mobileConfigModel != null && !StringUtil.emptyOrNull(mobileConfigModel.configContent)) {
            try {
                return mobileConfigModel.configJSON().getBoolean("AboutHy3Switch");
            } catch (Exception e) {
                LogUtil.e("error in json", e);
            }
        }
        return true;
    }

    /**
     * Launches the Activity named by activityClassName with the same extras H5PreRender receives,
     * and NEW_TASK allows a non-Activity context. An empty class name or null context makes it a
     * no-op. A failed start is logged at debug level, which also skips the animation and
     * close-page handling in the same try block.
     */
    private static void openBusinessContainer(Context context, String activityClassName, String url, String title, boolean showLoading, boolean hideNavBar, String loadingTips) {
        if (!StringUtil.isEmpty(activityClassName) && context != null) {
            Intent intent = new Intent();
            intent.putExtra("load url", url);
            intent.putExtra("url title", title);
            intent.putExtra("show_loading", showLoading);
            intent.putExtra("hide nav bar flag", hideNavBar);
            intent.putExtra("LOADING_TIPS", loadingTips);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(context, activityClassName);
            try {
                context.startActivity(intent);
                if (isAnimationDisabled(url) && (context instanceof Activity)) {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
                closeCurrentPageIfRequested(url, context);
            } catch (Exception e) {
                LogUtil.d("CtripH5Manager", "goToBuNewContainer error:" + e.getMessage());
            }
        }
    }

    /**
     * Goes straight to the H5 page with loading shown, the nav bar visible and no page name,
     * bypassing the CRN and scheme dispatch; the empty title lets startH5Activity fall back to the
     * URL's title parameter.
     */
    public static void openUrlSimple(Context context, String url) {
        openH5Page(context, url, "", "", false);
    }

    /**
     * Dispatches with loading shown, the nav bar visible, no init params and no forced fade.
     */
    public static boolean openUrlNoAnimation(Context context, String url, String title) {
        return openUrlWithFlags(context, url, title, true, false);
    }

    /**
     * Same defaults as openUrlNoAnimation, except that the caller chooses whether the nav bar is
     * hidden.
     */
    public static boolean openUrlWithFlag(Context context, String url, String title, boolean hideNavBar) {
        return openUrlWithFlags(context, url, title, true, hideNavBar);
    }

    public static boolean openUrlWithFlags(Context context, String url, String title, boolean showLoading, boolean hideNavBar) {
        return openUrl(context, url, title, showLoading, hideNavBar, null);
    }

    /**
     * initParams reaches only the CRN branch, where it is passed along with the
     * START_CRN_CONTAINER call.
     */
    public static boolean openUrl(Context context, String url, String title, boolean showLoading, boolean hideNavBar, String initParams) {
        return openUrlWithFadeOption(context, url, title, showLoading, hideNavBar, false, initParams);
    }

    public static boolean openUrlWithFadeOption(Context context, String url, String title, boolean showLoading, boolean hideNavBar, boolean withFade, String initParams) {
        int opened = 0;
        if (StringUtil.emptyOrNull(url)) {
            return false;
        }
        // An empty result means there is no mapping, so the original URL is kept for the rest of
        // the dispatch.
        String h5ToCRNByBase64Url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(url);
        String appendNavBarStyle = appendNavBarStyle(StringUtil.isEmpty(h5ToCRNByBase64Url) ? url : h5ToCRNByBase64Url);
        if (shouldBlockUrl(appendNavBarStyle)) {
            return true;
        }
        Uri uri = Uri.parse(appendNavBarStyle);
        String lowerCase = appendNavBarStyle.toLowerCase();
        // fade transition when the url or the caller asks for it, unless the url disables animation
        boolean fade = (uri != null && lowerCase.contains("jumpanimation=fade")) || withFade;
        if (fade) {
            fade = !lowerCase.contains("disableanimation=yes");
        }
        // The cheap contains check avoids parsing query parameters for URLs that cannot carry a
        // container value; a non-empty value with a loaded map hands off to openBusinessContainer
        // and returns true at once.
        String container = uri != null && appendNavBarStyle.contains("container") ? CtripURLUtil.getValueMap(uri).get("container") : null;
        if (!StringUtil.isEmpty(container) && containerActivityMap != null) {
            openBusinessContainer(context, containerActivityMap.get(container), appendNavBarStyle, title, showLoading, hideNavBar, "");
            return true;
        } else if (CtripURLUtil.isCRNURL(appendNavBarStyle)) {
            // The Bus call's result is unboxed as a Boolean to decide whether the page opened, and
            // the fade transition is applied after the call.
            Object result = Bus.callData(context, "reactnative/START_CRN_CONTAINER", appendNavBarStyle, initParams);
            if ((context instanceof Activity) && fade) {
                overrideHomeAlphaTransition((Activity) context);
            }
            opened = ((Boolean) result).booleanValue() ? 1 : 0;
        } else if (lowerCase.startsWith("ctrip://")) {
            opened = IntentHandlerUtil.handleUrl(appendNavBarStyle) ? 1 : 0;
        } else if (uri != null && lowerCase.startsWith("http") && !StringUtil.emptyOrNull(uri.getPath()) && uri.getPath().endsWith(".pdf")) {
            if (context != null) {
                openH5Page(context, appendNavBarStyle, "", "", false);
                opened = 1;
            }
        } else if (lowerCase.startsWith("http")) {
            if (context != null) {
                startH5Activity(context, appendNavBarStyle, title, "", hideNavBar, showLoading, fade);
                opened = 1;
            }
        } else if (lowerCase.startsWith("/") && context != null) {
            openHybridModuleFull(context, appendNavBarStyle, title, hideNavBar, showLoading, fade);
            opened = 1;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("url", appendNavBarStyle);
        LogUtil.logMetric("o_openurl", opened, map);
        // A null context in the PDF, http or path branches leaves opened at 0, so the method
        // returns false.
        return opened != 0;
    }

    /**
     * openH5Page always shows loading and never fades, while openH5PageWithFlags lets the caller
     * choose loading.
     */
    public static void openH5Page(Context context, String url, String title, String pageName, boolean hideNavBar) {
        startH5Activity(context, url, title, pageName, hideNavBar, true, false);
    }

    public static void openH5PageWithFlags(Context context, String url, String title, String pageName, boolean hideNavBar, boolean showLoading) {
        startH5Activity(context, url, title, pageName, hideNavBar, showLoading, false);
    }

    /**
     * Builds the H5PreRender intent directly, without CRN remapping or container routing; a null
     * context or empty URL does nothing.
     */
    public static void startH5Activity(Context context, String url, String title, String pageName, boolean hideNavBar, boolean showLoading, boolean withFade) {
        String urlTitle;
        if (context != null && !StringUtil.emptyOrNull(url)) {
            String appendNavBarStyle = appendNavBarStyle(url);
            if (shouldBlockUrl(appendNavBarStyle)) {
                return;
            }
            Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("load url", appendNavBarStyle);
            intent.putExtra("page name", pageName);
            intent.putExtra("show_loading", showLoading);
            intent.putExtra("hide nav bar flag", hideNavBar);
            // Query parameters are parsed once and serve both the title fallback and the
            // disable_sotp_over_http switch.
            HashMap<String, String> valueMap = CtripURLUtil.getValueMap(Uri.parse(appendNavBarStyle));
            // An explicit title wins; otherwise the URL's title parameter is used, and the extra
            // is omitted when both are empty.
            if (StringUtil.emptyOrNull(title)) {
                urlTitle = valueMap.get("title");
            } else {
                urlTitle = title;
            }
            if (!StringUtil.emptyOrNull(urlTitle)) {
                intent.putExtra("url title", urlTitle);
            }

            // When the URL carries disable_sotp_over_http, its value is persisted in key-value
            // storage under BaseNetworkHttpOverTcpStorageSP, so the setting outlives this launch.
            String sotpSwitchKey = "disable_sotp_over_http";
            String sotpSwitchValue = valueMap.get(sotpSwitchKey);
            if (!StringUtil.emptyOrNull(sotpSwitchValue)) {
                LogUtil.d(sotpSwitchKey, sotpSwitchKey + "=" + sotpSwitchValue);
                CTKVStorage.getInstance().setString("BaseNetworkHttpOverTcpStorageSP", sotpSwitchKey, sotpSwitchValue);
            }

            context.startActivity(intent);
            // Here a requested fade takes precedence over disableanimation=yes; both overrides
            // must follow startActivity immediately to affect that transition.
            if (withFade && (context instanceof Activity)) {
                overrideHomeAlphaTransition((Activity) context);
            } else if (isAnimationDisabled(appendNavBarStyle) && (context instanceof Activity)) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
            closeCurrentPageIfRequested(appendNavBarStyle, context);
        }
    }

    /**
     * Variant that leaves loading to H5PreRender's default, always shows the nav bar and sets no
     * page name; the title falls back to the URL's title parameter.
     */
    public static void openH5PageWithTitle(Context context, String url, String title) {
        if (context != null && !StringUtil.emptyOrNull(url)) {
            String appendNavBarStyle = appendNavBarStyle(url);
            if (shouldBlockUrl(appendNavBarStyle)) {
                return;
            }
            Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("load url", appendNavBarStyle);
            intent.putExtra("hide nav bar flag", false);
            HashMap<String, String> valueMap = CtripURLUtil.getValueMap(Uri.parse(appendNavBarStyle));
            if (StringUtil.emptyOrNull(title)) {
                title = valueMap.get("title");
            }
            if (!StringUtil.emptyOrNull(title)) {
                intent.putExtra("url title", title);
            }
            context.startActivity(intent);
            if (isAnimationDisabled(appendNavBarStyle) && (context instanceof Activity)) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
            closeCurrentPageIfRequested(appendNavBarStyle, context);
        }
    }

    public static void openUrlWithTitle(Context context, String url, String title) {
        openUrlWithPageName(context, url, title, null);
    }

    /**
     * Only an empty URL is rejected up front. A URL that URLDispatcherH5ToCRN maps to a CRN URL
     * starts the CRN container and returns, skipping animation and close handling, while a non-CRN
     * mapping replaces the URL.
     */
    public static void openUrlWithPageName(Context context, String url, String title, String pageName) {
        String targetUrl;
        if (!StringUtil.emptyOrNull(url)) {
            String h5ToCRNByBase64Url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(url);
            if (!StringUtil.isEmpty(h5ToCRNByBase64Url)) {
                if (CtripURLUtil.isCRNURL(h5ToCRNByBase64Url)) {
                    Bus.callData(context, "reactnative/START_CRN_CONTAINER", h5ToCRNByBase64Url);
                    return;
                }
                targetUrl = h5ToCRNByBase64Url;
            } else {
                targetUrl = url;
            }
            String appendNavBarStyle = appendNavBarStyle(targetUrl);
            if (shouldBlockUrl(appendNavBarStyle)) {
                return;
            }
            Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("load url", appendNavBarStyle);
            // The title extra is set even when empty, with no fallback to the URL's title
            // parameter.
            intent.putExtra("url title", title);
            intent.putExtra("page name", pageName);
            context.startActivity(intent);
            if (isAnimationDisabled(appendNavBarStyle) && (context instanceof Activity)) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
            closeCurrentPageIfRequested(appendNavBarStyle, context);
        }
    }

    /**
     * This and the two overloads below fill in defaults (loading shown, empty tips, no fade)
     * before delegating to openContainerPageFull.
     */
    public static void openContainerPage(Context context, String url, String title, String pageName, boolean hideNavBar) {
        openContainerPageWithFlags(context, url, title, pageName, hideNavBar, true);
    }

    public static void openContainerPageWithFlags(Context context, String url, String title, String pageName, boolean hideNavBar, boolean showLoading) {
        openContainerPageWithTips(context, url, title, pageName, hideNavBar, showLoading, "");
    }

    public static void openContainerPageWithTips(Context context, String url, String title, String pageName, boolean hideNavBar, boolean showLoading, String loadingTips) {
        openContainerPageFull(context, url, title, pageName, hideNavBar, showLoading, false, loadingTips);
    }

    /**
     * Applies the same CRN remapping as openUrlWithPageName, then uses either container routing or
     * H5PreRender. The container lookup happens after the intent is built, so a matching container
     * discards that intent, but the title fallback from the URL still reaches
     * openBusinessContainer.
     */
    public static void openContainerPageFull(Context context, String url, String title, String pageName, boolean hideNavBar, boolean showLoading, boolean withFade, String loadingTips) {
        String targetUrl;
        if (context != null && !StringUtil.emptyOrNull(url)) {
            String h5ToCRNByBase64Url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(url);
            if (!StringUtil.isEmpty(h5ToCRNByBase64Url)) {
                if (CtripURLUtil.isCRNURL(h5ToCRNByBase64Url)) {
                    Bus.callData(context, "reactnative/START_CRN_CONTAINER", h5ToCRNByBase64Url);
                    return;
                }
                targetUrl = h5ToCRNByBase64Url;
            } else {
                targetUrl = url;
            }
            String appendNavBarStyle = appendNavBarStyle(targetUrl);
            if (shouldBlockUrl(appendNavBarStyle)) {
                return;
            }
            Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("load url", appendNavBarStyle);
            intent.putExtra("show_loading", showLoading);
            intent.putExtra("page name", pageName);
            intent.putExtra("hide nav bar flag", hideNavBar);
            intent.putExtra("LOADING_TIPS", loadingTips);
            HashMap<String, String> valueMap = CtripURLUtil.getValueMap(Uri.parse(appendNavBarStyle));
            if (StringUtil.emptyOrNull(title)) {
                title = valueMap.get("title");
            }
            // Unlike openUrlWithFadeOption, the container value is always read from the parsed
            // query.
            String container = valueMap.get("container");
            if (!StringUtil.isEmpty(container) && containerActivityMap != null) {
                openBusinessContainer(context, containerActivityMap.get(container), appendNavBarStyle, title, showLoading, hideNavBar, loadingTips);
                return;
            }
            if (!StringUtil.emptyOrNull(title)) {
                intent.putExtra("url title", title);
            }
            context.startActivity(intent);
            // Here disableanimation=yes beats a requested fade, the reverse of startH5Activity and
            // openHybridPageWithAnimation.
            if (isAnimationDisabled(appendNavBarStyle) && (context instanceof Activity)) {
                ((Activity) context).overridePendingTransition(0, 0);
            } else if (withFade && (context instanceof Activity)) {
                overrideHomeAlphaTransition((Activity) context);
            }
            closeCurrentPageIfRequested(appendNavBarStyle, context);
        }
    }

    /**
     * Never forces a fade.
     */
    public static boolean openHybridPage(Context context, String url) {
        return openHybridPageWithAnimation(context, url, false);
    }

    /**
     * Rebuilds a hybrid module URL from query parameters: path selects the module base through
     * H5URL.getHybridModuleURL, page is appended to it, and every other parameter is carried over
     * as the new query. Both page and path must be present or it returns false, while a blocked
     * URL returns true.
     */
    public static boolean openHybridPageWithAnimation(Context context, String url, boolean withFade) {
        String targetUrl;
        String query = "";
        if (StringUtil.emptyOrNull(url) || context == null) {
            return false;
        }
        String appendNavBarStyle = appendNavBarStyle(url);
        if (shouldBlockUrl(appendNavBarStyle)) {
            return true;
        }
        HashMap<String, String> valueMap = CtripURLUtil.getValueMap(Uri.parse(appendNavBarStyle));
        String path = valueMap.get("path");
        String page = valueMap.get("page");
        if (!StringUtil.emptyOrNull(page) && !StringUtil.emptyOrNull(path)) {
            String title = valueMap.get("title");
            String hybridModuleURL = H5URL.getHybridModuleURL(path);
            String moduleUrl = hybridModuleURL + page;
            // Example: path=p, page=index.html, title=T, a=1 gives base(p) +
            // "index.html?title=T&a=1", though parameter order follows the HashMap's iteration
            // order. Keys are compared case-insensitively, so PAGE or Path are dropped too.
            for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!key.equalsIgnoreCase("page") && !key.equalsIgnoreCase("path")) {
                    query = query + "&" + key + "=" + value;
                }
            }
            // Every pair is added with a leading "&", so the first one is stripped before the "?"
            // joins; with no other parameters no "?" is appended.
            if (query.startsWith("&")) {
                query = query.substring(1, query.length());
            }
            if (!StringUtil.emptyOrNull(query)) {
                moduleUrl = moduleUrl + "?" + query;
            }
            // The rebuilt URL gets the same CRN remapping as the other launchers, and a CRN target
            // returns true without animation or close handling.
            String h5ToCRNByBase64Url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(moduleUrl);
            if (!StringUtil.isEmpty(h5ToCRNByBase64Url)) {
                if (CtripURLUtil.isCRNURL(h5ToCRNByBase64Url)) {
                    Bus.callData(context, "reactnative/START_CRN_CONTAINER", h5ToCRNByBase64Url);
                    return true;
                }
                targetUrl = h5ToCRNByBase64Url;
            } else {
                targetUrl = moduleUrl;
            }
            if (!StringUtil.emptyOrNull(targetUrl)) {
                Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
                intent.putExtra("load url", targetUrl);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!StringUtil.emptyOrNull(title)) {
                    intent.putExtra("url title", title);
                }
                context.startActivity(intent);
                if (withFade && (context instanceof Activity)) {
                    overrideHomeAlphaTransition((Activity) context);
                } else if (isAnimationDisabled(targetUrl) && (context instanceof Activity)) {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
                closeCurrentPageIfRequested(targetUrl, context);
                return true;
            }
        }
        return false;
    }

    /**
     * This and the two overloads below default to a visible nav bar, loading shown and no fade.
     */
    public static void openHybridModule(Context context, String path, String title) {
        openHybridModuleWithFlag(context, path, title, false);
    }

    public static void openHybridModuleWithFlag(Context context, String path, String title, boolean hideNavBar) {
        openHybridModuleWithFlags(context, path, title, hideNavBar, true);
    }

    public static void openHybridModuleWithFlags(Context context, String path, String title, boolean hideNavBar, boolean showLoading) {
        openHybridModuleFull(context, path, title, hideNavBar, showLoading, false);
    }

    /**
     * Prefixes the path with the base from H5URL.getHybridModuleURL(null), so "/index.html"
     * becomes base + "/index.html". It then routes through openContainerPageFull with no page name
     * and empty loading tips, so container routing and CRN remapping still apply.
     */
    public static void openHybridModuleFull(Context context, String path, String title, boolean hideNavBar, boolean showLoading, boolean withFade) {
        if (context != null && !StringUtil.emptyOrNull(path)) {
            openContainerPageFull(context, H5URL.getHybridModuleURL(null) + path, title, "", hideNavBar, showLoading, withFade, "");
        }
    }

    /**
     * Broadcasts the update with no payload.
     */
    public static void notifyWebViewUpdate(Activity activity) {
        broadcastWebViewUpdate(activity, null);
    }

    /**
     * Sends a broadcast with action "update web view". The JSON payload travels as its string form
     * in the userInfo extra, so receivers must parse it back. A null activity does nothing.
     */
    public static void broadcastWebViewUpdate(Activity activity, JSONObject userInfo) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("update web view");
        if (userInfo != null) {
            intent.putExtra("userInfo", userInfo.toString());
        }
        activity.sendBroadcast(intent);
    }
}
