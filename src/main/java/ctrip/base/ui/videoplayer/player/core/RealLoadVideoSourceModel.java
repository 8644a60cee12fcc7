/*
 * Plain mutable holder whose public fields describe the resolved load URL and its kind.
 */
package ctrip.base.ui.videoplayer.player.core;

/**
 * The URL a player really loads for a video: the given one, a cache-proxy URL or a cached file.
 */
public class RealLoadVideoSourceModel {

    public String relLoadUrl;

    public boolean isLocalPath;

    public boolean isCachePath;
}
