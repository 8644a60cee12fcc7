/*
 * Holds one static map, shared across the process, which the proxy's downloads fill with each
 * URL's full byte length.
 */
package ctrip.base.ui.videoplayer.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the cache proxy learnt of its sources: the full length of each video URL it fetched.
 */
public class HttpUrlSource {

    public static final Map<String, Long> videoLengthMap = new ConcurrentHashMap<>();
}
