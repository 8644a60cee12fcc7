/*
 * Receives Fresco disk-cache events and logs hits, misses, write attempts and read or write
 * errors. Write successes and read or write failures are forwarded to callbacks registered per
 * URL. Callers register a DiskCacheCallback with addCacheKeyCallbacks and drop it with
 * removeCacheKeyCallback. Events are matched by the cache key's URI string, so the registered URL
 * must equal that string exactly. Callbacks live in a ConcurrentHashMap of CopyOnWriteArrayLists,
 * so they can be added or removed while events are being delivered on another thread.
 */
package ctrip.business.imageloader.listener;

import com.facebook.cache.common.CacheEvent;
import com.facebook.cache.common.CacheEventListener;

import ctrip.foundation.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events for persistent cache.
 */
public class CtripCacheEventListenerWrapper implements CacheEventListener {

  /**
   * 回调
   */
  public interface DiskCacheCallback {
    /**
     * 缓存文件写入成功
     */
    void onCacheSuccess(CacheEvent cacheEvent);

    /**
     * 缓存文件读写失败
     */
    void onCacheFail(CacheEvent cacheEvent, Exception exception);
  }

  // Key为url

  private Map<String, List<DiskCacheCallback>> cacheKeyCallbacks = new ConcurrentHashMap<>();

  /**
   * Looks up the callbacks for the event's cache-key URI string and calls onCacheSuccess on each.
   * Events without a key, or with no registered callbacks, are ignored. An exception thrown by one
   * callback is logged and ends delivery to the callbacks after it.
   */
  private void notifyOnCacheSuccess(CacheEvent cacheEvent) {
    try {
      if (cacheEvent.getCacheKey() == null) {
        return;
      }
      String key = cacheEvent.getCacheKey().getUriString();
      if (!cacheKeyCallbacks.containsKey(key)) {
        return;
      }
      List<DiskCacheCallback> callbacks = cacheKeyCallbacks.get(key);
      if (callbacks == null || callbacks.isEmpty()) {
        return;
      }

      // Iteration runs over a copy-on-write snapshot, so a callback that removes itself here does
      // not disturb the loop.
      for (DiskCacheCallback diskCacheCallback : callbacks) {
        diskCacheCallback.onCacheSuccess(cacheEvent);
      }

    } catch (Exception e) {
      LogUtil.eWithUBT(e.toString(), e);
    }
  }

  /**
   * 通知图片缓存失败
   */
  private void notifyOnFailSuccess(CacheEvent cacheEvent, Exception exception) {
    // Uses the same lookup as notifyOnCacheSuccess but calls onCacheFail with the given exception.
    try {
      if (cacheEvent.getCacheKey() == null) {
        return;
      }
      String key = cacheEvent.getCacheKey().getUriString();
      if (!cacheKeyCallbacks.containsKey(key)) {
        return;
      }
      List<DiskCacheCallback> callbacks = cacheKeyCallbacks.get(key);
      if (callbacks == null || callbacks.isEmpty()) {
        return;
      }
      for (DiskCacheCallback diskCacheCallbackImpl : callbacks) {
        diskCacheCallbackImpl.onCacheFail(cacheEvent, exception);
      }
    } catch (Exception e) {
      LogUtil.eWithUBT(e.toString(), e);
    }
  }

  /**
   * New callbacks are appended to the URL's existing list, so registering the same callback twice
   * makes it fire twice per event.
   */
  public void addCacheKeyCallbacks(String url, DiskCacheCallback callback) {
    if (this.cacheKeyCallbacks.containsKey(url)) {
      this.cacheKeyCallbacks.get(url).add(callback);
    } else {
      List<DiskCacheCallback> diskCacheCallbackImpls = new CopyOnWriteArrayList<>();
      diskCacheCallbackImpls.add(callback);
      this.cacheKeyCallbacks.put(url, diskCacheCallbackImpls);
    }
  }

  @Override
  public void onCleared() {
  }

  /**
   * Called to indicate a cache hit.
   */
  @Override
  public void onHit(CacheEvent cacheEvent) {
    LogUtil.e("CtripImageLoader-onHit",cacheEvent.getCacheKey().getUriString());
  }

  /**
   * Called to indicate a cache miss.
   */
  @Override
  public void onMiss(CacheEvent cacheEvent) {
    LogUtil.e("CtripImageLoader-onMiss",cacheEvent.getCacheKey().getUriString());
  }

  @Override
  public void onEviction(CacheEvent cacheEvent) {
  }

  /**
   * Called to indicate a cache read error.
   */
  @Override
  public void onReadException(CacheEvent cacheEvent) {
    LogUtil.e("CtripImageLoader-onReadException",cacheEvent.getCacheKey().getUriString());
    // Fresco may report the error without an exception, so a placeholder IllegalStateException is
    // used and callbacks receive a non-null exception.
    Exception exception = null != cacheEvent.getException() ? cacheEvent.getException()
        : new IllegalStateException("onReadException");
    notifyOnFailSuccess(cacheEvent, exception);
  }

  /**
   * Called to indicate the an attempt to write resource to the cache.
   */
  @Override
  public void onWriteAttempt(CacheEvent cacheEvent) {
    LogUtil.e("CtripImageLoader-onWriteAttempt",cacheEvent.getCacheKey().getUriString());
  }

  /**
   * Called to indicate a cache write error.
   */
  @Override
  public void onWriteException(CacheEvent cacheEvent) {
    LogUtil.e("CtripImageLoader-onWriteException",cacheEvent.getCacheKey().getUriString());
    Exception exception =
        null == cacheEvent.getException() ? new IllegalStateException("onWriteException")
            : cacheEvent.getException();
    notifyOnFailSuccess(cacheEvent, exception);
  }

  /**
   * Called to indicate a successful write to the cache.
   */
  @Override
  public void onWriteSuccess(CacheEvent cacheEvent) {
    // Callbacks are notified before the log line is written.
    notifyOnCacheSuccess(cacheEvent);
    LogUtil.e("CtripImageLoader-onWriteSuccess",cacheEvent.getCacheKey().getUriString());
  }

  /**
   * Removes one callback for the URL and unknown URLs are ignored. Once the list is empty, the URL
   * entry is dropped so the map keeps no empty lists.
   */
  public void removeCacheKeyCallback(String url, DiskCacheCallback callback) {
    if (this.cacheKeyCallbacks.containsKey(url)) {
      List<DiskCacheCallback> callbacks = this.cacheKeyCallbacks.get(url);
      callbacks.remove(callback);
      // Dropping the entry means the next addCacheKeyCallbacks for this URL creates a fresh list.
      if (callbacks.isEmpty()) {
        this.cacheKeyCallbacks.remove(url);
      }
    }
  }
}
