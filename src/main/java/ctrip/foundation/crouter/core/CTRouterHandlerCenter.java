/*
 * Holds prioritized URI handlers and gives a request to the first handler that accepts it,
 * optionally through an interceptor. handleUri is the entry point: with an interceptor set, the
 * interceptor receives the request together with this center, so it can call process, and its
 * result is returned as is; without one, process runs directly.
 */
package ctrip.foundation.crouter.core;

import androidx.annotation.NonNull;

import java.util.List;

public class CTRouterHandlerCenter {

    /**
     * The priority passed to addChildHandler is stored with each handler, and process walks the
     * handlers in the order PriorityList iterates them.
     */
    private final PriorityList<CtripUriHandler> mHandlers;

    protected ICTUriInterceptor interceptor;

    public CTRouterHandlerCenter() {
        mHandlers = new PriorityList<>();
    }

    public CTRouterHandlerCenter addChildHandler(@NonNull CtripUriHandler handler,
                                                 int priority) {
        mHandlers.addItem(handler, priority);
        return this;
    }

    @NonNull
    protected List<CtripUriHandler> getHandlers() {
        return mHandlers;
    }

    public boolean handleUri(@NonNull CTUriRequest request) {
        if (mHandlers == null || mHandlers.isEmpty()) {
            return false;
        }
        boolean processResult;
        if (interceptor != null) {
            processResult = interceptor.intercept(request, this);
        } else {
            processResult = process(request);
        }
        return processResult;
    }

    public boolean process(@NonNull CTUriRequest request) {
        if (mHandlers == null || mHandlers.isEmpty()) {
            // An empty center accepts nothing, so the request is reported as unhandled.
            return false;
        }
        // The first handler that returns true stops the loop, and later handlers never see the
        // request.
        for (CtripUriHandler handler : mHandlers) {
            if (handler.handleUri(request)) {
                return true;
            }
        }
        return false;
    }

    public void setInterceptor(ICTUriInterceptor interceptor) {
        this.interceptor = interceptor;
    }
}
