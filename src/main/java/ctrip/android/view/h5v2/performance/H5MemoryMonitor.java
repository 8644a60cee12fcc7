/*
 * Picks a memory threshold for the device from its model and API level. It then polls the app's
 * running memory on a background timer and broadcasts a low-memory warning when a reading passes
 * that threshold. initH5Monitor sets the shared static threshold, and marks the monitor as needed
 * only when the device gets a nonzero value. startMemoryProcess creates the timer and task and
 * marks the monitor running; stopMemoryProcess cancels both and moves the state to stopped. The
 * threshold is read on every tick, so a value set after start still takes effect from the next
 * poll.
 */
package ctrip.android.view.h5v2.performance;

import android.content.Intent;
import android.os.Build;

import ctrip.android.view.h5.util.H5MemMonitorState;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class H5MemoryMonitor {
    private static Timer timer;
    /**
     * Shared threshold compared against each memory reading; it keeps 700 until initH5Monitor
     * replaces it.
     */
    private static int mRamThreshold = 700;
    private static TimerTask task;

    /***
     * 1、初始化H5内存监控
     */
    public static void initH5Monitor() {
        mRamThreshold = getCheckMemoryByDeviceModel(Build.MODEL);
        // A zero threshold means the model is not listed for its API level, so the monitor state
        // is left as it was.
        if (mRamThreshold != 0) {
            //表示该设备 需要监控
            H5MemMonitorState.setState(H5MemMonitorState.NEED);
        }
    }

    /**
     * Checks the model against each family in order and picks a threshold by API level, returning
     * 0 for unlisted models. For example, "SM-N9005" gives 150 on API 19, 220 on API 18 or 21, and
     * 75 on any other level. "MI 4LTE" gives 600 only on API 19 and 0 otherwise. deviceModel must
     * not be null, since the first check calls toUpperCase on it.
     */
    public static int getCheckMemoryByDeviceModel(String deviceModel) {
        int checkMemory;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (isSamsungNote3(deviceModel)) {
            if (currentapiVersion == 19) {
                checkMemory = 150;
            } else if (currentapiVersion == 21 || currentapiVersion == 18) {
                checkMemory = 220;
            } else {
                checkMemory = 75;
            }

        } else if (isSamsungNote4(deviceModel)) {
            checkMemory = 700;
        } else if (isSamsungS4(deviceModel)) {
            if (currentapiVersion >= 21) {
                checkMemory = 300;
            } else {
                checkMemory = 200;
            }

        } else if (isHuaweiP7(deviceModel)) {
            checkMemory = 240;
        } else if (isMi4(deviceModel)) {
            if (currentapiVersion == 19) {
                return 600;
            }
            checkMemory = 0;
        } else if (isMi3(deviceModel)) {
            if (currentapiVersion == 19) {
                return 480;
            }
            checkMemory = 0;
        } else if (isMeiZu3(deviceModel)) {
            if (currentapiVersion == 19) {
                return 100;
            }
            checkMemory = 0;
        } else {
            checkMemory = 0;
        }
        return checkMemory;

    }

    private static boolean isHuaweiP7(String deviceModel) {
        String[] huawei_p7_models = {"HUAWEI P7-L00", "HUAWEI P7-L05",
                "HUAWEI P7-L07", "HUAWEI P7-L09", "HUAWEI P7-L10",
                "HUAWEI P7-L11", "HUAWEI P7-L12", "HUAWEI P7-L01",
                "HUAWEI P7-L06", "HUAWEI P7-L08", "HUAWEI P7-L16"};
        Set<String> p7Set = new HashSet<String>(Arrays.asList(huawei_p7_models));
        // The Samsung and Huawei checks upper-case the model before lookup, so "sm-n9005" matches.
        // The Mi and Meizu checks below compare with exact case.
        return p7Set.contains(deviceModel.toUpperCase());
    }


    private static boolean isMeiZu3(String deviceModel) {
        String meizuM3model = "M353";
        if (deviceModel.equals(meizuM3model)) {
            return true;
        }
        return false;
    }

    private static boolean isMi3(String deviceModel) {
        String Mi3model = "MI 3";
        if (deviceModel.equals(Mi3model)) {
            return true;
        }
        return false;
    }

    private static boolean isMi4(String deviceModel) {
        String Mi4model = "MI 4LTE";
        if (deviceModel.equals(Mi4model)) {
            return true;
        }
        return false;
    }

    private static boolean isSamsungNote3(String deviceModel) {
        String[] s_note3_models = {"SM-N9009", "SM-N9006", "SM-N9008",
                "SM-N900", "SM-N9008V", "SM-N9002", "SM-N9005"};
        Set<String> note3Set = new HashSet<String>(Arrays.asList(s_note3_models));
        return note3Set.contains(deviceModel.toUpperCase());
    }


    private static boolean isSamsungNote4(String deviceModel) {
        String[] s_note4_models = {"SM-N9100", "SM-N9106V", "SM-N9106W",
                "SM-N9108V", "SM-N9108W", "SM-N9109V", "SM-N9109W", "SM-N910A", "SM-N910C"};
        Set<String> note4Set = new HashSet<String>(Arrays.asList(s_note4_models));
        return note4Set.contains(deviceModel.toUpperCase());
    }

    private static boolean isSamsungS4(String deviceModel) {
        String[] s_s4_models = {"GT-I9500", "GT-I9505", "GT-I9506",
                "GT-I9508", "SCH-I959", "GT-I9502", "SHV-E300K", "SHV-E300L",
                "SHV-E300S", "SHV-E330K", "SHV-E330L", "SHV-E330S",
                "GT-I9505G", "SGH-I337", "SGH-M919", "SCH-I545", "SPH-L720",
                "SCH-R970", "SGH-N045", "SGH-I337M", "SGH-M919V", "SCH-R970X",
                "SCH-R970C"};
        Set<String> s4Set = new HashSet<String>(Arrays.asList(s_s4_models));
        return s4Set.contains(deviceModel.toUpperCase());
    }

    public static void startMemoryProcess() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread and samples only in the main process. Each tick
                // stores the reading and the available memory as user data before comparing.
                if (H5Util.isMainProcess(FoundationContextHolder.context)) {
                    double dalvik_allocated = DeviceUtil.getRunningMemory(FoundationContextHolder.context);
                    HybridConfigV2.getHybridBusinessConfig().putUserData(FoundationContextHolder.context, "OtherPrivateDirty", String.valueOf(dalvik_allocated));
                    HybridConfigV2.getHybridBusinessConfig().putUserData(FoundationContextHolder.context, "MemoryInfo", DeviceUtil.getAvailMemory(FoundationContextHolder.context));
                    // The broadcast repeats on every tick while the reading stays above the
                    // threshold, not only on the first crossing.
                    if (dalvik_allocated > mRamThreshold) {
                        Intent intent = new Intent();
                        intent.setAction("APP_LOW_MEMORY_WARNING");
                        FoundationContextHolder.context.sendBroadcast(intent);
                    }
                }
            }
        };
        // First run after 5000 ms, then again 1000 ms after each previous run (fixed delay).
        timer.schedule(task, 5000, 1000);
        H5MemMonitorState.setState(H5MemMonitorState.RUNNING);
    }

    public static void stopMemoryProcess() {
        if (timer != null) {
            // cancel stops future runs of every task on this timer and purge drops cancelled tasks
            // from its queue. Nulling the field lets a later start create a fresh timer.
            timer.cancel();
            timer.purge();
            timer = null;
            LogUtil.d("ZZ", "timer.cancel()");
        }

        if (task != null) {
            task.cancel();
            LogUtil.d("ZZ", "task.cancel()");
            task = null;
        }
        // Only a running monitor becomes stopped, so a NEED state set by initH5Monitor survives a
        // stop that comes before any start.
        if (H5MemMonitorState.getState() == H5MemMonitorState.RUNNING) {
            H5MemMonitorState.setState(H5MemMonitorState.STOPED);
        }
    }

}
