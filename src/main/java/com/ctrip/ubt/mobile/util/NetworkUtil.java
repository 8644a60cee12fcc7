package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ctrip.ubt.mobile.common.Constant;

/**
 * The network state as the senders and the dispatch periods need it.
 */
public class NetworkUtil {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) return null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** One of Constant.NET_TYPE_*. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return Constant.NET_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Constant.NET_TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return Constant.NET_TYPE_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Constant.NET_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constant.NET_TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return Constant.NET_TYPE_5G;
            default:
                return Constant.NET_TYPE_3G;
        }
    }

    public static String getNetworkName(Context context) {
        int type = getNetworkType(context);
        if (type == Constant.NET_TYPE_WIFI) return "WIFI";
        if (type == Constant.NET_TYPE_2G) return "2G";
        if (type == Constant.NET_TYPE_3G) return "3G";
        if (type == Constant.NET_TYPE_4G) return "4G";
        if (type == Constant.NET_TYPE_5G) return "5G";
        if (type == Constant.NET_TYPE_NONE) return "None";
        return "Unknown";
    }
}
