/*
 * Gathers player bitrate samples and periodically logs them as one averaged trace event per time
 * window, doing all bookkeeping on a private handler thread. The public methods only post work to
 * that thread's handler, so the sample lists, the size and the window start are touched by one
 * thread. A typical order is setPlayUrl, startTrace, repeated statistics updates, then stopTrace
 * or onDestroy. Each of the last three posts a flush that logs the current window if it has a
 * start time, a URL and at least one total-rate sample, and otherwise discards it.
 */
package ctrip.base.ui.liveplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.tencent.live2.V2TXLiveDef;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.UBTLogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class VideoStreamRateTraceManager {

    public static final String VIDEO_PURPOSE_LIVE_ROOM = "0";// 直播间
    public static final String VIDEO_PURPOSE_FLOAT_WINDOW = "1";// 漂浮窗口
    public static final String VIDEO_PURPOSE_FLOW_CARD = "2";// 行程条信息流
    public static final String VIDEO_PURPOSE_FLOW_LIVE_CHANNEL_CARD = "3";// 信息流列表页

    //#region 关键数据
    private String playUrl;
    private String PlayProgressive;// 分辨率
    private Long mStartTime;
    /**
     * Shared by every instance and cached after the first lookup; 0 means not yet loaded.
     */
    public static int traceInterval;//毫秒
    private final String liveId;// 直播 ID
    private final int liveState;// 直播状态
    private String videoPurpose;// 埋点所属类别
    private String cloudSource;
    //#endregion

    //#region 内部缓存
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private final List<Integer> videoBitrateList = new ArrayList<>();
    private final List<Integer> audioBitrateList = new ArrayList<>();
    private final List<Integer> totalStreamRateList = new ArrayList<>();
    private int videoWidth;
    private int videoHeight;
    //#endregion

    //#region 线程和轮询
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Reposts itself after each report, so once started a report is logged every interval until
     * stopTrace or startTrace clears the queue.
     */
    private final Runnable looperTraceRunnable = new Runnable() {
        @Override
        public void run() {
            traceVideoStreamRate();
            // 重置内部数据
            mStartTime = System.currentTimeMillis();
            mHandler.postDelayed(looperTraceRunnable, getTraceInterval());
        }
    };
    //#endregion

    public VideoStreamRateTraceManager(String liveId, int liveState, String videoPurpose, String cloudSource) {
        this.liveId = liveId;
        this.liveState = liveState;
        this.videoPurpose = videoPurpose;
        this.cloudSource = cloudSource;

        // The handler is created inside onLooperPrepared so it binds to this thread's looper.
        // notifyAll wakes setPlayUrl, which may wait on this object until the handler exists; the
        // other entry points do not wait and simply drop their call while it is still null.
        this.mHandlerThread = new HandlerThread("VideoStreamRateTraceManager") {
            @Override
            protected void onLooperPrepared() {
                try {
                    synchronized (VideoStreamRateTraceManager.this) {
                        mHandler = new Handler();
                        VideoStreamRateTraceManager.this.notifyAll();
                    }
                } catch (Exception e) {

                }
            }
        }; mHandlerThread.start();
    }

    /**
     * Integer mean with truncation, e.g. 3, 4 and 4 give 11 / 3 = 3; an empty list gives 0, which
     * is what the video-on-demand path always yields for the video and audio rates.
     */
    private int average(List<Integer> integerList) {
        if (integerList.isEmpty()) return 0;
        int sum = 0;
        for (Integer value : integerList) {
            sum += value;
        }
        return sum / integerList.size();
    }

    /**
     * 获取埋点上报间隔（毫秒），未配置时默认10秒
     */
    private static int getTraceInterval() {
        // The config value is in seconds and may be fractional: 2.5 becomes 2500 ms. A missing
        // config, an unparseable value or a value that truncates to 0 ms all leave 10,000 ms.
        if (traceInterval == 0) {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("LivestreamConfig");
            if (configModel != null && !TextUtils.isEmpty(configModel.configContent)) {
                try {
                    JSONObject jConfig = new JSONObject(configModel.configContent);
                    float interval = Float.parseFloat(jConfig.optString("streamRateTraceInterval"));
                    traceInterval = (int) (interval * 1000);
                } catch (Exception e) {
                    traceInterval = 0;
                }
            }
            if (traceInterval == 0) {
                traceInterval = 10 * 1000;
            }
        }
        return traceInterval;
    }

    private void setPlayUrlReal(String newPlayUrl) {
        // Repeating the current URL is ignored; a new URL first flushes the window gathered under
        // the old one, so that report carries the old mediaUrl.
        if (newPlayUrl.equals(playUrl)){
            return;
        }
        traceVideoStreamRate();
        playUrl = newPlayUrl;
    }

    private void setVideoSize(int width, int height) {
        if (videoWidth == width && videoHeight == height) return;
        videoWidth = width;
        videoHeight = height;
        // E.g. 1280 by 720 is stored as "1280*720".
        PlayProgressive = width + "*" + height;
    }

    /**
     * Flushing first ends any earlier window, and removing callbacks keeps a second start from
     * running two polling loops; it also drops samples still queued behind this task.
     */
    private void startTraceReal() {
        // 清空旧数据
        traceVideoStreamRate();
        // 开启轮询
        mHandler.removeCallbacksAndMessages(null);
        mStartTime = System.currentTimeMillis();
        mHandler.postDelayed(looperTraceRunnable, getTraceInterval());
    }

    private void traceVideoStreamRate() {
        // Without a window start, a URL or total-rate samples nothing is logged, but the lists are
        // still emptied so stale samples never carry into the next window.
        if (mStartTime == null || playUrl == null || totalStreamRateList.isEmpty()) {
            videoBitrateList.clear();
            audioBitrateList.clear();
            totalStreamRateList.clear();
            mStartTime = null;
            return;
        }
        long endTime = System.currentTimeMillis();
        Map<String, Object> param = new ArrayMap<>();
        param.put("liveId", liveId);
        param.put("liveState", liveState);
        param.put("playerType", videoPurpose);
        param.put("videoRate", average(videoBitrateList));
        param.put("audioRate", average(audioBitrateList));
        // Rounds elapsed milliseconds to whole seconds: 10,499 ms gives 10, and 10,500 ms gives
        // 11.
        int TimeGap = (int) (endTime - mStartTime + 500) / 1000;//四舍五入
        // E.g. an average of 800 over 10 seconds gives 800 * 10 / 8 = 1000.
        int DataUsage = average(totalStreamRateList) * TimeGap / 8;// 存储的数据是Kb for Kilobit，8Kb=1KB
        param.put("DataUsage", DataUsage);
        param.put("TimeGap", TimeGap);
        param.put("cloudSource", cloudSource);
        param.put("mediaUrl", playUrl);
        param.put("PlayProgressive", PlayProgressive);
        param.put("StartEndTime", timeFormat.format(new Date(mStartTime)) + "-" + timeFormat.format(new Date(endTime)));
        UBTLogUtil.logTrace("o_gs_tripshoot_lvpailive_mediaPlayer_streamRate", param);
        // 重置内部数据
        videoBitrateList.clear();
        audioBitrateList.clear();
        totalStreamRateList.clear();
        mStartTime = null;
    }

    /**
     * The final flush and quit run as a posted task, so samples already queued before this call
     * are still reported.
     */
    public void onDestroy() {
        if (mHandlerThread != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    traceVideoStreamRate();
                    mHandlerThread.quit();
                    mHandlerThread = null;
                }
            });
        }
    }

    public void onLiveStatisticsUpdate(Bundle bundle) {
        if (mHandler == null || bundle == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // All five values are read with getInt, so a missing key counts as 0.
                int videoRate = bundle.getInt("VIDEO_BITRATE");
                int audioRate = bundle.getInt("AUDIO_BITRATE");
                int totalStreamRate = bundle.getInt("NET_SPEED");

                int videoWidth = bundle.getInt("VIDEO_WIDTH");
                int videoHeight = bundle.getInt("VIDEO_HEIGHT");
                setVideoSize(videoWidth, videoHeight);

                videoBitrateList.add(videoRate);
                audioBitrateList.add(audioRate);
                totalStreamRateList.add(totalStreamRate);
            }
        });
    }

    public void onLiveStatisticsUpdate(@NonNull V2TXLiveDef.V2TXLivePlayerStatistics statistics) {
        if (mHandler == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setVideoSize(statistics.width, statistics.height);

                videoBitrateList.add(statistics.videoBitrate);
                audioBitrateList.add(statistics.audioBitrate);
                // On this path the total is the sum of the video and audio bitrates rather than a
                // network-speed reading.
                totalStreamRateList.add(statistics.videoBitrate + statistics.audioBitrate);
            }
        });
    }

    public void onVodStatisticsUpdate(Bundle bundle) {
        if (mHandler == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int videoWidth = bundle.getInt("VIDEO_WIDTH");
                int videoHeight = bundle.getInt("VIDEO_HEIGHT");
                setVideoSize(videoWidth, videoHeight);

                int totalStreamRate = bundle.getInt("NET_SPEED");
                // Only the total rate is sampled on this path, and zero readings are skipped so
                // they do not pull the average down.
                if (totalStreamRate != 0) {
                    totalStreamRateList.add(totalStreamRate);
                }
            }
        });
    }

    public void setPlayUrl(final String url) {
        if (TextUtils.isEmpty(url))return;
        // Blocks the caller until the handler thread has created its handler, so a URL set right
        // after construction is not lost.
        synchronized (this) {
            try {
                if (mHandler == null) {
                    wait();
                }
            } catch (InterruptedException e) {
                // 等待后依然取不到，直接放弃本地流程（理论上此异常不会产生）
                if (mHandler == null) return;
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setPlayUrlReal(url);
            }
        });
    }

    public void startTrace() {
        if (mHandler == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startTraceReal();
            }
        });
    }

    public void stopTrace() {
        if (mHandler == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Flushes the current window, then clears everything still queued, which ends the
                // polling loop and drops any samples posted before this task ran.
                traceVideoStreamRate();
                mHandler.removeCallbacksAndMessages(null);
            }
        });
    }
}
