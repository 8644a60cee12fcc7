/*
 * Reports whether the app may post notifications and picks a check by API level. From API 24 it
 * calls the NotificationManager method found by reflection. From API 19 it asks AppOps about the
 * post-notification op. Below that it returns true. A null context, a missing manager, or a caught
 * reflection failure all fall back to true, so false only comes from a check that ran and answered
 * no.
 */
package ctrip.android.pushsdkv2.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermissionUtils {

    public static boolean areNotificationsEnabled(Context context) {
        // A null context is treated as enabled rather than failing.
        if (context == null) {
            return true;
        }
        // 24版本才有此方法
        if (Build.VERSION.SDK_INT >= 24) {
            return areNotificationsEnabledIn24(context);
        }
        // kitkey版本才有此方法。包括kitkey
        if (Build.VERSION.SDK_INT >= 19) {
            return areNotificationsEnabledInKitKat(context);
        }
        return areNotificationsEnabledInBase();
    }

    /**
     * 如果是小于19版本，无法调用接口，默认打开
     *
     * @return 默认打开
     */
    private static boolean areNotificationsEnabledInBase() {
        return true;
    }

    /**
     * SDK 24 才有此方法
     */
    private static boolean areNotificationsEnabledIn24(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The method is found by name at runtime. If lookup or invoke throws one of the three
            // caught exceptions, the stack trace is printed and the method falls through to true.
            Method areNotificationsEnabledMethod=NotificationManager.class.getMethod(ARE_NOTIFICATIONS_ENABLED);
            // A null manager short-circuits to true before the reflective call is made.
            return manager == null || (Boolean) areNotificationsEnabledMethod.invoke(manager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * kitkey 才有此方法
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean areNotificationsEnabledInKitKat(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        // The uid and package name together identify this app to the op check.
        int uid = appInfo.uid;
        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the argument to get is ignored, and the int it returns is
            // the op code passed to checkOpNoThrow.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled, so for example MODE_IGNORED returns false.
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (NoSuchFieldException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        } catch (RuntimeException ignored) {
        }
        return true;
    }

    /**
     * These names must match the platform members exactly. Otherwise the reflective lookups fail
     * and the checks return true.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    private static final String ARE_NOTIFICATIONS_ENABLED = "areNotificationsEnabled";
}
