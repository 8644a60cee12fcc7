/*
 * Singleton wrapper over the platform WebView cookie store. The first getInstance call creates the
 * legacy sync manager. After that, setCookie writes, flushCookies persists, and removeAllCookies
 * clears and then persists.
 */
package ctrip.android.view.h5.view;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ctrip.foundation.FoundationContextHolder;

/**
 * cookie manager
 */
public class CtripCookieManager {
    private static CtripCookieManager instance;

    @SuppressWarnings("deprecation")
    private CtripCookieManager() {
    	// 初始化cookie engine
    	CookieSyncManager.createInstance(FoundationContextHolder.getContext());
    }

    public static synchronized CtripCookieManager getInstance() {
        if (null == instance) {
            instance = new CtripCookieManager();
        }
        return instance;
    }

    public void setCookie(String url, String value) {
    	try {
    		CookieManager.getInstance().setCookie(url, value);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public void flushCookies() {
    	try {
    		// From Lollipop on, CookieManager.flush writes cookies to storage. Older versions rely
    		// on CookieSyncManager, which is why the constructor creates it.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    			CookieManager.getInstance().flush();
    		} else {
	    		// flush cookies
				CookieSyncManager.getInstance().sync();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void removeAllCookies(){
    	// This clear has no try/catch, unlike setCookie and flushCookies, so any exception it
    	// throws reaches the caller.
    	CookieManager.getInstance().removeAllCookie();
    	getInstance().flushCookies();
    }
    
}
