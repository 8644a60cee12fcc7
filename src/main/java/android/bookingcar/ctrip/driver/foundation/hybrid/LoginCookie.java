/*
 * Maintains the cookies shared with hybrid web pages on one domain, which getCookieDomain picks
 * per environment. clearLoginCookie wipes the store, resetUserCookie wipes it and re-adds device
 * and city cookies, and setLoginSuccessCookie adds the login ticket. Every method writes the
 * _n_cid client-id cookie, so that cookie is present again after a clear. All failures are caught
 * and logged, never thrown.
 */
package android.bookingcar.ctrip.driver.foundation.hybrid;

import android.net.Uri;
import android.webkit.CookieManager;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.business.util.CtripCookieManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCookie {
    public static final String PRODUCTION_DOMAIN = ".ctrip.com";
    public static final String TEST_DOMAIN = ".ctripcorp.com";

    /**
     * Production environments get PRODUCTION_DOMAIN and all others get TEST_DOMAIN, so every
     * cookie below is scoped to the active environment's domain.
     */
    public static String getCookieDomain() {
        return Env.isProductEnv() ? PRODUCTION_DOMAIN : TEST_DOMAIN;
    }

    public static void clearLoginCookie() {
        try {
            // Clearing removes every cookie, so the client-id cookie is written straight back.
            CtripCookieManager.instance().clearCookie();
            CtripCookieManager.instance().setCookie(getCookieDomain(), "_n_cid=" + ClientID.getClientID() + ";Domain=" + getCookieDomain() + ";Path = /;HttpOnly=true");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Error when clearLoginCookie:" + e.getMessage());
        }
    }

    public static void resetUserCookie() {
        try {
            CtripCookieManager.instance().clearCookie();
            CtripCookieManager.instance().setCookie(getCookieDomain(), "_n_cid=" + ClientID.getClientID() + ";Domain=" + getCookieDomain() + ";Path = /;HttpOnly=true");
            // After the clear, status bar height, density and screen width are re-added as
            // HttpOnly cookies on the same domain and path.
            CtripCookieManager.instance().setCookie(getCookieDomain(), "status_bar_height=" + CtripStatusBarUtil.getStatusBarHeight(FoundationContextHolder.getContext()) + ";Domain=" + getCookieDomain() + ";Path = /;HttpOnly=true");
            CtripCookieManager.instance().setCookie(getCookieDomain(), "density=" + FoundationContextHolder.getContext().getResources().getDisplayMetrics().density + ";Domain=" + getCookieDomain() + ";Path = /;HttpOnly=true");
            CtripCookieManager.instance().setCookie(getCookieDomain(), "screen_width=" + DeviceUtil.getScreenWidth() + ";Domain=" + getCookieDomain() + ";Path = /;HttpOnly=true");
            // The stored tour city JSON yields a cookie only when both departureCityId and
            // departureCityName are non-empty. The name is URI-encoded so spaces or semicolons
            // cannot break the cookie string: id 12 and name "A B" give "tangram_city=12-A%20B".
            // Malformed JSON drops only this cookie.
            String key = CTStorage.getInstance().get("TOUR_CITY_MODEL", "tour", "");
            String cityString = "";
            if (!StringUtil.isEmpty(key)) {
                try {
                    JSONObject obj = new JSONObject(key);
                    String cityId = obj.optString("departureCityId");
                    String cityName = Uri.encode(obj.optString("departureCityName"));
                    if (!StringUtil.isEmpty(cityId) && !StringUtil.isEmpty(cityName)) {
                        cityString = "tangram_city=" + cityId + "-" + cityName;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!StringUtil.isEmpty(cityString)) {
                CtripCookieManager.instance().setCookie(getCookieDomain(), cityString + ";Domain=" + getCookieDomain() + ";Path = /;HttpOnly=true");
            }
            Map<String, String> diagnoseMap = new HashMap<>();
            // The read-back goes through the WebView cookie manager, so the trace shows what the
            // WebView holds for the domain.
            diagnoseMap.put("cookie", CookieManager.getInstance().getCookie(getCookieDomain()));
            LogUtil.logTrace("o_httpCookie_delete", diagnoseMap);
        } catch (Exception e2) {
            e2.printStackTrace();
            LogUtil.e("Error when resetUserCookie:" + e2.getMessage());
        }
    }

    public static void setLoginSuccessCookie(String cticket, boolean isNonUser) {
        try {
            CtripCookieManager.instance().setCookie(getCookieDomain(), "_n_cid=" + ClientID.getClientID() + ";Domain=" + getCookieDomain() + ";Path = /;HttpOnly=true");
            CtripCookieManager.instance().setCookie(getCookieDomain(), "cticket=" + cticket + ";Domain=" + getCookieDomain() + ";Path = /");
            CtripCookieManager.instance().setCookie(getCookieDomain(), "cticket=" + cticket + ";Domain=" + getCookieDomain() + ";Path = /;HttpOnly=true");
            CtripCookieManager.instance().setCookie(getCookieDomain(), "isNonUser=" + isNonUser + ";Domain=" + getCookieDomain() + ";Path = /");
            // Syncing before the read-back lets the trace reflect the writes just made.
            CtripCookieManager.instance().syncCookie();
            Map<String, String> diagnoseMap = new HashMap<>();
            // The mask rewrites every cticket value up to its semicolon, so "a=1; cticket=abc;
            // b=2" becomes "a=1; cticket=***; b=2". A null cookie is traced as null.
            String cookie = CookieManager.getInstance().getCookie(getCookieDomain());
            // The login ticket is masked before the cookie is traced
            diagnoseMap.put("cookie", cookie != null ? cookie.replaceAll("cticket=[^;]*", "cticket=***") : null);
            LogUtil.logTrace("o_httpCookie_set", diagnoseMap);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Error when setLoginSuccessCookie:" + e.getMessage());
        }
    }
}
