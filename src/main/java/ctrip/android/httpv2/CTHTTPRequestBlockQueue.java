/*
 * Process-wide holder that keeps requests back while a block flag is on and later replays them
 * through CTHTTPClient. Callers check needBlock, store the request with its callback through
 * putIntoBlockQueue, and after turning blocking off call swipeBlockQueue to send everything held
 * and empty the list. A built-in white list exempts URLs that match one of its entries exactly.
 */
package ctrip.android.httpv2;

import android.text.TextUtils;

import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds requests back while blocking is on and sends them later in one go.
 */
public class CTHTTPRequestBlockQueue {

    /**
     * Copy-on-write list, so the loop in swipeBlockQueue iterates over a snapshot while other
     * threads add items.
     */
    private List<RequestBlockItem> requestBlockItems = new CopyOnWriteArrayList<>();
    private boolean needBlock = false;

    private List<String> getDefaultBlockWhiteList() {
        List<String> blockWhiteList = new ArrayList<>();
        blockWhiteList.add("18088/GetAppConfig.json");
        return blockWhiteList;
    }

    public static CTHTTPRequestBlockQueue getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A null request or an empty URL skips the white list and returns the flag as is; otherwise a
     * URL equal to a white list entry as a whole string is never blocked.
     */
    public boolean needBlock(CTHTTPRequest httpRequest) {
        if (httpRequest == null || TextUtils.isEmpty(httpRequest.getUrl())) {
            return needBlock;
        }
        List<String> whiteList = getDefaultBlockWhiteList();
        if (whiteList != null && whiteList.size() > 0) {
            if (whiteList.contains(httpRequest.getUrl())) {
                return false;
            }
        }
        return needBlock;
    }

    /**
     * Stores the pair only when needBlock is true for this request; otherwise the call does
     * nothing.
     */
    public void putIntoBlockQueue(CTHTTPRequest aRequest, CTHTTPCallback mCallback) {
        if (needBlock(aRequest)) {
            requestBlockItems.add(new RequestBlockItem(aRequest, mCallback));
        }
    }

    public void setNeedBlock(boolean needBlock) {
        this.needBlock = needBlock;
    }

    /**
     * Sends the held items with CTHTTPClient.getInstance().sendRequest in the order they were
     * added, then clears the list; the block flag is not changed here.
     */
    public void swipeBlockQueue() {
        for (RequestBlockItem item : requestBlockItems) {
            CTHTTPClient.getInstance().sendRequest(item.request, item.callback);
        }
        requestBlockItems.clear();
    }

    @ProguardKeep
    public static class RequestBlockItem {
        CTHTTPRequest request;
        CTHTTPCallback callback;

        public RequestBlockItem(CTHTTPRequest request, CTHTTPCallback callback) {
            this.request = request;
            this.callback = callback;
        }
    }

    /**
     * The single instance is created on the first getInstance call, when the JVM initializes this
     * holder class.
     */
    private static class InstanceHolder {
        public static final CTHTTPRequestBlockQueue instance = new CTHTTPRequestBlockQueue();
    }
}
