/*
 * Broadcast receiver that keeps PushService running while no push tokens are stored. For any
 * non-null intent it logs the action. Only if StorageUtil.hasTokens is false does it check whether
 * PushService is among the running services. A missing service is restarted only on builds before
 * Android 8 without the PushConfig.API26 flag; a running one is sent a connectivity-change intent
 * instead.
 */
package ctrip.android.pushsdk.daemon;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import ctrip.android.pushsdk.PushConfig;
import ctrip.android.pushsdk.PushLog;
import ctrip.android.pushsdk.PushService;
import ctrip.android.pushsdkv2.utils.StorageUtil;

import java.util.List;

public class DaemonReceiver extends BroadcastReceiver {

    private void checkServcieAlive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are scanned, and the loop stops at the first one
        // whose class name matches PushService.
        List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(100);
        boolean serviceStatus = false;
        for (ActivityManager.RunningServiceInfo info : runningService) {
            if (PushService.class.getName().equals(info.service.getClassName())) {
                serviceStatus = true;
                PushLog.d("PushService", "PushService存活");
                break;
            }
        }
        // Any Throwable from startService is swallowed, so a failed start leaves the broadcast
        // handled silently with no retry.
        try {
            if (!serviceStatus) {
                if (!PushConfig.API26 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    PushLog.d("PushService", "PushService重新启动");
                    Intent intent = new Intent(context, PushService.class);
                    intent.setAction("ctrip.android.pushsdk.push.start");
                    context.startService(intent);
                }
            } else {
                Intent intent = new Intent(context, PushService.class);
                intent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.startService(intent);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            PushLog.d("PushService", "PushReceiver收到系统消息：" + intent.getAction());
            if (!StorageUtil.hasTokens(context)) {
                checkServcieAlive(context);
            }
        }
    }
}
