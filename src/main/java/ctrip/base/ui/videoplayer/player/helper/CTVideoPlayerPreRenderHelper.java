/*
 * Saves bandwidth for a simple-style player that is force-paused and not focused by pausing its
 * download once enough is cached. If those conditions fail, the download is restarted instead. At
 * most one cache listener is held at a time. Its callbacks switch to the UI thread and check the
 * state again before pausing the download.
 */
package ctrip.base.ui.videoplayer.player.helper;

import ctrip.base.ui.videoplayer.cache.CacheListener;
import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerMCDConfig;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;

public class CTVideoPlayerPreRenderHelper {
    CTVideoPlayer mCTVideoPlayer;
    CacheListener cacheListener;

    public CTVideoPlayerPreRenderHelper(CTVideoPlayer mCTVideoPlayer) {
        this.mCTVideoPlayer = mCTVideoPlayer;
    }

    /**
     * With the config switch on, enough means a cache file of at least 1638400 bytes (1600 KB).
     * Otherwise it means a buffered position above 3000 as reported by the player.
     */
    final boolean isLoadSizeEnough(File file) {
        if(CTVideoPlayerMCDConfig.isLoadErrorHandDefault()) {
            if (file == null || file.length() < 1638400L) { // 1600KB
                return false;
            }
        }else{
            if (mCTVideoPlayer.getBufferedPosition() <= 3000) {
                return false;
            }
        }
        return true;
    }

    public void resetContinueCache(String videoUrl) {
        // Drops the watcher first so it cannot pause the download that restartClient is about to
        // resume.
        unregisterCacheListener(videoUrl);
        CTVideoCacheManager.getInstance().restartClient(videoUrl); // 开启下载
    }

    /*
     * 停止加载Cache，仅对简单控制样式的播放器生效
     * 播放器被暂停且未聚焦时，注册缓存监听，缓存足够后暂停下载；
     * 否则重新开启下载
     */
    public void stopLoadCache(CTVideoPlayerModel.PlayerControlStyleEnum controlStyle, final String videoUrl) {
        if(controlStyle == null || controlStyle != CTVideoPlayerModel.PlayerControlStyleEnum.CONTROL_STYLE_SIMPLE){
            return;
        }
        // The null check stops a second listener from being registered for a player that is
        // already being watched.
        if (mCTVideoPlayer.isForcePauseStatus() && !mCTVideoPlayer.isFocusPlayer() && cacheListener == null) { // 仅对暂停且未聚焦的播放器生效
            cacheListener = new CacheListener() {
                @Override
                public void onCacheAvailable(final File fileCache, final String url, final int percentsAvailable) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The state may have changed between the cache event and this
                            // UI-thread run, so every condition is checked again here.
                            if(cacheListener != null && videoUrl!= null && videoUrl.equals(url) && mCTVideoPlayer.isPlayerUseable()){ // 1. 如果注册就没有释放 2. 播放器可以使用
                                if (mCTVideoPlayer.isForcePauseStatus() && !mCTVideoPlayer.isFocusPlayer()) {  // 3. 视频依然是被暂停  4.并且没有被播放
                                    if(isLoadSizeEnough(fileCache)){ //5. 已缓存足够
                                        // The listener is removed before pausing, so later cache
                                        // events cannot pause the download again.
                                        unregisterCacheListener(videoUrl);
                                        CTVideoCacheManager.getInstance().pauseClient(videoUrl);
                                    }
                                }
                            }
                        }
                    });

                }
            };
            CTVideoCacheManager.getInstance().registerCacheListener(cacheListener, videoUrl);
        } else {
            resetContinueCache(videoUrl);
        }
    }

    public void unregisterCacheListener(String videoUrl) {
        if (cacheListener != null) {
            CTVideoCacheManager.getInstance().unregisterCacheListener(cacheListener, videoUrl);
            // Clearing the field makes callbacks still queued on the UI thread fail the check in
            // onCacheAvailable.
            cacheListener = null;
        }
    }
}
