/*
 * Common base for player engines. It keeps a registry of PlayerEventListener objects that engines
 * notify from their own callbacks. It resolves a source path into a RealLoadVideoSourceModel,
 * sending cacheable remote URLs through the cache proxy. It also exposes a status model that
 * carries the current prepared flag. Subclasses implement the playback operations and set
 * mIsPrepared.
 */
package ctrip.base.ui.videoplayer.player.core;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlaybackException;

import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;
import ctrip.base.ui.videoplayer.player.core.exo.ExoMediaSourceHelper;
import ctrip.base.ui.videoplayer.player.shareInstance.VideoPlayerStatusDataModel;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractPlayer {

    /**
     * These values match android.media.MediaPlayer's info codes, so every engine can send the same
     * numbers through onInfo.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;


    public interface PlayerEventListener {
        void onPrepared();

        void onCompletion();

        void onError(int errorType, int errorCode, String msg);

        void onInfo(int infoType, int infoCode);

        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Kept in registration order; engines loop over it to dispatch each event.
     */
    private List<PlayerEventListener> playerEventListeners = new ArrayList<>();

    public void addPlayerEventListener(PlayerEventListener listener) {
        // Null and already-registered listeners (by equals) are ignored, so each listener is
        // notified once per event.
        if (listener != null && !playerEventListeners.contains(listener)) {
            playerEventListeners.add(listener);
        }
    }

    public void removePlayerEventListener(PlayerEventListener listener) {
        if (listener != null) {
            playerEventListeners.remove(listener);
        }
    }

    public void removeAllPlayerEventListener() {
        playerEventListeners.clear();
    }

    /**
     * Returns the registry itself, not a copy, so changes made by the caller affect dispatch.
     */
    public List<PlayerEventListener> getAllPlayerEventListeners() {
        return playerEventListeners;
    }

    /**
     * Set by subclasses when their engine reports prepared, and cleared on reset or release.
     */
    protected boolean mIsPrepared;

    protected VideoPlayerStatusDataModel playerStatusData = new VideoPlayerStatusDataModel();

    /**
     * Local paths are marked local and kept unchanged. A remote path is swapped for the cache
     * proxy URL only when caching is requested and the inferred content type is 3. If that proxy
     * URL starts with "file", it is also marked local and cached. Every other remote path is
     * returned unchanged, with both flags false.
     */
    public RealLoadVideoSourceModel getVideoSourcePathModel(String pathString, boolean usingExoCache) {
        RealLoadVideoSourceModel videoSourcePathModel = new RealLoadVideoSourceModel();
        videoSourcePathModel.relLoadUrl = pathString;
        videoSourcePathModel.isLocalPath = false;
        if (CTVideoPlayerUtil.isLocalFile(pathString)) {
            videoSourcePathModel.isLocalPath = true;
        } else {
            if (usingExoCache && ExoMediaSourceHelper.inferContentType(pathString) == 3) {
                pathString = CTVideoCacheManager.getInstance().getCacheServerProxy().getProxyUrl(pathString);
                videoSourcePathModel.relLoadUrl = pathString;
                if (videoSourcePathModel.relLoadUrl != null && videoSourcePathModel.relLoadUrl.startsWith("file")) {
                    videoSourcePathModel.isLocalPath = true;
                    videoSourcePathModel.isCachePath = true;
                }
            }
        }
        return videoSourcePathModel;
    }

    public VideoPlayerStatusDataModel getMediaPlayerStatusDataModel() {
        // The same model instance is returned on every call, with isPrepared refreshed from
        // mIsPrepared first.
        playerStatusData.isPrepared = mIsPrepared;
        return playerStatusData;
    }

    protected abstract long getTcpSpeed();

    public abstract void initPlayer();

    public abstract RealLoadVideoSourceModel setDataSource(String path);

    public abstract RealLoadVideoSourceModel setDataSource(String path, boolean usingExoCache, Map<String, String> headers);

    public abstract void setDisplay(SurfaceHolder surfaceHolder);

    public abstract void setSurface(Surface surface);

    public abstract void prepareAsync();

    public abstract void start();

    /**
     * Pause the playback.
     */
    public abstract void pause();

    /**
     * Stop the playback.
     */
    public abstract void stop();

    public abstract void reset();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getBufferedPosition();

    public abstract long getDuration();

    public abstract long getDurationRealTime();

    public abstract int getBufferedPercentage();

    public abstract boolean isPlaying();

    public abstract int getPlaybackState();

    public abstract ExoPlaybackException getPlaybackError();

    public abstract void setLooping(boolean looping);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setSpeed(float speed);

    public abstract float getSpeed();

}
