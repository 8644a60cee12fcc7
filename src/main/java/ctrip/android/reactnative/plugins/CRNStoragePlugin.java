/*
 * Connects JavaScript to CTStorage, a two-level store addressed by domain, then by key. Every
 * method first converts the bridge map into CRNStorageModule.SaveParams with ReactNativeJson, then
 * calls CTStorage. getAllKeys and load are asynchronous and answer from CTStorage's result
 * callback. save and remove call CTStorage directly; save catches its errors and records them as a
 * metric.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.packages.CRNStorageModule;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供CRN本地存储的插件
 */
public class CRNStoragePlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "Storage";
    }

    /**
     * 获取domain对应的所有 key-value对
     *
     * @param activity
     * @param param    {
     *                 domain : 'segment', // 如"nsurl"
     *                 }
     * @param callback callback该回调函数的第一个参数为成功结果，
     *                 第二个参数是所有 key-value对
     */
    @CRNPluginMethod("getAllKeyValues")
    public void getAllKeys(Activity activity, final String method, final ReadableMap param, final Callback callback) {
        CRNStorageModule.SaveParams saveParams = ReactNativeJson.convertToPOJO(param, CRNStorageModule.SaveParams.class);
        // The result is nested, domain to key to value, and is rebuilt as nested
        // WritableNativeMaps, for example {"nsurl":{"a":"1"}}.
        CTStorage.getInstance().getAllKeysAsync(saveParams.domain, new CTStorage.ResultAllKeysCallback() {
            @Override
            public void onResult(Map<String, Map<String, String>> allKeys) {
                WritableNativeMap writableMap = new WritableNativeMap();
                if (allKeys != null) {
                    for (Map.Entry<String, Map<String, String>> entry : allKeys.entrySet()) {
                        // Domains whose inner map is null are left out. A null result still
                        // answers success with an empty map.
                        if (entry.getValue() != null) {
                            WritableNativeMap innerMap = new WritableNativeMap();
                            for (Map.Entry<String, String> innerEntry : entry.getValue().entrySet()) {
                                innerMap.putString(innerEntry.getKey(), innerEntry.getValue());
                            }
                            writableMap.putMap(entry.getKey(), innerMap);
                        }
                    }
                }
                // The function name is fixed as "getAllKeyValues" rather than taken from method.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("getAllKeyValues"), writableMap);
            }
        });
    }

    /**
     * 保存key-value对
     *
     * @param activity
     * @param param    {
     *                 domain : 'segment', // 如"nsurl"
     *                 key : 'key',
     *                 value : '1234', // value只支持string类型
     *                 expires : 100000000000, // Long类型
     *                 secret : false, // Boolean型类型
     *                 memoryOnly:false, // Boolean型类型
     *                 }
     */
    @CRNPluginMethod("save")
    public void save(Activity activity, final String method, final ReadableMap param, final Callback callback) {
        try {
            CRNStorageModule.SaveParams saveParams = ReactNativeJson.convertToPOJO(param, CRNStorageModule.SaveParams.class);
            // The arguments go in the order domain, key, value, expires, isSecret, memoryOnly. Any
            // conversion or storage exception goes to the catch block.
            CTStorage.getInstance().set(saveParams.domain, saveParams.key, saveParams.value, saveParams.expires, saveParams.isSecret, saveParams.memoryOnly);
        } catch (Exception e) {
            // 捕获异常，收集key和value，增加排查数据
            Map metricTags = new HashMap<>();
            metricTags.put("message", e.getMessage());
            // The type checks keep getString from throwing inside the handler when "key" or
            // "value" is not a string; such values are simply left out of the tags.
            if (param.hasKey("key") && param.getType("key") == ReadableType.String) {
                metricTags.put("key", param.getString("key"));
            }
            if (param.hasKey("value") && param.getType("value") == ReadableType.String) {
                metricTags.put("value", param.getString("value"));
            }
            // Each failed save adds a count of 1 to this metric, tagged with the message and, when
            // available, the key and value.
            UBTLogUtil.logMetric("o_storage_result_exception", 1, metricTags);
        }
    }

    /**
     * 根据 双重key获取 value
     *
     * @param activity
     * @param param    {
     *                 domain: "segment", // domain为一级key
     *                 key: "key", // key为 二级key
     *                 }
     * @param callback callback该回调函数的第一个参数为成功结果，
     *                 第二个参数 是 String字符串
     */
    @CRNPluginMethod("load")
    public void load(Activity activity, final String method, final ReadableMap param, final Callback callback) {
        final CRNStorageModule.SaveParams saveParams = ReactNativeJson.convertToPOJO(param, CRNStorageModule.SaveParams.class);
        // getAsync takes the key before the domain, unlike set and remove, which take the domain
        // first. The third argument, null, is passed as is.
        CTStorage.getInstance().getAsync(saveParams.key, saveParams.domain, null, saveParams.isSecret, new CTStorage.ResultCallback() {
            @Override
            public void onResult(String value) {
                // A missing value is answered as "" so that JavaScript always receives a string.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("load"), value == null ? "" : value);
            }
        });
    }

    /**
     * 根据 双重key移除 value
     *
     * @param activity
     * @param param    {
     *                 domain : 'segment', // 如"nsurl"
     *                 key: 'key',
     *                 }
     */
    @CRNPluginMethod("remove")
    public void remove(Activity activity, final String method, final ReadableMap param, final Callback callback) {
        final CRNStorageModule.SaveParams saveParams = ReactNativeJson.convertToPOJO(param, CRNStorageModule.SaveParams.class);
        // remove takes the domain first, then the key.
        CTStorage.getInstance().remove(saveParams.domain, saveParams.key);
    }

}
