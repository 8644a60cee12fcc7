/*
 * Sends UBT action events through UBTLogUtil.logAction, dropping any call whose code is null or
 * empty; changePageCode performs no logging.
 */
package ctrip.business.pic.support;

import android.text.TextUtils;

import ctrip.foundation.util.UBTLogUtil;

import java.util.Map;

/**
 * 主要用于UBT打点
 */

public class TraceUtil {

    /**
     * This overload logs with a null data map.
     */
    public static void write(String traceCode){
        if(TextUtils.isEmpty(traceCode)){
            return;
        }

        UBTLogUtil.logAction(traceCode, null);
    }

    public static void write(String eventCode, Map<String,Object> map){
        if(TextUtils.isEmpty(eventCode)){
            return;
        }

        UBTLogUtil.logAction(eventCode, map);
    }

    // 目前不做任何处理
    public static void changePageCode(String pageCode){
        // The empty check is the only step; the method returns without doing anything either way.
        if(TextUtils.isEmpty(pageCode)){
            return;
        }
    }
}
