/*
 * Fresco pipeline listener that tracks each request's source URL by request id and, when a network
 * fetch finishes or a request fails, assembles a flat string map of download statistics for that
 * URL. onRequestStart records requestId to URL, onProducerFinishWithSuccess turns producer results
 * carrying fetch_time into a success record built from image_size and total_time, onRequestFailure
 * builds a failure record, and success and cancellation just drop the entry. Every callback is
 * synchronized on this instance, which guards the two plain HashMaps.
 */
package android.common.lib.imageloader.fresco;

import android.common.lib.imageloader.utils.WebpSupportUtils;
import android.text.TextUtils;

import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public class CtripImageRequestListener implements RequestListener {

    @Override
    public synchronized void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
        // Requests without a source URI are not tracked, so the fetch-success path later finds no
        // URL for that id and builds nothing.
        if (request == null || request.getSourceUri() == null) {
            return;
        }

        String url = request.getSourceUri().toString();
        mRequestMap.put(requestId, url);
    }

    @Override
    public synchronized void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
        // Only drops the URL; success records come from onProducerFinishWithSuccess, not from
        // here.
        mRequestMap.remove(requestId);
    }

    @Override
    public synchronized void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        // Falls back to an empty URL, which sendUBTLog rejects, and takes the message of the
        // throwable's cause, so a throwable with no cause reports an empty message.
        String url = (request != null && request.getSourceUri() != null) ? request.getSourceUri().toString() : "";
        String errorMessage = (throwable != null && throwable.getCause() != null) ? throwable.getCause().getMessage() : "";
        mRequestMap.remove(requestId);
        // The last argument is whatever mRequestMap holds under the URL string itself as key,
        // removed in the same step; it is null when no such key exists.
        sendUBTLog(url, "", 0, false, errorMessage, mUbtData.remove(requestId), mRequestMap.remove(url));
    }

    @Override
    public synchronized void onRequestCancellation(String requestId) {
        mRequestMap.remove(requestId);
    }

    @Override
    public synchronized void onProducerStart(String requestId, String producerName) {
    }

    @Override
    public synchronized void onProducerEvent(String requestId, String producerName, String eventName) {
    }

    @Override
    public synchronized void onUltimateProducerReached(String requestId, String producerName, boolean successful) {
    }

    /**
     * 这个接口调用很频繁,只统计带有FETCH_TIME的网络下载
     */
    @Override
    public synchronized void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {
        if (extraMap == null) {
            return;
        }
        // Only producer results whose extra map has fetch_time are counted; removing the entry
        // means a request id yields at most one record here.
        if (extraMap.containsKey(FETCH_TIME)) {
            // Long.valueOf throws on a missing or non-numeric total_time, and the catch then drops
            // the record; a value of "1200" becomes 1200L.
            try {
                String url = mRequestMap.remove(requestId);
                sendUBTLog(url, extraMap.get(IMAGE_SIZE), Long.valueOf(extraMap.get(TOTAL_TIME)), true, "",
                        mUbtData.remove(requestId), mRequestMap.remove(url));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public synchronized void onProducerFinishWithFailure(String requestId, String producerName, Throwable throwable, Map<String, String> extraMap) {

    }

    @Override
    public synchronized void onProducerFinishWithCancellation(String requestId, String producerName, Map<String, String> extraMap) {

    }

    @Override
    public synchronized boolean requiresExtraMap(String requestId) {
        return true;
    }

    /**
     * requestId to source URL, filled at start and cleared on success, failure, cancellation or a
     * counted fetch.
     */
    private final Map<String, String> mRequestMap = new HashMap<>();
    /**
     * Per-request extra entries merged into each record; in this class it is only read and
     * removed.
     */
    private final Map<String, Map<String, String>> mUbtData = new HashMap<>();
    private static final String FETCH_TIME = "fetch_time";
    private static final String IMAGE_SIZE = "image_size";
    private static final String TOTAL_TIME = "total_time";
    private static final String TAG = "CtripImageRequestListener";

    /**
     * 组装网络图片下载的统计数据
     */
    private void sendUBTLog(final String url, final String size, final long totalTime,
                            final boolean success, final String error, final Map<String, String> extraMap,
                            final String isFromRN) {
        // Only http and https URLs produce a record; null, empty or other schemes build nothing.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            Map<String, String> data = new HashMap<>();
            data.put("imageLoader", "FrescoImageLoader");
            // "w" when WebpSupportUtils.isWebpUrl accepts the URL, otherwise "c".
            data.put("type", WebpSupportUtils.isWebpUrl(url) ? "w" : "c");
            data.put("url", url);
            // String.valueOf turns a null size into the text "null"; the failure path passes an
            // empty string.
            data.put("size", String.valueOf(size));
            data.put("success", success ? "1" : "0");
            if (!success) {
                data.put("errorMessage", error);
            }
            data.put("isNetwork", "1");
            data.put("isFromRN", isFromRN);
            // Extra entries are written last, so a key such as url or success in extraMap
            // overwrites the value set above.
            if (extraMap != null && !extraMap.isEmpty()) {
                for (String key : extraMap.keySet()) {
                    data.put(key, extraMap.get(key));
                }
            }
        }
    }

}
