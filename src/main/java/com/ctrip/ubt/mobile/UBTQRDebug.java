/*
 * Parses a debug URL and sets the SDK's debug mode from it. It then writes the three override
 * addresses into DispatcherContext's config, and shows a toast when debug mode ends up on.
 */
package com.ctrip.ubt.mobile;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.DebugUtil;

/**
 * UBT debug mode set from a scanned QR code: a URL whose query has "ubtdebug" (1 on, 0 off) and
 * optionally the collector to use instead of the configured one ("tcpip" ip:port, "httpurl",
 * "httpposturl").
 */
public class UBTQRDebug {
    private static final UBTQRDebug INSTANCE = new UBTQRDebug();

    public static UBTQRDebug getInstance() {
        return INSTANCE;
    }

    /** Applies a UBT debug URL; false when the URL is no UBT debug URL. */
    public boolean processURL(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        // Opaque URIs have no query to read, and a URL without ubtdebug is not a debug URL; both
        // return false before any state changes.
        if (uri.isOpaque() || uri.getQueryParameter("ubtdebug") == null) return false;
        // Any value other than exactly 1 turns debug mode off, so ubtdebug=true also means off.
        boolean open = "1".equals(uri.getQueryParameter("ubtdebug"));
        UBTInitiator.getInstance().setUBTDebugMode(open);
        DispatcherContext context = DispatcherContext.getInstance();
        // When turning off, null is passed for every override instead of skipping the call; when
        // turning on, a parameter missing from the URL also passes null.
        context.updateConfig(DebugUtil.DEBUG_TCP_IP, open ? uri.getQueryParameter("tcpip") : null);
        context.updateConfig(DebugUtil.DEBUG_HTTP_URL, open ? uri.getQueryParameter("httpurl") : null);
        context.updateConfig(DebugUtil.DEBUG_HTTP_POST_URL, open ? uri.getQueryParameter("httpposturl") : null);
        debugModelAlert();
        return true;
    }

    /** Tells the user that UBT debug mode is on. */
    public void debugModelAlert() {
        if (UBTInitiator.getInstance().getUBTDebugMode()) {
            DebugUtil.showToast(DispatcherContext.getInstance().getContext(), "UBT debug mode is on", Toast.LENGTH_LONG);
        }
    }
}
