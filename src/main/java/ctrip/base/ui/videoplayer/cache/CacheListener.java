/*
 * Callback contract through which the proxy reports how much of a video URL's download is on disk.
 */
package ctrip.base.ui.videoplayer.cache;

import java.io.File;

/**
 * Told as the cache of one video URL grows, with the share of it that is on disk.
 */
public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
