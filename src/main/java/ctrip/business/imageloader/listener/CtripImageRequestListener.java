/*
 * Tracks Fresco image requests so that network downloads can be reported as "o_pic_download" UBT
 * metrics. onRequestStart records the source URL, an isFromRN flag and any per-request UBT data. A
 * producer that finishes with a fetch_time entry, or that fails, reports once and consumes those
 * entries. onRequestFailure reports only when no producer has already done so, while request
 * success and cancellation just discard the entries. The state is kept in plain HashMaps shared by
 * every callback, and every listener method is synchronized.
 */
package ctrip.business.imageloader.listener;

import android.text.TextUtils;

import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.util.WebpSupportUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片下载Listener
 */
public class CtripImageRequestListener implements RequestListener {

  private static final String TAG = "CtripImageRequestListener-DOWNLOAD";
  /**
   * Holds two kinds of entries: requestId to source URL, and source URL to the string form of
   * CtripImageLoader.isFromRN for that request.
   */
  private final Map<String, String> mRequestMap = new HashMap<>();
  private final Map<String, Map<String, String>> mUbtData = new HashMap<>();
  private static final String NETWORK_LIB = "networkLib";
  private static final String IMG_REQ_ID = "img-req-id";
  private static final String IMG_VER = "img-ver";
  private static final String IMG_PROC_ID = "img-proc-id";

  /**
   * Renames network_type to networkLib, and protocol_type to protocol when it is non-empty. It
   * copies img-req-id and strips the brackets from img-ver and img-proc-id. The img-* keys are
   * stored even when they are absent from the input, with null values. A null or empty input gives
   * an empty map.
   */
  private Map<String, String> formatFetchUBTData(Map<String, String> map) {
    Map<String, String> stringStringMap = new HashMap<>();
    if (map != null && !map.isEmpty()) {
      if (map.containsKey("network_type")) {
        stringStringMap.put(NETWORK_LIB, map.get("network_type"));
      }
      if (!StringUtil.emptyOrNull(map.get("protocol_type"))) {
        stringStringMap.put("protocol", map.get("protocol_type"));
      }
      stringStringMap.put(IMG_REQ_ID, map.get(IMG_REQ_ID));
      stringStringMap.put(IMG_VER, formatIMGHeader(map.get(IMG_VER)));
      stringStringMap
          .put(IMG_PROC_ID, formatIMGHeader(map.get(IMG_PROC_ID)));
    }
    return stringStringMap;
  }

  /**
   * For example, "[v2]" becomes "v2" and "[]" becomes "". Values without both brackets are
   * returned unchanged.
   */
  private String formatIMGHeader(String value) {
    if (!TextUtils.isEmpty(value) && value.startsWith("[") && value.endsWith("]")) {
      return value.substring(1, value.length() - 1);
    }
    return value;
  }

  /**
   * Nothing is logged unless uri is http or https and isNetwork is true. responseTime is in
   * milliseconds and is sent in seconds, so 1500 becomes 1.5. The producer map is applied after
   * ubtData, so its keys override matching per-request values.
   */
  private void sendUBTLog(String uri, String fileSize, long responseTime, boolean success,
      String errorMessage, Map<String, String> ubtData, String fromRNInfo,
      Map<String, String> map, boolean isNetwork) {
    if (StringUtil.isEmpty(uri) || !(uri.startsWith("http://") || uri.startsWith("https://"))) {
      return;
    }
    if (!isNetwork) {
      return;
    }
    Map<String, String> sendUtMap = new HashMap<>();
    sendUtMap.put("imageLoader", "FrescoImageLoader");
    String webp =
        WebpSupportUtils.isWebpUrl(uri) ? "w" : "c";//通过url判断是否支持webp图片
    sendUtMap.put("type", webp);
    sendUtMap.put("url", uri);
    sendUtMap.put("size", String.valueOf(fileSize));
    sendUtMap.put("success", success ? "1" : "0");
    if (!success) {
      sendUtMap.put("errorMessage", errorMessage);
    }
    sendUtMap.put("isNetwork", "1");
    sendUtMap.put("isFromRN", fromRNInfo);
    if (ubtData != null && !ubtData.isEmpty()) {
      for (String key : ubtData.keySet()) {
        sendUtMap.put(key, ubtData.get(key));
      }
    }
    if (map != null && !map.isEmpty()) {
      sendUtMap.putAll(map);
    }

    LogUtil.d(TAG, sendUtMap.toString());
    UBTLogUtil.logMetric("o_pic_download", responseTime / 1000.0, sendUtMap);
  }

  @Override
  public synchronized void onProducerEvent(String requestId, String producerName,
      String eventName) {
  }

  /**
   * 在请求取消时被回调
   */
  @Override
  public synchronized void onProducerFinishWithCancellation(String requestId, String producerName,
      Map<String, String> extraMap) {

  }

  /**
   * 在请求失败时被回调
   */
  @Override
  public synchronized void onProducerFinishWithFailure(String requestId, String producerName,
      Throwable throwable, Map<String, String> extraMap) {
    if (extraMap != null) {
      try {
        // Removing requestId marks the request as reported for onRequestFailure. The URL must be
        // read before mRequestMap.remove(url) in the call below clears the isFromRN entry. The
        // argument order also removes the UBT data before that flag.
        String url = mRequestMap.remove(requestId);
        Map<String, String> ubtMap = formatFetchUBTData(extraMap);
        // The cause's message is preferred. The throwable's own message is used only when the
        // cause's message is missing or empty.
        String errorMsg = throwable != null && throwable.getCause() != null ? throwable.getCause()
            .getMessage() : "";
        sendUBTLog(url, "", 0, false,
            StringUtil.emptyOrNull(errorMsg) && throwable != null ? throwable.getMessage()
                : errorMsg,
            mUbtData.remove(requestId), mRequestMap.remove(url), ubtMap, true);
      } catch (Exception ignored) {
      }
      LogUtil.d(TAG, "onProducerFinishWithFailure " + extraMap.toString());
    } else {
      LogUtil.d(TAG, "onProducerFinishWithFailure map is null." + requestId + ";" + producerName);
    }
  }

  /**
   * 在请求成功时被回调
   */
  @Override
  public synchronized void onProducerFinishWithSuccess(String requestId, String producerName,
      Map<String, String> extraMap) {
    // Only a producer whose extra map carries fetch_time, the network fetch, reports a metric;
    // other producers only log. If total_time is missing or not numeric, Long.valueOf throws and
    // the exception is swallowed, so no metric is sent for that request.
    if (extraMap != null && extraMap.containsKey("fetch_time")) {
      try {
        String url = mRequestMap.remove(requestId);
        Map<String, String> ubtMap = formatFetchUBTData(extraMap);
        sendUBTLog(url, extraMap.get("image_size"),
            Long.valueOf(extraMap.get("total_time")),
            true, "", mUbtData.remove(requestId), mRequestMap.remove(url), ubtMap, true);
      } catch (Exception ignored) {
      }
    }
    if (extraMap != null) {
      LogUtil.d(TAG, "onProducerFinishWithSuccess " + extraMap.toString());
    }
  }

  /**
   * 在请求生产者启动时被回调
   */
  @Override
  public synchronized void onProducerStart(String requestId, String producerName) {
  }

  @Override
  public synchronized void onRequestCancellation(String requestId) {
    removeRequest(requestId);
  }

  /**
   * Clears both mRequestMap entries and the UBT data without reporting anything.
   */
  private void removeRequest(String requestId) {
    String url = mRequestMap.remove(requestId);
    if (url != null) {
      mRequestMap.remove(url);
    }
    mUbtData.remove(requestId);
  }

  /**
   * 在请求失败时被回调
   */
  @Override
  public synchronized void onRequestFailure(ImageRequest request, String requestId,
      Throwable throwable, boolean isPrefetch) {
    String url = "";
    if (request != null && request.getSourceUri() != null) {
      url = request.getSourceUri().toString();
    }
    String errorMsg = throwable != null && throwable.getCause() != null ? throwable.getCause()
        .getMessage() : "";
    // Both maps are cleared; when a producer failure already removed the entries, it has
    // reported this request and nothing more is sent. Otherwise the request's own UBT data is the
    // fallback.
    boolean alreadyReported = mRequestMap.remove(requestId) == null;
    // UBT data is removed before the early return, so it is discarded even when nothing is sent.
    Map<String, String> ubtData = mUbtData.remove(requestId);
    if (alreadyReported) {
      return;
    }
    if (ubtData == null && request != null) {
      ubtData = CtripImageLoader.getUbtData(request);
    }

    // A null producer map is passed, so this metric has no networkLib, protocol or img-* fields,
    // and it reports size "" and time 0.
    sendUBTLog(url, "", 0, false, errorMsg, ubtData, mRequestMap.remove(url), null, true);
  }

  /**
   * 在请求开始是被回调
   */
  @Override
  public synchronized void onRequestStart(ImageRequest request, Object callerContext,
      String requestId, boolean isPrefetch) {
    if (request != null && request.getSourceUri() != null) {
      LogUtil.d(TAG, "onRequestStart " + request.getSourceUri().toString());
      String url = request.getSourceUri().toString();
      mRequestMap.put(requestId, url);
      // This second entry is keyed by URL, so concurrent requests for the same URL share and
      // overwrite one flag.
      mRequestMap.put(url, CtripImageLoader.isFromRN(request) + "");
      if (CtripImageLoader.getUbtData(request) != null) {
        mUbtData.put(requestId, CtripImageLoader.getUbtData(request));
      }
    }
  }

  /**
   * 在请求成功时被回调
   */
  @Override
  public synchronized void onRequestSuccess(ImageRequest request, String requestId,
      boolean isPrefetch) {
    removeRequest(requestId);
  }

  @Override
  public synchronized void onUltimateProducerReached(String requestId, String producerName,
      boolean successful) {

  }

  /**
   * Returning true asks Fresco to build extra maps for producer callbacks. The finish handlers
   * need these maps for fetch_time, total_time and the header fields.
   */
  @Override
  public synchronized boolean requiresExtraMap(String requestId) {
    return true;
  }
}
