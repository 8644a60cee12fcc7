/*
 * Sends a heartbeat carrying device information and the app id to a configurable endpoint.
 * sendHeartBeat applies the block and same-package-process checks. Then, on a background thread,
 * sendHeartBeartInner gathers device data, encodes the body and hands the request to
 * NetworkWrapper, which runs it when the network allows. Results are only logged, since the public
 * path passes a callback that ignores them.
 */
package ctrip.android.crash.delivery;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.crash.CrashContextProvider;
import ctrip.android.crash.collectors.DeviceInfoCollector;
import ctrip.android.crash.utils.CrashUtils;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.service.utils.NetworkWrapper;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class HeartBeatSender {

    /**
     * Static, so setHeartBeatUrl changes it for every instance; it is read when the queued request
     * is built, so a change made before that moment still applies.
     */
    private static String HEART_BEAT_URL = "https://m.travelapp.example/restapi/soa2/11600/heartBeat.json";

    private String appId;

    public HeartBeatSender(String appId) {
        this.appId = appId;
    }

    private void sendHeartBeartInner(final CTHTTPCallback<JSONObject> callbackV2, CrashContextProvider crashContextProvider) {
        JSONObject deviceInfo = DeviceInfoCollector.collector(FoundationContextHolder.getContext(), crashContextProvider);
        JSONObject requestBody = new JSONObject();
        requestBody.put("deviceInfo", deviceInfo);
        // The timestamp is taken when the body is built, before any wait for the network, so it
        // can be earlier than the actual send.
        requestBody.put("timestamp", System.currentTimeMillis());
        requestBody.put("appId", appId);
        final JSONObject logObject = new JSONObject();
        // The body is sent only in encoded form: the JSON text bytes pass through
        // EncodeUtil.Encode and then Base64 without line breaks into a single key field, and a
        // null encode result sends an empty key.
        byte[] encodeBytes = EncodeUtil.Encode(requestBody.toString().getBytes());
        String key = encodeBytes != null ? Base64.encodeToString(encodeBytes, Base64.NO_WRAP) : "";
        logObject.put("key", key);
        LogUtil.d(CrashUtils.CRASH_TAG, "start sendHeartBeat");
        NetworkWrapper.INSTANCE.doUntilNetworkAvailable(new Runnable() {
            @Override
            public void run() {
                // Uses a 20 second timeout, leaves retries enabled, delivers callbacks off the
                // main thread and sets no cookies automatically.
                CTHTTPRequest request = CTHTTPRequest.buildHTTPRequestForJson(HEART_BEAT_URL, logObject)
                        .timeout(20 * 1000)
                        .disableRetry(false)
                        .setCallbackToMainThread(false)
                        .setSkipAutoSetCookie(true)
                        .disableSOTPProxy(true);
                CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
                    @Override
                    public void onError(CTHTTPError error) {
                        LogUtil.d(CrashUtils.CRASH_TAG, "heartbeat request fail: " + error.exception.getMessage());
                        if (callbackV2 != null) {
                            callbackV2.onError(error);
                        }
                    }

                    @Override
                    public void onResponse(CTHTTPResponse<JSONObject> response) {
                        LogUtil.d(CrashUtils.CRASH_TAG, "heartbeat request success: " + response.toString());
                        if (callbackV2 != null) {
                            callbackV2.onResponse(response);
                        }
                    }
                });
            }
        }, 10, 3000, false);
    }

    public static void setHeartBeatUrl(String val) {
        HEART_BEAT_URL = val;
    }

    public void sendHeartBeat(final boolean isForce, final CrashContextProvider contextProvider) {
        // A forced send skips both checks; otherwise the send is dropped while the global block
        // flag is set or while another process of this package is running, which also covers the
        // privacy-restricted case in CrashUtils.
        if (!isForce && (CrashUtils.isBlockCrashSender() || CrashUtils.isSamePackageProcessExist(FoundationContextHolder.getContext()))) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                sendHeartBeartInner(new CTHTTPCallback<JSONObject>() {
                    @Override
                    public void onResponse(CTHTTPResponse<JSONObject> response) {

                    }

                    @Override
                    public void onError(CTHTTPError error) {

                    }
                }, contextProvider);
            }
        });
    }
}
