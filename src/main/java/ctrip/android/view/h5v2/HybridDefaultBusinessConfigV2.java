/*
 * Supplies the default business hooks for the hybrid H5 container. Nearly every method is a no-op
 * or returns null, false or a fixed value, so a host app that installs no implementation of its
 * own gets inert behaviour. The one method with real work is getHybridInitParams, which builds a
 * JSON object of device, app and environment facts for a page from the foundation utilities. It
 * leaves out device identifiers when privacy-restricted mode is on. The methods share no state and
 * can be called in any order.
 */
package ctrip.android.view.h5v2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.network.tcphttp.CtripAppHttpSotpManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.util.H5Util;
import ctrip.android.view.h5v2.interfaces.H5FragmentWebChromeClientListener;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless, so one instance can serve every caller.
 */
public class HybridDefaultBusinessConfigV2 implements HybridConfigV2.HybridBusinessConfig {
    public HybridDefaultBusinessConfigV2() {
    }

    public void checkToSetCookie() {
    }

    public void commonShare(Activity ctx, String content, String title, String url, String imgUrl) {
    }

    public String getExtSourceId() {
        return null;
    }

    /**
     * Returns null for a null context; otherwise fills a new JSONObject in one pass. If a put
     * throws JSONException, the trace is printed and the object is returned with only the keys
     * added before the failure.
     */
    public JSONObject getHybridInitParams(Context ctx) {
        if (ctx == null) {
            return null;
        } else {
            JSONObject params = new JSONObject();

            try {
                // Device identity keys are added only when the base info provider reports
                // privacy-restricted mode as off. In restricted mode the object still carries the
                // app and environment keys below.
                if (!FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()) {
                    // Brand and model are joined with an underscore, e.g. brand Google and model
                    // Pixel 7 give Google_Pixel 7; osVersion below likewise turns SDK_INT 33 into
                    // Android_33.
                    params.put("device", Build.BRAND + "_" + DeviceUtil.getDeviceModel());
                    params.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
                    params.put("isPad", DeviceUtil.isTablet());
                    params.put("imei", DeviceUtil.getTelePhoneIMEI());
                    params.put("imsi", DeviceUtil.getTelePhoneIMSI());
                    params.put("mac", DeviceUtil.getMacAddress());
                    params.put("androidId", DeviceUtil.getAndroidID());
                    params.put("networkStatus", NetworkStateUtil.getNetworkTypeInfo());
                    params.put("isJailBreak", DeviceUtil.isRoot());
                    params.put("deviceOSVersion", Build.VERSION.RELEASE);
                }

                params.put("sourceId", AppInfoConfig.getSourceId());
                // The current time from CtripTime is stored as a string of epoch milliseconds, not
                // as a number.
                params.put("timestamp", "" + CtripTime.getCurrentCalendar().getTimeInMillis());
                params.put("platform", "2");
                params.put("version", H5Util.getAppVersion(ctx));
                // versionCode and internalVersion below both carry the same inner version code.
                params.put("versionCode", AppInfoConfig.getAppInnerVersionCode());
                params.put("appId", ctx.getPackageName());
                params.put("ctripAppId", AppInfoConfig.getAppId());
                params.put("clientID", ClientID.getClientID());
                params.put("systemCode", AppInfoConfig.getSystemCode());
                params.put("internalVersion", AppInfoConfig.getAppInnerVersionCode());
                // Screen width and height are raw pixel counts from the context's display metrics.
                DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
                params.put("screenWidth", metrics.widthPixels);
                params.put("screenHeight", metrics.heightPixels);
                // isPreProduction is present only outside the production environment and holds the
                // environment type's code, while env below is always set to the type's name.
                if (!Env.isProductEnv()) {
                    params.put("isPreProduction", Env.getNetworkEnvType().getCode());
                }

                params.put("env", Env.getNetworkEnvType().getName());
                params.put("isUseSOTPSendHTTPRequest", CtripAppHttpSotpManager.isHttpToTcpEnabled());
                params.put("status_bar_height", CtripStatusBarUtil.getStatusBarHeight(ctx));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return params;
        }
    }

    /**
     * This default returns null rather than an empty map, so no header map is supplied for any
     * URL.
     */
    public Map<String, String> getAdditionalHttpHeaders(String url) {
        return null;
    }

    public Class getH5TestClazz() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public H5BusinessJob getBusinessJob(int type) {
        return null;
    }

    public Activity getCurrentActivity() {
        return null;
    }

    public void getMessageBoxMsgStatus(Context ctx, boolean checkVersion, HybridConfigV2.MessageBoxStatusCallback callback) {
    }

    public boolean isMemberLogin() {
        return false;
    }

    public void putUserData(Context ctx, String cacheKey, String cacheValue) {
    }

    public void correctCurrentActivity(CtripBaseActivity currentActivity) {
    }

    public H5WebViewClientListener getH5WebviewClientListener() {
        return null;
    }

    public boolean isHomeCreated() {
        return false;
    }

    public List<H5Plugin> getH5Plugins(Object baseFragment, H5WebView webView) {
        return null;
    }

    /**
     * Returns false and never calls the handler.
     */
    public boolean handleWebViewSSLError(SslErrorHandler handler, boolean ssl_prompt) {
        return false;
    }

    public boolean blockUBTLogByProductName(Map<String, ?> pageData) {
        return false;
    }

    /**
     * Unlike the other defaults, returns a fixed non-null token instead of null.
     */
    public String useragentAppName() {
        return "_Ctrip_";
    }

    public void downloadFile(String url, String userAgent, String middlewareInfo) {
    }

    /**
     * Returns false without invoking filePathCallback; this default opens no chooser.
     */
    public boolean onShowFileChooser(Activity activity, WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public void openImageChooser(Activity activity, ValueCallback<Uri[]> valueCallback) {
    }

    public H5FragmentWebChromeClientListener getH5FragmentChromeClientListener() {
        return null;
    }

    public boolean defaultHideNavBar() {
        return false;
    }

    public boolean getEnableWebviewZoom() {
        return false;
    }

    public void clearMessageBoxMsg() {
    }
}
