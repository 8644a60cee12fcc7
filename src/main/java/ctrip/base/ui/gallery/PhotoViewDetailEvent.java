/*
 * Called only from PhotoViewDetailActivity.onDestroy, and only when that page actually opened with
 * images.
 */
package ctrip.base.ui.gallery;

/**
 * Told when a full-page photo/video detail screen opened with it closes: the videoId of its
 * option and the playing position (ms) of the video shown then.
 */
public interface PhotoViewDetailEvent {
    void onDetailPageClose(String videoId, long videoCurrentTime);
}
