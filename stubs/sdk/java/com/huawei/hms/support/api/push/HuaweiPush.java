// Stand-in for Huawei HMS push (com.huawei.hms.support.api.push). No push service here: a connected
// client gets a token made from the app's package (the same app gets the same token); a client
// that is not connected gets none.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            String token = client != null && client.isConnected()
                    ? UUID.nameUUIDFromBytes(client.getContext().getPackageName().getBytes()).toString().replace("-", "")
                    : null;
            return new PendingResult<>(new TokenResult(token));
        }
    }
}
