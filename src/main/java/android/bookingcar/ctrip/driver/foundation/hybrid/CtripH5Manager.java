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

    private static HashMap<String, String> containerActivityMap;

    private static void overrideHomeAlphaTransition(android.app.Activity activity) {
        activity.overridePendingTransition(R.anim.common_anim_home_alpha_in, R.anim.common_anim_home_alpha_out);
    }

    public static void openPreRenderPage(Context context, String str, String str2) {
        Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
        intent.putExtra("load url", "http://dev-text2show.unused.me");
        intent.putExtra("show_loading", false);
        if (!StringUtil.emptyOrNull(str)) {
            intent.putExtra("url title", str);
        }
        context.startActivity(intent);
    }

    public static void openPreRenderPageWithData(Context context, String str, String str2) {
        if (context != null && !StringUtil.emptyOrNull(str2)) {
            Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
            intent.setFlags(268435456 | intent.getFlags());
            intent.putExtra("load url", "http://dev-text2show.unused.me");
            intent.putExtra("STRING_DATA_TO_LOAD", str2);
            intent.putExtra("show_loading", false);
            if (!StringUtil.emptyOrNull(str)) {
                intent.putExtra("url title", str);
            }
            context.startActivity(intent);
        }
    }

    public static String appendNavBarStyle(String str) {
        if (str.trim().contains("webapp/cchat/location")) {
            if (str.contains("?")) {
                return str + "&navBarStyle=white";
            }
            return str + "?navBarStyle=white";
        }
        return str;
    }

    public static void closeCurrentPageIfRequested(String str, Context context) {
        try {
            if (context != null && (context instanceof android.app.Activity) && !StringUtil.emptyOrNull(str) && str.toLowerCase().contains("closecurrentpage=yes") && !((android.app.Activity) context).isFinishing()) {
                ((android.app.Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAnimationDisabled(String str) {
        return !StringUtil.isEmpty(str) && str.toLowerCase().contains("disableanimation=yes");
    }

    public static boolean shouldBlockUrl(String str) {
        return false;
    }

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

    private static void openBusinessContainer(Context context, String str, String str2, String str3, boolean z, boolean z2, String str4) {
        if (!StringUtil.isEmpty(str) && context != null) {
            Intent intent = new Intent();
            intent.putExtra("load url", str2);
            intent.putExtra("url title", str3);
            intent.putExtra("show_loading", z);
            intent.putExtra("hide nav bar flag", z2);
            intent.putExtra("LOADING_TIPS", str4);
            intent.addFlags(268435456);
            intent.setClassName(context, str);
            try {
                context.startActivity(intent);
                if (isAnimationDisabled(str2) && (context instanceof android.app.Activity)) {
                    ((android.app.Activity) context).overridePendingTransition(0, 0);
                }
                closeCurrentPageIfRequested(str2, context);
            } catch (Exception e) {
                LogUtil.d("CtripH5Manager", "goToBuNewContainer error:" + e.getMessage());
            }
        }
    }

    public static void openUrlSimple(Context context, String str) {
        openH5Page(context, str, "", "", false);
    }

    public static boolean openUrlNoAnimation(Context context, String str, String str2) {
        return openUrlWithFlags(context, str, str2, true, false);
    }

    public static boolean openUrlWithFlag(Context context, String str, String str2, boolean z) {
        return openUrlWithFlags(context, str, str2, true, z);
    }

    public static boolean openUrlWithFlags(Context context, String str, String str2, boolean z, boolean z2) {
        return openUrl(context, str, str2, z, z2, null);
    }

    public static boolean openUrl(Context context, String str, String str2, boolean z, boolean z2, String str3) {
        return openUrlWithFadeOption(context, str, str2, z, z2, false, str3);
    }

    public static boolean openUrlWithFadeOption(Context context, String str, String str2, boolean z, boolean z2, boolean z3, String str3) {
        int i = 0;
        if (StringUtil.emptyOrNull(str)) {
            return false;
        }
        String h5ToCRNByBase64Url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(str);
        String appendNavBarStyle = appendNavBarStyle(StringUtil.isEmpty(h5ToCRNByBase64Url) ? str : h5ToCRNByBase64Url);
        if (shouldBlockUrl(appendNavBarStyle)) {
            return true;
        }
        Uri uri = Uri.parse(appendNavBarStyle);
        String lowerCase = appendNavBarStyle.toLowerCase();
        // fade transition when the url or the caller asks for it, unless the url disables animation
        boolean fade = (uri != null && lowerCase.contains("jumpanimation=fade")) || z3;
        if (fade) {
            fade = !lowerCase.contains("disableanimation=yes");
        }
        String container = uri != null && appendNavBarStyle.contains("container") ? CtripURLUtil.getValueMap(uri).get("container") : null;
        if (!StringUtil.isEmpty(container) && containerActivityMap != null) {
            openBusinessContainer(context, containerActivityMap.get(container), appendNavBarStyle, str2, z, z2, "");
            return true;
        } else if (CtripURLUtil.isCRNURL(appendNavBarStyle)) {
            Object result = Bus.callData(context, "reactnative/START_CRN_CONTAINER", appendNavBarStyle, str3);
            if ((context instanceof android.app.Activity) && fade) {
                overrideHomeAlphaTransition((android.app.Activity) context);
            }
            i = ((Boolean) result).booleanValue() ? 1 : 0;
        } else if (lowerCase.startsWith("ctrip://")) {
            i = IntentHandlerUtil.handleUrl(appendNavBarStyle) ? 1 : 0;
        } else if (uri != null && lowerCase.startsWith("http") && !StringUtil.emptyOrNull(uri.getPath()) && uri.getPath().endsWith(".pdf")) {
            if (context != null) {
                openH5Page(context, appendNavBarStyle, "", "", false);
                i = 1;
            }
        } else if (lowerCase.startsWith("http")) {
            if (context != null) {
                startH5Activity(context, appendNavBarStyle, str2, "", z2, z, fade);
                i = 1;
            }
        } else if (lowerCase.startsWith("/") && context != null) {
            openHybridModuleFull(context, appendNavBarStyle, str2, z2, z, fade);
            i = 1;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("url", appendNavBarStyle);
        LogUtil.logMetric("o_openurl", i, map);
        return i != 0;
    }

    public static void openH5Page(Context context, String str, String str2, String str3, boolean z) {
        startH5Activity(context, str, str2, str3, z, true, false);
    }

    public static void openH5PageWithFlags(Context context, String str, String str2, String str3, boolean z, boolean z2) {
        startH5Activity(context, str, str2, str3, z, z2, false);
    }

    public static void startH5Activity(Context context, String str, String str2, String str3, boolean z, boolean z2, boolean z3) {
        String str4;
        if (context != null && !StringUtil.emptyOrNull(str)) {
            String appendNavBarStyle = appendNavBarStyle(str);
            if (shouldBlockUrl(appendNavBarStyle)) {
                return;
            }
            Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
            intent.setFlags(intent.getFlags() | 268435456);
            intent.putExtra("load url", appendNavBarStyle);
            intent.putExtra("page name", str3);
            intent.putExtra("show_loading", z2);
            intent.putExtra("hide nav bar flag", z);
            HashMap<String, String> valueMap = CtripURLUtil.getValueMap(Uri.parse(appendNavBarStyle));
            if (StringUtil.emptyOrNull(str2)) {
                str4 = valueMap.get("title");
            } else {
                str4 = str2;
            }
            if (!StringUtil.emptyOrNull(str4)) {
                intent.putExtra("url title", str4);
            }

            String str5 = "disable_sotp_over_http";
            String str6 = valueMap.get(str5);
            if (!StringUtil.emptyOrNull(str6)) {
                LogUtil.d(str5, str5 + "=" + str6);
                CTKVStorage.getInstance().setString("BaseNetworkHttpOverTcpStorageSP", str5, str6);
            }

            context.startActivity(intent);
            if (z3 && (context instanceof android.app.Activity)) {
                overrideHomeAlphaTransition((android.app.Activity) context);
            } else if (isAnimationDisabled(appendNavBarStyle) && (context instanceof android.app.Activity)) {
                ((android.app.Activity) context).overridePendingTransition(0, 0);
            }
            closeCurrentPageIfRequested(appendNavBarStyle, context);
        }
    }

    public static void openH5PageWithTitle(Context context, String str, String str2) {
        if (context != null && !StringUtil.emptyOrNull(str)) {
            String appendNavBarStyle = appendNavBarStyle(str);
            if (shouldBlockUrl(appendNavBarStyle)) {
                return;
            }
            Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
            intent.setFlags(intent.getFlags() | 268435456);
            intent.putExtra("load url", appendNavBarStyle);
            intent.putExtra("hide nav bar flag", false);
            HashMap<String, String> valueMap = CtripURLUtil.getValueMap(Uri.parse(appendNavBarStyle));
            if (StringUtil.emptyOrNull(str2)) {
                str2 = valueMap.get("title");
            }
            if (!StringUtil.emptyOrNull(str2)) {
                intent.putExtra("url title", str2);
            }
            context.startActivity(intent);
            if (isAnimationDisabled(appendNavBarStyle) && (context instanceof android.app.Activity)) {
                ((android.app.Activity) context).overridePendingTransition(0, 0);
            }
            closeCurrentPageIfRequested(appendNavBarStyle, context);
        }
    }

    public static void openUrlWithTitle(Context context, String str, String str2) {
        openUrlWithPageName(context, str, str2, null);
    }

    public static void openUrlWithPageName(Context context, String str, String str2, String str3) {
        String str4;
        if (!StringUtil.emptyOrNull(str)) {
            String h5ToCRNByBase64Url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(str);
            if (!StringUtil.isEmpty(h5ToCRNByBase64Url)) {
                if (CtripURLUtil.isCRNURL(h5ToCRNByBase64Url)) {
                    Bus.callData(context, "reactnative/START_CRN_CONTAINER", h5ToCRNByBase64Url);
                    return;
                }
                str4 = h5ToCRNByBase64Url;
            } else {
                str4 = str;
            }
            String appendNavBarStyle = appendNavBarStyle(str4);
            if (shouldBlockUrl(appendNavBarStyle)) {
                return;
            }
            Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
            intent.setFlags(intent.getFlags() | 268435456);
            intent.putExtra("load url", appendNavBarStyle);
            intent.putExtra("url title", str2);
            intent.putExtra("page name", str3);
            context.startActivity(intent);
            if (isAnimationDisabled(appendNavBarStyle) && (context instanceof android.app.Activity)) {
                ((android.app.Activity) context).overridePendingTransition(0, 0);
            }
            closeCurrentPageIfRequested(appendNavBarStyle, context);
        }
    }

    public static void openContainerPage(Context context, String str, String str2, String str3, boolean z) {
        openContainerPageWithFlags(context, str, str2, str3, z, true);
    }

    public static void openContainerPageWithFlags(Context context, String str, String str2, String str3, boolean z, boolean z2) {
        openContainerPageWithTips(context, str, str2, str3, z, z2, "");
    }

    public static void openContainerPageWithTips(Context context, String str, String str2, String str3, boolean z, boolean z2, String str4) {
        openContainerPageFull(context, str, str2, str3, z, z2, false, str4);
    }

    public static void openContainerPageFull(Context context, String str, String str2, String str3, boolean z, boolean z2, boolean z3, String str4) {
        String str5;
        if (context != null && !StringUtil.emptyOrNull(str)) {
            String h5ToCRNByBase64Url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(str);
            if (!StringUtil.isEmpty(h5ToCRNByBase64Url)) {
                if (CtripURLUtil.isCRNURL(h5ToCRNByBase64Url)) {
                    Bus.callData(context, "reactnative/START_CRN_CONTAINER", h5ToCRNByBase64Url);
                    return;
                }
                str5 = h5ToCRNByBase64Url;
            } else {
                str5 = str;
            }
            String appendNavBarStyle = appendNavBarStyle(str5);
            if (shouldBlockUrl(appendNavBarStyle)) {
                return;
            }
            Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
            intent.setFlags(intent.getFlags() | 268435456);
            intent.putExtra("load url", appendNavBarStyle);
            intent.putExtra("show_loading", z2);
            intent.putExtra("page name", str3);
            intent.putExtra("hide nav bar flag", z);
            intent.putExtra("LOADING_TIPS", str4);
            HashMap<String, String> valueMap = CtripURLUtil.getValueMap(Uri.parse(appendNavBarStyle));
            if (StringUtil.emptyOrNull(str2)) {
                str2 = valueMap.get("title");
            }
            String str6 = str2;
            String str7 = valueMap.get("container");
            if (!StringUtil.isEmpty(str7) && containerActivityMap != null) {
                openBusinessContainer(context, containerActivityMap.get(str7), appendNavBarStyle, str6, z2, z, str4);
                return;
            }
            if (!StringUtil.emptyOrNull(str6)) {
                intent.putExtra("url title", str6);
            }
            context.startActivity(intent);
            if (isAnimationDisabled(appendNavBarStyle) && (context instanceof android.app.Activity)) {
                ((android.app.Activity) context).overridePendingTransition(0, 0);
            } else if (z3 && (context instanceof android.app.Activity)) {
                overrideHomeAlphaTransition((android.app.Activity) context);
            }
            closeCurrentPageIfRequested(appendNavBarStyle, context);
        }
    }

    public static boolean openHybridPage(Context context, String str) {
        return openHybridPageWithAnimation(context, str, false);
    }

    public static boolean openHybridPageWithAnimation(Context context, String str, boolean z) {
        String h5ToCRNByBase64Url;
        String str2 = "";
        if (StringUtil.emptyOrNull(str) || context == null) {
            return false;
        }
        String appendNavBarStyle = appendNavBarStyle(str);
        if (shouldBlockUrl(appendNavBarStyle)) {
            return true;
        }
        HashMap<String, String> valueMap = CtripURLUtil.getValueMap(Uri.parse(appendNavBarStyle));
        String str3 = valueMap.get("path");
        String str4 = valueMap.get("page");
        if (!StringUtil.emptyOrNull(str4) && !StringUtil.emptyOrNull(str3)) {
            String value2 = valueMap.get("title");
            String hybridModuleURL = H5URL.getHybridModuleURL(str3);
            String str5 = hybridModuleURL + str4;
            for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                String key = entry.getKey();
                String value3 = entry.getValue();
                if (!key.equalsIgnoreCase("page") && !key.equalsIgnoreCase("path")) {
                    str2 = str2 + "&" + key + "=" + value3;
                }
            }
            if (str2.startsWith("&")) {
                str2 = str2.substring(1, str2.length());
            }
            if (!StringUtil.emptyOrNull(str2)) {
                str5 = str5 + "?" + str2;
            }
            String h5ToCRNByBase64Url2 = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(str5);
            if (!StringUtil.isEmpty(h5ToCRNByBase64Url2)) {
                if (CtripURLUtil.isCRNURL(h5ToCRNByBase64Url2)) {
                    Bus.callData(context, "reactnative/START_CRN_CONTAINER", h5ToCRNByBase64Url2);
                    return true;
                }
                h5ToCRNByBase64Url = h5ToCRNByBase64Url2;
            } else {
                h5ToCRNByBase64Url = str5;
            }
            if (!StringUtil.emptyOrNull(h5ToCRNByBase64Url)) {
                Intent intent = new Intent(FoundationContextHolder.getApplication(), H5PreRender.class);
                intent.putExtra("load url", h5ToCRNByBase64Url);
                intent.setFlags(intent.getFlags() | 268435456);
                if (!StringUtil.emptyOrNull(value2)) {
                    intent.putExtra("url title", value2);
                }
                context.startActivity(intent);
                if (z && (context instanceof android.app.Activity)) {
                    overrideHomeAlphaTransition((android.app.Activity) context);
                } else if (isAnimationDisabled(h5ToCRNByBase64Url) && (context instanceof android.app.Activity)) {
                    ((android.app.Activity) context).overridePendingTransition(0, 0);
                }
                closeCurrentPageIfRequested(h5ToCRNByBase64Url, context);
                return true;
            }
        }
        return false;
    }

    public static void openHybridModule(Context context, String str, String str2) {
        openHybridModuleWithFlag(context, str, str2, false);
    }

    public static void openHybridModuleWithFlag(Context context, String str, String str2, boolean z) {
        openHybridModuleWithFlags(context, str, str2, z, true);
    }

    public static void openHybridModuleWithFlags(Context context, String str, String str2, boolean z, boolean z2) {
        openHybridModuleFull(context, str, str2, z, z2, false);
    }

    public static void openHybridModuleFull(Context context, String str, String str2, boolean z, boolean z2, boolean z3) {
        if (context != null && !StringUtil.emptyOrNull(str)) {
            openContainerPageFull(context, H5URL.getHybridModuleURL(null) + str, str2, "", z, z2, z3, "");
        }
    }

    public static void notifyWebViewUpdate(android.app.Activity activity) {
        broadcastWebViewUpdate(activity, null);
    }

    public static void broadcastWebViewUpdate(android.app.Activity activity, JSONObject jSONObject) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("update web view");
        if (jSONObject != null) {
            intent.putExtra("userInfo", jSONObject.toString());
        }
        activity.sendBroadcast(intent);
    }
}
