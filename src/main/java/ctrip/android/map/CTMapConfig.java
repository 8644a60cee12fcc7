/*
 * Static facade over one CTMapInfoProvider set by init; each getter asks that provider and falls
 * back to a fixed value when none is set. Without a provider the texture map view and Google
 * service checks report true, the other flags false, and strings, the key list and the language
 * maps null.
 */
package ctrip.android.map;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;

public class CTMapConfig {
    /**
     * Shared by every caller in the process; it stays null until init, and init with null brings
     * back the fallback values.
     */
    private static CTMapInfoProvider mInfoProvider;

    public static boolean isCRNUseTextureMapView() {
        if (mInfoProvider != null) {
            return mInfoProvider.isCRNUseTextureMapView();
        }
        return true;
    }

    public static void init(CTMapInfoProvider infoProvider) {
        mInfoProvider = infoProvider;
    }

    public static boolean isGoogleMapServiceEnable() {
        return mInfoProvider == null || mInfoProvider.isGoogleMapServiceEnable();
    }

    public static boolean isOverseaDefaultGoogle2Baidu() {
        if (mInfoProvider != null) {
            return mInfoProvider.isOverseaDefaultGoogle2Baidu();
        }
        return false;
    }

    /**
     * 是否由谷歌地图切换为百度地图
     */
    public static boolean isGoogle2Baidu() {
        if (mInfoProvider != null) {
            return  mInfoProvider.isGoogle2Baidu();
        }
        return false;
    }

    public static boolean isOpenNoWindowFocusDismiss(String openNoWindowFocusDismiss) {
        if (mInfoProvider != null) {
            return mInfoProvider.isOpenNoWindowFocusDismiss(openNoWindowFocusDismiss);
        }
        return false;
    }

    public static boolean isMemberLogin() {
        return mInfoProvider != null && mInfoProvider.isMemberLogin();
    }

    public static String getAppID() {
        if (mInfoProvider != null) {
            return mInfoProvider.getAppId();
        }
        return null;
    }

    public static String getUserId() {
        if (mInfoProvider != null) {
            return mInfoProvider.getUserId();
        }
        return null;
    }

    public static String getLocaleCode() {
        if (mInfoProvider != null) {
            return mInfoProvider.getLocaleCode();
        }
        return null;
    }

    public static String getCountryCode() {
        if (mInfoProvider != null) {
            return mInfoProvider.getCountryCode();
        }
        return null;
    }

    /**
     * CMapView copies this list into its props only when non-null, so without a provider the
     * caller's own keys stay.
     */
    public static ArrayList<String> getGoogleKeys() {
        if (mInfoProvider != null) {
            return mInfoProvider.getGoogleKeys();
        }
        return null;
    }

    public static Map<String, String> getMultiLanguageDesMap() {
        return mInfoProvider != null ? mInfoProvider.getMultiLanguageDesMap() : null;
    }

    public static String getMultiLanguageDesByKey(@NonNull String key) {
        return mInfoProvider != null ? mInfoProvider.getMultiLanguageDesByKey(key) : null;
    }


}
