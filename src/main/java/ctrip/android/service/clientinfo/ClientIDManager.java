/*
 * Gets a client ID from a server, saves it in key-value storage, and passes the result to callers
 * and to registered listeners. sendCreateClientID answers at once from ClientID when a valid ID is
 * held, no forced update is asked and a direct callback is given. Otherwise it posts a
 * GetClientIdRequest. A transport error schedules the same call again after 3000 ms, counted in a
 * static retry counter. Listeners added with addClientIDCallback are called once by notifySuccess
 * or notifyFaild and then cleared. CLIENT_ID, APP_ID and retryCount are static, so every caller
 * shares them.
 */
package ctrip.android.service.clientinfo;

import android.content.Context;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.business.CTUsageStatistics;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientIDManager {
    private static String CLIENT_ID;
    private static String APP_ID;


    public interface OnGetClientResult {
        void onFailed();

        void onSuccess(String clientID);
    }


    /**
     * A copy-on-write list lets callbacks be added while a notify loop runs; the loop walks a
     * snapshot.
     */
    private static List<OnGetClientResult> clientResults = new CopyOnWriteArrayList<>();

    public static void addClientIDCallback(OnGetClientResult onGetClientResult) {
        clientResults.add(onGetClientResult);
    }

    private static void notifyFaild() {
        if (clientResults != null) {
            for (OnGetClientResult onGetClientResult : clientResults) {
                if (onGetClientResult != null) {
                    onGetClientResult.onFailed();
                }
            }
            clientResults.clear();
        }
    }

    private static void notifySuccess(String clientID) {
        if (clientResults != null) {
            for (OnGetClientResult onGetClientResult : clientResults) {
                if (onGetClientResult != null) {
                    onGetClientResult.onSuccess(clientID);
                }
            }
            clientResults.clear();
        }
    }

    /**
     * Shared by every call, so errors from different callers add to the same count.
     */
    private static int retryCount = 0;

    public static void sendCreateClientID(final Context context, final String appId, final OnGetClientResult result, final boolean isForceUpdate) {
        APP_ID = appId;
        // Because result must be non-null here, a call with no direct callback always goes to the
        // server, even when a valid ID is held.
        if (!isForceUpdate && ClientID.isClientIDValid() && result != null) {
            result.onSuccess(ClientID.getClientID());
        } else {
            final long start = System.currentTimeMillis();
            final GetClientIdRequest getClientIdRequest = new GetClientIdRequest(appId);
            CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(getClientIdRequest.getPath(), getClientIdRequest, GetClientIdResponse.class);
            CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<GetClientIdResponse>() {
                @Override
                public void onError(CTHTTPError ctHTTPError) {
                    LogUtil.d("get client id from server failed");

                    // With the counter at 0, the first 15 errors each raise it and retry, so 16
                    // requests are sent in all. The 16th error sees 15, notifies the listeners of
                    // failure and resets the counter.
                    if (retryCount >= 15) {
                        notifyFaild();
                        retryCount = 0;
                    } else {
                        retryCount++;
                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                // The retry passes the same arguments, so a forced update stays
                                // forced, and an ID that became valid meanwhile can end the loop
                                // early.
                                sendCreateClientID(context, appId, result, isForceUpdate);
                            }
                        }, 3000);
                    }
                }

                @Override
                public void onResponse(CTHTTPResponse<GetClientIdResponse> ctHTTPResponse) {
                    // A null response, a missing body or an ID that ClientID rejects all fail. The
                    // direct callback hears first, then the listeners.
                    if (ctHTTPResponse == null || ctHTTPResponse.responseBean == null || !ClientID.isClientIDValid(ctHTTPResponse.responseBean.clientId)) {
                        LogUtil.d("client id from server is empty or invalid");
                        if (result != null) {
                            result.onFailed();
                        }
                        notifyFaild();
                    } else {
                        CLIENT_ID = ctHTTPResponse.responseBean.clientId;
                        LogUtil.d("get client id from server success");
                        if (context != null) {
                            // The value is written only when a context was given, although the
                            // storage call does not use that context.
                            CTKVStorage.getInstance().setString("CLIENT_ID_SP",
                                    "clientId",
                                    CLIENT_ID);
                        }
                        if (result != null) {
                            result.onSuccess(ctHTTPResponse.responseBean.clientId);
                        }
                        // Elapsed seconds since the request was built, sent with the new-ID
                        // statistic.
                        double duration = getRunningTime(start);
                        HashMap<String, String> extSendMap = new HashMap<>();
                        extSendMap.put("newClientID", CLIENT_ID);
                        extSendMap.put("deviceID", getClientIdRequest.deviceId);
                        extSendMap.put("bundleId", "NEW_BUNDLE_ID");

                        if (ctHTTPResponse != null && ctHTTPResponse.responseBean != null) {
                            extSendMap.put("isNewClientID", ctHTTPResponse.responseBean.isNew ? "1" : "0");
                            if (ctHTTPResponse.responseBean.isNew) {
                                // The statistic is sent only when the server reports the ID as
                                // newly created.
                                CTUsageStatistics.getInstance().sendNewCid(duration, extSendMap);
                            }
                        }
                        // Listeners hear after the direct callback and the statistic.
                        notifySuccess(ctHTTPResponse.responseBean.clientId);
                    }
                }
            });
        }
    }

    /**
     * Milliseconds are turned into seconds as a float, so 2500 ms gives 2.5.
     */
    private static double getRunningTime(long start) {
        long end = System.currentTimeMillis();
        return (end - start) / 1000F;
    }

    /**
     * Instances are passed as the body object to buildHTTPRequest, so the public field names form
     * the request data.
     */
    @ProguardKeep
    public static class GetClientIdRequest {
        public String platformCode = "2";
        public String appId;
        public String deviceId;

        public GetClientIdRequest(String appId) {
            // The device ID is read once, when the request is built.
            this.deviceId = AppInfoConfig.getDeviceId();
            this.appId = appId;
        }

        public String getPath() {
            return "12538/createclientid.json";
        }
    }

    @ProguardKeep
    public static class GetClientIdResponse {
        public String clientId;
        public boolean isNew;
    }

    /**
     * Never forces an update, so a valid held ID with a non-null callback is answered without a
     * request.
     */
    public static void sendCreateClientId(final Context context, final String appId, final OnGetClientResult result) {
        sendCreateClientID(context, appId, result, false);
    }
}
