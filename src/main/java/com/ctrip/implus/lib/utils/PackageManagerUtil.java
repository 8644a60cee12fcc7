/*
 * Inspects the processes and tasks the ActivityManager reports for this app. Each method returns
 * false or null when the service or its list is unavailable, instead of throwing.
 */
package com.ctrip.implus.lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Whether the app or one of its screens is in front, and the name of the running process.
 */
public class PackageManagerUtil {

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named after the package counts, so this reflects the main process;
            // the app's other processes are skipped.
            if (info.processName.equals(context.getPackageName())) {
                // Stops at the first match. Its importance must be exactly IMPORTANCE_FOREGROUND,
                // so a process that is only visible returns false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Activity activity, String className) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just the top task and compares the class name of its top activity with the full
        // class name given.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) return false;
        return className.equals(tasks.get(0).topActivity.getClassName());
    }

    public static String getCurProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matches on this process's pid, so the answer is the name of the process the call
                // runs in; it is null when that process is not listed.
                if (info.pid == Process.myPid()) return info.processName;
            }
        }
        return null;
    }
}
