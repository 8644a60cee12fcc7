/*
 * Receives each routed request's start, its success, or its failure with an int result code.
 */
package ctrip.foundation.crouter.core;

import androidx.annotation.NonNull;

/**
 * 路由全局监听
 */
public interface ICTRouterCompleteListener {

    void onStart(@NonNull CTUriRequest request);

    void onSuccess(@NonNull CTUriRequest request);

    void onError(@NonNull CTUriRequest request, int resultCode);
}
