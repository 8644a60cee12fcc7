/*
 * Returns a persistent visitor id stored in settings under "UBT_UUID", creating it on first use
 * and announcing the new id with a delayed debug trace.
 */
package com.ctrip.ubt.mobile.util;

import android.content.Context;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.service.ConfigService;
import com.eaio.uuid.UUID;

import java.util.HashMap;
import java.util.Map;

public class UUIDUtil {

    private static final String LOG_TAG = "UBTMobileAgent-" + UUIDUtil.class.getSimpleName();
    private UUIDUtil() {
    }

    /**
     * 生成并保存UUID
     */
    public static String generateAndSaveUUID(Context context, final boolean runInMainProcess) {

        if (null == context) {
            return "";
        }

        String vid = "";
        vid = ConfigService.getSettings(context, "UBT_UUID", "");
        // A stored non-blank id is returned as is, so the save and the trace below run only when a
        // new id is generated.
        if (null != vid && vid.trim().length() > 0) {
            return vid;
        }

        try {
            // Hyphens are removed and letters uppercased, giving 32 hex characters. If the
            // imported UUID class throws, java.util.UUID.randomUUID is used instead.
            vid = new UUID().toString().replaceAll("-", "").toUpperCase();
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
            vid = java.util.UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        }finally{
			// Running in finally means the id is saved and the trace posted whichever generator
			// produced it.
			ConfigService.updateSettings(context, "UBT_UUID", vid);
			//新的Vid对应一个新的注册激活用户
			sendNewVidTrace(context, runInMainProcess);
		}
		return vid;
    }

    public static String generateUUID(){
        // Unlike generateAndSaveUUID, this keeps the hyphens, is not uppercased and saves nothing.
        String id = new UUID().toString();
        return id;
    }

	/**
	 * sdk新激活用户trace统计
	 * @param runInMainProcess
	 */
	public static void sendNewVidTrace(Context context, final boolean runInMainProcess) {
		if(null == context){
			return;
		}
		try {
			// The trace runs after 6000 ms and reports "1" or "0" for runInMainProcess; scheduling
			// failures are only logged.
			UBTThreadPool.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> updateInfo = new HashMap<String, String>();
                    updateInfo.put("InMainProcess", runInMainProcess ? "1" : "0");
                    UBTMobileAgent.getInstance().debugTrace(
                            "sdk_app_mobile_visitor_new", updateInfo,
                            null);
                }
            }, 6000L);
		}catch (Throwable  e){
			LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
		}
	}
}
