/*
 * Each method sends one UBT trace built on a base map, such as the one CTReportView.getBaseMap
 * returns, with its own extra field added.
 */
package ctrip.base.ui.report.util;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Traces of the report dialog: shown, closed (1 back button, 2 outside tap, 3 hardware back) and
 * a reason picked.
 */
public class CTReportLogUtil {

    public static void callLog(Map<String, Object> baseMap) {
        UBTLogUtil.logTrace("o_bbz_report_call", copy(baseMap));
    }

    public static void backLog(Map<String, Object> baseMap, int source) {
        Map<String, Object> map = copy(baseMap);
        map.put("source", source);
        UBTLogUtil.logTrace("c_bbz_report_back", map);
    }

    public static void clickItemLog(Map<String, Object> baseMap, String reportType) {
        Map<String, Object> map = copy(baseMap);
        map.put("reportType", reportType);
        UBTLogUtil.logTrace("c_bbz_report_click", map);
    }

    /**
     * Builds a fresh map for each trace, so adding source or reportType never alters the caller's
     * base map; a null base yields only the extra field.
     */
    private static Map<String, Object> copy(Map<String, Object> baseMap) {
        Map<String, Object> map = new HashMap<>();
        if (baseMap != null) {
            map.putAll(baseMap);
        }
        return map;
    }
}
