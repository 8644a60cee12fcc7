/*
 * Static facade that lets component code reach app services: each method forwards to a module from
 * BaseComponent's config, or to HybridConfig, AppInfoConfig or CTRouter. Several lookups catch
 * Throwable and fall back to a default ("", null or false), so a missing or failing module does
 * not reach the caller. The remaining methods let exceptions propagate.
 */
package ctrip.base.commoncomponent.util;

import android.content.Context;
import android.webkit.SslErrorHandler;

import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.business.basecomponent.BaseComponent;
import ctrip.business.basecomponent.module.IAppWorkInfoModule;
import ctrip.business.basecomponent.module.ISharkModule;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.crouter.CTRouter;

import org.json.JSONArray;

public class ComponentApiProvideUtil {

    public static void goToH5AdvContainer(Context cxt, String urlString, String shareInfo, String shareLabel, boolean isAD) {
        BaseComponent.getConfig().getRouterModule().goToH5AdvContainer(cxt, urlString, shareInfo, shareLabel, isAD);
    }

    public static void callShareAction(Context cxt, H5Plugin plugin, JSONArray shareInfo, String callback, boolean isSharePic, String tripType) {
        BaseComponent.getConfig().getShareModule().callShareAction(cxt, plugin, shareInfo, callback, isSharePic, tripType);
    }

    public static String getUserAuth() {
        return AppInfoConfig.getUserAuth();
    }

    public static boolean isJumpByUrl(String url) {
        return HybridConfig.getHybridUrlConfig().jumpByUrl(url);
    }

    /**
     * Only url reaches the router; shareInfo is not passed on.
     */
    public static void openUrl(Context context, String url, String shareInfo) {
        CTRouter.openUri(context, url);
    }

    /**
     * Returns "" instead of throwing when the config, the module or the lookup fails.
     */
    public static String getLoginSessionForKeyProvide() {
        try {
            return BaseComponent.getConfig().getAppWorkInfoModule().getLoginSessionForKey();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 根据bizCode、appID获取shark配置的信息
     */
    public static String getSharkStringWithAppid(String sharkBizSource, String bizAppID) {
        // Null when the shark module is absent or the lookup throws; the third argument to
        // getStringWithAppid is always null here.
        try {
            ISharkModule sharkModule = BaseComponent.getConfig().getSharkModule();
            if (sharkModule != null) {
                return sharkModule.getStringWithAppid(sharkBizSource, bizAppID, null);
            }
        } catch (Throwable t) {
            return null;
        }
        return null;
    }

    public static boolean hasSTFilterFeature() {
        try {
            return BaseComponent.getConfig().getAppWorkInfoModule().hasSTFilterFeature();
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getSTFilterResDirPath() {
        // Null both when the work-info module is missing and when loading the filter resources
        // throws.
        try {
            IAppWorkInfoModule appWorkInfoModule = BaseComponent.getConfig().getAppWorkInfoModule();
            if (appWorkInfoModule != null) {
                return appWorkInfoModule.loadSTFilterRes();
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    public static void handleWebViewSSLError(SslErrorHandler handler, boolean isDebug) {
        HybridConfig.getHybridBusinessConfig().handleWebViewSSLError(handler, isDebug);
    }

    public static int getGrayReleaseVersion() {
        // 0 when no config is set; otherwise the value comes from the work-info module.
        return BaseComponent.getConfig() == null ? 0 : BaseComponent.getConfig().getAppWorkInfoModule().getGrayReleaseVersion();
    }
}
