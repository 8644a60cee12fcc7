/*
 * Builds one JSON object describing the device, the app build and the current user for a crash or
 * heartbeat report, reading from Android Build constants, the context, foundation utilities and
 * the given CrashContextProvider. Optional readings are wrapped in their own try blocks, so a
 * failing probe drops only its own keys and the rest of the object is still returned.
 * Provider-supplied extra entries are added last.
 */
package ctrip.android.crash.collectors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.crash.CrashContextProvider;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.util.TimeZone;

public class DeviceInfoCollector {

    public static JSONObject collector(Context context, CrashContextProvider processor) {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("buildId", processor.getBuildId());
        deviceInfo.put("platform", "android");

        deviceInfo.put("osVersion", android.os.Build.VERSION.RELEASE);
        deviceInfo.put("androidPackage", context.getPackageName());
        deviceInfo.put("sdkVersion", Build.VERSION.SDK_INT);
        deviceInfo.put("deviceName", Build.MODEL);
        deviceInfo.put("deviceType", Build.MODEL);
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        // Language code only, taken from the configuration's primary locale, such as zh or en.
        deviceInfo.put("lang", context.getResources().getConfiguration().locale.getLanguage());
        deviceInfo.put("mac", DeviceUtil.getMacAddress());
        deviceInfo.put("root", DeviceUtil.isRoot() + "");
        deviceInfo.put("carrier", NetworkStateUtil.getCarrierName());
        deviceInfo.put("screen", DeviceUtil.getScreenWidth() + "*" + DeviceUtil.getScreenHeight());
        deviceInfo.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
        deviceInfo.put("deviceId", AppInfoConfig.getDeviceId());
        deviceInfo.put("vid", UBTMobileAgent.getInstance().getVid());
        try {
            // isMainProcess is true when the running process name equals the package name ignoring
            // case, e.g. com.app but not com.app:crashservice; if this lookup throws, processName
            // is skipped too.
            deviceInfo.put("isMainProcess", StringUtil.equalsIgnoreCase(DeviceUtil.getCurrentProcessName(context), AppInfoConfig.getPackageName()));
            deviceInfo.put("processName", DeviceUtil.getCurrentProcessName(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 存储空间
        try {
            long sdAvailableSize = DeviceUtil.getSDAvailableSize();
            long sdTotalSize = DeviceUtil.getSDTotalSize();
            // The value reads as free size followed by the free fraction to four places, e.g.
            // 1610612736 free of 4294967296 bytes gives 1.5G(0.3750); float division by a zero
            // total gives NaN or Infinity rather than an exception.
            deviceInfo.put("sdCard", String.format("%s(%s)", formatMemorySize(sdAvailableSize),
                    String.format("%.4f", (float) sdAvailableSize / sdTotalSize)));
        } catch (Exception e) {
        }
        try {
            long diskAvailable = DeviceUtil.getDiskAvailableSize();
            long diskTotal = DeviceUtil.getDiskTotalSize();
            deviceInfo.put("disk", String.format("%s(%s)", formatMemorySize(diskAvailable),
                    String.format("%.4f", (float) diskAvailable / diskTotal)));
        } catch (Exception e) {
        }
        // 内存
        try {
            long memoryAvailable = DeviceUtil.getAvailableMemory();
            long memoryTotal = DeviceUtil.getTotalMemorySize();
            deviceInfo.put("memory", String.format("%s(%s)", formatMemorySize(memoryAvailable),
                    String.format("%.4f", (float) memoryAvailable / memoryTotal)));
        } catch (Exception e) {
        }
        deviceInfo.put("uID", processor.getUserId());
        deviceInfo.put("clientCode", processor.getClientID());
        deviceInfo.put("sourceID", processor.getSourceId());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // If the package cannot be found, both version keys are left out.
            deviceInfo.put("appVersionCode", info.versionCode);
            deviceInfo.put("appVersion", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        deviceInfo.put("cpu_abi", Build.CPU_ABI);
        deviceInfo.put("cpu_abi2", Build.CPU_ABI2);
        deviceInfo.put("rom", Build.BRAND);
        // Add extra device data
        try {
            // Extra entries are put after every built-in key, so an extra key with a built-in name
            // such as deviceId replaces that value.
            if (processor != null && processor.extDeviceData() != null) {
                for (String key : processor.extDeviceData().keySet()) {
                    deviceInfo.put(key, processor.extDeviceData().get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    private static String formatMemorySize(long bytes) {
        // Bytes become megabytes, and 1024M or more switches to gigabytes with one decimal, e.g.
        // 524288000 bytes gives 500.0M and 1610612736 bytes gives 1.5G.
        float result = bytes / 1024F / 1024F;
        if (result >= 1024) {
            return String.format("%.1fG", (result / 1024F));
        } else {
            return String.format("%.1fM", result);
        }
    }
}
