/*
 * Obtains a client id for an app and keeps it both in static state and in the CLIENT_ID_SP shared
 * preferences. getClientIDWithCallBack hands back a stored id at once and otherwise calls
 * sendCreateClientID. That method asks the server through SOAHTTPHelperV2, sending the app id and
 * a device id. An id from the server is saved and passed to onSuccess. If the request fails or
 * returns an empty id, a fixed default is kept in memory only and onFailed is called. getClientId
 * returns whatever value these steps last set, or null before any has set one.
 */
package ctrip.android.imlib.nodb.sdk.communication.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.nodb.sdk.utils.DeviceUtil;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;

public class ClientIDManager {
    private static String APP_ID;
    private static String CLIENT_ID;
    private static String DEVICE_ID;

    /**
     * 请求Client_id，如果存储的sharePreCache有，则直接返回，如果没有再请求创建
     */
    public static void getClientIDWithCallBack(final Context context,final String appID, final OnGetClientResult result) {
        APP_ID = appID;
        SharedPreferences preferences = context.getSharedPreferences("CLIENT_ID_SP",Context.MODE_PRIVATE);
        // When nothing is stored, the current in-memory id is the fallback. So after a failed
        // request in the same process, the fixed default counts as found and goes to onSuccess
        // without another request.
        CLIENT_ID = preferences.getString("clientId",CLIENT_ID);
        if (TextUtils.isEmpty(CLIENT_ID)) {
            sendCreateClientID(context,APP_ID,result);
        }else{
            if (result != null) {
                result.onSuccess(CLIENT_ID);
            }
        }
    }

    public static String getClientId() {
        return CLIENT_ID;
    }

    /**
     * When DEVICE_ID is empty, the id is built by joining the Wi-Fi MAC with Build.SERIAL on API
     * 23 and above, or with DeviceUtil's device id below that.
     */
    private static String getDeviceId() {
        if (!TextUtils.isEmpty(DEVICE_ID)) {
            return DEVICE_ID;
        }
        // 23及以上版本
        if (Build.VERSION.SDK_INT >= 23) {
            return DeviceUtil.getWifiMAC(BaseContextUtil.getApplicationContext()) + Build.SERIAL;
        } else {
            return DeviceUtil.getWifiMAC(BaseContextUtil.getApplicationContext()) + DeviceUtil.getDeviceId(BaseContextUtil.getApplicationContext());
        }
    }

    /**
     * 创建CID
     */
    public static void sendCreateClientID(final Context context, final String appID ,final OnGetClientResult result) {
        APP_ID = appID;
        SOAHTTPHelperV2.getInstance().sendRequest(new GetClientIdRequest(appID), GetClientIdResponse.class, new SOAHTTPHelperV2.HttpCallback<GetClientIdResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest httpRequest, Exception exception) {
                // onFailed is skipped when the helper passes a null request. It runs before the
                // default is assigned, so a getClientId call inside it sees the previous value.
                if (httpRequest != null && result != null) {
                    result.onFailed();
                }
                //使用默认CID
                CLIENT_ID =  "00000000000000000000";
                LogUtils.d("get client id from server failed");
            }

            @Override
            public void onSuccess(GetClientIdResponse response) {
                // An empty id is treated as a failure. onFailed fires before the default is set,
                // and nothing is written to preferences.
                if(TextUtils.isEmpty(response.clientId)) {
                    LogUtils.d("get client id from server client id empty");
                    if (result != null) {
                        result.onFailed();
                    }
                    //使用默认CID
                    CLIENT_ID = "00000000000000000000";
                }else{
                    CLIENT_ID = response.clientId;
                    LogUtils.d("get client id from server success");
                    // The id is persisted only when a context was given. commit writes before
                    // onSuccess runs, so later getClientIDWithCallBack calls find it and skip the
                    // request.
                    if (context != null) {
                        SharedPreferences preferences = context.getSharedPreferences("CLIENT_ID_SP", Context.MODE_PRIVATE);
                        preferences.edit().putString("clientId", CLIENT_ID).commit();
                    }
                    if (result != null) {
                        result.onSuccess(response.clientId);
                    }
                }
            }
        });
    }

    /**
     * Carries a fixed platform code, the device id computed when the request is built, and the app
     * id. getUrl and getPath name the client-id creation endpoint.
     */
    public static class GetClientIdRequest extends BaseHTTPRequest {
        public String platformCode = "2";
        public String deviceId;
        public String appId;

        public GetClientIdRequest(String appID) {
            deviceId = getDeviceId();
            appId = appID;
        }

        @Override
        public String getUrl() {
            return "https://m.travel-service.example/restapi/soa2/12538/json/createclientid";
        }

        @Override
        public String getPath() {
            return "12538/createclientid.json";
        }
    }

    /**
     * clientId is the only value read from the response, and an empty value is handled as a
     * failure.
     */
    public static class GetClientIdResponse extends BaseHTTPResponse {
        public String clientId;
    }

    public interface OnGetClientResult {
        /**
         * {@link #sendCreateClientID(Context, String, OnGetClientResult)}调用成功
         *
         * @param cid 通过回调返回给外部使用
         */
        void onSuccess(final String cid);

        /**
         * {@link #sendCreateClientID(Context, String, OnGetClientResult)}调用失败
         */
        void onFailed();
    }
}
