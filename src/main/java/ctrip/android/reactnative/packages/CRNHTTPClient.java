/*
 * Bridges JavaScript network calls to the native HTTP stack. fetch turns the JS options map into
 * RNHttpParams, then builds the body, SOA head, timeout, headers and cache policy into a
 * CTHTTPRequest, and settles the JS promise from an asynchronous callback. A request with a
 * sequence id is kept in a per-module map from the moment it is sent until its callback or
 * cancelFetch removes it, which is how cancelFetch finds it. Synchronous helpers read, probe and
 * remove entries of the shared CTHTTPClient cache by key, and each fetch result updates the
 * current instance's fetch failure count.
 */
package ctrip.android.reactnative.packages;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.SOABodyHeadHelper;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.CTSOAReponseBean;
import ctrip.android.httpv2.SOAACKException;
import ctrip.android.httpv2.converter.DefaultCTHTTPConvertProvider;
import ctrip.android.network.tcphttp.CtripAppHttpSotpManager;
import ctrip.android.reactnative.CRNConfig;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ProguardKeep
public class CRNHTTPClient extends ReactContextBaseJavaModule {
    /**
     * Shared by all module instances and assigned only by the first constructor that finds it
     * null; fetch itself sends through CTHTTPClient instead.
     */
    private static CtripHTTPClientV2 httpClient;
    /**
     * Maps a JS sequence id to its cancel tag; fetch stores the CTHTTPRequest here, while
     * cancelFetch also accepts a String tag, which it cancels through the SOTP manager.
     */
    private HashMap<String, Object> mRequestTagMap;
    /**
     * Static, so the single hook set through setCRNhttpInterceptor applies to every module
     * instance; when it is null, fetch URLs pass through unchanged.
     */
    private static CRNHTTPInterceptor crnhttpInterceptor;

    public CRNHTTPClient(ReactApplicationContext reactContext) {
        super(reactContext);
        if (httpClient == null) {
            httpClient = CtripHTTPClientV2.getInstance();
        }
        mRequestTagMap = new HashMap<>();
    }

    public static void setCRNhttpInterceptor(CRNHTTPInterceptor interceptor) {
        crnhttpInterceptor = interceptor;
    }


    @ReactMethod
    public void cancelFetch(final String sequenceID, final ReadableMap map) {
        // The id to cancel comes from the map's sequenceId field; removing the entry first means a
        // second cancel for the same id finds nothing and does nothing.
        RNHttpParams params = ReactNativeJson.convertToPOJO(map, RNHttpParams.class);
        String seqId = null;
        if (null != params) {
            seqId = params.sequenceId;
            if (!StringUtil.emptyOrNull(seqId)) {
                Object cancelTag = mRequestTagMap.remove(seqId);
                if (null != cancelTag && cancelTag instanceof CTHTTPRequest) {
                    CTHTTPClient.getInstance().cancelRequest((CTHTTPRequest) cancelTag);
                } else if (null != cancelTag && cancelTag instanceof String) {
                    CtripAppHttpSotpManager.cancelRequest((String) cancelTag);
                }
            }
        }
    }

    @ReactMethod
    public void fetch(final String aUrl, final ReadableMap map, final Promise promise) {
        LogUtil.e("invoke fetch api:" + aUrl);
        final long startTime = System.currentTimeMillis();
        boolean tmpCB = false;
        try {
            // The flag is read separately with any failure swallowed, so a missing or unreadable
            // value leaves the response delivered as a map rather than as a JSON string.
            if (null != map && map.hasKey("__crn_callbackJsWithString")) {
                tmpCB = map.getBoolean("__crn_callbackJsWithString");
            }
        } catch (Throwable e) {
        }
        final boolean backWithString = tmpCB;

        try {
            RNHttpParams params = ReactNativeJson.convertToPOJO(map, RNHttpParams.class);
            // Round the timeout to whole seconds, expressed in milliseconds
            int tmpTimeout = Math.abs(params.timeout);
            // Values above 1000 are taken as milliseconds and truncated to whole seconds, others
            // as seconds: 15500 gives 15000, 15 gives 15000, and 0 stays 0 before formatTimeout
            // adjusts it; abs turns a negative value positive first.
            tmpTimeout = (tmpTimeout > 1000 ? tmpTimeout / 1000 : tmpTimeout) * 1000;
            params.timeout = SOAHTTPUtil.formatTimeout(tmpTimeout);
            String fromValue = params.from;

            String aFrom = SOAHTTPUtil.appendFrom(aUrl, fromValue);
            // The interceptor sees the URL after the from value has been appended to it.
            final String url = crnhttpInterceptor != null ? crnhttpInterceptor.onInterceptUrl(aFrom) : aFrom;
            Map<String, Object> body = null;
            // A body sent from JS as a plain string skips parsing and head insertion and leaves
            // body null, to be parsed from params.body only when the request is built; any other
            // body is parsed into a map, and a parse error or null result falls back to an empty
            // map.
            if (!(map.hasKey("body") && map.getType("body") == ReadableType.String)) {
                try {
                    body = JSON.parseObject(params.body, new TypeReference<HashMap<String, Object>>() {
                    });
                } catch (Exception e) {
                    body = new HashMap<>();
                    e.printStackTrace();
                    LogUtil.e("error when parse body", e);
                }
                if (body == null) {
                    body = new HashMap<>();
                }
                // A head supplied by the caller is kept as it is. Otherwise SOA2 requests get a
                // head built by SOABodyHeadHelper from the extension name/value pairs, skipping
                // entries with no name, and other requests get an empty object; tmp stays null
                // when there are no extensions.
                if (!body.containsKey("head")) {
                    JSONObject head = new JSONObject();
                    Map<String, Object> tmp = null;
                    if (null != params.extension && params.extension.size() > 0) {
                        tmp = new HashMap<>();
                        for (int i = 0; i < params.extension.size(); i++) {
                            Map<String, String> item = params.extension.get(i);
                            if (null == item || TextUtils.isEmpty(item.get("name"))) {
                                continue;
                            }
                            tmp.put(item.get("name"), item.get("value"));
                        }
                    }

                    body.put("head", params.isSOA2 ? SOABodyHeadHelper.buildRequestHeadForFastjson(tmp) : head);
                }
            }

            params.bodyData = body;

            // This default is set after parsing, so a missing body is already handled above and
            // later readers see an empty string instead of null.
            if (params.body == null) {
                params.body = "";
            }

            if (params.headers == null) {
                params.headers = new HashMap<String, String>();
            }
            // The user-agent header is added only for SOA2 requests and replaces any value the
            // caller set under the same lower-case key.
            if (params.isSOA2) {
                params.headers.put("user-agent", DeviceUtil.getUserAgent());
            }

            String tmsequenceId = null;
            if (null != params) {
                tmsequenceId = params.sequenceId;
            }
            final String sequenceIdTmp = tmsequenceId;
            // Runs off the main thread, because the request turns off main-thread callbacks. Both
            // branches remove the sequence id from the tag map, so a later cancelFetch for that id
            // does nothing.
            final CTHTTPCallback<org.json.JSONObject> callback = new CTHTTPCallback<org.json.JSONObject>() {
                @Override
                public void onResponse(CTHTTPResponse<org.json.JSONObject> response) {
                    try {
                        if (!StringUtil.emptyOrNull(sequenceIdTmp)) {
                            mRequestTagMap.remove(sequenceIdTmp);
                        }
                        final String log = "success:" + url + ", cost:" + (System.currentTimeMillis() - startTime);
                        String bean = null;
                        org.json.JSONObject responseJsonObect = null;
                        try {
                            responseJsonObect = response.responseBean;
                        } catch (Exception e) {
                            bean = "get response bean error:" + e.toString();
                        }
                        // When the deserialized bean is missing, the raw bytes are parsed as JSON;
                        // a parse failure reaches the outer catch and rejects the promise with the
                        // json error message.
                        if (responseJsonObect == null) {
                            responseJsonObect = new org.json.JSONObject(new String(response.originData));
                        }
                        if (responseJsonObect == null) {
                            responseJsonObect = new org.json.JSONObject();
                        }
                        boolean isFromCache = response.fromCache;
                        // Cached responses gain three extra fields, with cachedTime turned into
                        // seconds: a cachedTime of 2500 becomes 2.5.
                        if (isFromCache) {
                            responseJsonObect.put("__isFromCache", isFromCache);
                            responseJsonObect.put("__saveCacheTimestamp", response.saveCacheTimestamp);
                            responseJsonObect.put("__cachedTime", ((float) response.cachedTime / 1000.0f));
                        }
                        if (backWithString) {
                            promise.resolve(responseJsonObect.toString());
                        } else {
                            promise.resolve(ReactNativeJson.convertJsonToMap(responseJsonObect));
                        }

                        // A successful response resets the instance's fetch failure count to zero
                        // while onError increments it, so the count tracks failures since the last
                        // success.
                        if (getReactApplicationContext() != null && getReactApplicationContext().getCatalystInstance() != null) {
                            CRNInstanceInfo crnInstanceInfo = getReactApplicationContext().getCatalystInstance().getCRNInstanceInfo();
                            if (crnInstanceInfo != null) {
                                crnInstanceInfo.fetchFailCount = 0;
                            }
                        }

                    } catch (Exception e) {
                        promise.reject("-1", "json error!:" + e.toString(), e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(CTHTTPError error) {
                    Exception exception = error.exception;
                    if (exception == null) {
                        exception = new Exception("CRNHttpClient fetch failed");
                    }
                    WritableMap errorMap = new WritableNativeMap();
                    // Error code -9002 caused by a SOAACKException carries a SOA response status;
                    // only the first entry of its error list is copied into the extra map handed
                    // to the rejection, and in every other case that map stays empty.
                    if (error.exception != null && error.exception.errorCode == -9002 && error.exception.getCause() != null && error.exception.getCause() instanceof SOAACKException) {
                        SOAACKException ex = (SOAACKException) error.exception.getCause();
                        CTSOAReponseBean reponseBean = ex.responseStatus;
                        List<CTSOAReponseBean.SOAReponseErrors> errors = reponseBean.Errors;
                        if (errors != null && errors.size() > 0) {
                            CTSOAReponseBean.SOAReponseErrors error1 = reponseBean.Errors.get(0);
                            if (error1 != null) {
                                errorMap.putString("Message", error1.Message);
                                errorMap.putString("ErrorCode", error1.ErrorCode);
                                errorMap.putString("SeverityCode", error1.SeverityCode);
                                errorMap.putString("ErrorClassification", error1.ErrorClassification);
                            }
                        }
                    }
                    // The rejection message includes the HTTP status code, and the fallback
                    // exception above keeps a message available when the error carries no
                    // exception.
                    promise.reject("-1", "load error:" + exception.getMessage() + ", statusCode:" + error.statusCode, exception, errorMap);
                    if (!StringUtil.emptyOrNull(sequenceIdTmp)) {
                        mRequestTagMap.remove(sequenceIdTmp);
                    }
                    if (getReactApplicationContext() != null && getReactApplicationContext().getCatalystInstance() != null) {
                        CRNInstanceInfo crnInstanceInfo = getReactApplicationContext().getCatalystInstance().getCRNInstanceInfo();
                        if (crnInstanceInfo != null) {
                            crnInstanceInfo.fetchFailCount++;
                        }
                    }
                    LogUtil.e("CRNHTTPClient", "http on failed" + url + ", cost:" + (System.currentTimeMillis() - startTime), exception);
                }
            };
            // A null body means JS sent a string body, which is parsed here instead. The common
            // head is turned off, so any head comes only from the body built above.
            CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(url, body == null ? JSON.parseObject(params.body) : body, org.json.JSONObject.class).timeout(params.timeout).httpHeaders(params.headers)
                    .setCallbackToMainThread(false).disableSOTPProxy(params.disableSOTPProxy).setNeedRetry(params.needRetry).enableEncrypt(params.enableEncrypt).from("CRN");
            Map<String, String> extLogInfo = params.extLogInfo;
            if (null != extLogInfo) {
                request.extLogInfo(extLogInfo);
            }
            if (params.sendImmediately) {
                request.setSendImmediately(true);
            }
            request.isPreload = params.isPreload;
            request.setUseCommonHead(false);
            CacheConfig config = params.cachePolicy;

            if (null != config) {
                // Expiry is multiplied by 1000, so the default 30000 is passed as 30000000. A
                // location of MEM_AND_DISK or MEM_DISK, in any letter case, chooses memory and
                // disk; any other value, null included, chooses memory only.
                CTHTTPClient.CacheConfig ctconfig = new CTHTTPClient.CacheConfig(config.cacheExpireTime * 1000, config.enableCache, (!"MEM_AND_DISK".equalsIgnoreCase(config.cacheLocation) && !"MEM_DISK".equalsIgnoreCase(params.cachePolicy.cacheLocation)) ? CTHTTPClient.CacheConfig.CacheLocation.MEM : CTHTTPClient.CacheConfig.CacheLocation.MEN_DISK);
                String tmpKey = config.cacheKey;
                // A null key leaves whatever key the CacheConfig constructor set.
                if (null != tmpKey) {
                    ctconfig.cacheKey = tmpKey;
                }
                ctconfig.readCache = config.disableReadCache ? false : true;
                ctconfig.removeCacheWhenUsedOnce = config.removeCacheWhenUsedOnce;
                request.cacheConfig(ctconfig);
            }

            // Only "get" in any letter case sends GET; every other method string becomes POST.
            if (StringUtil.equalsIgnoreCase(params.method, "get")) {
                request.method(CTHTTPRequest.HTTPMethod.GET);
            } else {
                request.method(CTHTTPRequest.HTTPMethod.POST);
            }

            // The request is registered after sending so cancelFetch can reach it by sequence id;
            // a request without an id cannot be cancelled from JS.
            CTHTTPClient.getInstance().sendRequest(request, callback);
            if (!StringUtil.emptyOrNull(sequenceIdTmp)) {
                mRequestTagMap.put(sequenceIdTmp, request);
            }
        } catch (Exception e) {
            // Any failure while reading the options or building and sending the request rejects
            // the promise with code -1 instead of throwing back across the bridge.
            promise.reject("-1", "android inner error:" + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCacheResponse(ReadableMap param) {
        if (param.hasKey("cacheKey") && param.getType("cacheKey") == ReadableType.String) {
            String cacheKey = param.getString("cacheKey");
            CTHTTPResponse<org.json.JSONObject> cacheResponse = CTHTTPClient.getInstance().getCache(cacheKey, DefaultCTHTTPConvertProvider.getInstance().orgJSONResponseDeserializer, org.json.JSONObject.class);
            if (cacheResponse != null && cacheResponse.responseBean != null) {
                boolean isFromCache = cacheResponse.fromCache;
                if (isFromCache) {
                    try {
                        cacheResponse.responseBean.put("__isFromCache", isFromCache);
                        cacheResponse.responseBean.put("__saveCacheTimestamp", cacheResponse.saveCacheTimestamp);
                        cacheResponse.responseBean.put("__cachedTime", ((float) cacheResponse.cachedTime / 1000.0f));
                    } catch (Exception e) {
                        LogUtil.e("CRNHTTPClient", "getCacheResponse exception.", e);
                    }
                }
                return cacheResponse.responseBean.toString();
            }
        }

        return "";
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isSameRequestOnRoad(ReadableMap param) {
        if (param.hasKey("cacheKey") && param.getType("cacheKey") == ReadableType.String) {
            String cacheKey = param.getString("cacheKey");
            if (CRNConfig.getContextConfig().getCRNNetworkHook() != null) {
                return CRNConfig.getContextConfig().getCRNNetworkHook().isSameRequestOnRoad(cacheKey);
            } else {
                return CTHTTPClient.getInstance().isOnRoad(cacheKey);
            }
        }
        return false;
    }

    @ReactMethod
    public void removeCache(ReadableMap readableMap) {
        if (readableMap.hasKey("cacheKey") && readableMap.getType("cacheKey") == ReadableType.String) {
            String cacheKey = readableMap.getString("cacheKey");
            CTHTTPClient.getInstance().removeCache(cacheKey);
        }
    }

    @Override
    public String getName() {
        return "CRNHTTPClient";
    }

    @ProguardKeep
    public static class RNHttpParams {
        public String sequenceId;
        public String method = "POST";                    /** default POST*/
        public Map<String, String> headers;
        public String body;

        public int timeout;
        public boolean needRetry;
        public boolean isSOA2 = true;
        /**
         * Not public; fetch sets it to the parsed body map, or to null for a string body.
         */
        Map<String, Object> bodyData;

        public boolean useSOTP = false;
        public boolean disableSOTPProxy;
        public boolean enableEncrypt = false;
        public boolean sendImmediately = false;

        public String from;
        public List<Map<String, String>> extension;
        public Map<String, String> extLogInfo;

        public boolean isPreload;
        public CacheConfig cachePolicy;
    }

    @ProguardKeep
    public static class CacheConfig {
        public long cacheExpireTime = 30000;
        public boolean enableCache = true;
        public String cacheLocation = CACHE_MEM;
        public boolean disableReadCache = false;
        public boolean removeCacheWhenUsedOnce;
        public static final String CACHE_MEM = "MEM";
        public static final String CACHE_MEM_DISK = "MEM_DISK";
        public static final String CACHE_MEM_DISK_AND = "MEM_AND_DISK";
        public String cacheKey;
    }

    /**
     * Returns the URL that fetch actually requests in place of the one it is given.
     */
    public interface CRNHTTPInterceptor {
        String onInterceptUrl(String url);
    }

    /**
     * Lets the host app say whether a request with a given cache key is in flight, replacing the
     * client's own check.
     */
    public interface CRNNetworkHook {
        boolean isSameRequestOnRoad(String cacheKey);
    }
}
