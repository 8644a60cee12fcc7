/*
 * Configures the app-wide URL router at startup. init registers two URI handlers with integer
 * weights and installs a pre-handle interceptor that rewrites each request through URL mapping
 * before dispatch. It then sets a switch handler whose callbacks decide, from the remote
 * "CTRouterConfig" mobile config, whether the H5 container or the open-url path is allowed. The
 * interceptor and the handlers share only the request object. The switch callbacks query the
 * config each time they are called rather than caching it.
 */
package android.bookingcar.ctrip.driver.foundation.crouter;

import android.bookingcar.ctrip.driver.foundation.crouter.config.CRNRouter;
import android.bookingcar.ctrip.driver.foundation.crouter.config.HybridRouter;
import android.bookingcar.ctrip.driver.foundation.hybrid.CtripH5Manager;
import android.content.Context;

import androidx.annotation.NonNull;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.util.URLMappingUtil;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.crouter.core.CTRouterHandlerCenter;
import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CTUrlHandlerConfig;
import ctrip.foundation.crouter.core.CtripUriHandler;
import ctrip.foundation.crouter.core.ICTUriInterceptor;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ctrip Router Manager
 */
public class CtripRouterManager {
    private static final String LOG_TAG = "CtripRouterManager";

    public static void init() {
        // Handlers are keyed by instance with an integer weight: CRNRouter gets 5 and HybridRouter
        // gets 0. CRNRouter claims only CRN URLs, whereas HybridRouter returns true for any
        // request it is handed.
        Map<CtripUriHandler, Integer> handlers = new HashMap<>();

        handlers.put(new CRNRouter(), 5);
        handlers.put(new HybridRouter(), 0);

        CTUrlHandlerConfig ctUrlHandlerConfig = new CTUrlHandlerConfig.Builder().handlers(handlers).preHandleInterceptor(new ICTUriInterceptor() {
            @Override
            public boolean intercept(@NonNull CTUriRequest request, @NonNull CTRouterHandlerCenter uriHandlerCenter) {
                // Stays empty unless mapping is enabled and finds a match, so the log below shows
                // an empty mapped url when no rewrite happened.
                String mappingUrl = "";
                if (request.isUrlMappingEnable()) {
                    // support URL Mapping in once Uri Router
                    mappingUrl = URLMappingUtil.getMappingUrl(request.getUrl());
                    // An empty mapping result means nothing matched, so the original URL is kept
                    // instead of being blanked.
                    if (!StringUtil.isEmpty(mappingUrl)) {
                        request.setUrl(mappingUrl);
                    }
                }
                LogUtil.d(LOG_TAG, "intercept all Url Router, url:" + request.getUrl() + "; mapped url:" + mappingUrl);
                // Dispatches a copy of the possibly rewritten request to the handler center and
                // returns that result as the interception result.
                return uriHandlerCenter.process(new CTUriRequest.Builder().copy(request));
            }
        }).build();
        CTRouter.init(ctUrlHandlerConfig);
        CTRouter.setSwitchHandler(new CTRouter.ISwitchHandler() {
            @Override
            public boolean switchGoToH5Container(Context context,String url, String feedbackPageCode, String pageName, boolean isHiddenNavBar, boolean isFullTransParent, String message) {
                LogUtil.d(LOG_TAG, "CTRouterConfig switch to goToH5Container:"+url);
                // Opens the container page with the tip message and always reports the switch as
                // handled.
                CtripH5Manager.openContainerPageWithTips(context, url, feedbackPageCode, pageName, isHiddenNavBar, isFullTransParent, message);
                return true;
            }

            @Override
            public boolean switchOpenUrl(Context context,String url, String code) {
                LogUtil.d(LOG_TAG, "CTRouterConfig switch to OpenUrl:"+url);
                // Only logs and returns false, so this callback never handles the open-url switch
                // itself.
                return false;
            }

            @Override
            public boolean switchToGoToH5Container() {
                // Starts as disabled, so a missing config model, missing JSON or missing key all
                // make this return false; only an explicit "disableGoToContainer": false returns
                // true.
                boolean disableGoToContainer = true;
                CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CTRouterConfig");
                if (configModel !=null) {

                    JSONObject jsonObject = configModel.configJSON();
                    if (jsonObject != null)
                        disableGoToContainer = jsonObject.optBoolean("disableGoToContainer", true);
                }
                LogUtil.d(LOG_TAG, "CTRouterConfig disableGoToContainer:"+disableGoToContainer);
                return !disableGoToContainer;
            }

            @Override
            public boolean switchToOpenUrl() {
                // Reads the "enable" key into this flag and returns its negation: {"enable":
                // false} yields true, while {"enable": true}, an absent key or an absent config
                // yields false.
                boolean disableGoToContainer = true;
                CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CTRouterConfig");
                if (configModel != null) {

                    JSONObject jsonObject = configModel.configJSON();
                    if (jsonObject != null)
                        disableGoToContainer = jsonObject.optBoolean("enable", true);
                }
                LogUtil.d(LOG_TAG, "CTRouterConfig enable:"+disableGoToContainer);
                return !disableGoToContainer;
            }
        });
    }
}
