/*
 * Handles playback errors for one player by clearing the failed URL's cache and scheduling a
 * limited number of delayed replays. needContinueRetryWhenErro is the entry point: it calls
 * handleErro, checks the count against the limit, and posts a message to the handler. The handler
 * is what actually replays, raises the retry count and records the retry time, which sets the next
 * delay. The count, the last retry time and the one-shot log flag are shared between the public
 * methods and the handler.
 */
package ctrip.base.ui.videoplayer.player.helper;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerLogUtil;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.base.ui.videoplayer.preload.CTVideoPreloadManager;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CTVideoPlayerErroRetryHelper {
    public static final int DEFAULT_MAX_RETRY_COUNT = 4;
    /**
     * Guards the error report so it is sent at most once until resetLogErro clears it.
     */
    private boolean hasLogErro;
    private int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    private int currRetryCount = 0;
    /**
     * Time of the last replay started by the handler; stays 0 until the first replay.
     */
    private long lastRetryTimeStamp;
    private CTVideoPlayer videoPlayer;

    public CTVideoPlayerErroRetryHelper(CTVideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    private void logErroWhenErroThreeTime(final String erroInfo) {
        // Sends the report only when the player is still usable and is the focused player.
        if (videoPlayer != null && !hasLogErro && videoPlayer.isPlayerUseable() && videoPlayer.isFocusPlayer()) {
            hasLogErro = true;
            CTVideoPlayerLogUtil.relErroLog(erroInfo, videoPlayer.getLogBaseMap());
        }
    }

    /**
     * Formats a time for debug logging; returns null if formatting throws.
     */
    private static String stampToTime(long millis) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return simpleDateFormat.format(new Date(millis));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Always returns true; for local files it returns early and no cache is touched.
     */
    public boolean handleErro(String errInfo, String playUrl) {
        if (CTVideoPlayerUtil.isLocalFile(playUrl)) {
            return true;
        }
        // Cancels any running preload and deletes both the finished and the partial cache files.
        // The next play then downloads the URL again rather than reusing bad data.
        CTVideoPreloadManager.getInstance().cancelOneTask(playUrl);
        File completeFile = CTVideoCacheManager.getInstance().getCompleteFile(playUrl);
        if (completeFile != null && completeFile.exists()) {
            completeFile.delete();
        }
        File tempFile = CTVideoCacheManager.getInstance().getTempCacheFile(playUrl);
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        return true;
    }

    public boolean isRetryCountEnough() {
        return currRetryCount >= maxRetryCount;
    }

    /**
     * Returns true when a replay was scheduled. Once the count reaches maxRetryCount it resets the
     * count to 0 and returns false, so a later error starts a new round of retries.
     */
    public boolean needContinueRetryWhenErro(String errInfo, String playUrl) {
        boolean needRetry;
        LogUtil.d("RetryHelper onErro: currRetryCount = " + currRetryCount + " retryTime=" + stampToTime(System.currentTimeMillis()));
        handleErro(errInfo, playUrl);
        needRetry = !isRetryCountEnough();
        if (needRetry) {
            Message msg = Message.obtain();
            msg.obj = errInfo;
            // The first retry (count 0) runs at once; later ones are spaced from the previous
            // replay rather than from this error.
            long timeDelay = 0;

            if (currRetryCount == 1) {
                // Example: count 1 and the last replay 500 ms ago gives a 2000 - 500 = 1500 ms
                // delay; more than 2000 ms ago gives no delay.
                long time = 2000 - (System.currentTimeMillis() - lastRetryTimeStamp);
                if (time > 0) {
                    timeDelay = time;
                }
            } else if (currRetryCount >= 2) {
                // From the third retry on, the gap is 4000 ms measured the same way.
                long time = 4000 - (System.currentTimeMillis() - lastRetryTimeStamp);
                if (time > 0) {
                    timeDelay = time;
                }
            }

            handler.sendMessageDelayed(msg, timeDelay);
        } else {
            resetErroCount();
        }
        return needRetry;
    }

    public void onPlayerRelease() {
        // Drops pending replay messages so a released player is not played again.
        handler.removeCallbacksAndMessages(null);
    }

    public void resetErroCount() {
        currRetryCount = 0;
    }

    public void resetLogErro() {
        currRetryCount = 0;
        hasLogErro = false;
    }

    /**
     * The report fires when the count reaches DEFAULT_MAX_RETRY_COUNT (4), not the value set by
     * setMaxRetryCount.
     */
    public void retryCountAdd(String errInfo) {
        currRetryCount++;
        if (currRetryCount == DEFAULT_MAX_RETRY_COUNT) {
            logErroWhenErroThreeTime(errInfo);
        }
    }

    public void setMaxRetryCount(int count) {
        maxRetryCount = count;
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates this helper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A message that arrives while the player is unusable or force-paused is dropped
            // without counting it as a retry.
            if (videoPlayer != null && videoPlayer.isPlayerUseable() && !videoPlayer.isForcePauseStatus()) {
                String errInfo = null;
                if (msg.obj instanceof String) {
                    errInfo = (String) msg.obj;
                }

                retryCountAdd(errInfo);
                videoPlayer.play();
                // Stamped after play() so the next delay is measured from this replay.
                lastRetryTimeStamp = System.currentTimeMillis();
                LogUtil.d("RetryHelper onErroRetry: currRetryCount = " + currRetryCount + " retryTime=" + stampToTime(lastRetryTimeStamp));
            }
        }
    };
}
