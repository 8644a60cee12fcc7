/*
 * Wraps Android's WifiManager in one process-wide instance that scans for nearby networks, reads
 * the current connection and joins a network. scanWifi asks for location and Wi-Fi permissions
 * where runtime permissions apply. It then calls scanWifiInfo, which turns Wi-Fi on, registers the
 * shared receiver for scan results and starts a scan. The receiver turns the results into WiFiInfo
 * objects, serialises them to JSON and hands them to the stored callback. connectWifi registers
 * the same receiver for network-state changes, builds a configuration and enables the matching
 * saved network. The callback, target BSSID, context and WifiManager are shared fields, so
 * scanWifi must run before connectWifi to set context.
 */
package ctrip.android.basebusiness.wifi;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtripWIFIManager {
    /**
     * Error codes are passed as the errorCode argument of onScanResult through triggerCallback; a
     * scan that succeeds reports an empty code instead.
     */
    private static final String WIFI_ERROR_NO_PERMISSION = "-201";
    private static final String WIFI_ERROR_PERMISSION_ERROR = "-202";
    private static final String WIFI_ERROR_PARAM_ERROR = "-203";
    private static final String WIFI_ERROR_INTERNAL_ERROR = "-204";
    private static final String tag = "CtripWIFIManager";
    /**
     * BSSID of the network being joined. The receiver ignores state broadcasts whose BSSID is
     * present but differs from this value.
     */
    private String connectBssid = "";
    /**
     * There is one shared callback, and each call to scanWifi or connectWifi replaces it, so
     * results go to whichever caller set it last.
     */
    private WIFIManagerCallback wifiManagerCallback ;
    /**
     * Security kinds derived from capability text by getWifiCipherType. INVALID comes only from
     * null or empty text, and createWifiConfig adds no key settings for it.
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    private WifiManager wifiManager;
    private Context context;

    /**
     * Holder class: INSTANCE is created when getInstance first touches this class, and class
     * initialisation runs once, so only one instance exists.
     */
    private static class CtripWIFIManagerHolder {
        private static final CtripWIFIManager INSTANCE = new CtripWIFIManager();
    }

    /**
     * Enables Wi-Fi only when it is off. This works before any scan because ensureWifiManager
     * fills the field from the application context.
     */
    public void openWifi(){
        ensureWifiManager();
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /** The field is set by scanWifiInfo; callers that can come before a scan set it here. */
    private void ensureWifiManager() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) FoundationContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
    }

    public static CtripWIFIManager getInstance() {
        return CtripWIFIManagerHolder.INSTANCE;
    }

    /**
     * On Android P and later with a non-null activity, both permissions must already be granted,
     * because nothing is requested here; without them, or on any exception, the empty map is
     * returned. With a null activity the check is skipped and wifiSSID runs directly.
     */
    public Map<String,String> getConnectedWifiSSID(Activity activity){
        Map<String, String> object = new HashMap<String, String>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity!=null) {
                // 判断是否有ACCESS_FINE_LOCATION权限
                boolean isPermissionFineLocation = PermissionUtils.hasSelfPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                // 判断是否有CHANGE_WIFI_STATE权限
                boolean isPermissionWifiState = PermissionUtils.hasSelfPermissions(activity, Manifest.permission.CHANGE_WIFI_STATE);

                if (isPermissionFineLocation && isPermissionWifiState) {
                    return wifiSSID();
                }
            } else {
                return wifiSSID();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Uses a fresh WifiManager rather than the field. SSID and BSSID stay empty unless the
     * supplicant state is COMPLETED. Quotes are stripped, so "Home" in quotes becomes Home.
     */
    private Map wifiSSID() {
        WifiManager wifiManager = (WifiManager) FoundationContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Map<String, String> object = new HashMap<String, String>();
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = "";
        String bssid = "";
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            ssid = info.getSSID();
            bssid = info.getBSSID();
        }
        ssid = ssid.replace("\"", "");

        object.put("SSID", ssid);
        object.put("BSSID", bssid);
        return object;
    }


    /**
     * A null info returns without any callback. The receiver is registered for network-state
     * broadcasts before the connect starts. It uses the context field, which only scanWifi sets.
     */
    public void connectWifi(WiFiInfo wiFiInfo, WIFIManagerCallback callback){
        if(wiFiInfo == null){
            return;
        }
        wifiManagerCallback = callback ;
        connectBssid = wiFiInfo.getBssid();

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mReceiver,filter);

        connectWifi(wiFiInfo.getSsid(), wiFiInfo.getPassword(), wiFiInfo.getEncryption());
    }

    /**
     * One receiver serves both scanning and connecting; it tells them apart by the intent action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {// WIFI扫描结果及网络连接状态的广播回调
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                //获取扫描结果
                List<WiFiInfo> wiFiInfos = new ArrayList<WiFiInfo>();
                // Reads the wifiManager field set by scanWifiInfo. Each ScanResult becomes a
                // WiFiInfo, with its signal level and frequency converted to strings.
                List<ScanResult> results = wifiManager.getScanResults();
                if (results != null && results.size() > 0) {
                    int size = results.size();
                    for (int i = 0; i < size; i++) {
                        ScanResult scanResult = results.get(i);
                        WiFiInfo wiFiInfo = new WiFiInfo(scanResult.SSID, scanResult.BSSID, String.valueOf(scanResult.level), scanResult.capabilities, String.valueOf(scanResult.frequency));
                        wiFiInfos.add(wiFiInfo);
                    }

                }
                // A null or empty result list is reported as an empty result string with an empty
                // error code, not as an error.
                String scanResult = "";
                if (wiFiInfos.size() > 0) {
                    scanResult = JSON.toJSONString(wiFiInfos);
                }
                triggerCallback("",scanResult);

            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // WIFI网络连接状态发生变化
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                // A broadcast without a BSSID counts as a match. States other than disconnected,
                // connected and connecting, such as disconnecting, produce no callback.
                if (bssid == null || connectBssid.equals(bssid)) {
                    if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                        // 已断开连接
                        wifiManagerCallback.onConnectedResult(2, "wifi没连接上");
                    } else if (NetworkInfo.State.CONNECTED == info.getState()) {
                        // 已经连接上
                        wifiManagerCallback.onConnectedResult(1, "wifi已连接");

                    } else if (NetworkInfo.State.CONNECTING == info.getState()) {
                        // 正在连接
                        wifiManagerCallback.onConnectedResult(0, "正在连接...");
                    }

                }
            }
        }
    };

    /**
     * The callback is stored before the null check, so a null activity still replaces the previous
     * callback but gets no result.
     */
    public void scanWifi(final Activity activity, WIFIManagerCallback callback){
        wifiManagerCallback = callback;
        if(activity == null){
            return;
        }
        context = activity.getApplicationContext();
        // 适配6.0运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity!=null) {

            // Three permissions are requested, but the callback ignores the result arrays. It
            // checks fine location and change-Wi-Fi-state again directly, and only those two
            // decide whether scanning proceeds.
            CTPermissionHelper.requestPermissions(activity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE},true,new CTPermissionHelper.CTPermissionCallback(){
                @Override
                public void onPermissionCallback(String[] permission, CTPermissionHelper.PermissionResult[] permissionResults) {
                    // 判断是否有ACCESS_FINE_LOCATION权限
                    boolean isPermissionFineLocation = PermissionUtils.hasSelfPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                    // 判断是否有CHANGE_WIFI_STATE权限
                    boolean isPermissionWifiState = PermissionUtils.hasSelfPermissions(activity, Manifest.permission.CHANGE_WIFI_STATE);

                    if (!isPermissionFineLocation || !isPermissionWifiState) {
                        triggerCallback(WIFI_ERROR_NO_PERMISSION,"");
                    } else {
                        scanWifiInfo(context);
                    }
                    return;
                }
                @Override
                public void onPermissionsError(String permission, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                    // A failure reported by the permission helper itself becomes
                    // WIFI_ERROR_PERMISSION_ERROR with an empty result.
                    triggerCallback(WIFI_ERROR_PERMISSION_ERROR,"");
                }
            });
        }else{
            // Below Android M, permissions are granted at install time, so the scan starts at
            // once.
            scanWifiInfo(context);
        }
    }
    /**
     * Results are dropped silently when no callback is stored.
     */
    private void triggerCallback(String errorCode,String msg){
        if(wifiManagerCallback!=null){
            wifiManagerCallback.onScanResult(errorCode,msg);
        }
    }
    /**
     * Replaces the wifiManager field with one from the given context; the receiver later reads
     * that field. Wi-Fi is enabled unconditionally. The receiver is registered before startScan so
     * that the results broadcast is caught. A false from startScan reports
     * WIFI_ERROR_INTERNAL_ERROR; on success the data arrives later by broadcast.
     */
    private void scanWifiInfo(Context context) {
        if (context == null) {
            return;
        }

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //打开wifi
        wifiManager.setWifiEnabled(true);
        // 注册接收WIFI扫描结果的广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(mReceiver, filter);
        //开启扫描
        boolean isSuccess = wifiManager.startScan();
        if (!isSuccess) {//扫描失败
            triggerCallback(WIFI_ERROR_INTERNAL_ERROR,"");
        }
    }

    /**
     * Adds the new configuration, then searches the saved networks for one with the same quoted
     * SSID. On the first match it disconnects, enables that network with the attempt-connect flag
     * (which disables the others) and returns the result of reconnect. With no match it returns
     * false.
     */
    private boolean connectWifi(String SSID, String wifiPwd, String type) {

        WifiConfiguration config = createWifiConfig(SSID, wifiPwd, getWifiCipherType(type));
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        mWifiManager.addNetwork(config);
        List<WifiConfiguration> existingConfigs = mWifiManager
                .getConfiguredNetworks();
        boolean enableNetwork = false;
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig == null) {
                continue;
            }

            if (existingConfig.SSID != null && existingConfig.SSID.equals(config.SSID)) {
                mWifiManager.disconnect();
                mWifiManager.enableNetwork(existingConfig.networkId, true);
                return mWifiManager.reconnect();
            }
        }
        return enableNetwork;
    }

    /**
     * All bit sets start cleared, and the SSID is wrapped in quotes, so Home becomes "Home". WEP
     * puts the quoted password in key slot 0. WPA sets it as the pre-shared key with TKIP and CCMP
     * ciphers. NOPASS sets only key management NONE.
     */
    private WifiConfiguration createWifiConfig(String SSID, String wifiPwd, WifiCipherType wifiCipherType) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.SSID = "\"" + SSID + "\"";

        //移除已保存的同名配置
        WifiConfiguration tempConfig = this.isExist(SSID);
        // isExist calls ensureWifiManager, so the field used here is set even when no scan has
        // run.
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
            wifiManager.saveConfiguration();
        }

        if (wifiCipherType == WifiCipherType.WIFICIPHER_NOPASS) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (wifiCipherType == WifiCipherType.WIFICIPHER_WEP) {
            wifiConfig.hiddenSSID = true;
            wifiConfig.wepKeys[0] = "\"" + wifiPwd + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        } else if (wifiCipherType == WifiCipherType.WIFICIPHER_WPA) {
            wifiConfig.preSharedKey = "\"" + wifiPwd + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfig;
    }


    /**
     * Returns the first saved configuration whose SSID equals the quoted name, or null when there
     * is none.
     */
    private WifiConfiguration isExist(String SSID) {
        ensureWifiManager();
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * WPA is tested first, so text containing both WPA and WEP maps to WPA. For example,
     * "[WPA2-PSK-CCMP][ESS]" gives WPA, "[ESS]" gives NOPASS, and null or empty text gives
     * INVALID.
     */
    private WifiCipherType getWifiCipherType(String type) {
        WifiCipherType wifiCipherType = WifiCipherType.WIFICIPHER_INVALID;
        if (!TextUtils.isEmpty(type)) {
            if (type.contains("WPA") || type.contains("wpa")) {
                wifiCipherType = WifiCipherType.WIFICIPHER_WPA;
            } else if (type.contains("WEP") || type.contains("wep")) {
                wifiCipherType = WifiCipherType.WIFICIPHER_WEP;
            } else {
                wifiCipherType = WifiCipherType.WIFICIPHER_NOPASS;
            }
        }
        return wifiCipherType;
    }

    /**
     * onScanResult gets an empty code with JSON or empty text, or an error code with empty text.
     * onConnectedResult gets 0 for connecting, 1 for connected or 2 for disconnected, each with a
     * message.
     */
    public interface WIFIManagerCallback {
        public void onScanResult(String errorCode, String result);

        public void onConnectedResult(int connectState, String msg);
    }
}
