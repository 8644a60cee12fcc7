/*
 * Strategy the proxy uses to derive cache file names from source URLs.
 */
package ctrip.base.ui.videoplayer.cache.file;

/**
 * Names the cache file of a video URL.
 */
public interface FileNameGenerator {

    String generate(String url);
}
