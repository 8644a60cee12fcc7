/*
 * Static helpers that send image-browser analytics through UBTLogUtil. Three of them record trace
 * events: one for a call, one for a load success and one for a load failure. The fourth records
 * the elapsed call time as a metric.
 */
package ctrip.base.ui.gallery.util;

import ctrip.foundation.util.UBTLogUtil;

import java.util.Map;

public class GalleryLogUtil {

    /**
     * 图片浏览器详情, 接口调用PV
     */
    public static void galleryDetailLogCallPV(Map<String, Object> logMap) {
        UBTLogUtil.logTrace("o_bbz_imagebrowser_call_pv", logMap);
    }

    /**
     * 图片浏览器详情, 接口调用时间
     *
     * @param startTime 开始时间
     */
    public static void galleryDetailLogCallTime(long startTime, Map<String, Object> logMap) {
        // A start time of zero or less means none was recorded, so no metric is sent. Otherwise
        // milliseconds become seconds; for example, 2500 ms elapsed logs 2.5.
        if (startTime > 0) {
            UBTLogUtil.logMetric("o_bbz_imagebrowser_call_time", (System.currentTimeMillis() - startTime) / 1000.0, logMap);
        }
    }

    /**
     * 图片浏览器详情, 图片加载失败
     */
    public static void galleryDetailLogLoadFail(Map<String, Object> logMap) {
        UBTLogUtil.logTrace("o_bbz_imagebrowser_load_fail", logMap);
    }

    /**
     * 图片浏览器详情, 图片加载成功
     */
    public static void galleryDetailLogLoadSuccess(Map<String, Object> logMap) {
        UBTLogUtil.logTrace("o_bbz_imagebrowser_load_success", logMap);
    }
}
