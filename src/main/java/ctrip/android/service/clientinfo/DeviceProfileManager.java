/*
 * Collects device, build, app and push details and uploads them to a server as a device profile.
 * uploadDeviceProfile builds a SendDeviceInfoRequest through initDeviceInfo. That request takes
 * constructor defaults, then gets identity, version, push token and notification fields
 * overwritten, and carries the caller's extensions merged with getCommonDeviceExtensions as one
 * JSON string. getCommonDeviceExtensions gathers disk, memory, sensor, identifier, SIM, network
 * and file-path details only when the base info provider reports privacy-restricted mode as off.
 * OS, screen, version, time zone and client ID entries are added in both modes. The response's
 * resultCode chooses which callback fires, and a transport error reports failure.
 */
package ctrip.android.service.clientinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.EmulatorUtils;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.RomUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DeviceProfileManager {
    private static String CLIENT_ID;

    private static String APP_ID;

    public interface OnSendDeviceInfoResult {
        void onFailed();

        void onSuccess();
    }

    /**
     * The replace call removes every "ctch1" in the name, not only the trailing one, so "8.1ctch1"
     * becomes "8.1". Any exception, including a null versionName failing on endsWith, is caught
     * and gives null.
     */
    private static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (versionName.endsWith("ctch1")) {
                versionName = versionName.replace("ctch1", "");
            }
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Raw android.os.Build values keyed by display names, with the user from DeviceUtil; nested
     * under "BuildInfo" in the common extensions.
     */
    public static Map<String, String> getBuildExtInfo() {
        Map<String, String> map = new HashMap();
        map.put("BID", Build.ID);
        map.put("Board", Build.BOARD);
        map.put("Brand", Build.BRAND);
        map.put("Device", Build.DEVICE);
        map.put("Display", Build.DISPLAY);
        map.put("FingerPrint", Build.FINGERPRINT);
        map.put("HardWare", Build.HARDWARE);
        map.put("Manufacturer", Build.MANUFACTURER);
        map.put("Model", Build.MODEL);
        map.put("Product", Build.PRODUCT);
        map.put("User", DeviceUtil.getUser());
        return map;
    }

    public static Map<String, Object> getCommonDeviceExtensions() {
        Map<String, Object> map = new HashMap();
        // Every entry up to the closing brace is skipped in privacy-restricted mode.
        if (!FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()) {
            // Each size is divided by 1024 three times, so 68719476736 becomes 64.0.
            map.put("totalDiskSpace", DeviceUtil.getDiskTotalSize() / 1024.0F / 1024.0F / 1024.0F);
            map.put("freeDiskSpace", DeviceUtil.getDiskAvailableSize() / 1024.0F / 1024.0F / 1024.0F);
            map.put("totalMem", DeviceUtil.getTotalMemorySize() / 1024.0F / 1024.0F / 1024.0F);
            map.put("NFC", DeviceUtil.hasNFC());
            map.put("Gyroscope", DeviceUtil.hasGyroscope());
            map.put("SensorList", DeviceUtil.getSensorList());
            map.put("totalBatteryCapacity", DeviceUtil.getBatteryCapacity());
            map.put("BatteryUsage", DeviceUtil.getCurrentBatteryValue());
            DeviceUtil.CameraDeviceInfo ctrip_deviceInfo = DeviceUtil.getCameraDeviceInfo();
            if (ctrip_deviceInfo != null) {
                map.put("totalCameraCount", ctrip_deviceInfo.totalCount);
                map.put("frontCameraCount", ctrip_deviceInfo.frontCount);
                map.put("backCameraCount", ctrip_deviceInfo.backCount);
                map.put("extraCameraCount", ctrip_deviceInfo.extraCount);
            }
            // Root status is stored twice, once as a boolean and once as a string such as "true".
            map.put("IsRoot", DeviceUtil.isRoot());
            map.put("root", "" + DeviceUtil.isRoot());
            map.put("RomVersion", DeviceUtil.getRomVersion());
            map.put("AndroidID", DeviceUtil.getAndroidID());
            map.put("isEmulator", EmulatorUtils.isEmulator());
            map.put("d_CuIn", DeviceUtil.getCPUInfo());
            map.put("d_CCoCou", DeviceUtil.getProcessCount());
            map.put("NetworkType", NetworkStateUtil.getNetworkTypeInfo());
            map.put("CarrierName", NetworkStateUtil.getCarrierName());
            Map<String, String> map1 = DeviceUtil.getSimInfo();
            // Only SIM keys that have values are copied, and they are renamed to upper case, so a
            // missing second IMEI leaves "IMEI2" out.
            if (map1.get("imei1") != null) {
                map.put("IMEI1", map1.get("imei1"));
            }
            if (map1.get("imei2") != null) {
                map.put("IMEI2", map1.get("imei2"));
            }
            if (map1.get("meid") != null) {
                map.put("MEID", map1.get("meid"));
            }
            map.put("IMEI", DeviceUtil.getTelePhoneIMEI());
            map.put("IMSI", DeviceUtil.getTelePhoneIMSI());
            map.put("MAC", DeviceUtil.getMacAddress());
            map.put("BuildInfo", getBuildExtInfo());
            map.put("SerialNum", DeviceUtil.getSerial());
            map.put("d_ScrBre", DeviceUtil.getScreenBrightness(null));
            map.put("d_SreeBnessMo", DeviceUtil.getScreenBrightnessMode());
            map.put("d_ASanPa", FoundationContextHolder.getContext().getFilesDir().getAbsolutePath());
            map.put("d_ApInstP", FoundationContextHolder.getApplication().getApplicationInfo().sourceDir);
            map.put("IDFA", "");
            // Boot time in epoch seconds is the current time minus the time elapsed since boot;
            // with 1000000 ms now and 400000 ms elapsed it is 600.0.
            map.put("DeviceBootTime", (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000.0F);
            map.put("DeviceName", DeviceUtil.getDeviceName());
        }
        // OS and Vendor both carry the build brand, not the OS name.
        map.put("OS", Build.BRAND);
        map.put("Vendor", Build.BRAND);
        map.put("OSVersion", Build.VERSION.RELEASE);
        map.put("DeviceType", Build.MODEL);
        map.put("ClientID", ClientID.getClientID());
        map.put("RomType", RomUtil.getName());
        // The time zone is given as its short standard-time name (daylight false, style 0, which
        // is TimeZone.SHORT), not as an offset.
        map.put("clientTimeZone", TimeZone.getDefault().getDisplayName(false, 0));
        map.put("clientTime", System.currentTimeMillis() + "");
        map.put("BuildID", ctrip.android.basebusiness.env.Package.getPackageBuildID());
        Map<String, Integer> screenDisplay = new HashMap();
        int[] screenSzie = DeviceUtil.getWindowRealSize();
        // ScreenDisplay is always added; it stays empty unless exactly a width and a height come
        // back.
        if (screenSzie != null && screenSzie.length == 2) {
            screenDisplay.put("ScreenWidth", screenSzie[0]);
            screenDisplay.put("ScreenHeight", screenSzie[1]);
        }
        map.put("ScreenDisplay", screenDisplay);
        map.put("DPI", DeviceUtil.getDPI());
        map.put("SourceID", AppInfoConfig.getSourceId());
        map.put("SystemCode", AppInfoConfig.getSystemCode());
        map.put("ClientVersion", AppInfoConfig.getAppInnerVersionCode());

        try {
            // Unlike getVersionName, this keeps the raw version name with no suffix stripping. If
            // the package is not found, the error is logged and AppVersion is left out.
            map.put("AppVersion", FoundationContextHolder.context.getPackageManager().getPackageInfo(FoundationContextHolder.context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.getMessage());
        }
        return map;
    }

    private static String getFcmToken(Context context) {
        return FoundationLibConfig.getBaseInfoProvider().getFcmPushToken();
    }

    private static String getToken(Context context) {
        return FoundationLibConfig.getBaseInfoProvider().getPushToken();
    }

    /**
     * The caller's extensions map is changed in place: the common entries are put into it, and the
     * same object is serialized into extension. A null map is replaced by a new one first.
     */
    private static SendDeviceInfoRequest initDeviceInfo(Context context, String appId, Map<String, Object> map) {
        SendDeviceInfoRequest deviceInfo = new SendDeviceInfoRequest(appId);
        deviceInfo.appId = appId;
        deviceInfo.clientId = ClientID.getClientID();
        deviceInfo.iMEI = DeviceUtil.getTelePhoneIMEI();
        deviceInfo.androidId = DeviceUtil.getAndroidID();
        deviceInfo.appVersion = getVersionName(context);
        deviceInfo.token = getToken(context);
        deviceInfo.fcmToken = getFcmToken(context);
        // Notification permission is sent as 1 when enabled, 0 otherwise, replacing the
        // constructor default of 1.
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        deviceInfo.pushSwitch = enabled ? 1 : 0;
        deviceInfo.sourceId = AppInfoConfig.getSourceId();
        deviceInfo.locale = FoundationLibConfig.getBaseInfoProvider().getLocale();
        if (map == null) {
            map = new HashMap();
        }
        // putAll runs after the caller's entries, so any common key with the same name overwrites
        // the caller's value.
        map.putAll(getCommonDeviceExtensions());
        if (map != null) {
            deviceInfo.extension = JsonUtils.toJson(map);
        }
        return deviceInfo;
    }

    /**
     * APP_ID is overwritten on each call. Collection happens on the calling thread before the
     * request is sent.
     */
    public static void uploadDeviceProfile(Context context,
            String appId,
            Map<String, Object> extensions,
            OnSendDeviceInfoResult onSendDeviceInfoResult) {
        APP_ID = appId;
        SendDeviceInfoRequest request = initDeviceInfo(context, appId, extensions);
        CTHTTPRequest httpRequest = CTHTTPRequest.buildHTTPRequest(request.getPath(),
                request,
                SendDeviceInfoResponse.class);
        CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<SendDeviceInfoResponse>() {
            @Override
            public void onError(CTHTTPError ctHTTPError) {
                if (onSendDeviceInfoResult != null) {
                    onSendDeviceInfoResult.onFailed();
                }
                LogUtil.d("send device info failed");
            }

            @Override
            public void onResponse(CTHTTPResponse<SendDeviceInfoResponse> ctHTTPResponse) {
                // Only resultCode 1 counts as success; any other code fires onFailed.
                int resultCode = ctHTTPResponse.responseBean.resultCode;
                if (resultCode == 1) {
                    LogUtil.d("send device info success");
                    if (onSendDeviceInfoResult != null) {
                        onSendDeviceInfoResult.onSuccess();
                    }
                } else {
                    LogUtil.d("send device info failed");
                    if (onSendDeviceInfoResult != null) {
                        onSendDeviceInfoResult.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Sent as the request body. Fields not overwritten by initDeviceInfo keep the constructor
     * defaults, such as platform 2, empty openUUID and iDFA, and switch flags of 1.
     */
    @ProguardKeep
    public static class SendDeviceInfoRequest {
        public String appId;
        public String deviceId;
        public int platform;
        public String openUUID;
        public String iMEI;
        public String mAC;
        public String vendor;
        public String oS;
        public String oSVersion;
        public String deviceType;
        public String deviceName;
        public String iDFA;
        public String clientId;
        public String token;
        public String sourceId;
        public String appVersion;
        public String androidId;
        public int pushSwitch;
        public int marketPushSwitch;
        public int appPushSwitch;
        public String fcmToken;
        public int fcmStatus;
        public String extension;
        public String locale;

        /**
         * IMEI, Android ID and client ID are filled here and again in initDeviceInfo; the later
         * values are the ones sent.
         */
        public SendDeviceInfoRequest(String appId) {
            this.platform = 2;
            this.openUUID = "";
            this.iMEI = DeviceUtil.getTelePhoneIMEI();
            this.mAC = DeviceUtil.getMac();
            this.vendor = DeviceUtil.getDeviceBrand();
            this.oS = "android";
            // The SDK level is sent as a string, so level 33 becomes "33".
            this.oSVersion = DeviceUtil.getSDKVersionInt() + "";
            this.deviceType = DeviceUtil.getDeviceModel();
            this.deviceName = DeviceUtil.getProductName();
            this.iDFA = "";
            this.clientId = "";
            this.token = "";
            this.sourceId = "";
            this.appVersion = "";
            this.androidId = DeviceUtil.getAndroidID();
            this.pushSwitch = 1;
            this.marketPushSwitch = 1;
            this.appPushSwitch = 1;
            this.fcmToken = "";
            this.fcmStatus = 1;
            this.appId = appId;
            this.deviceId = AppInfoConfig.getDeviceId();
        }

        public String getPath() {
            return "12538/uploadDeviceProfile.json";
        }
    }

    @ProguardKeep
    public static class SendDeviceInfoResponse {
        public int resultCode;
    }
}
