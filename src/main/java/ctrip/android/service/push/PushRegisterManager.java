/*
 * Sends this device's push registration data to the server and reports the outcome through an
 * optional callback. registerPush builds a SendRegisterPushRequest, which reads the client ID
 * itself and sets a fixed platform value. It wraps that request in a CTHTTPRequest using the
 * request's path and the SendRegisterPushResponse class, then sends it asynchronously. Only a
 * resultCode of 1 counts as success; a network error or any other code leads to onFailed. The
 * callback may be null, in which case the outcome is only logged.
 */
package ctrip.android.service.push;

import android.content.Context;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;

/**
 * 推送服务相关请求
 */
public class PushRegisterManager {

    /**
     * 向服务端发送clientId、appId、uid、登录状态及token数据
     */
    public static void registerPush(Context context, String appId,String uid, String token, String fcmToken, boolean isLogin, final OnSendRegisterPushInfoResult result){
        // 登录状态：1 已登录，-1 未登录
        SendRegisterPushRequest request = new SendRegisterPushRequest(appId, isLogin ? 1 : -1, uid, token, fcmToken);
        // The response class passed here is what the server reply is parsed into, so its
        // resultCode field alone decides between onSuccess and onFailed below.
        CTHTTPRequest<SendRegisterPushResponse> request1 = CTHTTPRequest.buildHTTPRequest(request.getPath(), request, SendRegisterPushResponse.class);
        request1.setBadNetworkConfig(new BadNetworkConfig(true));
        // sendRequest is asynchronous, so registerPush returns before either callback runs;
        // callers learn the outcome only through result.
        CTHTTPClient.getInstance().sendRequest(request1, new CTHTTPCallback<SendRegisterPushResponse>() {
            @Override
            public void onError(CTHTTPError error) {
                if(result != null){
                    result.onFailed();
                }
                LogUtil.d("send registerPush failed");
            }

            @Override
            public void onResponse(CTHTTPResponse<SendRegisterPushResponse> response) {
                // Only 1 is success: 0 (the int default if the field is absent), negative or any
                // other code all go to onFailed.
                if(response.responseBean.resultCode == 1){
                    LogUtil.d("send registerPush success");
                    if(result != null){
                        result.onSuccess();
                    }
                }else{
                    LogUtil.d("send registerPush failed");
                    if(result != null){
                        result.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Each path in registerPush calls exactly one of these two methods per request.
     */
    public interface OnSendRegisterPushInfoResult{
        void onSuccess();

        void onFailed();
    }

    @ProguardKeep
    public static class SendRegisterPushRequest{
        public String clientId;
        public String appId;
        public int loginStatus;
        public int platform;
        public String uid;
        public String token;
        public String fcmToken;

        /**
         * The caller supplies only the user-facing values; clientId is read from ClientID when the
         * request is built and platform is always 2, whatever the caller passes.
         */
        public SendRegisterPushRequest(String appId, int loginStatus, String uid, String token, String fcmToken){
            this.appId = appId;
            this.loginStatus = loginStatus;
            this.uid = uid;
            this.clientId = ClientID.getClientID();
            this.platform = 2;
            this.token = token;
            this.fcmToken = fcmToken;
        }

        /**
         * Constant for every instance; registerPush passes it to buildHTTPRequest as the request
         * path.
         */
        public String getPath(){
            return "12538/registerPush.json";
        }
    }

    @ProguardKeep
    public static class SendRegisterPushResponse {
        /**
         * Read by onResponse; 1 means the registration was accepted.
         */
        public int resultCode;
    }
}
