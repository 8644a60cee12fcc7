package android.bookingcar.ctrip.driver.foundation.crouter.config;

import androidx.annotation.NonNull;

import ctrip.android.bus.Bus;
import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CtripUriHandler;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;

/**
 * Routes CRN URLs into the React Native container. handleUri claims a request only when
 * CtripURLUtil recognises its URL as CRN, passes the URL to the bus action that starts the
 * container, and returns true. Any other URL gets false and is left unhandled.
 */
public class CRNRouter extends CtripUriHandler {
    private static final String LOG_TAG = "CRNRouter";

    @Override
    protected boolean handleUri(@NonNull CTUriRequest request) {
        if (CtripURLUtil.isCRNURL(request.getUrl())){
            LogUtil.d(LOG_TAG,"CRNRouter handle Uri");
            Bus.callData(request.getContext(), "reactnative/START_CRN_CONTAINER", request.getUrl());
            return true;
        }
        return false;
    }
}
