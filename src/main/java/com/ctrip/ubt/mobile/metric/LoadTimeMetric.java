/*
 * Keeps a process-wide singleton that records the time the class loaded and runs a one-time check
 * that sends roaming and carrier info as a debug trace. It also stores a vid in a hidden file
 * named after the hash of the package name, in the persistent directory. The first stored vid is
 * kept: later updates leave it in place and return it.
 */
package com.ctrip.ubt.mobile.metric;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobile.util.UBTFileUtil;

import java.io.File;
import java.util.Map;

public class LoadTimeMetric {
    private static final String LOG_TAG = "UBTMobileAgent-" + LoadTimeMetric.class.getSimpleName();

    private static final long loadStartTime;
    private static long loadTime = -1;

    private static LoadTimeMetric INSTANCE = new LoadTimeMetric();
    private boolean isInited = false;
    private Context mContext;

    private LoadTimeMetric() {

    }

    public static LoadTimeMetric getInstance() {
        return INSTANCE;
    }

    static {
        // Taken when the class is first initialised, which marks the start of the load.
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * Returns an empty path when there is no dispatcher context or no external-storage write
     * permission; callers treat an empty path as "persistence unavailable".
     */
    private String getPersistVidPath() {
        String persistPath = "";
        if (null != DispatcherContext.getInstance().getContext() && SystemUtil.checkHasPermissions("android.permission.WRITE_EXTERNAL_STORAGE")) {
            String packageName = DispatcherContext.getInstance().getContext().getPackageName();
            persistPath = UBTFileUtil.getPersistentDirPath() + File.separator + "." + "ov_" + packageName.hashCode();
        }
        return persistPath;
    }

    public void check(Context context, long startTime, long endTime) {
        try {
            // isInited is set only after the trace is sent, so an exception leaves it false and a
            // later call tries again.
            if (isInited) {
                return;
            }

            mContext = context;

            Map<String, String> cellularInfo = SystemInfoMetric.getRoamingInfo(mContext);
            UBTMobileAgent.getInstance().debugTrace("sdk_app_carrier", cellularInfo, null);

            isInited = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPersistVid() {
        String vid = UBTFileUtil.readFile(getPersistVidPath());
        // Strips one trailing newline that the stored file may carry.
        if (vid.endsWith("\n")) {
            vid = vid.substring(0, (vid.length() - 1));
        }
        return vid;
    }

    /**
     * Returns "" if either the path or newVid is empty. Otherwise it writes newVid only when no
     * vid is stored yet and returns the earlier stored value, which is empty on the first write.
     */
    public String updateVidToPersist(String newVid) {
        String savePath = getPersistVidPath();
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(newVid)) {
            return "";
        }
        String oldVid = getPersistVid();
        if (TextUtils.isEmpty(oldVid)) {
            UBTFileUtil.writeToFile(newVid, savePath, false);
        }
        return oldVid;
    }
}
