/*
 * Wraps one SimpleExoPlayer built on the application context and turns its playback-state and
 * video callbacks into the prepared, info, completion, error and size events of the inherited
 * PlayerEventListener set. prepareAsync raises a preparing flag that the first READY state clears
 * to fire onPrepared; while that flag is up, buffering is not reported and a first frame is held
 * back. seekTo and getDuration act only after that READY, so setDataSource, then prepareAsync,
 * must come first. Control calls go straight to ExoPlayer and do nothing once release has dropped
 * it.
 */
package ctrip.base.ui.videoplayer.player.core.exo;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

import ctrip.base.ui.videoplayer.player.ICTVideoPlayer;
import ctrip.base.ui.videoplayer.player.core.AbstractPlayer;
import ctrip.base.ui.videoplayer.player.core.RealLoadVideoSourceModel;
import ctrip.foundation.util.LogUtil;

import java.util.Map;

/**
 * AbstractPlayer backed by ExoPlayer; forwards its state changes to every registered
 * PlayerEventListener the way AndroidMediaPlayer forwards MediaPlayer's.
 */
public class ExoMediaPlayer extends AbstractPlayer {

    /**
     * Application context, so the player keeps no reference to an activity.
     */
    private final Context mAppContext;
    /**
     * May be null; error logs then fall back to the external base log.
     */
    private final ICTVideoPlayer mVideoPlayer;
    private SimpleExoPlayer mPlayer;
    private Map mExternalBaseLog;
    /**
     * True from prepareAsync until the first READY or an error.
     */
    private boolean mIsPreparing;
    /**
     * Set when buffering-start is reported, so the next READY sends exactly one buffering-end.
     */
    private boolean mIsBuffering;
    /**
     * Records a first frame drawn while preparing, to be announced right after onPrepared.
     */
    private boolean mRenderedWhilePreparing;

    public ExoMediaPlayer(Context context) {
        this(context, null);
    }

    public ExoMediaPlayer(Context context, ICTVideoPlayer videoPlayer) {
        mAppContext = context.getApplicationContext();
        mVideoPlayer = videoPlayer;
        initPlayer();
    }

    /** Log fields of a shared player that no CTVideoPlayer owns yet. */
    public void setExternalBaseLog(Map baseLog) {
        mExternalBaseLog = baseLog;
    }

    @Override
    public void initPlayer() {
        mIsPrepared = false;
        // Each call builds a fresh, unprepared player; its listeners stay attached until release
        // removes them.
        mPlayer = new SimpleExoPlayer.Builder(mAppContext).build();
        mPlayer.addListener(eventListener);
        mPlayer.addVideoListener(videoListener);
    }

    private final Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Only the first READY after prepareAsync fires onPrepared; later READY states, such
            // as after a seek, only close a buffering episode.
            if (state == Player.STATE_READY) {
                if (mIsPreparing) {
                    mIsPreparing = false;
                    mIsPrepared = true;
                    for (PlayerEventListener listener : getAllPlayerEventListeners()) {
                        listener.onPrepared();
                    }
                    if (mRenderedWhilePreparing) {
                        mRenderedWhilePreparing = false;
                        notifyRenderingStart();
                    }
                }
                if (mIsBuffering) {
                    mIsBuffering = false;
                    for (PlayerEventListener listener : getAllPlayerEventListeners()) {
                        listener.onInfo(MEDIA_INFO_BUFFERING_END, getBufferedPercentage());
                    }
                }
            } else if (state == Player.STATE_BUFFERING && !mIsPreparing) {
                // A BUFFERING after preparation, such as a stall mid-play or after a seek, reports
                // buffering-start with the buffered percentage.
                mIsBuffering = true;
                for (PlayerEventListener listener : getAllPlayerEventListeners()) {
                    listener.onInfo(MEDIA_INFO_BUFFERING_START, getBufferedPercentage());
                }
            } else if (state == Player.STATE_ENDED) {
                // With setLooping(true), the repeat mode keeps ExoPlayer from reaching ENDED, so
                // no completion is reported while looping.
                for (PlayerEventListener listener : getAllPlayerEventListeners()) {
                    listener.onCompletion();
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Preparation ends on error, so a later first frame is announced at once instead of
            // waiting for onPrepared.
            mIsPreparing = false;
            LogUtil.e("ExoMediaPlayer", "play error " + error + (mVideoPlayer != null ? " " + mVideoPlayer.getLogBaseMap()
                    : mExternalBaseLog != null ? " " + mExternalBaseLog : ""));
            for (PlayerEventListener listener : getAllPlayerEventListeners()) {
                // The exception's type is passed as the first code and -1 as the second.
                listener.onError(error.type, -1, String.valueOf(error.getMessage()));
            }
        }
    };

    private final VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Stored in the inherited status data before any listener hears of the new size.
            playerStatusData.width = width;
            playerStatusData.height = height;
            for (PlayerEventListener listener : getAllPlayerEventListeners()) {
                listener.onVideoSizeChanged(width, height);
                // Only a rotation that ExoPlayer left unapplied, such as 90 degrees, is reported
                // as rotation info, once per listener.
                if (unappliedRotationDegrees > 0) {
                    listener.onInfo(MEDIA_INFO_VIDEO_ROTATION_CHANGED, unappliedRotationDegrees);
                }
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // ExoPlayer may draw the first frame before it is ready; as from MediaPlayer, the
            // player hears of it only after onPrepared.
            if (mIsPreparing) {
                mRenderedWhilePreparing = true;
            } else {
                notifyRenderingStart();
            }
        }
    };

    private void notifyRenderingStart() {
        for (PlayerEventListener listener : getAllPlayerEventListeners()) {
            listener.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    @Override
    public RealLoadVideoSourceModel setDataSource(String path) {
        return setDataSource(path, true, null);
    }

    @Override
    public RealLoadVideoSourceModel setDataSource(String path, boolean usingExoCache, Map<String, String> headers) {
        // relLoadUrl of the resolved model feeds the media source, and the model is returned even
        // when building the source fails.
        RealLoadVideoSourceModel model = getVideoSourcePathModel(path, usingExoCache);
        try {
            mPlayer.setMediaSource(ExoMediaSourceHelper.getMediaSource(mAppContext, model.relLoadUrl, headers));
        } catch (Exception e) {
            for (PlayerEventListener listener : getAllPlayerEventListeners()) {
                // A failing source is reported to listeners as an error with -1 codes instead of
                // being thrown.
                listener.onError(-1, -1, String.valueOf(e.getMessage()));
            }
        }
        return model;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mPlayer != null) {
            mPlayer.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setVideoSurface(surface);
        }
    }

    @Override
    public void prepareAsync() {
        if (mPlayer != null) {
            // Marked before prepare, so the READY that follows counts as prepared.
            mIsPreparing = true;
            mRenderedWhilePreparing = false;
            mPlayer.prepare();
        }
    }

    @Override
    public void start() {
        if (mPlayer != null) {
            // Play and pause only toggle playWhenReady; ExoPlayer plays once it is READY.
            mPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    @Override
    public void reset() {
        if (mPlayer != null) {
            // Returns to an idle, unprepared player with no media, no surface and full volume,
            // ready for a new setDataSource; unlike release, the ExoPlayer and its listeners stay.
            mIsPrepared = false;
            mIsPreparing = false;
            mPlayer.stop();
            mPlayer.clearMediaItems();
            mPlayer.setVideoSurface(null);
            mPlayer.setVolume(1);
        }
    }

    @Override
    public void seekTo(long time) {
        // A seek before preparation is dropped, not queued.
        if (mPlayer != null && mIsPrepared) {
            mPlayer.seekTo(time);
        }
    }

    @Override
    public void release() {
        if (mPlayer != null) {
            mIsPrepared = false;
            mPlayer.removeListener(eventListener);
            mPlayer.removeVideoListener(videoListener);
            // The listeners are removed first, so no callback reaches a released wrapper;
            // afterwards every call is a no-op or returns a default.
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        return mPlayer == null ? 0 : mPlayer.getBufferedPosition();
    }

    @Override
    public long getDuration() {
        // Returns 0 until prepared; ExoPlayer reports an unknown duration as a negative value,
        // which max clamps to 0.
        return mPlayer == null || !mIsPrepared ? 0 : Math.max(0, mPlayer.getDuration());
    }

    @Override
    public long getDurationRealTime() {
        // Skips the prepared check, so a duration can be returned while preparation is still
        // running.
        return mPlayer == null ? 0 : Math.max(0, mPlayer.getDuration());
    }

    @Override
    public int getBufferedPercentage() {
        return mPlayer == null ? 0 : mPlayer.getBufferedPercentage();
    }

    @Override
    public boolean isPlaying() {
        // Playing means READY with playWhenReady, so while buffering this returns false even when
        // play was requested.
        return mPlayer != null && mPlayer.getPlaybackState() == Player.STATE_READY && mPlayer.getPlayWhenReady();
    }

    @Override
    public int getPlaybackState() {
        return mPlayer == null ? Player.STATE_IDLE : mPlayer.getPlaybackState();
    }

    @Override
    public ExoPlaybackException getPlaybackError() {
        return mPlayer == null ? null : mPlayer.getPlayerError();
    }

    @Override
    public void setLooping(boolean looping) {
        if (mPlayer != null) {
            mPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mPlayer != null) {
            // ExoPlayer has one volume, so the two channels are averaged: 1.0 and 0.0 give 0.5.
            mPlayer.setVolume((leftVolume + rightVolume) / 2);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (mPlayer != null) {
            // Only the speed changes; the single-argument constructor keeps the pitch at 1.
            mPlayer.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    @Override
    public float getSpeed() {
        return mPlayer == null ? 1f : mPlayer.getPlaybackParameters().speed;
    }

    @Override
    protected long getTcpSpeed() {
        // No TCP speed is measured for this player, so it always returns 0.
        return 0;
    }
}
