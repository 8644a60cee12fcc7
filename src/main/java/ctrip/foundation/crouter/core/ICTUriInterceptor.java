/*
 * Receives the request with the handler center it may pass the request on to.
 */
package ctrip.foundation.crouter.core;

import androidx.annotation.NonNull;

/**
 * 分发前的拦截器，由它决定结果，可自行调用uriHandlerCenter.process
 */
public interface ICTUriInterceptor {

    boolean intercept(@NonNull CTUriRequest request, @NonNull CTRouterHandlerCenter uriHandlerCenter);
}
