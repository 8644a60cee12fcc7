/*
 * Gives JavaScript access to the SOTP cookie store held by the CookieManager singleton.
 * getSOTPCookie reads every cookie into one flat key/value map. The two setters write one
 * key/value pair against a list of domains or a list of service codes. Each method converts the
 * bridge map into plain Java values, calls CookieManager on the calling thread, and reports
 * success or an error message through the callback. setSOTPCookie is deprecated and has an empty
 * body.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.comm.CookieManager;
import ctrip.business.model.header.Extention;

import java.util.ArrayList;
import java.util.List;

/**
 * CRN对外提供的用户Cookie接口
 */
public class CRNSotpCookiePlugin implements CRNPlugin {
    /**
     * 获取用户cookie
     *
     * @param activity
     * @param param    空
     * @param callback callback该回调函数的第一个参数为成功结果，
     *                 第二个参数是WritableMap，返回用户所有的cookie键值对
     */
    @CRNPluginMethod("getSOTPCookie")
    public void getSOTPCookie(Activity activity, String method, ReadableMap param, Callback callback) {
        //同步方式
        try {
            List<Extention> allCookie = CookieManager.getInstance().getAllCookies();
            WritableNativeMap result = new WritableNativeMap();
            // A null or empty cookie list still succeeds, with an empty map.
            if (allCookie != null && allCookie.size() > 0) {
                for (Extention extension : allCookie) {
                    // Cookies are keyed by their Key, so if two entries share a key, the later
                    // value overwrites the earlier one in the result.
                    result.putString(extension.Key, extension.Value);
                }
            }
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("getSOTPCookie"), result);
        } catch (Exception e) {
            // Any exception, including one from CookieManager, becomes a failed map with a fixed
            // message.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("getSOTPCookie", "error when parse cookie extension"));
        }
    }

    /**
     * 设置用户cookie
     *
     * @param activity
     * @param param    参数结构为：
     *                 {
     *                 key:'key',
     *                 value:'value',
     *                 domainList:[...]
     *                 }
     * @param callback
     */
    @CRNPluginMethod("setSOTPCookieForDomainList")
    public void setSOTPCookieForDomain(Activity activity, String method, ReadableMap param, Callback callback) {
        try {
            // A null param throws here, inside the try, and is reported as a failed map carrying
            // the exception message.
            String key = param.getString("key");
            String value = param.getString("value");
            ReadableArray domainList = param.getArray("domainList");
            List<String> domainArray = new ArrayList<>();
            // Each element is read with getString. A non-string element throws before any cookie
            // is written, so the call fails as a whole.
            for (int i = 0; i < domainList.size(); i++) {
                domainArray.add(domainList.getString(i));
            }
            CookieManager.getInstance().setCookieForDomainList(key, value, domainArray);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(method));
        } catch (Exception e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(method, "error when setSOTPCookieForDomain:" + e.getMessage()));
        }
    }

    /**
     * 设置用户cookie
     *
     * @param activity
     * @param param    参数结构为：
     *                 {
     *                 key:'key',
     *                 value:'value',
     *                 serviceCodeList:['1234',"5678"]
     *                 }
     * @param callback callback该回调函数的第一个参数为成功或失败结果，
     *                 失败时error描述失败的原因
     */
    @CRNPluginMethod("setSOTPCookieForServiceCodeList")
    public void setSOTPCookieForServiceCodeList(Activity activity, String method, ReadableMap param, Callback callback) {
        try {
            // Works like setSOTPCookieForDomain, except that the target list holds service codes
            // such as "1234".
            String key = param.getString("key");
            String value = param.getString("value");
            ReadableArray serviceCodeList = param.getArray("serviceCodeList");
            List<String> serviceList = new ArrayList<>();
            for (int i = 0; i < serviceCodeList.size(); i++) {
                serviceList.add(serviceCodeList.getString(i));
            }
            // The list is copied into plain Java strings because CookieManager takes a
            // List<String>, not a bridge array.
            CookieManager.getInstance().setCookieForServiceCodeList(
                    key,
                    value,
                    serviceList);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(method));
        } catch (Exception e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(method, "error when setSOTPCookieForServiceCodeList:" + e.getMessage()));
        }
    }

    @Deprecated
    @CRNPluginMethod("setSOTPCookie")
    public void setSOTPCookie(Activity activity, String method, ReadableMap param, Callback callback) {
        //已废弃的API，不要调用！
    }

    @Override
    public String getPluginName() {
        return "SOTPCookie";
    }
}
