/*
 * AbstractPlayer engine built on android.media.MediaPlayer. The constructor creates the player and
 * attaches internal listeners, which pass MediaPlayer events on to the registered
 * PlayerEventListeners. The usual flow is setDataSource, then prepareAsync. The prepared callback
 * sets mIsPrepared and starts playback by itself. Position and duration queries return 0 until
 * then. release detaches the listeners and frees the native player on a background thread.
 */
package ctrip.base.ui.videoplayer.player.core.androidmedia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlaybackException;

import ctrip.base.ui.videoplayer.player.core.AbstractPlayer;
import ctrip.base.ui.videoplayer.player.core.RealLoadVideoSourceModel;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Map;

public class AndroidMediaPlayer extends AbstractPlayer {

    /**
     * Application context is kept so the player does not hold an Activity; setDataSource uses it.
     */
    private Context mAppContext;

    protected MediaPlayer mMediaPlayer;
    /**
     * Last percentage (0–100) from the buffering callback; it stays 0 until the first update.
     */
    private int mBufferedPercent;
    /**
     * True from prepareAsync until the first rendering-start event is sent on.
     */
    private boolean mIsPreparing;

    public AndroidMediaPlayer(Context context) {
        mAppContext = context.getApplicationContext();
        initPlayer();
    }

    @Override
    public void initPlayer() {
        mIsPrepared = false;
        mMediaPlayer = new MediaPlayer();
        // Routes audio to the music stream.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnErrorListener(onErrorListener);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        mMediaPlayer.setOnInfoListener(onInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        mMediaPlayer.setOnPreparedListener(onPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
    }

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            for (AbstractPlayer.PlayerEventListener listener : getAllPlayerEventListeners()) {
                // MediaPlayer's what and extra become errorType and errorCode, and the message is
                // empty.
                listener.onError(what, extra, "");
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            for (AbstractPlayer.PlayerEventListener listener : getAllPlayerEventListeners()) {
                listener.onCompletion();
            }
        }
    };

    /**
     * 首帧渲染事件只在准备阶段分发一次
     */
    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == AbstractPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // A rendering-start event that arrives while not preparing is dropped. Clearing
                // the flag lets only the first one through after each prepareAsync.
                if (mIsPreparing) {
                    for (AbstractPlayer.PlayerEventListener listener : getAllPlayerEventListeners()) {
                        listener.onInfo(what, extra);
                    }
                    mIsPreparing = false;
                }
            } else {
                for (AbstractPlayer.PlayerEventListener listener : getAllPlayerEventListeners()) {
                    listener.onInfo(what, extra);
                }
            }
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Only stored here; getBufferedPosition and getBufferedPercentage read it.
            mBufferedPercent = percent;
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Listeners run before mIsPrepared is set. During onPrepared, getDuration and
            // getCurrentPosition therefore still return 0, and seekTo is ignored.
            for (AbstractPlayer.PlayerEventListener listener : getAllPlayerEventListeners()) {
                listener.onPrepared();
            }
            mIsPrepared = true;
            // Playback starts by itself once prepared, so callers do not call start.
            start();
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The size is read from the player, not from the callback arguments. Reports with a
            // zero width or height are skipped.
            final int videoWidth = mp.getVideoWidth();
            final int videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                for (AbstractPlayer.PlayerEventListener listener : getAllPlayerEventListeners()) {
                    listener.onVideoSizeChanged(videoWidth, videoHeight);
                }
            }
        }
    };


    @Override
    public RealLoadVideoSourceModel setDataSource(String path) {
        // Defaults to using the cache proxy and sending no headers.
        return setDataSource(path, true, null);
    }

    @Override
    public RealLoadVideoSourceModel setDataSource(String path, boolean usingExoCache, Map<String, String> headers) {
        // The path is first resolved by the base class, which may replace a remote URL with a
        // proxy or file URL.
        RealLoadVideoSourceModel videoSourcePathModel = getVideoSourcePathModel(path, usingExoCache);
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDataSource(mAppContext, Uri.parse(videoSourcePathModel.relLoadUrl), headers);
            }

        } catch (Exception e) {
            // Failures go to listeners as -1/-1. The model is still returned, so a returned value
            // does not mean the source was set.
            for (AbstractPlayer.PlayerEventListener listener : getAllPlayerEventListeners()) {
                listener.onError(-1, -1, "");
            }
        }

        return videoSourcePathModel;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(surfaceHolder);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mMediaPlayer == null) return;
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void prepareAsync() {
        try {
            if (mMediaPlayer != null) {
                // Set before prepareAsync so that a rendering-start event during preparation is
                // sent on.
                mIsPreparing = true;
                mMediaPlayer.prepareAsync();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void start() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void pause() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void stop() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void reset() {
        if (mMediaPlayer == null) return;
        // The prepared flag is cleared first and the player goes back to idle. Then the outputs
        // are detached and the volume is set back to full. The internal listeners stay attached,
        // so the same instance can take a new data source.
        mIsPrepared = false;
        mMediaPlayer.reset();
        mMediaPlayer.setSurface(null);
        mMediaPlayer.setDisplay(null);
        mMediaPlayer.setVolume(1, 1);
    }

    @Override
    public void seekTo(long time) {
        // Seeks before prepare are ignored. The time is cast to int milliseconds, so values above
        // Integer.MAX_VALUE (about 24.8 days) wrap around.
        if (mIsPrepared) {
            try {
                mMediaPlayer.seekTo((int) time);
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void release() {
        if (mMediaPlayer == null) return;
        mIsPrepared = false;
        // Listeners are detached first, so no callback reaches the registered listeners after
        // release begins.
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        // A local copy is captured so the background task frees this exact player.
        final MediaPlayer player = mMediaPlayer;
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    player.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 without a player, before prepare, or if the call throws.
        if (mMediaPlayer == null) return 0;
        if (mIsPrepared) {
            try {
                return mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        // Estimated from the last percentage: a 200000 ms duration at 45% gives 90000. Multiplying
        // before dividing keeps the precision. It is 0 before prepare, because the duration is 0
        // then.
        return getDuration() * mBufferedPercent / 100;
    }

    @Override
    public long getDuration() {
        if (mMediaPlayer == null) return 0;
        if (mIsPrepared) {
            try {
                return mMediaPlayer.getDuration();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public long getDurationRealTime() {
        // Gives the same result as getDuration.
        if (mMediaPlayer == null) return 0;
        if (mIsPrepared) {
            try {
                return mMediaPlayer.getDuration();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getBufferedPercentage() {
        return mBufferedPercent;
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer == null) return false;
        return mMediaPlayer.isPlaying();
    }

    @Override
    public int getPlaybackState() {
        // This engine tracks no playback state or error: it always returns 0 here and null below.
        return 0;
    }

    @Override
    public ExoPlaybackException getPlaybackError() {
        return null;
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (mMediaPlayer == null) return;
        mMediaPlayer.setLooping(isLooping);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer == null) return;
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setSpeed(float speed) {
        if (mMediaPlayer == null) return;
        // Speed changes need API 23 (M) or higher; below that, and on any error, the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public float getSpeed() {
        // Returns 0 without a player. Otherwise it returns 1 below API 23, or when reading the
        // parameters fails.
        if (mMediaPlayer == null) return 0;
        float speed = 1f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                speed = mMediaPlayer.getPlaybackParams().getSpeed();
            } catch (Exception e) {

            }
        }
        return speed;
    }

    @Override
    public long getTcpSpeed() {
        // This engine reports no TCP speed, so it always returns 0.
        return 0;
    }
}
