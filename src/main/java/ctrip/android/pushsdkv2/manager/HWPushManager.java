/*
 * Handles HMS push registration through a HuaweiApiClient built in the constructor, with this
 * object as both connection and failure listener. registerPush only starts connecting. Once
 * onConnected fires, a token request is issued and its result goes to an HWResultCallback. Turning
 * push on or off, and connection suspension, do nothing.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;

public class HWPushManager extends BasePushManager implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    private static final String TAG = "HWPushManager";

    private HuaweiApiClient hwApiClient;

    public HWPushManager(Context context) {
        hwApiClient = new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API).addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build();
    }

    @Override
    public void registerPush(Context context) {
        if (hwApiClient != null)
            hwApiClient.connect();
    }

    @Override
    public void turnOnPush(Context context) {

    }

    @Override
    public void turnOffPush(Context context) {

    }

    /**
     * Returns an empty string at once. It only triggers the asynchronous token request, which does
     * nothing unless the client is already connected.
     */
    @Override
    public String getPushToken(Context context) {
        getToken();
        return "";
    }

    private void getToken() {
        // 只有在已连接时才发起getToken的申请
        if (hwApiClient != null && hwApiClient.isConnected()) {
            HuaweiPush.HuaweiPushApi.getToken(hwApiClient).setResultCallback(new HWResultCallback());
        }
    }

    /**
     * Runs after connect succeeds, so this is the path where getToken's connected check passes.
     */
    @Override
    public void onConnected() {
        getToken();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult != null) {
            String tips = "onConnectionFailed---errorCode=" + connectionResult.getErrorCode();
        }

    }
}
