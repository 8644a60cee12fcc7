/*
 * Every public method sends one action through UBTLogUtil.logAction by way of the private
 * logAction. Each has a fixed action code, and the size and filter events add one field naming the
 * user's choice.
 */
package ctrip.business.pic.edit.imagesedit.utils;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Action logs of the multi-image editor; each carries the editor's base fields (see
 * CTMultipleImagesEditActivity.getBaseLogMap) and what the user chose.
 */
public class MultipleImagesEditLogUtil {

    private static void logAction(String code, Map<String, Object> baseMap, String key, Object value) {
        // A fresh map is built, so the caller's base map is never changed by the added field.
        Map<String, Object> map = new HashMap<>();
        if (baseMap != null) {
            map.putAll(baseMap);
        }
        if (key != null) {
            // This is put after the base fields, so a base entry with the same key is overwritten
            // by this value.
            map.put(key, value);
        }
        UBTLogUtil.logAction(code, map);
    }

    public static void deleteLog(Map<String, Object> baseMap) {
        logAction("c_bbz_image_delete", baseMap, null, null);
    }

    public static void trimSizeClickLog(Map<String, Object> baseMap, String scaleType) {
        logAction("c_bbz_image_trim_size", baseMap, "size", scaleType);
    }

    /**
     * Shares the "filter" key with fliterNameClickLog; only the action code tells the two events
     * apart.
     */
    public static void fliterApplyallLog(Map<String, Object> baseMap, String filterName) {
        logAction("c_bbz_image_filter_applyall", baseMap, "filter", filterName);
    }

    public static void fliterNameClickLog(Map<String, Object> baseMap, String filterName) {
        logAction("c_bbz_image_filter_click", baseMap, "filter", filterName);
    }

    public static void locationDeleteLog(Map<String, Object> baseMap) {
        logAction("c_bbz_image_location_delete", baseMap, null, null);
    }

    public static void locationEditLog(Map<String, Object> baseMap) {
        logAction("c_bbz_image_location_edit", baseMap, null, null);
    }

    /**
     * Like deleteLog and the other location events, this sends the base fields alone, with no
     * extra key.
     */
    public static void locationOverturnLog(Map<String, Object> baseMap) {
        logAction("c_bbz_image_location_overturn", baseMap, null, null);
    }
}
