package android.bookingcar.ctrip.driver.foundation.crouter.config;

import android.bookingcar.ctrip.driver.foundation.hybrid.CtripH5Manager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CtripUriHandler;
import ctrip.foundation.util.LogUtil;

/**
 * Opens a request as an H5 web page and always reports it as handled, so it accepts every request
 * it is given.
 */
public class HybridRouter extends CtripUriHandler {
    private static final String LOG_TAG = "HybridRouter";

    @Override
    protected boolean handleUri(@NonNull CTUriRequest request) {
        LogUtil.d(LOG_TAG,"HybridRouter handle Uri");

        // With no URL but a non-empty show-text, the text is shown as a pre-rendered page titled
        // from the params. Every other case, including both being empty, goes to startH5Activity
        // with the raw URL, title and page name.
        if (TextUtils.isEmpty(request.getUrl())&&!TextUtils.isEmpty(request.getParams().getWebviewShowText())){
            CtripH5Manager.openPreRenderPageWithData(request.getContext(), request.getParams().getTitle(),request.getParams().getWebviewShowText());

        }else{
            CtripH5Manager.startH5Activity(
                    request.getContext(),
                    request.getUrl(),
                    request.getParams().getTitle(),
                    request.getParams().getPageName(),
                    true,
                    false,
                    false
            );

        }
        return true;
    }
}
