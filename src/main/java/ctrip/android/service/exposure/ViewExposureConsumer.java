/*
 * Turns exposure reports into log output. Intervals shorter than 200 ms are dropped and longer
 * ones go to the debug log, while each start is packed into JSON on one background thread and
 * passed to UBTLogPrivateUtil.logExposure.
 */
package ctrip.android.service.exposure;

import android.util.Pair;

import com.alibaba.fastjson.JSON;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewExposureConsumer {
    /**
     * A single worker thread keeps start reports in the order they were submitted.
     */
    private ExecutorService viewExposureExecutor = Executors.newSingleThreadExecutor();

    public void consumerExposureInfo(ExposureViewInfo exposureViewInfo){
        // The threshold applies to the latest interval only, so a 150 ms pause and a 150 ms end
        // are both skipped.
        if(exposureViewInfo.getExposureTime() < 200){
            return;
        }
        LogUtil.e("VISIABLE_CHAGE", exposureViewInfo.watchId + ", 曝光了" +exposureViewInfo.getExposureTime());
    }

    public void consumerStartExposureInfo(final ExposureViewInfo exposureViewInfo) {
        viewExposureExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // userData goes in last, so any of its keys named key, viewId, mapping_id or refId
                // overwrite the built values.
                Map<String, Object> map = new HashMap<>();
                Pair<String, String> stringStringPair = exposureViewInfo.parseWatchId();
                map.put("key", stringStringPair.second);
                map.put("viewId", stringStringPair.first);
                map.put("mapping_id", exposureViewInfo.uuid);
                map.put("refId", exposureViewInfo.refId);
                if (exposureViewInfo.userData != null) {
                    map.putAll(exposureViewInfo.userData);
                }
                UBTLogPrivateUtil.logExposure(stringStringPair.second, 1, JSON.toJSONString(map), null);
            }
        });
    }
}
