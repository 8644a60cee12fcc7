/*
 * Sends analytics events through HiAnalytics.onEvent, with the event's string map turned into a
 * JSON string, using one shared instance that is created on first use. reportEvent asks
 * isOverseasRom first and drops the event when it returns true, which happens when h.a() is false.
 * Otherwise it serializes the map with toJson and sends only a non-empty result.
 */
package com.huawei.hms.support.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.hianalytics.android.v1.HiAnalytics;
import com.huawei.hms.a.h;
import com.huawei.hms.support.log.d;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HiAnalyticsUtil {

    private static final Object LOCK = new Object();

    private static HiAnalyticsUtil instance;

    public static HiAnalyticsUtil getInstance() {
        // Locking on LOCK means concurrent first callers create just one instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new HiAnalyticsUtil();
            }
            return instance;
        }
    }

    public boolean isOverseasRom() {
        if (h.a() == false) {
            d.a("HiAnalyticsUtil", "not ChinaROM ");
            return true;
        } else {
            return false;
        }
    }

    public void reportEvent(Context context, String eventId, Map<String, String> keyValueMap) {
        if (isOverseasRom()) {
            return;
        }
        // A null map gives null here, so nothing is sent; an empty map gives "{}", which is still
        // sent.
        String param = toJson(keyValueMap);
        if (!TextUtils.isEmpty(param)) {
            HiAnalytics.onEvent(context, eventId, param);
        }
    }

    private String toJson(Map<String, String> keyValueMap) {
        if (keyValueMap == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // A JSONException ends the loop early, but the entries already put are still returned and
        // sent.
        try {
            for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            d.d("HiAnalyticsUtil", "AnalyticsHelper create json exception" + e.getMessage());
        }
        return jsonObject.toString();
    }
}
