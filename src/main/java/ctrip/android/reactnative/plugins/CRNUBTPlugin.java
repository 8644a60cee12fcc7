/*
 * Returns the UBT agent's current page info to JavaScript. The method is named gzip but is exposed
 * as "getCurrentPageInfo".
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;

import java.util.Map;

/**
 * 提供ubt方面的接口
 */
public class CRNUBTPlugin implements CRNPlugin {

    /**
     * 获取当前的页面信息
     *
     * @param activity
     * @param param    空
     * @param callback callback该回调函数的第一个参数为成功结果，
     *                 第二个参数是当前页面信息的Map对象
     */
    @CRNPluginMethod("getCurrentPageInfo")
    public void gzip(Activity activity, String method, ReadableMap param, Callback callback) {
        // A null page map ends the call without answering the callback.
        Map<String, String> currentPageData = UBTMobileAgent.getInstance().getCurrentPage();
        if (currentPageData != null) {
            // The map goes through fastjson text into a JSONObject, the form that
            // ReactNativeJson.convertJsonToMap accepts.
            String dataStr = JSON.toJSONString(currentPageData);
            WritableMap map = ReactNativeJson.convertJsonToMap(JSON.parseObject(dataStr));
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(method), map);
        }
    }

    @Override
    public String getPluginName() {
        return "UBT";
    }
}
