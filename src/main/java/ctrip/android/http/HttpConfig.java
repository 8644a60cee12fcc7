/*
 * Holds one process-wide set of HTTP options and pushes it into the two client layers. A caller
 * builds a HttpConfigOptions, mostly through chained setters, and passes it to init. init stores
 * that same object in a static field, fills null policies with default implementations in place,
 * and hands the values to the CTHTTPClient singleton and to the static setters of the V2 client.
 * The static getters read the stored object on every call, so they see the filled-in defaults and
 * any later change to the object. Values copied into the clients during init do not follow later
 * changes. init must run before any static getter.
 */
package ctrip.android.http;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPEventManager;
import ctrip.android.httpv2.ICTInterceptor;
import ctrip.android.httpv2.ICTSOTPSender;
import ctrip.android.httpv2.InnerHttpCallback;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.httpv2.cache.DefaultCTHTTPCachePolicy;
import ctrip.android.httpv2.cache.ICTHTTPCachePolicy;
import ctrip.android.httpv2.converter.DefaultCTHTTPConvertProvider;
import ctrip.android.httpv2.converter.ICTHTTPConvertProvider;
import ctrip.android.httpv2.params.DefaultCTHTTPParamsPolicy;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.httpv2.params.ICTHTTPParamsPolicy;
import ctrip.android.httpv2.params.ICTHTTPUrlPolicy;
import ctrip.android.httpv2.params.ISOAGatewayConfig;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

/**
 * http config, can through this class config all options to http client
 */
public class HttpConfig {
    /**
     * Null until init runs, and each static getter dereferences it without a check, so calling a
     * getter earlier throws NullPointerException. It holds the caller's own options object, not a
     * copy.
     */
    private static HttpConfigOptions httpConfig;

    public static interface OnServerTimeObtainedListener {
        void onServerTimeObtained(final String serverTimeStr);

        void onFailed();
    }

    /**
     * handle server time
     */
    public static interface ServerTimeHandler {
        /**
         * handle server time string from server
         *
         * @param serverTimeStr server time string
         */
        void handleServerTime(final String serverTimeStr);
    }

    /**
     * A mutable bag of options whose fields are package-private, so init and the static getters
     * read them directly. Setters that return this can be chained; the void ones must be called as
     * separate statements.
     */
    public static class HttpConfigOptions {
        /**
         * whether debug http client
         * default not set
         */
        Boolean debugMode;
        /**
         * whether auto save and set cookie from http response headers
         */
        boolean autoSetCookie;
        /**
         * parameter policy, defines supported parameter types and converts unsupported types
         */
        ICTHTTPParamsPolicy httpParamsPolicy;
        /**
         * http param convert provider
         */
        ICTHTTPConvertProvider httpConvertProvider;
        /**
         * http response observer
         */
        CtripHTTPClientV2.HttpResponseObserver httpResponseObserver;
        /**
         * cache policy, DefaultCTHTTPCachePolicy if not set
         */
        ICTHTTPCachePolicy httpCachePolicy;
        /**
         * http cache config
         */
        CTHTTPClient.CacheConfig cacheConfig;
        /**
         * anti bot listener, can process event by client special way
         */
        IHttpAntiBotPolicy antiBotPolicy;
        /**
         * http interceptor, created at init to send requests through the SOTP sender
         */
        ICTHTTPInterceptor httpInterceptor;
        /**
         * http url process policy
         */
        ICTHTTPUrlPolicy urlPolicy;
        /**
         * http event listener
         */
        CTHTTPEventManager.CTHTTPEventListener httpEventListener;
        /**
         * network interceptor
         */
        ICTInterceptor interceptor;
        /**
         * customer headers
         */
        Map<String, String> customerHeader;
        /**
         * send request through SOTP, default not send through SOTP
         */
        ICTSOTPSender sotpSender;
        /**
         * cronet request info
         */
        ICronetRequestInfo iCronetRequestInfo;
        /**
         * default bad network config
         */
        BadNetworkConfig defaultCustomerBadNetworkConfig;
        /**
         * pre interceptors
         */
        List<Interceptor> preInterceptorList;
        /**
         * handle server time
         */
        ServerTimeHandler serverTimeHandler;
        /**
         * ssl pinning
         */
        boolean sslPinningEnable = true;
        /**
         * ssl pinning factory
         */
        SSLPinningFactory sslPinningFactory;
        /**
         * SOA list for http3
         */
        List<String> soa_http3;
        /**
         * SOA gateway config
         */
        ISOAGatewayConfig soaGatewayConfig;

        /**
         * The field is boxed, so an unset mode stays null instead of becoming false; once
         * setDebugMode has been called it is never null.
         */
        public Boolean getDebugMode() {
            return debugMode;
        }

        public CtripHTTPClientV2.HttpResponseObserver getHttpResponseObserver() {
            return httpResponseObserver;
        }

        public ISOAGatewayConfig getSoaGatewayConfig() {
            return soaGatewayConfig;
        }

        public ICTSOTPSender getSotpSender() {
            return sotpSender;
        }

        public SSLPinningFactory getSslPinningFactory() {
            return sslPinningFactory;
        }

        /**
         * Defaults to true. init does not read this flag; it only installs sslPinningFactory when
         * one is set.
         */
        public boolean isSslPinningEnable() {
            return sslPinningEnable;
        }

        public HttpConfigOptions setAntiBotPolicy(IHttpAntiBotPolicy antiBotPolicy) {
            this.antiBotPolicy = antiBotPolicy;
            return this;
        }

        public HttpConfigOptions setAutoSetCookie(boolean autoSetCookie) {
            this.autoSetCookie = autoSetCookie;
            return this;
        }

        public HttpConfigOptions setCacheConfig(CTHTTPClient.CacheConfig cacheConfig) {
            this.cacheConfig = cacheConfig;
            return this;
        }

        /**
         * The map is kept by reference, and getCustomerHttpHeader returns this same map.
         */
        public HttpConfigOptions setCustomerHeader(Map<String, String> customerHeader) {
            this.customerHeader = customerHeader;
            return this;
        }

        public HttpConfigOptions setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * must call before init config, if need to set bad network config
         *
         * @param defaultCustomerBadNetworkConfig default bad network config
         */
        public void setDefaultCustomerBadNetworkConfig(BadNetworkConfig defaultCustomerBadNetworkConfig) {
            // Only init reads this value, and it forwards it only when it is non-null, so setting
            // it after init has no effect on the client.
            this.defaultCustomerBadNetworkConfig = defaultCustomerBadNetworkConfig;
        }

        public HttpConfigOptions setHttpCachePolicy(ICTHTTPCachePolicy httpCachePolicy) {
            this.httpCachePolicy = httpCachePolicy;
            return this;
        }

        public HttpConfigOptions setHttpConvertProvider(ICTHTTPConvertProvider httpConvertProvider) {
            this.httpConvertProvider = httpConvertProvider;
            return this;
        }

        /**
         * must call before init config
         *
         * @param httpEventListener @see CTHTTPEventListener
         */
        public void setHttpEventListener(CTHTTPEventManager.CTHTTPEventListener httpEventListener) {
            this.httpEventListener = httpEventListener;
        }

        public HttpConfigOptions setHttpParamsPolicy(ICTHTTPParamsPolicy httpParamsPolicy) {
            this.httpParamsPolicy = httpParamsPolicy;
            return this;
        }

        public HttpConfigOptions setHttpResponseObserver(CtripHTTPClientV2.HttpResponseObserver httpResponseObserver) {
            this.httpResponseObserver = httpResponseObserver;
            return this;
        }

        public HttpConfigOptions setInterceptor(ICTInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        /**
         * @param preInterceptorList pre interceptors
         */
        public void setPreInterceptorList(List<Interceptor> preInterceptorList) {
            // The list is stored by reference and returned as-is by getPreInterceptorList, so the
            // caller's list and this field are the same object.
            this.preInterceptorList = preInterceptorList;
        }

        /**
         * must call before init config
         *
         * @param serverTimeHandler server time handler
         */
        public void setServerTimeHandler(ServerTimeHandler serverTimeHandler) {
            this.serverTimeHandler = serverTimeHandler;
        }

        public void setSoaGatewayConfig(ISOAGatewayConfig soaGatewayConfig) {
            this.soaGatewayConfig = soaGatewayConfig;
        }

        /**
         * Exposed through getSOAHttp3List; init does not pass it to either client.
         */
        public void setSoa_http3(List<String> soa_http3) {
            this.soa_http3 = soa_http3;
        }

        public HttpConfigOptions setSotpSender(ICTSOTPSender sotpSender) {
            this.sotpSender = sotpSender;
            return this;
        }

        /**
         * @param sslPinningEnable  enable or unable ssl pinning.
         */
        public void setSslPinningEnable(boolean sslPinningEnable) {
            this.sslPinningEnable = sslPinningEnable;
        }

        /**
         * must call before init config
         *
         * @param sslPinningFactory when ssl pinning enable set factory to create right ssl information
         */
        public void setSslPinningFactory(SSLPinningFactory sslPinningFactory) {
            this.sslPinningFactory = sslPinningFactory;
        }

        public HttpConfigOptions setUrlPolicy(ICTHTTPUrlPolicy urlPolicy) {
            this.urlPolicy = urlPolicy;
            return this;
        }

        public void setiCronetRequestInfo(ICronetRequestInfo iCronetRequestInfo) {
            this.iCronetRequestInfo = iCronetRequestInfo;
        }
    }

    /**
     * get anti bot policy
     *
     * @return null or instance of IHttpAntiBotPolicy
     * @see IHttpAntiBotPolicy
     */
    public static IHttpAntiBotPolicy getAntiBotPolicy() {
        // Returns whatever policy the options hold now, possibly null. The adapter installed by
        // init reads the same field on each anti-bot event.
        return httpConfig.antiBotPolicy;
    }

    public static Map<String, String> getCustomerHttpHeader() {
        return httpConfig.customerHeader;
    }

    /**
     * Package-private. Returns null unless init saw a non-null sotpSender; in that case it returns
     * the SOTP-backed interceptor built there.
     */
    static ICTHTTPInterceptor getHTTPInterceptor() {
        return httpConfig.httpInterceptor;
    }

    /**
     * get http param policy
     *
     * @return @see ICTHTTPParamsPolicy
     */
    public static ICTHTTPParamsPolicy getHttpParamsPolicy() {
        // Never null after init, because init replaces a missing policy with
        // DefaultCTHTTPParamsPolicy inside the stored object.
        return httpConfig.httpParamsPolicy;
    }

    public static ICronetRequestInfo getICronetRequestInfo() {
        return httpConfig.iCronetRequestInfo;
    }

    public static List<Interceptor> getPreInterceptorList() {
        return httpConfig.preInterceptorList;
    }

    public static List<String> getSOAHttp3List() {
        return httpConfig.soa_http3;
    }

    public static SSLPinningFactory getSSLPinningFactory() {
        return httpConfig.sslPinningFactory;
    }

    /**
     * get url policy
     *
     * @return @see ICTHTTPUrlPolicy
     */
    public static ICTHTTPUrlPolicy getUrlPolicy() {
        // Never null after init, because a missing policy is replaced with DefaultCTHTTPUrlPolicy
        // inside the stored object.
        return httpConfig.urlPolicy;
    }

    /**
     * Init from a host's factories (as the IM channel gives them): its extra headers and the debug
     * mode go into the options.
     */
    public static void init(IBaseUrlFactory baseUrlFactory, IHttpHeaderFactory headerFactory, ILoggerFactory loggerFactory,
                            IHttpRequestInterceptor requestInterceptor, boolean debugMode) {
        // headerFactory must not be null. Its headers are read once, at this call, so later
        // changes in the factory are not seen. Every other option keeps its default, including
        // sslPinningEnable set to true.
        init(new HttpConfigOptions().setCustomerHeader(headerFactory.getHeaders()).setDebugMode(debugMode));
    }

    public static void init(HttpConfigOptions configOptions) {
        // The object is stored before the defaults are filled in. This works because the same
        // object is changed below, so the static getters return those defaults too.
        httpConfig = configOptions;
        // Copies the debug flag as it stands now; a later setDebugMode on the options does not
        // reach the V2 client.
        CtripHTTPClientV2.debugMode = configOptions.debugMode;
        CtripHTTPClientV2.setAutoSetCookie(configOptions.autoSetCookie);
        // Each null policy or config is replaced in place with a default, and caller-supplied ones
        // are kept; CacheConfig is built with the constructor argument false.
        if (configOptions.httpParamsPolicy == null) {
            configOptions.httpParamsPolicy = new DefaultCTHTTPParamsPolicy();
        }
        if (configOptions.httpConvertProvider == null) {
            configOptions.httpConvertProvider = new DefaultCTHTTPConvertProvider();
        }
        if (configOptions.httpCachePolicy == null) {
            configOptions.httpCachePolicy = new DefaultCTHTTPCachePolicy();
        }
        if (configOptions.cacheConfig == null) {
            configOptions.cacheConfig = new CTHTTPClient.CacheConfig(false);
        }

        if (configOptions.urlPolicy == null) {
            configOptions.urlPolicy = new DefaultCTHTTPUrlPolicy();
        }
        CtripHTTPClientV2.setHttpResponseObserver(configOptions.httpResponseObserver);
        // The adapter reads configOptions.antiBotPolicy on each call instead of capturing it now.
        // Setting or changing the policy on this options object after init therefore still takes
        // effect, and a null policy turns the event into a no-op.
        CtripHTTPClientV2.setCtripHttpAntiBotPolicy(new CtripHTTPClientV2.CtripHttpAntiBotPolicy() {
            @Override
            public void antiBot(String url) {
                if (configOptions.antiBotPolicy != null) {
                    configOptions.antiBotPolicy.antiBot(url);
                }
            }
        });
        // The params policy and convert provider go into the singleton's init first. From here on
        // every value is copied once, so later changes to these option fields do not reach
        // CTHTTPClient.
        CTHTTPClient.getInstance().init(configOptions.httpParamsPolicy, configOptions.httpConvertProvider);
        CTHTTPClient.getInstance().setDefaultCachePolicy(configOptions.httpCachePolicy);
        CTHTTPClient.getInstance();
        // setInterceptor is static, unlike the instance setters around it. The interceptor is
        // passed unchanged even when it is null.
        CTHTTPClient.setInterceptor(configOptions.interceptor);
        CTHTTPClient.getInstance().setDefaultCacheConfig(configOptions.cacheConfig);
        // The listener, server time handler, SOTP sender and gateway config are passed even when
        // null. Only the bad network config and the SSL pinning factory below are guarded.
        CTHTTPClient.getInstance().addEventListener(configOptions.httpEventListener);
        CTHTTPClient.getInstance().setServerTimeHandler(configOptions.serverTimeHandler);
        CTHTTPClient.getInstance().setDefaultSOTPSender(configOptions.sotpSender);
        CTHTTPClient.getInstance().setSOAGatewayConfig(configOptions.soaGatewayConfig);
        if (configOptions.defaultCustomerBadNetworkConfig != null) {
            CTHTTPClient.getInstance().setDefaultCustomerBadNetworkConfig(configOptions.defaultCustomerBadNetworkConfig);
        }
        // Without a SOTP sender no HTTP interceptor is built, and getHTTPInterceptor returns null.
        // The interceptor built here forwards cancel and send to the sender and returns send's
        // result unchanged.
        if (configOptions.sotpSender != null) {
            configOptions.httpInterceptor = new ICTHTTPInterceptor() {
                @Override
                public void interceptCancelRequest(String requestCode) {
                    configOptions.sotpSender.cancel(requestCode);
                }

                @Override
                public String interceptSendRequest(CTHTTPClient.RequestDetail requestWrapper, InnerHttpCallback callback) {
                    return configOptions.sotpSender.send(requestWrapper, callback);
                }

                @Override
                public boolean needIntercept(String url, byte[] requestBytes) {
                    // needIntercept has only a URL and a body, so it wraps them in a fresh
                    // RequestDetail with just those two fields set before asking the sender. All
                    // other fields keep their defaults.
                    CTHTTPClient.RequestDetail detail = new CTHTTPClient.RequestDetail();
                    detail.url = url;
                    detail.bodyBytes = requestBytes;
                    return configOptions.sotpSender.checkSupported(detail);
                }
            };
        }
        // Only a non-null factory is installed, so without one the V2 client's setting is left
        // untouched. This step runs whatever sslPinningEnable holds.
        if (configOptions.sslPinningFactory != null) {
            CtripHTTPClientV2.setSSLPinningFactory(configOptions.sslPinningFactory);
        }
    }


}
