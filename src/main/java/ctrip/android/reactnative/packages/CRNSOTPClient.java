/*
 * Bridges React Native calls to the native SOTP network client under the module name "SOTP". send
 * turns a JS request map into a BusinessRequestEntity, then applies the flags, timeout, cache
 * policy, encoding type, GraphQL body and header cookies. It sends the request and settles the
 * promise from a callback that runs off the main thread. cancel, getCacheResponse and removeCache
 * work on the same client singleton. requestHistory is shared by send, its callback and cancel: it
 * maps a JS sequence id to the request token so that cancel can mark that token's thread state as
 * cancelled.
 */
package ctrip.android.reactnative.packages;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;

import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNConfig;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.cache.CacheConfig;
import ctrip.business.comm.CookieManager;
import ctrip.business.comm.SOTPClient;
import ctrip.business.util.CommEncodingType;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class CRNSOTPClient extends ReactContextBaseJavaModule {

    /**
     * Maps a JS sequence id to the token of its in-flight request. Entries are added in send
     * before the request goes out, and removed by cancel or by the response callback. Puts and
     * removes lock on this module instance because the callback runs on another thread.
     */
    private Map<String, String> requestHistory = new HashMap<>();

    public CRNSOTPClient(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Re-parses the request body map into an instance of pbClass. It then copies pk,
     * cachedSerializedSize, the real service code and the charset from the bean that was already
     * parsed, so the typed body keeps that metadata. A null map returns fakeBean unchanged. If
     * pbClass is not a CtripBusinessBean, the cast throws, which send catches and turns into a
     * rejection.
     */
    private CtripBusinessBean parsePBBusinessBean(Class pbClass, CtripBusinessBean fakeBean, ReadableMap readableMap) {
        // 兼容 rn 有时候不传 body
        if (readableMap == null) return fakeBean;

        CtripBusinessBean parsedCtripBusinessBean = (CtripBusinessBean) ReactNativeJson.convertToPOJO(readableMap, pbClass);
        parsedCtripBusinessBean.pk = fakeBean.pk;
        parsedCtripBusinessBean.cachedSerializedSize = fakeBean.cachedSerializedSize;
        parsedCtripBusinessBean.setRealServiceCode(fakeBean.getRealServiceCode());
        parsedCtripBusinessBean.setCharsetName(fakeBean.getCharsetName());

        return parsedCtripBusinessBean;
    }

    private String sendCRNSOTPWithReqArray(final SOTPClient.SOTPCallback callback, BusinessRequestEntity businessRequestEntity) {
        // Turns off main-thread delivery, so the callback runs on whatever thread the client calls
        // back on; send's callback relies on this.
        businessRequestEntity.setCallbackToMainThread(false);
        // The wrapper only forwards to a non-null callback. The returned value from
        // sendSOTPRequest is ignored by send.
        return SOTPClient.getInstance().sendSOTPRequest(businessRequestEntity, new SOTPClient.SOTPCallback() {
            @Override
            public void onResponse(BusinessResponseEntity responseEntity, SOTPClient.SOTPError error) {
                if (callback != null) {
                    callback.onResponse(responseEntity, error);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "SOTP";
    }

    @ReactMethod
    public void cancel(String sequenceId, Promise promise) {
        // send never stores blank ids, so a blank id always ends in the "sequenceId not exist"
        // branch. The placeholder just keeps a string in the result.
        if (StringUtil.isBlank(sequenceId)) {
            sequenceId = "error_empty_sequenceId";
        }
        final WritableMap resultMap = Arguments.createMap();
        resultMap.putString("sequenceId", sequenceId);
        if (requestHistory.containsKey(sequenceId)) {
            String token = requestHistory.get(sequenceId);
            // Marking the token cancelled and dropping the entry means the response callback's own
            // removal becomes a no-op. The promise resolves in both branches; only errorCode "-1"
            // signals the miss.
            ThreadStateManager.setThreadState(token, ThreadStateEnum.cancel);
            synchronized (this) {
                requestHistory.remove(sequenceId);
            }

            resultMap.putString("result", "success");
        } else {
            resultMap.putString("result", "sequenceId not exist");
            resultMap.putString("errorCode", "-1");
        }
        promise.resolve(resultMap);
    }

    /**
     * A blocking call that returns the map directly to JS. It returns an empty map when cacheKey
     * is missing, is not a string, or has no cache entry.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getCacheResponse(ReadableMap params) {
        WritableMap result = Arguments.createMap();
        if (params.hasKey("cacheKey") && params.getType("cacheKey") == ReadableType.String) {
            String cacheKey = params.getString("cacheKey");

            BusinessResponseEntity businessResponseEntity = SOTPClient.getInstance().getCacheFromKey(cacheKey);
            if (businessResponseEntity != null) {
                CtripBusinessBean responseBean = businessResponseEntity.getResponseBean();
                String servicecode = responseBean.getRealServiceCode();
                String body = responseBean.getJsonBody();
                result.putString("servicecode", servicecode);
                result.putBoolean("isFromCache", businessResponseEntity.isFromCache());
                // The cached time is divided by 1000, so 2500 becomes 2.5. The save timestamp is
                // passed through unchanged.
                result.putDouble("cachedTime", (float) businessResponseEntity.getCachedTime() / 1000);
                result.putDouble("saveCacheTimestamp", businessResponseEntity.getSaveCacheTimestamp());
                result.putString("body", body);
            }
        }
        return result;
    }

    @ReactMethod
    public void removeCache(ReadableMap params) {
        // Does nothing, without reporting back, when cacheKey is missing or not a string.
        if (params.hasKey("cacheKey") && params.getType("cacheKey") == ReadableType.String) {
            String cacheKey = params.getString("cacheKey");
            SOTPClient.getInstance().removeCache(cacheKey);
        }
    }

    @ReactMethod
    public void send(ReadableMap readableMap, final Promise promise) {
        // Taken before any parsing and later reported as checkRequestTime.
        final long javaRequestTime = System.currentTimeMillis();
        final BusinessRequestEntity businessRequestEntity = ReactNativeJson.convertToPOJO(readableMap, BusinessRequestEntity.class);
        // A null entity is logged and rejected before anything is sent. The log records "EMPTY"
        // when the whole map is null.
        if (businessRequestEntity == null) {
            Map<String, String> error = new HashMap<>();
            error.put("errMsg", "businessRequestEntity is null");
            error.put("request", readableMap == null ? "EMPTY" : readableMap.toString());
            UBTLogUtil.logDevTrace("o_crn_sotp_send_error", error);
            promise.reject("-1", "BusinessRequestEntity parse error!");
            return;
        }

        // Each boolean flag is set on every call, so the entity never keeps an earlier value:
        // short connection false, UTF-8 true, market track false, extension false unless JS says
        // otherwise.
        if (readableMap.hasKey("isShortConn")) {
            boolean isShortConn = readableMap.getBoolean("isShortConn");
            businessRequestEntity.setShortConn(isShortConn);
        } else {
            //默认为false
            businessRequestEntity.setShortConn(false);
        }

        if (readableMap.hasKey("isUTF8Encoded")) {
            boolean isUTF8Encoded = readableMap.getBoolean("isUTF8Encoded");
            businessRequestEntity.setUTF8Encoded(isUTF8Encoded);
        } else {
            //默认为true
            businessRequestEntity.setUTF8Encoded(true);
        }

        if (readableMap.hasKey("isMarketTrack")) {
            boolean isMarketTrack = readableMap.getBoolean("isMarketTrack");
            businessRequestEntity.setMarketTrack(isMarketTrack);
        } else {
            //默认为false
            businessRequestEntity.setMarketTrack(false);
        }

        if (readableMap.hasKey("isSupportExtention")) {
            boolean isSupportExtention = readableMap.getBoolean("isSupportExtention");
            businessRequestEntity.setSupportExtention(isSupportExtention);
        } else {
            //默认为false
            businessRequestEntity.setSupportExtention(false);
        }

        // JS passes the timeout in seconds. Values below 0 or above 60 fall back to 15, so 30
        // becomes 30000 ms and 90 becomes 15000 ms. A value of 0 passes through as 0 ms. If the
        // key is absent, the entity keeps its own value.
        if (readableMap.hasKey("timeout")) {
            int timeout = readableMap.getInt("timeout");
            //若超过60s或小于0则使用15s
            if (timeout < 0 || timeout > 60) {
                timeout = 15;
            }
            //网络库使用毫秒为单位
            timeout = timeout * 1000;
            businessRequestEntity.setTimeoutInterval(timeout);
        }

        // A CacheConfig is attached only when cachePolicy is given. Keys it does not contain keep
        // CacheConfig's defaults.
        if (readableMap.hasKey("cachePolicy")) {
            ReadableMap cachePolicyMap = readableMap.getMap("cachePolicy");
            CacheConfig cachePolicy = new CacheConfig();
            if (cachePolicyMap.hasKey("enableCache")) {
                boolean enableCache = cachePolicyMap.getBoolean("enableCache");
                cachePolicy.enableCache = enableCache;
            }
            if (cachePolicyMap.hasKey("cacheExpireTime")) {
                double cacheExpireTime = cachePolicyMap.getDouble("cacheExpireTime");
                // The expiry is given in seconds as a double and stored as whole milliseconds, so
                // 1.5 becomes 1500.
                cachePolicy.cacheExpireTime = (long) (cacheExpireTime * 1000.0);
            }
            if (cachePolicyMap.hasKey("removeCacheWhenUsedOnce")) {
                boolean removeCacheWhenUsedOnce = cachePolicyMap.getBoolean("removeCacheWhenUsedOnce");
                cachePolicy.removeCacheWhenUsedOnce = removeCacheWhenUsedOnce;
            }
            if (cachePolicyMap.hasKey("cacheKey")) {
                String cacheKey = cachePolicyMap.getString("cacheKey");
                cachePolicy.cacheKey = cacheKey;
            } else if (businessRequestEntity.getRequestBean() != null) {
                cachePolicy.cacheKey = businessRequestEntity.getRequestBean().getJsonBody();
            }
            if (cachePolicyMap.hasKey("cacheLocation")) {
                String cacheLocation = cachePolicyMap.getString("cacheLocation");
                // The value "MEM_DISK" maps to memory plus disk and anything else maps to
                // memory-only.
                cachePolicy.cacheLocation = StringUtil.equalsIgnoreCase(cacheLocation, "MEM_DISK") ? CacheConfig.CacheLocation.MEM_AND_DISK : CacheConfig.CacheLocation.MEM;
            }
            businessRequestEntity.setCacheConfig(cachePolicy);
        }

        // JSON format defaults to true and is set after the check either way, so the last call
        // decides the value.
        boolean isJsonFormat = true;
        if (readableMap.hasKey("isJsonFormat")) {
            isJsonFormat = readableMap.getBoolean("isJsonFormat");
            businessRequestEntity.setJsonFormat(isJsonFormat);
        }
        businessRequestEntity.setJsonFormat(isJsonFormat);


        boolean isPBRequestOrResponse = false;
        // The protocol buffer flag comes only from isProtocolBuffer. It does not depend on the
        // class names below.
        if (readableMap.hasKey("isProtocolBuffer")) {
            isPBRequestOrResponse = readableMap.getBoolean("isProtocolBuffer");
        }
        businessRequestEntity.setProtocolBuffer(isPBRequestOrResponse);

        Class requestPBClass = null;
        // Loads the named request class and re-parses requestBean.body into it. Any exception,
        // such as an unknown class, a missing requestBean map or a failed conversion, rejects the
        // promise and returns before sending.
        if (readableMap.hasKey("requestClassForAndroid")) {
            String requestPBClazz = readableMap.getString("requestClassForAndroid");
            try {
                requestPBClass = Class.forName(requestPBClazz);

                ReadableMap body = readableMap.getMap("requestBean").getMap("body");
                CtripBusinessBean parsedCtripBusinessBean = parsePBBusinessBean(requestPBClass, businessRequestEntity.getRequestBean(), body);
                businessRequestEntity.setRequestBean(parsedCtripBusinessBean);
            } catch (Exception e) {
                LogUtil.e("error when parse requestPBClass", e);
                if (promise != null) {
                    promise.reject("-1", "parse requestPBClass error!");
                }
                return;
            }
        }

        Class responsePBClass = null;
        if (readableMap.hasKey("responseClassForAndroid")) {
            String responsePBClazz = readableMap.getString("responseClassForAndroid");
            // Only ClassNotFoundException is caught here. An unknown response class rejects the
            // promise and stops the send.
            try {
                responsePBClass = Class.forName(responsePBClazz);
            }catch (ClassNotFoundException e){
                LogUtil.e("error when parse responsePBClass", e);
                if (promise != null) {
                    promise.reject("-1", "JSON responsePBClass error!");
                }
                return;
            }
        }
        // 根据请求/响应是否为PB确定编码类型
        // 如果要增加自定义PB接口 可以在这里自定义
        if (requestPBClass != null && responsePBClass != null) {
            businessRequestEntity.setCommEncodingType(CommEncodingType.PB);
            businessRequestEntity.setResponseClass(responsePBClass);
        } else if (requestPBClass != null && responsePBClass == null) {
            businessRequestEntity.setCommEncodingType(CommEncodingType.PBJson);
        } else if (requestPBClass == null && responsePBClass != null){
            // 请求是json，响应是PB
            businessRequestEntity.setResponseClass(responsePBClass);
            businessRequestEntity.setCommEncodingType(CommEncodingType.JsonPB);
        } else {
            businessRequestEntity.setCommEncodingType(CommEncodingType.Json);
        }

        // GraphQL overrides whichever encoding was chosen above. The request body is replaced by
        // its "graphQL" field, or by an empty string if that field is absent. If the body is not
        // valid JSON, it stays as it was.
        if ((readableMap.hasKey("isGraphQL")) && (readableMap.getBoolean("isGraphQL"))) {
            businessRequestEntity.setCommEncodingType(CommEncodingType.GraphQL);

            String str = businessRequestEntity.getRequestBean().getJsonBody();
            try {
                JSONObject jsonObject = new JSONObject(str);
                String reqBody = jsonObject.optString("graphQL", "");
                businessRequestEntity.getRequestBean().setJsonBody(reqBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String sequenceId = null;
        // Only non-blank ids are recorded. They are stored before sending so that a cancel
        // arriving while the request is in flight can find the token.
        if (readableMap.hasKey("sequenceID")) {
            sequenceId = readableMap.getString("sequenceID");
            if (!StringUtil.isBlank(sequenceId)) {
                synchronized (this) {
                    requestHistory.put(sequenceId, businessRequestEntity.getToken());
                }
            }
        }

        boolean isResponseDataBySequenceID = false;
        if (readableMap.hasKey("isResponseDataBySequenceID")) {
            isResponseDataBySequenceID = readableMap.getBoolean("isResponseDataBySequenceID");
        }

        // 添加header
        if (readableMap.hasKey("header") && readableMap.getType("header") == ReadableType.Map) {
            ReadableMap header = readableMap.getMap("header");
            Map<String, Object> headerMap = null;
            if (header != null) {
                headerMap = header.toHashMap();
            }

            if (headerMap != null) {
                for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    if (value != null && !TextUtils.isEmpty(key) && businessRequestEntity.getRequestBean() != null) {
                        String servicecode = businessRequestEntity.getRequestBean().getRealServiceCode();
                        CookieManager.getInstance().setCookieForServiceCodeList(key, value.toString(), Arrays.asList(servicecode));
                    }
                }
            }
        }

        // callback to subThread.
        businessRequestEntity.callbackToMainThread = false;
        // startTs is taken after parsing, so timeInterval measures only the network round trip and
        // the callback. javaRequestTime also covers the parsing.
        final long startTs = System.currentTimeMillis();
        // These final copies let the anonymous callback capture the values.
        final String sequenceID = sequenceId;
        final boolean isResponseDataBySequenceIDFinal = isResponseDataBySequenceID;
        sendCRNSOTPWithReqArray(new SOTPClient.SOTPCallback() {
            @Override
            public void onResponse(BusinessResponseEntity responseEntity, SOTPClient.SOTPError error) {
                // RN SOTP直接走到该方法的时候处于非main thread 不用再换线处理
                if (error != null) {
                    // Remove the sequence from request history if it is there.
                    if (sequenceID != null && requestHistory.containsKey(sequenceID)) {
                        synchronized (CRNSOTPClient.this) {
                            requestHistory.remove(sequenceID);
                        }
                    }
                    // The error code becomes the rejection code as a string. errorMsg,
                    // errorCodeFromServer and failType are serialized into the rejection message
                    // as one JSON string.
                    int errorCode = error.errorCode;
                    com.alibaba.fastjson.JSONObject errorBody = new com.alibaba.fastjson.JSONObject();
                    errorBody.put("errorMsg", error.errorInfo);
                    errorBody.put("errorCodeFromServer", error.errorCodeFromServer);
                    errorBody.put("failType", error.failDetail);

                    promise.reject(errorCode + "", errorBody.toJSONString());
                } else {
                    // Removing the entry on success means a later cancel for this id reports
                    // "sequenceId not exist".
                    if (!StringUtil.isBlank(sequenceID) && requestHistory.containsKey(sequenceID)) {
                        synchronized (CRNSOTPClient.this) {
                            requestHistory.remove(sequenceID);
                        }
                    }

                    CtripBusinessBean responseBean = responseEntity.getResponseBean();
                    String servicecode = responseBean.getRealServiceCode();
                    String body = responseBean.getJsonBody();
                    // When a response class is set (PB or JsonPB), the bean holds typed fields
                    // instead of a JSON body, so fastjson serializes the whole bean to produce
                    // body.
                    if (businessRequestEntity.getResponseClass() != null) {
                        // 直接拿到responseBean了 没有 getJsonBody 拼好的Json数据了，现临时再toJSON一遍拿到json数据
                        body = JSON.toJSONString(responseBean);
                    }

                    try {
                        JSONObject json = new JSONObject();
                        json.put("servicecode", servicecode);
                        json.put("isResponseDataBySequenceID", isResponseDataBySequenceIDFinal);
                        // The time in milliseconds since startTs, cast to int.
                        int timeInterval = (int) (System.currentTimeMillis() - startTs);
                        json.put("timeInterval", timeInterval);
                        json.put("sequenceId", sequenceID);
                        json.put("isFromCache", responseEntity.isFromCache());
                        json.put("isFromOnRoad", responseEntity.isFromRoad());
                        json.put("cachedTime", (float) responseEntity.getCachedTime() / 1000);
                        json.put("saveCacheTimestamp", responseEntity.getSaveCacheTimestamp());
                        if (businessRequestEntity.getRequestBean() != null) {
                            LogUtil.e(businessRequestEntity.getRequestBean().getRealServiceCode() + "," + businessRequestEntity.getToken() + ", road:" + responseEntity.isFromRoad() + ", cache:" + responseEntity.isFromCache() + ", cost:" + timeInterval);
                        }

                        // In sequence-id mode, body carries only the id. The real body is stored
                        // as a global variable under that id in the current activity's React
                        // instance. If no CRN fragment or instance manager is found, the body is
                        // not stored and JS receives only the id.
                        if (isResponseDataBySequenceIDFinal) {
                            json.put("body", sequenceID);
                            Activity activity = CRNConfig.getContextConfig().getCurrentActivity();
                            CRNBaseFragment crnBaseFragment = CRNBaseFragment.getCRNBaseFragment(activity);
                            ReactInstanceManager reactInstanceManager = null;
                            if (crnBaseFragment != null && crnBaseFragment.getReactInstanceManager() != null) {
                                reactInstanceManager = crnBaseFragment.getReactInstanceManager();
                            }
                            if (reactInstanceManager != null) {
                                reactInstanceManager.setCRNGlobalVariable(sequenceID, body, true);
                            }
                        } else {
                            json.put("body", body);
                        }

                        // Both check times are epoch milliseconds sent as strings.
                        json.put("checkRequestTime", String.valueOf(javaRequestTime));
                        json.put("checkResponseTime", String.valueOf(System.currentTimeMillis()));
                        json.put("networkTimeCost", responseEntity.getNetworkTimeCost());
                        // Converts the org.json object into a bridge map. A JSONException from any
                        // put above rejects with "-1" instead.
                        promise.resolve(ReactNativeJson.convertJsonToMap(json));

                    } catch (JSONException e) {
                        promise.reject("-1", "JSON parse error!");
                    }
                }
            }
        }, businessRequestEntity);
    }
}
