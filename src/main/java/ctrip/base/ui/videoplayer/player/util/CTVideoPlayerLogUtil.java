/*
 * Builds and sends the player's trace and metric events: completion, errors, time to first frame,
 * cache hits, video metadata and release. Most methods copy the caller's base log map before
 * adding fields. erroLog and relErroLog instead write straight into a non-null map they are given,
 * so their keys remain in the caller's map afterwards. metaLog defers its work by posting to the
 * UI thread with a 500 ms delay.
 */
package ctrip.base.ui.videoplayer.player.util;

import ctrip.base.commoncomponent.util.CCLogUtil;
import ctrip.base.ui.videoplayer.cache.HttpUrlSource;
import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;
import ctrip.base.ui.videoplayer.player.core.RealLoadVideoSourceModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CTVideoPlayerLogUtil {

    /**
     * 视频播放完成
     */
    public static void completionLog(Map<String, Object> baseLog, boolean loop) {

        // Copying keeps isLooping out of the caller's map.
        Map<String, Object> logMap = new HashMap<>();
        if (baseLog != null) logMap.putAll(baseLog);

        logMap.put("isLooping", loop);
        CCLogUtil.logDevTrace("o_bbz_video_player_completion", logMap);
    }

    /**
     * 视频播放出错
     */
    public static void erroLog(String errorMsg, Map<String, Object> baseLog) {
        if (baseLog == null) {
            baseLog = new HashMap<>();
        }
        baseLog.put("erro_msg", errorMsg);
        // This reports the flag only as already loaded, because this getter never loads the config
        // itself; it reads false until something else has.
        baseLog.put("VideoCacheReadSource", CTVideoPlayerMCDConfig.isVideoCacheReadSourceAsyncTest());
        // network is 0 when there is no Wi-Fi or mobile connection and 1 otherwise.
        baseLog.put("network",CTVideoPlayerNetworkManger.isNoneNetwork()?0:1);

        // Each check is independent, so a message naming several of these exceptions sends several
        // extra events; a null errorMsg sends only the generic event below.
        if (errorMsg != null && errorMsg.contains("ParserException")) {
            UBTLogUtil.logDevTrace("o_platform_video_erro_pe", baseLog);
            UBTLogUtil.logDevTrace("o_platform_video_erro_pe_833", baseLog);
        }

        if (errorMsg != null && errorMsg.contains("ArrayIndexOutOfBoundsException")) {
            UBTLogUtil.logDevTrace("o_platform_video_erro_aiof", baseLog);
        }
        if (errorMsg != null && errorMsg.contains("DecoderInitializationException")) {
            UBTLogUtil.logDevTrace("o_platform_video_erro_decoder", baseLog);
        }

        CCLogUtil.logDevTrace("o_platform_video_erro_dev", baseLog);
        LogUtil.d("AbstractPlayer", "videoErro ——> " + errorMsg);
    }

    /**
     * 视频第一帧耗时
     */
    public static void firstFrameTimeLog(long start, Map<String, Object> baseLog) {
        long end = System.currentTimeMillis();
        // Milliseconds become seconds: a start 1500 ms before now logs 1.5.
        double d = (end - start) / 1000.0;
        Map<String, Object> logMap = new HashMap<>();
        if (baseLog != null) logMap.putAll(baseLog);
        CCLogUtil.logMetric("o_bbz_video_first_frame_time", d, logMap);
    }

    /**
     * 命中缓存
     */
    public static void hitCacheLog(Map<String, Object> baseLog, RealLoadVideoSourceModel realSourceMode, String videoSourcePath) {
        //本地视频废弃
        if (realSourceMode == null || CTVideoPlayerUtil.isLocalFile(videoSourcePath)) return;

        int result = 0;
        // 1 means the source already came from a cache path, or a partial temp cache file exists
        // for the URL; 0 means neither.
        if (realSourceMode.isCachePath) {
            result = 1;
        } else {
            File file = CTVideoCacheManager.getInstance().getTempCacheFile(videoSourcePath);
            if (file != null && file.exists()) {
                result = 1;
            } else {
                result = 0;
            }
        }

        Map<String, Object> logMap = new HashMap<>();
        if (baseLog != null) logMap.putAll(baseLog);
        CCLogUtil.logMetric("c_bbz_video_asset_url_cache", result, logMap);
    }

    /**
     * 视频元数据，延迟500ms后获取
     */
    public static void metaLog(final int width, final int height, final String videoSourcePath, final Map<String, Object> baseLog) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception during lookup or logging is swallowed, so the metric is simply not
                // sent.
                try {
                    // Size is looked up in order: the length recorded by HttpUrlSource, then the
                    // completed cache file, then the path itself when it is a local file; a
                    // missing or zero value moves on to the next source.
                    Long videoLength = HttpUrlSource.videoLengthMap.get(videoSourcePath);

                    //获取视频大小
                    if (videoLength == null || videoLength == 0) {
                        File file = CTVideoCacheManager.getInstance().getCompleteFile(videoSourcePath);
                        if (file != null) {
                            videoLength = file.length();
                        }
                    }

                    if ((videoLength == null || videoLength == 0) && CTVideoPlayerUtil.isLocalFile(videoSourcePath)) {
                        videoLength = new File(videoSourcePath).length();
                    }

                    //视频大小及宽高需要大于0
                    if (videoLength != null && videoLength > 0 && width > 0 && height > 0) {
                        Map<String, Object> logMap = new HashMap<>();

                        if (baseLog != null) logMap.putAll(baseLog);

                        logMap.put("p_width", width);
                        logMap.put("p_height", height);
                        // Bytes become mebibytes: 5,242,880 bytes gives 5.0.
                        logMap.put("p_size", videoLength / (1024.0f * 1024.0f));

                        CCLogUtil.logMetric("o_bbz_video_player_meta", 0f, logMap);
                    }
                } catch (Exception e) {

                }
            }
        }, 500);
    }

    public static void relErroLog(String errorMsg, Map<String, Object> baseLog) {
        if (baseLog == null) {
            baseLog = new HashMap<>();
        }
        baseLog.put("erro_msg", errorMsg);

        Object urlO = baseLog.get("url");
        // A missing url key yields the string "null", which then goes into the aggregate fields.
        String url = String.valueOf(urlO);

        Map<String, Object> customrMap = UBTLogUtil.getCustomerAggregateMap(new String[]{"url", "erro_msg"},
                new String[]{url, errorMsg});

        baseLog.putAll(customrMap);


        CCLogUtil.logTrace("o_platform_video_erro", baseLog);
    }

    public static void releaseLog(Map<String, Object> baseLog) {
        // The caller's map is sent as is, without copying.
        CCLogUtil.logDevTrace("o_bbz_video_player_release", baseLog);
    }

}
