/*
 * Deduplicates cache hit and miss debug logs through a concurrent set of URLs: logServe logs only
 * when adding the URL succeeds, and removeLogedUrl lets the URL be logged again.
 */
package ctrip.base.ui.videoplayer.cache;

import ctrip.foundation.util.LogUtil;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs once per video URL whether the proxy served it from the cache; a player that releases
 * the URL forgets it, so its next play is logged again.
 */
public class VideoCacheLog {

    private static final Set<String> logedUrls = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    static void logServe(String url, boolean fromCache) {
        // Set.add returns false for a URL already present, so repeated serves of one URL, each
        // range request included, log only once.
        if (url != null && logedUrls.add(url)) {
            LogUtil.d("VideoCache", (fromCache ? "cache hit: " : "cache miss: ") + url);
        }
    }

    public static void removeLogedUrl(String url) {
        if (url != null) {
            logedUrls.remove(url);
        }
    }
}
