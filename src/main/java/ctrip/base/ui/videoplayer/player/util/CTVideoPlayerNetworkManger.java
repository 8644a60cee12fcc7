/*
 * Classifies the active connection as none, mobile or Wi-Fi and records process-wide which toast
 * keys have already been shown. Each instance can also watch connectivity broadcasts to report a
 * switch onto mobile data. registerReceiver snapshots the current type, then on each broadcast
 * compares against the last type seen and calls the listener only on a change into mobile.
 */
package ctrip.base.ui.videoplayer.player.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ctrip.foundation.FoundationContextHolder;

import java.util.HashSet;
import java.util.Set;

public class CTVideoPlayerNetworkManger {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORW_WIFI = 2;

    private Integer lastNetworkState = null;
    /**
     * Static, so a key recorded once suppresses its toast for every player until the process ends.
     */
    private static Set<String> hasToastSet = new HashSet<>();

    private CTVideoPlayerNetWorkChangeReceiver netWorkChangReceiver;

    public static int getNetWorkType() {
        // Only Wi-Fi and mobile are mapped; a connected network of any other type reports
        // NETWORK_NONE, like a missing one, so isNoneNetwork is true for it.
        int state = NETWORK_NONE;
        ConnectivityManager manager = (ConnectivityManager) FoundationContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
                state = NETWORW_WIFI;
            } else if (activeNetworkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
                state = NETWORK_MOBILE;
            }
        }
        return state;
    }

    public static boolean is4GNetwork() {
        if (getNetWorkType() == NETWORK_MOBILE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNoneNetwork() {
        if (getNetWorkType() == NETWORK_NONE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean needShowToast(String key, boolean specialCase) {
        // specialCase forces the toast even when the key is already recorded.
        if (specialCase) {
            return true;
        } else {
            if (hasToastSet.contains(key)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static void setToastRecord(String key) {
        hasToastSet.add(key);
    }

    public void registerReceiver(final NetWorkChangListener netWorkChangListener) {
        // Dropping any earlier receiver first keeps one registration per instance, so calling
        // again does not leave the old listener firing.
        unregisterReceiver();
        lastNetworkState = getNetWorkType();
        netWorkChangReceiver = new CTVideoPlayerNetWorkChangeReceiver();
        netWorkChangReceiver.setNetWorkChangListener(new CTVideoPlayerNetWorkChangeReceiver.OnNetWorkChangListener() {
            @Override
            public void onChange() {
                int newNetworkState = CTVideoPlayerNetworkManger.getNetWorkType();
                // Staying on mobile across broadcasts does not fire again; Wi-Fi to mobile or none
                // to mobile does.
                if (lastNetworkState != newNetworkState && newNetworkState == NETWORK_MOBILE) {
                    if (netWorkChangListener != null) {
                        netWorkChangListener.onNetWorkChangeTo4g();
                    }
                }
                lastNetworkState = newNetworkState;
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        try {
            // Registered on the application context; a failure is ignored, leaving the receiver
            // created but not registered.
            FoundationContextHolder.getContext().getApplicationContext().registerReceiver(netWorkChangReceiver, intentFilter);
        } catch (Exception ignore) {
        }
    }

    public void unregisterReceiver() {
        if (netWorkChangReceiver != null) {
            netWorkChangReceiver.setNetWorkChangListener(null);
            try {
                FoundationContextHolder.getContext().getApplicationContext().unregisterReceiver(netWorkChangReceiver);
            } catch (Exception ignore) {
            }
            // Nulling the field makes a later unregister call skip straight past.
            netWorkChangReceiver = null;
        }
    }

    /**
     * 网络状态变化通知
     */
    public interface NetWorkChangListener {
        void onNetWorkChangeTo4g();
    }
}
