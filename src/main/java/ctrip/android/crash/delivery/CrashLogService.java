/*
 * Handles one start per crash: a file path queues an immediate upload, anything else a delayed
 * report, and the service then stops itself.
 */
package ctrip.android.crash.delivery;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import ctrip.android.crash.CrashReport;

/**
 * Takes a crash file written by the crash handler ("targetCrashFile") and queues its upload.
 */
public class CrashLogService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String crashFile = intent == null ? null : intent.getStringExtra("targetCrashFile");
        if (!TextUtils.isEmpty(crashFile)) {
            CrashReport.getInstance().reportCrashNow(crashFile);
        } else {
            CrashReport.getInstance().reportCrashDelay();
        }
        // The service stops only if no later start has arrived, so a queued request still runs.
        stopSelf(startId);
        // The system won't recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
