/*
 * Exposes React Native bridge methods under the plugin name "URL" for opening links and starting
 * navigation. openURL either base64-decodes a nested url query parameter and sends it to the
 * system browser, or tries the in-app H5 manager and falls back to a plain ACTION_VIEW intent. On
 * success it stores the JS callback on a CRNBaseActivity, and a later ToggleUrlCallbackEvent
 * answers that callback with the shared H5Global string. Event bus registration happens inside
 * getPluginName, so events arrive only after the name has been requested.
 */
package android.bookingcar.ctrip.driver.foundation.crn;

import android.app.Activity;
import android.bookingcar.ctrip.driver.foundation.hybrid.CtripH5Manager;
import android.bookingcar.ctrip.driver.navigation.SOPManager;
import android.bookingcar.ctrip.driver.navigation.model.NaviInfoModel;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.events.ToggleUrlCallbackEvent;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.android.view.h5.util.H5Global;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class CRNURLPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        // Registration runs on every call to getPluginName, not in a constructor.
        CtripEventBus.register(this);
        return "URL";
    }

    @Subscribe
    public void onEvent(ToggleUrlCallbackEvent event) {
        // Events without a callback are dropped, which also leaves the shared H5Global string
        // untouched for a later event.
        if (event == null || event.openURLCallback == null) {
            return;
        }
        WritableMap responseMap = new WritableNativeMap();
        responseMap.putString("data", H5Global.h5WebViewCallbackString);
        WritableMap resultMap = CRNPluginManager.buildSuccessMap("openURL");
        CRNPluginManager.gotoCallback(event.openURLCallback, resultMap, responseMap);
        // Reset after replying so the next openURL result cannot return a string left over from an
        // earlier page.
        H5Global.h5WebViewCallbackString = "";
    }


    @CRNPluginMethod("openNavi")
    public void openNavi(Activity activity, String tag, ReadableMap params, Callback callback) {
        // The navigation data arrives as a JSON string under "params" and is mapped onto
        // NaviInfoModel by fastjson.
        String paramsValue = CRNPluginManager.checkValidString(params, "params");
        NaviInfoModel model = JSON.parseObject(paramsValue, NaviInfoModel.class);
        new SOPManager().startNavi(activity, model);
    }

    @CRNPluginMethod("openURL")
    public void openURL(Activity activity, String tag, ReadableMap params, Callback callback) {
        String url = CRNPluginManager.checkValidString(params, "url");
        String title = CRNPluginManager.checkValidString(params, "title");
        // Returning here stores no callback, so the JS side never gets an openURL reply for an
        // empty url.
        if (TextUtils.isEmpty(url)) return;

        try {
            HashMap map = new HashMap<>();
            map.put("url", url);
            LogUtil.logTrace("o_crn_openurl", map);

            Uri uri = Uri.parse(url);
            String urlParam;
            String typeParam = "";
            // getQueryParameter throws on opaque URIs such as "mailto:x"; urlParam then stays
            // empty and the H5 branch is taken instead of decoding.
            try {
                typeParam = uri.getQueryParameter("type");
                urlParam = uri.getQueryParameter("url");
            } catch (Exception e) {
                e.printStackTrace();
                urlParam = "";
            }

            //base64解码
            if (url.startsWith("ctrip://wireless") && !TextUtils.isEmpty(urlParam) && "4".equalsIgnoreCase(typeParam)) {
                // The decoded bytes are read as UTF-8 and opened outside the app, bypassing the H5
                // manager.
                byte[] resultBytes = Base64.decode(urlParam, Base64.DEFAULT);
                if (resultBytes != null) {
                    String deurl = new String(resultBytes, "UTF-8");
                    openURLWithDefaultBrowser(activity, deurl);
                }
            } else if (!CtripH5Manager.openUrlNoAnimation(activity, url, title)) {
                // Reached only when the H5 manager reports that it did not open the url.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        } catch (Throwable e) {
            // Any failure, such as no activity resolving the intent, is logged and skips storing
            // the callback.
            LogUtil.e("error when open url", e);
            return;
        }

        // The callback is kept only for CRNBaseActivity hosts; other activities never get an
        // openURL reply.
        if (activity instanceof CRNBaseActivity) {
            ((CRNBaseActivity) activity).setOpenURLCallback(callback);
        }
    }

    @CRNPluginMethod("openURLWithDefaultBrowser")
    public void openURLWithDefaultBrowser(Activity activity, String tag, ReadableMap params,
                                          Callback callback) {
        String url = CRNPluginManager.checkValidString(params, "url");
        if (TextUtils.isEmpty(url)) return;
        openURLWithDefaultBrowser(activity, url);
    }

    /**
     * 使用手机默认浏览器打开Url
     */
    private void openURLWithDefaultBrowser(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) return;
        Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(mainIntent);
    }
}
