/*
 * Routes a URI request through one process-wide handler center and reports start, then success or
 * error, to a global listener. init builds the center once from a config and copies the config's
 * listener, prioritized handlers and interceptor into static state. The openUri overloads first
 * offer the call to an optional switch handler. Otherwise they build a CTUriRequest with page
 * params and pass it to the request-based openUri, which blocks the RN registration URL in
 * privacy-restricted mode, logs the URL and dispatches to the center.
 */
package ctrip.foundation.crouter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.crouter.core.CTRouterHandlerCenter;
import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CTUriRequestParams;
import ctrip.foundation.crouter.core.CTUrlHandlerConfig;
import ctrip.foundation.crouter.core.CtripUriHandler;
import ctrip.foundation.crouter.core.ICTRouterCompleteListener;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class CTRouter {

    /**
     * Set by init from the config; while it is null, the onStart, onSuccess and onError helpers do
     * nothing.
     */
    private static ICTRouterCompleteListener mGlobalCompleteListener;

    /**
     * Created by the first init call with a non-null config; until then every openUri reaches
     * onError and returns false.
     */
    private static CTRouterHandlerCenter handlerCenter;

    /**
     * Lets the app take over two kinds of page opening: each pair is a guard plus an action, and
     * openUri returns the action's boolean as its own result.
     */
    public interface ISwitchHandler {
        //是否切换到openUrl
        boolean switchToOpenUrl();

        //切换到openUrl
        boolean switchOpenUrl(Context context, String url, String title);

        //是否切换到 GoToH5Container
        boolean switchToGoToH5Container();

        boolean switchGoToH5Container(Context context, String url, String title, String pageName, boolean hideNav, boolean showLoading, String loadingTips);
    }

    /**
     * When null, or when the matching guard returns false, openUri builds a request and routes it
     * normally.
     */
    private static ISwitchHandler switchHandler;

    public static void init(@NonNull CTUrlHandlerConfig config) {
        // Guarded on handlerCenter, so only the first init with a non-null config takes effect;
        // later configs, including their listeners, are ignored.
        if (handlerCenter == null && config != null) {
            mGlobalCompleteListener = config.getGlobalCompleteListener();
            handlerCenter = new CTRouterHandlerCenter();
            if (handlerCenter != null) {
                Map<CtripUriHandler, Integer> handlers = config.getHandlers();
                // The config must carry a handler map, since it is iterated here without a null
                // check.
                for (Map.Entry<CtripUriHandler, Integer> entry : handlers.entrySet()) {
                    // Entries with a null handler are skipped; the map value becomes that
                    // handler's priority in the center.
                    if (entry == null || entry.getKey() == null) continue;
                    handlerCenter.addChildHandler(entry.getKey(), entry.getValue());
                }
                // A null interceptor makes the center run its handlers directly through process.
                handlerCenter.setInterceptor(config.getPreHandleInterceptor());
            }
        }
    }

    /**
     * 判断是否在隐私弹窗模式中跳转rn注册
     */
    private static boolean needInterRnReg(CTUriRequest request) {
        // Only URLs containing the RN config registration path are stopped, and only in
        // privacy-restricted mode; the privacy dialog is shown and openUri returns false before
        // any listener callback.
        if (FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()
                && request != null && !TextUtils.isEmpty(request.getUrl()) && request.getUrl().contains("/rn_register/_crn_config")) {
            FoundationLibConfig.getBaseInfoProvider().showPrivacyDialog(null);
            return true;
        }
        return false;
    }

    private static void onError(CTUriRequest request, int resultCode) {
        if (mGlobalCompleteListener != null) {
            mGlobalCompleteListener.onError(request, resultCode);
        }
    }

    private static void onStart(CTUriRequest request) {
        if (mGlobalCompleteListener != null) {
            mGlobalCompleteListener.onStart(request);
        }
    }

    private static void onSuccess(CTUriRequest request) {
        if (mGlobalCompleteListener != null) {
            mGlobalCompleteListener.onSuccess(request);
        }
    }

    public static boolean openUri(@NonNull Context context, @NonNull String uri) {
        // Same as the titled form with an empty title.
        return openUri(context, uri, "");
    }

    /**
     * 设置由外部判断需要跳转到 openUrl/gotoH5Container 类型页面时，可调用CTRouter.setSwitchHandler进行拦截
     * ISwitchHandler控制外的打开页面方式不受影响
     */
    public static void setSwitchHandler(ISwitchHandler switchHandler) {
        CTRouter.switchHandler = switchHandler;
    }


    public static boolean openUri(@NonNull Context context, @NonNull String uri, @Nullable String title) {
        // Only this overload and the page-option overload consult the switch handler; calling
        // openUri with a ready request bypasses it.
        if (switchHandler != null && switchHandler.switchToOpenUrl()) {
            return switchHandler.switchOpenUrl(context, uri, title);
        }
        CTUriRequestParams params = new CTUriRequestParams();
        params.setTitle(title);
        CTUriRequest request = new CTUriRequest.Builder()
                .context(context)
                .url(uri)
                .params(params)
                .build();
        return openUri(request);
    }

    public static boolean openUri(Context context, String uri, String title, String pageName, boolean hideNavBar, boolean showLoadingPage, String loadingTips) {
        if (switchHandler != null && switchHandler.switchToGoToH5Container()) {
            return switchHandler.switchGoToH5Container(context, uri, title, pageName, hideNavBar, showLoadingPage, loadingTips);
        }
        // These options travel inside the request so the handler that accepts the URL can read
        // them.
        CTUriRequestParams params = new CTUriRequestParams();
        params.setTitle(title);
        params.setPageName(pageName);
        params.setHideNav(hideNavBar);
        params.setShowLoading(showLoadingPage);
        params.setLoadingTips(loadingTips);
        CTUriRequest request = new CTUriRequest.Builder()
                .context(context)
                .url(uri)
                .params(params)
                .build();
        return openUri(request);
    }


    public static boolean openUri(CTUriRequest request) {
        if (needInterRnReg(request)) {
            return false;
        }
        HashMap<String, String> logMap = new HashMap<>();
        // A null request is logged with an empty url.
        logMap.put("url", request == null ? "" : request.getUrl());
        UBTLogUtil.logDevTrace("App_CTRouter_OpenUri", logMap);
        boolean successHandle = false;
        onStart(request);
        // A null request, an empty URI or an uninitialized router goes to the else branch; because
        // successHandle stays false, the listener then gets onError twice, first with 400 and then
        // with 404.
        if (request != null && handlerCenter != null && !request.isUriEmpty()) {
            successHandle = handlerCenter.handleUri(request);
        } else {
            onError(request, 400);
        }
        // A request that reached the center but was accepted by no handler, or was refused by the
        // interceptor, is reported as 404.
        if (successHandle) {
            onSuccess(request);
        } else {
            onError(request, 404);
        }
        return successHandle;
    }
}
