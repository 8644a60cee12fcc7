/*
 * Reports connectivity and SIM carrier details using the context held by FoundationContextHolder.
 * When the context or a system service is missing, each query returns a neutral value: false, ""
 * or 0. The network type comes from the location module's NetworkUtil, while connectivity and SIM
 * data come from ConnectivityManager and TelephonyManager.
 */
package ctrip.foundation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import ctrip.android.location.NetworkUtil;
import ctrip.foundation.FoundationContextHolder;

/**
 * 网络状态工具类
 */
public class NetworkStateUtil {

    /**
     * WIFI 2G 3G 4G None Unknown，由定位模块的NetworkUtil.getNetworkTypeInfo判断
     */
    public static String getNetworkTypeInfo() {
        return NetworkUtil.getNetworkTypeInfo(FoundationContextHolder.getContext());
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean checkNetworkState() {
        Context context = FoundationContextHolder.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is present but not yet connected counts as no connection.
        return info != null && info.isConnected();
    }

    /**
     * 运营商名称，取不到时为""
     */
    public static String getCarrierName() {
        TelephonyManager manager = getTelephonyManager();
        // Both a missing manager and a null operator name give "".
        if (manager == null || manager.getSimOperatorName() == null) {
            return "";
        }
        return manager.getSimOperatorName();
    }

    /**
     * 1：中国移动，2：中国联通，3：中国电信，0：未知
     */
    public static int getNetworkProviderIndex() {
        TelephonyManager manager = getTelephonyManager();
        // getSimOperator returns the SIM's MCC+MNC digits, which are matched by prefix against
        // fixed code lists.
        String operator = manager == null ? null : manager.getSimOperator();
        if (operator == null) {
            return 0;
        }
        // For example, an operator string of 46002 matches this first list and gives 1. Any code
        // not listed, including an empty string, falls through to 0.
        if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
            return 1;
        }
        if (operator.startsWith("46001") || operator.startsWith("46006")) {
            return 2;
        }
        if (operator.startsWith("46003") || operator.startsWith("46005") || operator.startsWith("46011")) {
            return 3;
        }
        return 0;
    }

    /**
     * Shared lookup, so both carrier queries return their empty defaults when no context is set.
     */
    private static TelephonyManager getTelephonyManager() {
        Context context = FoundationContextHolder.getContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
