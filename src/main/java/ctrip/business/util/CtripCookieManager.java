/*
 * Keeps one lazily created wrapper around Android's WebView cookie store. The private constructor
 * sets up the CookieSyncManager singleton, which syncCookie needs on API levels below 21, so
 * callers must go through instance(). clearCookie wipes every cookie and then persists the change.
 * setCookie only writes a cookie and leaves persisting to a later syncCookie call.
 */
package ctrip.business.util;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ctrip.foundation.FoundationContextHolder;

public class CtripCookieManager {

    private static CtripCookieManager instance;


    private CtripCookieManager() {
        CookieSyncManager.createInstance(FoundationContextHolder.getContext());
    }


    public synchronized static CtripCookieManager instance() {
        if (instance == null) {
            instance = new CtripCookieManager();
        }
        return instance;
    }


    public void clearCookie() {

        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // Goes through instance() so that the sync manager exists even if this object was reached
        // some other way.
        instance().syncCookie();

    }


    public void setCookie(String url, String cookie) {

        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(url, cookie);
        } catch (Exception e) {
            // A failed write is only printed, so the caller gets no sign that the cookie is
            // missing.
            e.printStackTrace();
        }

    }


    public void syncCookie() {

        try {
            // From API 21 the CookieManager can flush itself; older builds fall back to the sync
            // manager made in the constructor.
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
