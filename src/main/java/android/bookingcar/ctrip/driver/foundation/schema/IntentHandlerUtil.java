/*
 * Routes deep links of the app's custom scheme to the screen or module that serves them. handleUrl
 * takes a raw string and either starts a handler activity or passes an ACTION_VIEW intent to
 * handleIntent. handleIntent checks the minimum app version and login, then dispatches on the
 * mapped page name to module handlers through Bus, to hybrid or RN pages, or to the encoded-URL
 * path. When nothing claims the link, it may first try a fallback through the flight module, and
 * it finally opens the home screen. Query values in encoded links are read raw, then
 * Base64-decoded, then dispatched on a numeric type.
 */
package android.bookingcar.ctrip.driver.foundation.schema;

import android.app.Activity;
import android.app.Dialog;
import android.bookingcar.ctrip.driver.R;
import android.bookingcar.ctrip.driver.foundation.CommonConfigHolder;
import android.bookingcar.ctrip.driver.foundation.IntentUriHandlerActivity;
import android.bookingcar.ctrip.driver.foundation.hybrid.CtripH5Manager;
import android.bookingcar.ctrip.driver.foundation.util.CtripActionLogUtil;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.view.h5.url.H5URL;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntentHandlerUtil {
    /**
     * Prefix for destination links; both handleIntent and handleUrl check it before any page-name
     * routing, so these links always go to the destination handler first.
     */
    private static final String DESTINATION_URL = "ctrip://wireless/destination";
    /**
     * Update-notice link; handleIntent sends it to the home activity as the intent action instead
     * of opening a page itself.
     */
    public static final String MAIN_APP_VERSION_UPDATE_URL = "ctrip://wireless/main_app_version_update";

    /**
     * Scans the raw encoded query one '&'-separated pair at a time and returns the first value
     * whose key matches exactly, case-sensitively. The value is returned still percent-encoded,
     * not decoded the way Uri.getQueryParameter decodes, so a '+' in a Base64 payload stays a '+'.
     * Example: query "a=1&type" with key "type" gives "", and key "url" gives null.
     */
    private static String getQueryParamValue(String key, Uri uri) {
        String encodedQuery = uri.getEncodedQuery();
        if (encodedQuery == null) {
            return null;
        } else {
            // The key is encoded the same way as the query so that it can be compared to it byte
            // for byte.
            String encodedKey = Uri.encode(key, null);
            int length = encodedQuery.length();
            int start = 0;

            do {
                int ampIndex = encodedQuery.indexOf('&', start);
                int end;
                if (ampIndex != -1) {
                    end = ampIndex;
                } else {
                    end = length;
                }

                int separator = encodedQuery.indexOf('=', start);
                // A pair with no '=' inside its own segment is a bare key, so the separator is
                // clamped to the segment end.
                if (separator > end || separator == -1) {
                    separator = end;
                }

                if (separator - start == encodedKey.length() && encodedQuery.regionMatches(start, encodedKey, 0, encodedKey.length())) {
                    // Splitting at the first '=' means a value such as "x=y=z" for key x yields
                    // "y=z".
                    return separator == end ? "" : encodedQuery.substring(separator + 1, end);
                }

                if (ampIndex == -1) {
                    return null;
                }

                start = ampIndex + 1;
            } while (true);
        }
    }

    /**
     * Opens a wireless-host link as a web page, a hybrid package page or an RN page. The checks
     * run in priority order: h5Type "1" first, then hyPkgName, then rnPkgName. It returns false
     * only when none of the three is set.
     */
    private static boolean handleMarketUri(Activity activity, Uri uri, HashMap<String, String> paramsMap) {
        String url = uri.toString();
        LogUtil.d("handleMarketUri", "enter handleMarketUri1");
        if (StringUtil.equals(paramsMap.get("h5Type"), "1")) {
            // The custom-scheme prefix is swapped for the mobile web host, and the rest of the
            // path and query is kept unchanged.
            url = url.replace("ctrip://wireless/", "https://m.ctrip.com/");
            LogUtil.d("handleMarketUri", "h5Type---" + url);
            CtripH5Manager.openUrlNoAnimation(activity.getApplicationContext(), url, "");
            return true;
        } else if (!StringUtil.isEmpty(paramsMap.get("hyPkgName"))) {
            String hyPkgName = paramsMap.get("hyPkgName");
            // Strips the webapp/ and html5/ prefixes first, because the bare wireless prefix would
            // otherwise leave them in the path.
            url = url.replace("ctrip://wireless/webapp/", "").replace("ctrip://wireless/html5/", "").replace("ctrip://wireless/", "");
            StringBuilder builder = new StringBuilder();
            int queryIndex = url.indexOf("?");
            String path = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
            // The first path segment is dropped and the rest becomes the hash route. Example:
            // "…/webapp/foo/bar?hyPkgName=pkg" gives "/pkg/index.html#/bar?hyPkgName=pkg".
            if (path.contains("/")) {
                builder.append("/");
                builder.append(hyPkgName);
                builder.append("/index.html#");
                builder.append(path.substring(path.indexOf("/")));
            } else {
                builder.append("/");
                builder.append(hyPkgName);
                builder.append("/index.html");
            }

            String query = uri.getQuery();
            // getQuery is decoded and still holds the package parameter itself, so it is forwarded
            // along with the other parameters.
            if (!StringUtil.isEmpty(query)) {
                builder.append("?");
                builder.append(query);
            }

            LogUtil.d("handleUriMarket", "hy_newOpenUrl=" + builder.toString());
            CtripH5Manager.openUrlNoAnimation(activity.getApplicationContext(), builder.toString(), "");
            return true;
        } else if (!StringUtil.isEmpty(paramsMap.get("rnPkgName"))) {
            String rnPkgName = paramsMap.get("rnPkgName");
            StringBuilder builder = new StringBuilder();
            builder.append("/");
            builder.append(rnPkgName);
            // The fixed parameters come first, so the original query is joined with '&' rather
            // than '?'.
            builder.append("/_crn_config?CRNType=1&CRNModuleName=CtripApp");
            String query = uri.getQuery();
            if (!StringUtil.isEmpty(query)) {
                builder.append("&");
                builder.append(query);
            }

            LogUtil.d("handleUriMarket", "rn_newOpenUrl=" + builder.toString());
            CtripH5Manager.openUrlNoAnimation(activity.getApplicationContext(), builder.toString(), "");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the link counts as consumed. Unsupported versions, links that need login,
     * failed user checks and the bare scheme all return true without opening anything. When
     * isHandled ends false, the home activity is started. The result is still true when the page
     * name is empty, so the caller does not try again.
     */
    public static boolean handleIntent(Activity activity, Intent intent, boolean handleFlag) {
        Uri data = intent.getData();
        if(data == null) return false;
        String uri = data.toString();
        if ("ctrip://".equalsIgnoreCase(uri))
            return true;
        if (!isAppVersionSupported(uri))
            return true;//不支持，不处理

        HashMap<String, String> valueMap = CtripURLUtil.getValueMap(data);
        // The full original link is kept so that downstream handlers can use it for tracking.
        valueMap.put("adUrl", uri);
        boolean isHandled;
        // 未处理时是否再按pageInfo交给flight处理
        boolean tryPageInfoFallback = false;
        CtripSchemaURL ctripSchemaURL = new CtripSchemaURL(data);
        String pageInfo = ctripSchemaURL.getMappedPageName();
        String jumpUrl = ctripSchemaURL.getUrl();
        if (ctripSchemaURL.isNeedLogin()) {
            return true;
        }

        if (!ctripSchemaURL.isUserIdValid()) {
            //登录用户验证未通过
            CommonUtil.showToast("已登录的用户验证失败，请重新登录");
            return true;
        }


        // Starts as true, so branches that only fire a Bus call count as handled whatever that
        // call does.
        isHandled = true;
        // A missing jump URL or page name skips all routing, and the home screen is then opened
        // below.
        if (!StringUtil.emptyOrNull(jumpUrl) && !StringUtil.emptyOrNull(pageInfo)) {

            LogUtil.e("jump url==" + jumpUrl);
            // The destination check uses the URL, not the page name, and comes first so that it
            // wins over any page name.
            if (jumpUrl.startsWith(DESTINATION_URL)) {
                Bus.callData(activity, "destination/h5_to_native_action", jumpUrl);//全球目的地系统跳转协议
            } else if (pageInfo.startsWith("hotel")) {
                Object isH5toNativeFlag = Bus.callData(activity, "hotel/handleURL", data);
                // A null reply from the hotel module counts as handled. Casting null to boolean
                // would otherwise throw.
                if (isH5toNativeFlag == null) {
                    isHandled = true;
                } else {
                    isHandled = (boolean) isH5toNativeFlag;
                }
            } else if (pageInfo.startsWith("call")) {
                Bus.callData(activity, "call/handleURL", data);
            } else if (pageInfo.startsWith("livechat")) {
                Bus.callData(activity, "customerservice/h5", data);
            } else if (pageInfo.startsWith("chat")) {
                Bus.callData(activity, "chat/handleURL", data);
            } else if (pageInfo.startsWith("search")) {
                Bus.callData(activity, "search/handleURL", data);
            } else if ("h5".equalsIgnoreCase(pageInfo)) {
                String h5Url = jumpUrl;
                isHandled = CtripH5Manager.openHybridPage(activity, h5Url);
                // 兼容加密后的url处理
                if (!isHandled) {
                    isHandled = handleEncodedUrl(data, activity);
                }
            } else if (pageInfo.startsWith("myctrip") || pageInfo.startsWith("widget")) {
                try {
                    // A null or non-boolean reply makes the cast throw, and the catch turns that
                    // into not handled, which opens home.
                    isHandled = (boolean) Bus
                            .callData(activity, "myctrip/handleURL", data);
                } catch (Exception e) {
                    isHandled = false;
                }
            } else if (pageInfo.startsWith("home")) {
                try {
                    isHandled = (boolean) Bus.callData(activity, "home/handleURL", data);
                } catch (Exception e) {
                    isHandled = false;
                }
            } else if (pageInfo.startsWith("ctripar")) {
                try {
                    isHandled = (boolean) Bus.callData(activity, "ctripar/handleURL", data);
                } catch (Exception e) {
                    isHandled = false;
                }
            } else if(jumpUrl.equals(MAIN_APP_VERSION_UPDATE_URL)) {
                CtripActionLogUtil.logClick("c_push_update_msg");
                Intent homeIntent = new Intent(activity.getApplicationContext(), (Class<?>) Bus.callData(null, "home/GET_HOME_CLASSNAME"));
                // 将版本更新URL作为action传给首页
                homeIntent.setAction(jumpUrl);
                activity.startActivity(homeIntent);
            }else if (pageInfo.startsWith("schedule")) {
                Bus.callData(activity, "schedule/handleURL", data);
            } else if (pageInfo.startsWith("train")) {
                try {
                    // Returns the module's answer directly, so the fallback and the home launch
                    // below are skipped on success.
                    return (boolean) Bus.callData(activity, "train/handleURL", ctripSchemaURL, data);
                } catch (Exception e) {
                    isHandled = false;
                }
            } else if (pageInfo.startsWith("flight")) {
                try {
                    isHandled = (boolean) Bus.callData(activity, "flight/handleURL", pageInfo, data);
                    // A negative answer from flight triggers the page-name fallback. An exception
                    // leaves isHandled at its initial true.
                    tryPageInfoFallback = !isHandled;
                } catch (Exception e) {
                }
            } else if (pageInfo.startsWith("tour")) {
                Bus.callData(activity, "tour/handleURL", ctripSchemaURL, data);
            } else if (pageInfo.startsWith("common")) {
                if (pageInfo.equals("common_show_qrcode_scan_page")) {
                    Bus.callData(activity, "qrcode/handleUrl", data);
                } else {
                    isHandled = false;
                }
            } else if (pageInfo.startsWith("ticket")) {
                HashMap<String, String> ticketValueMap = CtripURLUtil.getValueMap(data);
                String newUrl = "";
                // Each known ticket page maps to a hybrid route, with c1 as the keyword or the id.
                // Example: ticket_detail with c1=123 gives "/ticket/index.html#/dest/t123.html".
                if (pageInfo.equals("ticket_inquire")) {
                    newUrl = "/ticket/index.html#/index";
                } else if (pageInfo.equals("ticket_list")) {
                    String keyword = ticketValueMap.get("c1");
                    newUrl = "/ticket/index.html#/dest/k-keyword-0/s-tickets?keyword=" + keyword;
                } else if (pageInfo.equals("ticket_detail")) {
                    String targetId = ticketValueMap.get("c1");
                    newUrl = "/ticket/index.html#/dest/t" + targetId + ".html";
                }
                CtripH5Manager.openUrlNoAnimation(activity.getApplicationContext(), newUrl, "");

                //埋点：URL转换
                Map<String, Object> var = new HashMap<>();
                var.put("oldUrl", uri);
                var.put("newUrl", newUrl);
                // Logs the old and new URL so that the mapping can be traced.
                CtripActionLogUtil.traceEvent("o_ctrip_url_mapping", var);
            } else if (pageInfo.startsWith("message")) {
                String newUrl = "/rn_message/crn_config?CRNModuleName=orderDetail_Compoment&CRNType=1";
                CtripH5Manager.openUrlNoAnimation(activity.getApplicationContext(), newUrl, "");
            } else if (pageInfo.startsWith("crn") && uri.length() > 20) {
                String newUrl = uri.substring(20, uri.length()) + "/_crn_config?CRNModuleName=CtripApp&CRNType=1";
                CtripH5Manager.openUrlNoAnimation(activity.getApplicationContext(), newUrl, "");
            } else if (pageInfo.startsWith("login")) {
                if (uri.startsWith("ctrip://wireless/login/openMiniProgram")) {
                    String username = valueMap.get("username");
                    String path = valueMap.get("path");
                    String miniProgramType = valueMap.get("type");
                    String isNeedToken = valueMap.get("isNeedToken");
                    // A parsed value of -1 for type or isNeedToken is passed on as 0.
                    Bus.callData(activity, "login/openMiniProgram", username, path,
                            StringUtil.toInt(miniProgramType) == -1 ? 0 : StringUtil.toInt(miniProgramType),
                            StringUtil.toInt(isNeedToken) == -1 ? 0 : StringUtil.toInt(isNeedToken));
                    // Returns at once, so the fallback and the home launch are both skipped.
                    return true;
                } else if (uri.endsWith("loginOut")) {
                    Bus.callData(null, "login/logOutAndClear");
                } else {
                    isHandled = false;
                }
            } else {
                // Generic wireless links that carry a hybrid or RN package, or h5Type=1, go to
                // handleMarketUri. Its result is returned as is, so a false here never opens home.
                if (isHybridOrRnUri(uri, valueMap)) {
                    return handleMarketUri(activity, data, valueMap);
                } else if ("pay_qrcode".equals(pageInfo)) {
                    Bus.callData(activity, "payment/pay_qrcode", jumpUrl);
                } else {
                    isHandled = false;
                    // An unrecognised page name gets one more chance through the flight module's
                    // page-name handler below.
                    tryPageInfoFallback = true;
                }
            }
        } else {
            isHandled = false;
        }

        // Runs only for the branches that set the flag. A thrown exception or a null reply leaves
        // isHandled unchanged.
        if (!StringUtil.emptyOrNull(pageInfo) && tryPageInfoFallback) {
            try {
                isHandled = (boolean) Bus.callData(activity, "flight/handleSchemeUrlByPageInfo", pageInfo, valueMap, data, handleFlag);
            } catch (Exception e) {
            }
        }

        if (!isHandled) {
            activity.startActivity(new Intent(activity, (Class<?>) Bus.callData(null, "home/GET_HOME_CLASSNAME")));
        }
        // An empty page name is reported as handled even though home was just opened for it.
        return isHandled || StringUtil.isEmpty(pageInfo);
    }

    /**
     * Accepts any raw link string. It returns false for empty input and for links outside the app
     * scheme, so callers can try another handler. Every link it routes returns true, whatever the
     * routing does.
     */
    public static boolean handleUrl(String rawUrl) {
        if (TextUtils.isEmpty(rawUrl)) {
            return false;
        } else {
            // The decoded form is used only to read the scheme, host and prefix. Every handler is
            // given rawUrl, so its encoding is kept.
            Uri uri = Uri.parse(Uri.decode(rawUrl));
            if (!isAppVersionSupported(rawUrl)) {
                return true;//不支持，不处理
            }
            if (CtripURLUtil.isCRNURL(rawUrl)) {
                // RN links skip the scheme checks and open straight through the H5 manager on the
                // current activity.
                CtripH5Manager.openUrlNoAnimation(FoundationContextHolder.getCurrentActivity(), rawUrl, null);
                return true;
            }
            boolean isDesURL = false;
            //是否跳转native域
            if (uri != null) {
                // Any link with scheme ctrip and host wireless is routed here.
                if (("ctrip".equals(uri.getScheme())) &&
                        ("wireless".equals(uri.getHost()))) {
                    isDesURL = true;
                }
                //是否是跳转目的地
                String url = uri.toString();
                if (!StringUtil.emptyOrNull(url) && !StringUtil.emptyOrNull(DESTINATION_URL)) {
                    if (url.startsWith(DESTINATION_URL)) {
                        isDesURL = true;
                    }
                }
                if (isDesURL) {//ctrip://wireless域
                    Activity currentActivity = FoundationContextHolder.getCurrentActivity();
                    // With no foreground activity, handling is deferred to a dedicated activity.
                    // FLAG_ACTIVITY_NEW_TASK is needed because it is started from a non-activity
                    // context.
                    if (currentActivity == null) {
                        Intent handlerIntent = new Intent(FoundationContextHolder.getContext(), IntentUriHandlerActivity.class);
                        handlerIntent.setData(Uri.parse(rawUrl));
                        handlerIntent.setFlags(handlerIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (FoundationContextHolder.getContext() != null) {
                            FoundationContextHolder.getContext().startActivity(handlerIntent);
                        }
                    } else {
                        //ctrip://wireless/destination 目的地系统
                        if (!StringUtil.emptyOrNull(rawUrl) && rawUrl.startsWith(DESTINATION_URL)) {
                            Bus.callData(currentActivity, "destination/h5_to_native_action", rawUrl);
                            return true;
                        }
                        // Passes false as handleFlag to the flight fallback. The boolean result is
                        // ignored because this method returns true regardless.
                        handleIntent(currentActivity, new Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl)), false);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * True only for wireless-host links whose query has a hybrid package, an RN package or h5Type
     * equal to "1". This matches the three branches of handleMarketUri.
     */
    private static boolean isHybridOrRnUri(String uri, HashMap<String, String> paramsMap) {
        return (uri.startsWith("ctrip://wireless/") &&
                (!StringUtil.isEmpty(paramsMap.get("hyPkgName")) ||
                        !StringUtil.isEmpty(paramsMap.get("rnPkgName")) ||
                        StringUtil.equals("1", paramsMap.get("h5Type"))));
    }

    /**
     * schema中带&minappver=版本号,自动判断主App版本是否支持该url
     *
     * @return false 不支持，true 支持
     */
    public static boolean isAppVersionSupported(String url) {
        // The whole URL is lowercased, so the parameter name matches in any case and the version
        // value is compared in lower case.
        if (!TextUtils.isEmpty(url)) {
            String lowerUrl = url.toLowerCase();
            if (lowerUrl != null && lowerUrl.contains("minappver")) {
                String minAppVer = Uri.parse(lowerUrl).getQueryParameter("minappver");
                // Example: app version "8.9.1" against minappver "8.10" compares 8 with 8, then 9
                // with 10, which gives -1. The link is logged and rejected. An empty value is
                // always accepted.
                if (!TextUtils.isEmpty(minAppVer) && compareVersion(CommonConfigHolder.appVersion, minAppVer) < 0) {
                    Map<String, Object> var = new HashMap<>();
                    var.put("url", url);
                    var.put("minAppver", minAppVer);
                    var.put("currentVer", CommonConfigHolder.appVersion);
                    CtripActionLogUtil.traceEvent("o_schema_not_support_app", var);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares dotted versions part by part and pads missing parts with "0", so "8.1" equals
     * "8.1.0". Parts that are not numbers fall back to string order, so "1a" sorts before "1b".
     * Returns a negative value when current is lower.
     */
    private static int compareVersion(String current, String required) {
        String[] a = current.split("\\.");
        String[] b = required.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int r;
            try {
                r = Long.compare(Long.parseLong(x.trim()), Long.parseLong(y.trim()));
            } catch (NumberFormatException e) {
                r = x.compareTo(y);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    public static void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The "http" prefix also covers https, and such links open as titled web pages.
            // Anything else goes through handleUrl, whose result is dropped.
            if (url.startsWith("http")) {
                CtripH5Manager.openH5PageWithTitle(FoundationContextHolder.getContext(), url, "");
            } else {
                handleUrl(url);
            }

        }
    }

    /**
     * Handles h5 links whose target is carried Base64-encoded in the url parameter, with a numeric
     * type choosing how to open it. It returns true when nothing is decodable or the type is not
     * numeric. It returns false when decoding throws or the type is numeric but unknown.
     */
    private static boolean handleEncodedUrl(Uri uri, Activity activity) {
        boolean result = false;
        if (uri != null && activity != null) {
            //debug模式且非线上MCD包时，兼容以+分隔的参数
            String url;
            // Only in log-enabled builds that are not the production MCD package are '+'
            // separators turned back into '&' before parsing. The check needs "+type" to appear
            // after the first character.
            if (LogUtil.xlgEnabled() && !(Env.isProductEnv() && ctrip.android.basebusiness.env.Package.isMCDPackage())) {
                url = uri.toString();
                if (!TextUtils.isEmpty(url) && url.indexOf("+type") > 0) {
                    url = url.replace("+url=", "&url=").replace("+type=", "&type=")
                            .replace("+needguid=", "&needguid=").replace("+GUID=", "&GUID=");
                    uri = Uri.parse(url);
                }
            }
            url = getQueryParamValue("url", uri);
            String type = getQueryParamValue("type", uri);
            String needguid = getQueryParamValue("needguid", uri);
            String guid = getQueryParamValue("GUID", uri);
            // Set to true before decoding, so a link without url or type still reports handled and
            // opens nothing.
            result = true;
            Pair<String, String> pair = null;
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(type)) {
                try {
                    byte[] base64string = Base64.decode(url, Base64.DEFAULT);
                    if (base64string != null) {
                        url = new String(base64string, "UTF-8");
                        if ("1".equals(needguid)) {
                            //拼上当前用户GUID
                            url = url + (url.contains("?") ? "&" : "?") + "GUID=" + guid;
                        }
                        pair = new Pair<>(url, type);
                    }
                } catch (Throwable e) {
                    // Any decoding or charset failure leaves pair as null, so nothing opens and
                    // false is returned.
                    result = false;
                }
            }
            if (pair != null && TextUtils.isDigitsOnly((CharSequence) pair.second)) {
                switch (Integer.parseInt(pair.second)) {
                    case 2: {// 类型为2时调用H5打开
                        // In release-like conditions, or when the URL is empty, only URLs accepted
                        // by StringUtil.isCtripURL open directly. Other URLs first show a
                        // confirmation dialog. Debug builds open any URL.
                        if(!LogUtil.xlgEnabled() || (Env.isProductEnv() && ctrip.android.basebusiness.env.Package.isMCDPackage()) || StringUtil.isEmpty(pair.first)) {
                            if(StringUtil.isCtripURL(pair.first)) {
                                CtripH5Manager.openH5PageWithTitle(activity, pair.first, "");
                            } else {
                                showUrlWarningDialog(pair.first, activity);
                            }
                        }else {
                            CtripH5Manager.openH5PageWithTitle(activity, pair.first, "");
                        }
                        break;
                    }
                    case 3: {// 类型为3时交给handleUrl处理
                        Uri url_uri = Uri.parse(pair.first);
                        String path = url_uri.getPath();
                        // Skips a target whose path is exactly "h5", so that a decoded link cannot
                        // loop back into this method.
                        if (!"h5".equals(path)) {// 避免二次跳转
                            handleUrl(pair.first);
                        }
                        break;
                    }
                    case 1: {// 类型为1时打开hybridModules中的H5页面
                        // 使用H5 URL封装的Hybird Module路径
                        String url_path = pair.first;
                        // 兼容H5模块URL前缀有斜杠的情况
                        if (url_path != null && url_path.startsWith("/")) {
                            // The hybrid module folder path is prepended, so one leading slash is
                            // removed to avoid a doubled separator.
                            url_path = url_path.substring(1);
                        }
                        CtripH5Manager.openH5PageWithTitle(activity, H5URL.getHybridModleFolderPath() + url_path, "");
                        break;
                    }
                    case 4: {// 类型为4时调用app打开
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves only implicit resolution. The
                        // intent is started only if at least one activity resolves, which avoids
                        // ActivityNotFoundException.
                        i.setComponent(null);
                        i.setSelector(null);
                        i.setData(Uri.parse(pair.first));
                        List<ResolveInfo> resolves = activity.getPackageManager()
                                .queryIntentActivities(i,
                                        PackageManager.GET_ACTIVITIES);
                        if (resolves.size() != 0) {
                            activity.startActivity(i);
                        }
                        break;
                    }
                    case 5: {// 类型为5时react-native url
                        // Type 5 opens only URLs recognised as RN links. Any other URL is silently
                        // ignored.
                        if (CtripURLUtil.isCRNURL(pair.first)) {
                            CtripH5Manager.openUrlNoAnimation(activity, pair.first, "");
                        }
                        break;
                    }
                    default:
                        return false;
                }
            }
        }

        return result;
    }

    /**
     * Shows the target URL so the user can confirm it before opening. The left button only
     * dismisses the dialog, and the right button opens the page and then dismisses it.
     */
    private static void showUrlWarningDialog(final String url, final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        // A window feature must be requested before content is set, so this has to come before
        // setContentView below.
        dialog.getWindow().requestFeature(1);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.pay_common_bg_alert);
        View view = LayoutInflater.from(activity).inflate(R.layout.common_url_warning_layout, null);
        ((TextView) view.findViewById(R.id.content_text)).setText(url);
        view.findViewById(R.id.lef_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CtripH5Manager.openH5PageWithTitle(activity, url, "");
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
