/*
 * Answers questions about the running app and its process by querying the platform's
 * ActivityManager, PackageManager and application info. getCurrentProcessName finds the calling
 * process by matching its pid in the running-process list. The process checks (main, public
 * product, push service, sub-process) compare that name with the package name plus a fixed colon
 * suffix. Other helpers read the front task's top activity, the version name with a fixed suffix
 * removed, the debuggable flag and foreground importance. The helpers without parameters take
 * their context from FoundationContextHolder, and no method keeps state.
 */
package android.bookingcar.ctrip.driver.foundation.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

import java.util.List;

/**
 * app相关信息工具类
 *
 */
public class AppInfoUtil {
    /**
     * 获得当前进程名称
     */
    public static String getCurrentProcessName(Context context) {
        // The pid of the calling process is the key matched against each RunningAppProcessInfo
        // below.
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager
                .getRunningAppProcesses();
            if (runningApps != null) {
                for (RunningAppProcessInfo ai : runningApps) {
                    if (ai.pid == pid) {
                        return ai.processName;
                    }
                }
            }
        }

        // Returned when the service, the list or a matching pid is missing, so callers that
        // compare the name get false rather than a NullPointerException.
        return "";
    }

    public static String getTopActivityName(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is requested, and the result is that task's top ComponentName
        // rendered as text.
        List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            return (runningTaskInfos.get(0).topActivity).toString();
        }

        return null;
    }

    /**
     * @return the top activity short name
     */
    public static String getTopActivityShortClassName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This is the same lookup as getTopActivityName, but it returns only the short class name,
        // which ComponentName writes relative to the package when the class lives inside it (e.g.
        // ".MainActivity").
        List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            return (runningTaskInfos.get(0).topActivity).getShortClassName();
        }

        return null;
    }

    /**
     * 返回app版本（例如：5.2.6），直接取versionName并去掉"ctch1"后缀
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Only a trailing suffix triggers removal, but replace drops every occurrence, so
            // "5.2.6ctch1" becomes "5.2.6"; any failure, such as a missing package, gives null.
            if (pi.versionName.endsWith("ctch1")) {
                return pi.versionName.replace("ctch1", "");
            }
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private final static String versionSuffix = "ctch1";

    /**
     * @return apk是否是由debug版编译打包
     */
    public static boolean isDebuggable() {
        try {
            final ApplicationInfo info = FoundationContextHolder.getContext().getApplicationInfo();
            // Reads the manifest debuggable bit from the app flags; any exception, such as no
            // context yet, yields false.
            return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * app是否已经安装过
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        return DeviceUtil.isAppInstalled(context, packagename);
    }

    /**
     * 当前app是否在前台
     */
    public static boolean isAppForeground() {
        ActivityManager am = (ActivityManager) FoundationContextHolder.getContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // Without a process list the app is treated as being in the background.
        if (procInfos == null) {
            return false;
        }
        for (final ActivityManager.RunningAppProcessInfo info : procInfos) {
            // Compares against this app's package name, and only 100
            // (IMPORTANCE_FOREGROUND) counts as foreground.
            if (info.processName.equals(FoundationContextHolder.getContext().getPackageName())) {
                if (100 == info.importance) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMainProcess(Context context) {
        // The main process carries exactly the package name; because getCurrentProcessName returns
        // "" when no pid matches, the result is then false.
        return getCurrentProcessName(context).equals(context.getPackageName());
    }

    public static boolean isPublicProductProcess(Context context) {
        try {
            return getCurrentProcessName(context).equals(context.getPackageName() + ":publicproduct");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPushServiceProcess(Context context) {
        try {
            return getCurrentProcessName(context).equals(context.getPackageName() + ":pushservice");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSubProcess(Context context) {
        try {
            boolean flag = false;
            String process = getCurrentProcessName(context);
            // True only for the five named secondary processes, each the package name plus a colon
            // suffix; the main process and unknown names give false.
            if (process.equals(context.getPackageName() + ":remote")
                || process.equals(context.getPackageName() + ":pushsdk.v1")
                || process.equals(context.getPackageName() + ":pushservice")
                || process.equals(context.getPackageName() + ":publicproduct")
                || process.equals(context.getPackageName() + ":cdexopt")) {
                flag = true;
            }
            return flag;
        } catch (Exception e) {
            return false;
        }
    }
}
