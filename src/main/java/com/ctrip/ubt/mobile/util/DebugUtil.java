package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.widget.Toast;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.common.DispatcherContext;

/**
 * Debug settings (collector addresses set from a debug QR code) and debug-mode hints.
 */
public class DebugUtil {
    public static final String DEBUG_TCP_IP = "UBT_DEBUG_TCP_IP";
    public static final String DEBUG_HTTP_URL = "UBT_DEBUG_HTTP_URL";
    public static final String DEBUG_HTTP_POST_URL = "UBT_DEBUG_HTTP_POST_URL";
    public static final String DEBUG_IPV6 = "UBT_DEBUG_IPV6";

    private static String setting(String key) {
        if (!DispatcherContext.getInstance().contextInitHasComplete()) {
            return "";
        }
        return DispatcherContext.getInstance().getConfigString(key, "");
    }

    /** The ip:port the TCP sender uses instead of the configured list; "" when not set. */
    public static String getTCPDebugIP() {
        return setting(DEBUG_TCP_IP);
    }

    public static String getHTTPDebugUrl() {
        return setting(DEBUG_HTTP_URL);
    }

    public static String getHTTP_POST_DebugUrl() {
        return setting(DEBUG_HTTP_POST_URL);
    }

    /** Whether the debug settings ask for the IPv6 collector. */
    public static boolean isCtripIpV6Wifi() {
        return "1".equals(setting(DEBUG_IPV6));
    }

    public static void showToast(final Context context, final String text, final int duration) {
        if (context == null) return;
        UBTThreadPool.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /** In debug mode, shows the page id of each page view. */
    public static void showPageId(String pageId) {
        if (UBTInitiator.getInstance().getUBTDebugMode()) {
            showToast(DispatcherContext.getInstance().getContext(), "pageId:" + pageId, Toast.LENGTH_SHORT);
        }
    }
}
