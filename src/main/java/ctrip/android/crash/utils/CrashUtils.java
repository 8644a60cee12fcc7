/*
 * Shared helpers for the crash module: gzip compression of upload bytes, the process-wide flag
 * that blocks crash sending, and checks on which process of the app is running.
 */
package ctrip.android.crash.utils;

import android.app.ActivityManager;
import android.content.Context;

import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.AppInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class CrashUtils {
    public static final String CRASH_TAG = "CTRIP_CRASH";

    private static boolean blockCrashSender = false;

    /**
     * Returns the gzip bytes of data, or null if writing fails; closing the gzip stream before
     * toByteArray is what flushes the trailer into the result.
     */
    public static byte[] compressUploadByte(byte[] data) {
        byte[] compressByte = null;
        ByteArrayOutputStream gos = null;
        try {
            gos = new ByteArrayOutputStream();
            GZIPOutputStream gzf = new GZIPOutputStream(gos);
            gzf.write(data);
            gzf.close();
            compressByte = gos.toByteArray();
            gos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressByte;
    }

    public static boolean isBlockCrashSender() {
        return blockCrashSender;
    }

    /**
     * Example: package com.app running as pid 100 with com.app:crashservice at pid 200 gives true,
     * while a process named com.appx does not match, because only the exact name or the name
     * followed by a colon counts.
     */
    public static boolean isSamePackageProcessExist(Context context) {
        // 无基础信息或处于隐私受限模式时，视为存在同名进程
        if (FoundationLibConfig.getBaseInfoProvider() == null
                || FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()) {
            return true;
        }
        final int currentProcId = android.os.Process.myPid(); //当前进程id
        final String currentProcPkg = context.getPackageName(); //当前进程包名
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if (procInfos != null) {
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    //如果进程id不相等，但进程名以包名开头，那么认为有同名进程存在
                    if (procInfo.pid != currentProcId
                            && (procInfo.processName.startsWith(currentProcPkg + ":")
                            || procInfo.processName.equalsIgnoreCase(currentProcPkg + ""))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only in the main process or the :crashservice process; any exception while reading the
     * name, such as a null name, yields false.
     */
    public static boolean isValidProcess(Context context) {
        try {
            String currentProc = AppInfoUtil.getCurrentProcessName();
            if (currentProc.equals(context.getPackageName()) || currentProc.equals(context.getPackageName() + ":crashservice")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    public static void setBlockCrashSender(boolean isBlock) {
        blockCrashSender = isBlock;
    }


}
