/*
 * Holds the settings that CTRouter.init reads: a handler-to-priority map, a global completion
 * listener and an optional interceptor that runs in place of direct handler dispatch. The Builder
 * collects them, and build copies them into a new config. When no listener was set, the config
 * uses a listener that only writes debug log lines, so a built config always returns a non-null
 * listener.
 */
package ctrip.foundation.crouter.core;

import androidx.annotation.NonNull;

import ctrip.foundation.util.LogUtil;

import java.util.Map;

/**
 * 初始化Url的handler到CTUrlHandlerCenter中
 */
public class CTUrlHandlerConfig {


    public final static int DefaultPriority = 0;

    private final static String tag = "CTUrlHandlerCenter";

    /**
     * Each callback logs the request URL, and onError also logs the result code, for example
     * resultCode:404 when no handler accepted the URL.
     */
    private ICTRouterCompleteListener defaultGlobalCompleteListener = new ICTRouterCompleteListener() {
        @Override
        public void onError(@NonNull CTUriRequest request, int code) {
            LogUtil.d(tag, "CtripRouter go error, url:" + request.getUrl() + "; resultCode:" + code);
        }

        @Override
        public void onStart(@NonNull CTUriRequest request) {
            LogUtil.d(tag, "CtripRouter go start, url:" + request.getUrl());
        }

        @Override
        public void onSuccess(@NonNull CTUriRequest request) {
            LogUtil.d(tag, "CtripRouter go success, url:" + request.getUrl());
        }
    };

    /**
     * 最终由Url匹配分发处理的handler
     */
    private Map<CtripUriHandler, Integer> mHandlers;

    /**
     * 定义全局监听
     */
    private ICTRouterCompleteListener mGlobalCompleteListener;

    /**
     * uri处理回来的拦截处理器
     */
    private ICTUriInterceptor preHandleInterceptor;

    public ICTRouterCompleteListener getGlobalCompleteListener() {
        return mGlobalCompleteListener;
    }

    public Map<CtripUriHandler, Integer> getHandlers() {
        return mHandlers;
    }

    public ICTUriInterceptor getPreHandleInterceptor() {
        return preHandleInterceptor;
    }

    private CTUrlHandlerConfig(Builder builder) {
        // The caller's map reference is kept, not copied, so later changes to it show through
        // getHandlers.
        mHandlers = builder.mHandlers;
        // The default is also written back into the builder. A second build from the same builder
        // therefore reuses the first config's default listener instance instead of creating its
        // own.
        if (builder.mGlobalCompleteListener == null) {
            builder.mGlobalCompleteListener = defaultGlobalCompleteListener;
        }
        mGlobalCompleteListener = builder.mGlobalCompleteListener;
        // May be null, in which case the center calls its handlers without interception.
        preHandleInterceptor = builder.interceptor;
    }

    /**
     * build-CTUrlHandlerConfig
     */
    static public class Builder {
        /**
         * Left null unless handlers is called, but CTRouter.init iterates it without a null check,
         * so it must be set.
         */
        private Map<CtripUriHandler, Integer> mHandlers;

        private ICTRouterCompleteListener mGlobalCompleteListener;

        private ICTUriInterceptor interceptor;

        public Builder() {
        }

        /**
         * Can be called repeatedly; each call makes a new config from the builder's current
         * values.
         */
        public CTUrlHandlerConfig build() {
            return new CTUrlHandlerConfig(this);
        }

        public Builder globalCompleteListener(ICTRouterCompleteListener globalCompleteListener) {
            mGlobalCompleteListener = globalCompleteListener;
            return this;
        }

        public Builder handlers(Map<CtripUriHandler, Integer> handlers) {
            this.mHandlers = handlers;
            return this;
        }

        public Builder preHandleInterceptor(ICTUriInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }
    }
}
