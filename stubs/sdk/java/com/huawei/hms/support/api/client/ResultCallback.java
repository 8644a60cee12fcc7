// Stand-in for Huawei HMS (com.huawei.hms.support.api.client): gets a pending call's result.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
