/*
 * Lets a caller attach a callback that receives a result of type T.
 */
package ctrip.android.imlib.nodb.sdk;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;

public interface InvocationFuture<T> {
    void setCallback(IMResultCallBack<T> callback);
}
