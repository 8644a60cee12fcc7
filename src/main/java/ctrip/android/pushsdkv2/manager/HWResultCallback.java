/*
 * Takes the result of a Huawei token request and passes a non-empty token to StorageUtil with
 * "HW_" in front, so token "abc" is stored as "HW_abc". The same "HW_" also goes in as the prefix
 * argument, which names the per-vendor key and the provider in the broadcast.
 */
package ctrip.android.pushsdkv2.manager;

import android.text.TextUtils;

import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.TokenResult;

import ctrip.android.pushsdkv2.utils.StorageUtil;
import ctrip.foundation.FoundationContextHolder;

/**
 * Keeps the token a Huawei token request brings, with the "HW_" prefix.
 */
public class HWResultCallback implements ResultCallback<TokenResult> {

    @Override
    public void onResult(TokenResult result) {
        // Nothing is stored when the result, its token or the app context is missing.
        if (result != null && !TextUtils.isEmpty(result.getToken()) && FoundationContextHolder.getContext() != null) {
            StorageUtil.savePushToken(FoundationContextHolder.getContext(), "HW_" + result.getToken(), "HW_");
        }
    }
}
