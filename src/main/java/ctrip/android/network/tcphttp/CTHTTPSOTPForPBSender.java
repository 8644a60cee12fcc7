/*
 * Adapts the ICTSOTPSender contract to CtripAppHttpSotpManager. checkSupported decides whether a
 * request may take this route, send hands the request over and returns its id, and cancel stops
 * the request with that id. The class keeps no state of its own.
 */
package ctrip.android.network.tcphttp;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.ICTSOTPSender;
import ctrip.android.httpv2.InnerHttpCallback;

/**
 * Routes HTTP requests over SOTP through CtripAppHttpSotpManager, in the V2 (protobuf) message; a request should be sent only
 * after checkSupported returns true.
 */
public class CTHTTPSOTPForPBSender implements ICTSOTPSender {
    @Override
    public String send(CTHTTPClient.RequestDetail requestDetail, InnerHttpCallback innerHttpCallback) {
        // The third argument is always true for this sender; the returned id is what cancel needs
        // later.
        String requestId = CtripAppHttpSotpManager.sendCTHTTPRequestBySOTP(requestDetail, innerHttpCallback, true);
        return requestId;
    }

    @Override
    public void cancel(String requestId) {
        CtripAppHttpSotpManager.cancelRequest(requestId);
    }

    @Override
    public boolean checkSupported(CTHTTPClient.RequestDetail requestDetail) {
        // A request qualifies only if its URL is mapped for HTTP-to-TCP and the URL plus body pass
        // the size check; the size check runs only when the mapping matches.
        boolean supported = CtripAppHttpSotpManager.needHttpToTcpForSoa(requestDetail.url) && CtripAppHttpSotpManager.checkSizeHTTPtoSOTP(requestDetail.url, requestDetail.bodyBytes);
        return supported;
    }
}
