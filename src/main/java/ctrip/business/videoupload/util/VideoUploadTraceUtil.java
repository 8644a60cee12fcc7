/*
 * Records each stage of a video upload as a metric event: queueing, compression, upload-id
 * creation, block status, per-block upload, completion, and the final success, failure or cancel.
 * Each trace method fills a fresh string map and hands it to logMetrics or
 * logMetricsWithoutVideoInfo, which add shared fields and send it through UBTLogUtil.logMetric
 * with value 1.0. Static fields hold state across calls: the fallback business type, original and
 * uploaded video measurements, the API flag, the verification type, and start timestamps for
 * compression, the whole file and each block. Durations depend on call order: compress start must
 * come before its cancel, failure or success, and file upload start must come before the file
 * result events. initPartUploadStartMillisList must size the block list before any per-block start
 * or result trace.
 */
package ctrip.business.videoupload.util;

import android.text.TextUtils;

import ctrip.business.videoupload.manager.VideoUploadStatusManager;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so all callers share one set of timestamps and video fields. The values
 * reported by an event are whatever the last setters and start traces wrote, whichever upload
 * wrote them.
 */
@ProguardKeep
public class VideoUploadTraceUtil {


    /**
     * VERIFICATION_TYPE_CREDENTIAL is the initial value of verificationType. setVerificationType
     * accepts any string, not only these two constants.
     */
    public static final String VERIFICATION_TYPE_CREDENTIAL = "credential"; // credential 验证方式
    public static final String VERIFICATION_TYPE_TOKEN = "token";  // token验证方式

    /**
     * The key strings below are the field names in the sent data, so changing one renames that
     * field in every event that uses it.
     */
    private static final String CONTENT_KEY_BIZTYPE = "bizType";
    private static final String CONTENT_KEY_BLOCK_COUNT = "blockCount";
    private static final String CONTENT_KEY_BLOCK_INDEX = "blockIndex";
    private static final String CONTENT_KEY_CHANNEL = "channel";
    private static final String CONTENT_KEY_DURATION = "duration";
    private static final String CONTENT_KEY_ERROR_RESPONSE_RAW_BODY_DATA = "errorResponseRawBodyData";
    private static final String CONTENT_KEY_FILE_SIZE = "fileSize";
    /**
     * The key is named originFileLength, but logMetrics fills it from fileVideoDuration, which
     * setFileVideoDuration sets. traceVideoFileUploadMethodCall fills it from its originFileLength
     * argument.
     */
    private static final String CONTENT_KEY_FILE_LENGTH = "originFileLength";
    private static final String CONTENT_KEY_IS_CLIENT_NETWORK_ERROR = "isClientNetworkError";
    private static final String CONTENT_KEY_IS_NEW_API = "isNewApi";
    private static final String CONTENT_KEY_NETWORK_TYPE = "networkType";
    private static final String CONTENT_KEY_PART_SIZE = "partSize";
    private static final String CONTENT_KEY_PATH = "path";
    private static final String CONTENT_KEY_REASON = "reason";
    private static final String CONTENT_KEY_RESPONSE = "response";
    private static final String CONTENT_KEY_RESULT = "result";
    private static final String CONTENT_KEY_RETRY_COUNT = "retryCount";
    private static final String CONTENT_KEY_TRULY_UPLOAD_FILE_PATH = "trulyUploadFilePath";
    private static final String CONTENT_KEY_TRULY_UPLOAD_FILE_SIZE = "trulyUploadFileSize";
    private static final String CONTENT_KEY_TRULY_UPLOAD_VIDEO_BITRATE = "trulyUploadVideoBitrate";
    private static final String CONTENT_KEY_TRULY_UPLOAD_VIDEO_HEIGHT = "trulyUploadVideoHeight";
    private static final String CONTENT_KEY_TRULY_UPLOAD_VIDEO_LENGTH = "trulyUploadVideoLength";
    private static final String CONTENT_KEY_TRULY_UPLOAD_VIDEO_WIDTH = "trulyUploadVideoWidth";
    private static final String CONTENT_KEY_UPLOAD_ID = "uploadId";
    private static final String CONTENT_KEY_VERIFICATION_TYPE = "verificationType";
    private static final String CONTENT_KEY_VIDEO_BITRATE = "originBitrate";
    private static final String CONTENT_KEY_VIDEO_HEIGHT = "originalHeight";
    private static final String CONTENT_KEY_VIDEO_URL = "videoUrl";
    private static final String CONTENT_KEY_VIDEO_WIDTH = "originalWidth";

    /**
     * These are the metric names passed as traceName. Each public trace method sends under exactly
     * one of them, and both compress-cancel overloads share KEY_O_VIDEO_UPLOAD_COMPRESS_CANCEL.
     */
    private static final String KEY_O_VIDEO_UPLOAD_ADD_TASK = "o_video_upload_add_task";
    private static final String KEY_O_VIDEO_UPLOAD_COMPRESS_CANCEL = "o_video_upload_compress_cancel";
    private static final String KEY_O_VIDEO_UPLOAD_COMPRESS_FAILED = "o_video_upload_compress_failed";
    private static final String KEY_O_VIDEO_UPLOAD_COMPRESS_START = "o_video_upload_compress_start";
    private static final String KEY_O_VIDEO_UPLOAD_COMPRESS_SUCCESS = "o_video_upload_compress_success";
    private static final String KEY_O_VIDEO_UPLOAD_CONDITION_CHECK_FAILED = "o_video_upload_condition_check_failed";
    private static final String KEY_O_VIDEO_UPLOAD_FILE_COMPLETE_RESULT = "o_video_upload_file_complete_result";
    private static final String KEY_O_VIDEO_UPLOAD_FILE_CREATE_UPLOADID_RESULT = "o_video_upload_file_create_uploadId_result";
    private static final String KEY_O_VIDEO_UPLOAD_FILE_GET_BLOCK_STATUS_RESULT = "o_video_upload_file_get_block_status_result";
    private static final String KEY_O_VIDEO_UPLOAD_FILE_RESULT_FAILED = "o_video_upload_file_result_failed";
    private static final String KEY_O_VIDEO_UPLOAD_FILE_RESULT_SUCCESS = "o_video_upload_file_result_success";
    private static final String KEY_O_VIDEO_UPLOAD_FILE_START = "o_video_upload_file_start";
    private static final String KEY_O_VIDEO_UPLOAD_FILE_USER_CANCEL = "o_video_upload_file_user_cancel";
    private static final String KEY_O_VIDEO_UPLOAD_METHOD_CALL = "o_video_upload_method_call";
    private static final String KEY_O_VIDEO_UPLOAD_PART_RESULT_FAILED = "o_video_upload_part_result_failed";
    private static final String KEY_O_VIDEO_UPLOAD_PART_RESULT_SUCCESS = "o_video_upload_part_result_success";
    private static final String KEY_O_VIDEO_UPLOAD_PART_START = "o_video_upload_part_start";

    /**
     * Fallback business type. Both logging helpers add it only when the event map has no bizType
     * entry yet. The three-argument compress-cancel overload copies it into the map directly.
     */
    private static String bizType = null;  // 业务类型，用于业务标识
    /**
     * Written by traceVideoFileUploadCompressStart and subtracted from the current time by the
     * compress cancel, failure and success traces. While it is still 0, the reported duration
     * equals the current epoch milliseconds rather than an elapsed time.
     */
    private static volatile long fileCompressStartMillis = 0;  // 视频开始压缩时间戳
    /**
     * Written by traceVideoFileUploadStart and read by the file failure, success and user-cancel
     * traces. While it is 0, those traces report the full current epoch milliseconds as the
     * duration.
     */
    private static volatile long fileUploadStartMillis = 0;  // 文件开始上传时间戳
    /**
     * logMetrics always sends this under originFileLength, even when it is 0. The size and bitrate
     * fields below are sent only when positive.
     */
    private static volatile long fileVideoDuration = 0;  // 文件视频时长
    private static volatile boolean isNewApi = false;  // 是否是新的 api 在上传
    /**
     * For the original width, height and bitrate, 0 means "leave out": logMetrics adds each one
     * only when it is greater than 0. Nothing in this class resets them to 0.
     */
    private static volatile long originVideoWidth = 0;  // 原始视频宽度
    private static volatile long originVideoHeight = 0;  // 原始视频高度
    private static volatile long originVideoBitrate = 0;  // 原始视频码率
    /**
     * The uploaded-video measurements follow the same greater-than-0 rule.
     * clearTrulyUploadVideoInfo zeroes all four, so later events drop those keys.
     */
    private static volatile long trulyUploadVideoWidth = 0;  // 真正上传视频宽度
    private static volatile long trulyUploadVideoHeight = 0;  // 真正上传视频高度
    private static volatile long trulyUploadVideoBitrate = 0;  // 真正上传视频码率
    private static volatile long trulyUploadVideoDuration = 0;  // 上传视频时长
    /**
     * logMetrics sends this value as it stands, with no empty check, so even a null set through
     * setVerificationType reaches the map.
     */
    private static volatile String verificationType = VERIFICATION_TYPE_CREDENTIAL;  // 签名方式

    /**
     * Start time of each block in milliseconds, indexed from 0. An entry is 0 until
     * traceVideoPartUploadStart sets it, and traceVideoPartUploadResultFailed puts it back to 0.
     * The list is null until initPartUploadStartMillisList first runs.
     */
    private static List<Long> partUploadStartMillisList;  // 每个分块开始上传的时间戳


    /**
     * A put happens only if the map is non-null and both key and value are non-empty. A null or
     * empty reason, path or response therefore leaves its key absent instead of storing "".
     * Numbers go through String.valueOf, which never yields an empty string, so a fileSize of 0 is
     * still stored as "0".
     */
    private static void insertDataToTraceMapWithNullCheck(Map<String, String> traceMap, String key, String value) {
        if (traceMap != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            traceMap.put(key, value);
        }
    }

    /**
     * Once cleared, the logging helpers stop adding a fallback bizType. An event then has one only
     * if its trace method puts one in.
     */
    public static void clearBizType() {
        bizType = null;
    }

    /**
     * Zeroes the four uploaded-video fields, which makes logMetrics leave them out of every later
     * event until the setters run again.
     */
    public static void clearTrulyUploadVideoInfo() {
        trulyUploadVideoWidth = 0;
        trulyUploadVideoHeight = 0;
        trulyUploadVideoBitrate = 0;
        trulyUploadVideoDuration = 0;
    }

    public static String getBizType() {
        return bizType;
    }

    public static long getTrulyUploadVideoWidth() {
        return trulyUploadVideoWidth;
    }

    public static long getTrulyUploadVideoHeight() {
        return trulyUploadVideoHeight;
    }

    /**
     * Returns 0 before the first traceVideoFileUploadStart. Otherwise it returns the timestamp of
     * the most recent one.
     */
    public static long getFileUploadStartMillis() {
        return fileUploadStartMillis;
    }

    /**
     * Returns the milliseconds elapsed since the block's start timestamp written by
     * traceVideoPartUploadStart. It returns 0 when the list was never initialised or blockIndex is
     * past the end. For example, with 3 blocks, an index of 3 gives 0.
     */
    public static long getPartUploadDurationMillis(int blockIndex) {
        // For an empty list, size() - 1 is -1, so every non-negative index returns 0. That happens
        // after initPartUploadStartMillisList(0).
        if (partUploadStartMillisList == null || blockIndex > partUploadStartMillisList.size() - 1) {
            return 0;
        }
        // If the block's entry is still 0 (never started, or reset by a failed-result trace), the
        // result is the whole current epoch time. Example: entry 0 at time 1000 gives 1000, while
        // entry 400 gives 600.
        long duration = System.currentTimeMillis() - partUploadStartMillisList.get(blockIndex).longValue();
        return duration;
    }

    /**
     * Reuses one list for every upload and fills it with blockCount zeros, making indexes 0 to
     * blockCount - 1 valid for the per-block traces. Example: 4 gives [0, 0, 0, 0]. A count of 0
     * or less leaves the list empty.
     */
    public static void initPartUploadStartMillisList(int blockCount) {
        if (partUploadStartMillisList == null) {
            partUploadStartMillisList = new ArrayList<>();
        }
        // Clearing first drops the previous upload's entries. Without it, the new zeros would be
        // appended after the old start times, and index 0 would still point at an old block.
        partUploadStartMillisList.clear();
        for (int i = 0; i < blockCount; i++) {
            partUploadStartMillisList.add(0L);
        }
    }

    /**
     * Adds the shared fields to the caller's map, writing into that same map object, and then
     * sends the event. Static fields fill only the keys listed below. Video keys whose value is 0
     * are left out, so an event from an upload that never set them carries only originFileLength,
     * isNewApi and verificationType.
     */
    private static void logMetrics(String traceName, Map<String, String> traceMap) {
        // With an empty metric name nothing is sent, and the caller's map is left unchanged.
        if (TextUtils.isEmpty(traceName)) {
            return;
        }
        // A null map is replaced so that the network type and the other shared fields are still
        // recorded.
        if (traceMap == null) {
            traceMap = new HashMap<>();
        }
        // The network type is always written, and it overwrites any entry the caller stored under
        // the same key.
        traceMap.put(CONTENT_KEY_NETWORK_TYPE, NetworkStateUtil.getNetworkTypeInfo());
        // A bizType supplied by the caller wins. Example: traceVideoFileUploadCompressStart("A",
        // ...) with static bizType "B" sends "A". If the argument was empty, the helper skipped it
        // and "B" is sent.
        if (!TextUtils.isEmpty(bizType) && !traceMap.containsKey(CONTENT_KEY_BIZTYPE)) {
            traceMap.put(CONTENT_KEY_BIZTYPE, bizType);
        }
        // Unlike the fields below, this one has no positive check, so the value 0 is sent as "0".
        traceMap.put(CONTENT_KEY_FILE_LENGTH, String.valueOf(fileVideoDuration));
        // The greater-than-0 checks keep unset measurements (0) out of the event instead of
        // reporting them as real zero sizes.
        if (originVideoWidth > 0) {
            traceMap.put(CONTENT_KEY_VIDEO_WIDTH, String.valueOf(originVideoWidth));
        }
        if (originVideoHeight > 0) {
            traceMap.put(CONTENT_KEY_VIDEO_HEIGHT, String.valueOf(originVideoHeight));
        }
        if (originVideoBitrate > 0) {
            traceMap.put(CONTENT_KEY_VIDEO_BITRATE, String.valueOf(originVideoBitrate));
        }
        if (trulyUploadVideoWidth > 0) {
            traceMap.put(CONTENT_KEY_TRULY_UPLOAD_VIDEO_WIDTH, String.valueOf(trulyUploadVideoWidth));
        }
        if (trulyUploadVideoHeight > 0) {
            traceMap.put(CONTENT_KEY_TRULY_UPLOAD_VIDEO_HEIGHT, String.valueOf(trulyUploadVideoHeight));
        }
        if (trulyUploadVideoBitrate > 0) {
            traceMap.put(CONTENT_KEY_TRULY_UPLOAD_VIDEO_BITRATE, String.valueOf(trulyUploadVideoBitrate));
        }
        if (trulyUploadVideoDuration > 0) {
            traceMap.put(CONTENT_KEY_TRULY_UPLOAD_VIDEO_LENGTH, String.valueOf(trulyUploadVideoDuration));
        }
        // Both of these keys are always present. isNewApi is "true" or "false", and
        // verificationType is the stored value, credential unless it was changed.
        traceMap.put(CONTENT_KEY_IS_NEW_API, String.valueOf(isNewApi));
        traceMap.put(CONTENT_KEY_VERIFICATION_TYPE, verificationType);
        // Every event is counted with the fixed value 1.0. All the details travel in the map.
        UBTLogUtil.logMetric(traceName, 1.0, traceMap);
    }

    /**
     * Same first steps as logMetrics: it skips an empty name, replaces a null map, writes the
     * network type and fills in the fallback bizType. It adds none of the video, API or
     * verification fields, so the measurement keys a caller puts in are not overwritten.
     */
    private static void logMetricsWithoutVideoInfo(String traceName, Map<String, String> traceMap) {
        if (TextUtils.isEmpty(traceName)) {
            return;
        }
        if (traceMap == null) {
            traceMap = new HashMap<>();
        }
        traceMap.put(CONTENT_KEY_NETWORK_TYPE, NetworkStateUtil.getNetworkTypeInfo());
        if (!TextUtils.isEmpty(bizType) && !traceMap.containsKey(CONTENT_KEY_BIZTYPE)) {
            traceMap.put(CONTENT_KEY_BIZTYPE, bizType);
        }
        UBTLogUtil.logMetric(traceName, 1.0, traceMap);
    }

    /**
     * A null or empty value turns off the fallback, because both helpers check it with
     * TextUtils.isEmpty.
     */
    public static void setBizType(String bizType) {
        VideoUploadTraceUtil.bizType = bizType;
    }

    /**
     * The value is sent under originFileLength in every logMetrics event, including a value of 0.
     */
    public static void setFileVideoDuration(long duration) {
        fileVideoDuration = duration;
    }

    public static void setIsNewApi(boolean isNewApi) {
        VideoUploadTraceUtil.isNewApi = isNewApi;
    }

    /**
     * The original-video setters accept any long. Values of 0 or below leave that key out of later
     * logMetrics events.
     */
    public static void setOriginVideoBitrate(long originVideoBitrate) {
        VideoUploadTraceUtil.originVideoBitrate = originVideoBitrate;
    }

    public static void setOriginVideoHeight(long originVideoHeight) {
        VideoUploadTraceUtil.originVideoHeight = originVideoHeight;
    }

    public static void setOriginVideoWidth(long originVideoWidth) {
        VideoUploadTraceUtil.originVideoWidth = originVideoWidth;
    }

    /**
     * The uploaded-video setters follow the same rule. clearTrulyUploadVideoInfo resets all four
     * at once.
     */
    public static void setTrulyUploadVideoBitrate(long trulyUploadVideoBitrate) {
        VideoUploadTraceUtil.trulyUploadVideoBitrate = trulyUploadVideoBitrate;
    }

    public static void setTrulyUploadVideoDuration(long trulyUploadVideoDuration) {
        VideoUploadTraceUtil.trulyUploadVideoDuration = trulyUploadVideoDuration;
    }

    public static void setTrulyUploadVideoHeight(long trulyUploadVideoHeight) {
        VideoUploadTraceUtil.trulyUploadVideoHeight = trulyUploadVideoHeight;
    }

    public static void setTrulyUploadVideoWidth(long trulyUploadVideoWidth) {
        VideoUploadTraceUtil.trulyUploadVideoWidth = trulyUploadVideoWidth;
    }

    /**
     * No check is made here. Whatever is stored, including null, is written under verificationType
     * by logMetrics.
     */
    public static void setVerificationType(String verificationType) {
        VideoUploadTraceUtil.verificationType = verificationType;
    }

    /**
     * 创建上传取得 uploadId
     * @param result          结果
     * @param reason          原因
     * @param channel         上传渠道
     * @param path            原始视频路径
     * @param trulyUploadFilePath 真正上传视频路径
     * @param fileSize        原始视频大小
     * @param partSize        分块大小
     * @param response        服务器返回值
     */
    public static void traceVideoFileCreateUploadIdResult(final String result,
                                                          final String reason,
                                                          final String channel,
                                                          final String path,
                                                          final String trulyUploadFilePath,
                                                          long fileSize,
                                                          long partSize,
                                                          final String response
    ) {
        // Passes null as the raw error body, which the helper drops, so this event has no
        // errorResponseRawBodyData key.
        traceVideoFileCreateUploadIdResult(result, reason, channel, path, trulyUploadFilePath, fileSize, partSize, response, null);
    }

    /**
     * 获取分块上传状态结果
     * @param result                    结果
     * @param reason                    原因
     * @param channel                   上传渠道
     * @param path                      原始视频路径
     * @param trulyUploadFilePath           真正上传视频路径
     * @param uploadId                  上传 Id
     * @param response                  服务器返回值
     */
    public static void traceVideoFileGetBlockStatusResult(final String result,
                                                          final String reason,
                                                          final String channel,
                                                          final String path,
                                                          final String trulyUploadFilePath,
                                                          final String uploadId,
                                                          final String response
    ) {
        // Delegates with a null raw error body, so that key is left out of the event.
        traceVideoFileGetBlockStatusResult(result, reason, channel, path, trulyUploadFilePath, uploadId, response, null);
    }

    /**
     * 进入上传队列
     * @param bizType         业务类型
     * @param channel         上传渠道
     * @param path            视频路径
     */
    public static void traceVideoFileUploadAddTask(String bizType, String channel, String path) {
        // When the bizType argument is null or empty it is skipped here, and
        // logMetricsWithoutVideoInfo then fills in the static bizType if one is set.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BIZTYPE, bizType);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        // Sent without video, API or verification fields. The event carries only bizType, channel,
        // path and the network type.
        logMetricsWithoutVideoInfo(KEY_O_VIDEO_UPLOAD_ADD_TASK, traceMap);
    }

    /**
     * 完成上传结果
     * @param result                    结果
     * @param reason                    原因
     * @param channel                   上传渠道
     * @param path                      原始视频路径
     * @param trulyUploadFilePath           真正上传视频路径
     * @param uploadId                  上传 Id
     * @param response                  服务器返回值
     */
    public static void traceVideoFileUploadCompleteResult(final String result,
                                                          final String reason,
                                                          final String channel,
                                                          final String path,
                                                          final String trulyUploadFilePath,
                                                          final String uploadId,
                                                          final String response
    ) {
        // Delegates with a null raw error body, so the completion event leaves that key out.
        traceVideoFileUploadCompleteResult(result, reason, channel, path, trulyUploadFilePath, uploadId, response, null);
    }

    /**
     * 用户手动停止视频压缩
     * @param bizType           上传业务
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param fileSize          文件大小
     */
    public static void traceVideoFileUploadCompressCancel(String bizType, String channel, String path, long fileSize) {
        // Unlike the three-argument overload, this one takes bizType as an argument. An empty
        // argument falls back to the static value in logMetrics.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BIZTYPE, bizType);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        // Elapsed time since the last traceVideoFileUploadCompressStart. Example: a start at 5000
        // and a cancel at 8000 report "3000".
        long duration = System.currentTimeMillis() - fileCompressStartMillis;
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_DURATION, String.valueOf(duration));
        logMetrics(KEY_O_VIDEO_UPLOAD_COMPRESS_CANCEL, traceMap);
    }

    /**
     * 视频压缩失败
     * @param bizType           上传业务
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param fileSize          文件大小
     * @param errorMsg          失败原因
     */
    public static void traceVideoFileUploadCompressFailed(String bizType, String channel, String path, long fileSize, String errorMsg) {
        // Same keys as the cancel trace, plus the reason. An empty errorMsg leaves reason out.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BIZTYPE, bizType);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        // Measured from the same compression start timestamp as cancel and success, which is only
        // meaningful after the start trace has run.
        long duration = System.currentTimeMillis() - fileCompressStartMillis;
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_DURATION, String.valueOf(duration));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_REASON, errorMsg);
        logMetrics(KEY_O_VIDEO_UPLOAD_COMPRESS_FAILED, traceMap);
    }

    /**
     * 开始压缩视频
     * @param bizType           上传业务
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param fileSize          文件大小
     */
    public static void traceVideoFileUploadCompressStart(String bizType, String channel, String path, long fileSize) {
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BIZTYPE, bizType);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        // Sets the start time before logging. Each later compress cancel, failure or success
        // measures from this moment until the next compress start replaces it.
        fileCompressStartMillis = System.currentTimeMillis();
        logMetrics(KEY_O_VIDEO_UPLOAD_COMPRESS_START, traceMap);
    }

    /**
     * 视频压缩成功
     * @param bizType           上传业务
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param fileSize          原始文件大小
     * @param trulyUploadFilePath   压缩后视频路径
     * @param trulyUploadFileSize   压缩后文件大小
     */
    public static void traceVideoFileUploadCompressSuccess(String bizType, String channel, String path, long fileSize, String trulyUploadFilePath, long trulyUploadFileSize) {
        // The original and compressed sizes are both sent, so the two can be compared per event. A
        // path that is null or empty is left out.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BIZTYPE, bizType);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_SIZE, String.valueOf(trulyUploadFileSize));
        // Elapsed time since compression started, in milliseconds.
        long duration = System.currentTimeMillis() - fileCompressStartMillis;
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_DURATION, String.valueOf(duration));
        logMetrics(KEY_O_VIDEO_UPLOAD_COMPRESS_SUCCESS, traceMap);
    }

    /**
     * 上传条件检查失败
     * @param bizType           上传业务
     * @param reason            失败原因
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param fileSize          文件大小
     */
    public static void traceVideoFileUploadConditionCheckFailed(String bizType, String reason, String channel, String path, long fileSize) {
        // Carries no duration and no video fields, because it goes through
        // logMetricsWithoutVideoInfo. The reason is sent only when it is non-empty.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BIZTYPE, bizType);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_REASON, reason);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        logMetricsWithoutVideoInfo(KEY_O_VIDEO_UPLOAD_CONDITION_CHECK_FAILED, traceMap);
    }

    /**
     * 上传异常
     * @param reason                    失败原因
     * @param channel                   上传渠道
     * @param path                      原始视频路径
     * @param trulyUploadFilePath           真正上传视频路径
     * @param uploadId                  上传 Id
     * @param blockCount                分块数
     * @param fileSize                  原始文件大小
     * @param trulyUploadFileSize           真正上传文件大小
     * @param isClientNetworkError      客户端内部错误是否为网络错误
     */
    public static void traceVideoFileUploadFailed(String reason,
                                                  String channel,
                                                  String path,
                                                  String trulyUploadFilePath,
                                                  String uploadId,
                                                  int blockCount,
                                                  long fileSize,
                                                  long trulyUploadFileSize,
                                                  boolean isClientNetworkError) {
        // The failure event combines the file identity, block count, both sizes, elapsed time,
        // retry count and network-error flag. It then goes through logMetrics, so the shared video
        // fields are added as well.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_REASON, reason);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_SIZE, String.valueOf(trulyUploadFileSize));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_UPLOAD_ID, uploadId);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BLOCK_COUNT, String.valueOf(blockCount));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        // Time since traceVideoFileUploadStart. With no start recorded, this is the current epoch
        // time.
        long duration = System.currentTimeMillis() - fileUploadStartMillis;
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_DURATION, String.valueOf(duration));
        // The retry count is read at call time from
        // VideoUploadStatusManager.getCurrentRetryCount() and stored as text.
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RETRY_COUNT, String.valueOf(VideoUploadStatusManager.getCurrentRetryCount()));
        // Always present as "true" or "false". The shorter overloads pass false.
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_IS_CLIENT_NETWORK_ERROR, String.valueOf(isClientNetworkError));
        logMetrics(KEY_O_VIDEO_UPLOAD_FILE_RESULT_FAILED, traceMap);
    }

    /**
     * 上传方法调用
     * @param bizType           业务类型
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param fileSize          原始文件大小
     * @param originFileLength      原始文件时长
     * @param originalWidth         原始视频宽度
     * @param originalHeight        原始视频高度
     * @param originBitrate         原始视频码率
     */
    public static void traceVideoFileUploadMethodCall(String bizType,
                                                      String channel,
                                                      String path,
                                                      long fileSize,
                                                      long originFileLength,
                                                      long originalWidth,
                                                      long originalHeight,
                                                      long originBitrate) {
        // Sends the original measurements as arguments instead of through the static fields, and
        // it leaves those fields unchanged. logMetricsWithoutVideoInfo does not touch these keys,
        // so the values given here are sent, and 0 is sent as "0".
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BIZTYPE, bizType);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_LENGTH, String.valueOf(originFileLength));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_VIDEO_WIDTH, String.valueOf(originalWidth));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_VIDEO_HEIGHT, String.valueOf(originalHeight));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_VIDEO_BITRATE, String.valueOf(originBitrate));
        logMetricsWithoutVideoInfo(KEY_O_VIDEO_UPLOAD_METHOD_CALL, traceMap);
    }

    /**
     * 开始上传视频
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param fileSize          原始文件大小
     * @param trulyUploadFilePath   真正上传视频路径
     * @param trulyUploadFileSize   真正上传文件大小
     */
    public static void traceVideoFileUploadStart(String channel, String path, long fileSize, String trulyUploadFilePath, long trulyUploadFileSize) {
        // Records the sizes of both the original and the uploaded file at the start, and no
        // uploadId.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_SIZE, String.valueOf(trulyUploadFileSize));
        // Restarts the file upload timer. Every later failure, success or user-cancel trace
        // measures from this call.
        fileUploadStartMillis = System.currentTimeMillis();
        logMetrics(KEY_O_VIDEO_UPLOAD_FILE_START, traceMap);
    }

    /**
     * 上传成功
     * @param channel                   上传渠道
     * @param path                      原始视频路径
     * @param trulyUploadFilePath           真正上传视频路径
     * @param uploadId                  上传 Id
     * @param blockCount                分块数
     * @param fileSize                  原始文件大小
     * @param trulyUploadFileSize           真正上传文件大小
     * @param videoUrl                  视频地址
     */
    public static void traceVideoFileUploadSuccess(String channel,
                                                   String path,
                                                   String trulyUploadFilePath,
                                                   String uploadId,
                                                   int blockCount,
                                                   long fileSize,
                                                   long trulyUploadFileSize,
                                                   String videoUrl) {
        // The success event carries the same file and block keys as the failure event plus the
        // video URL. It has no network-error flag.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_SIZE, String.valueOf(trulyUploadFileSize));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_UPLOAD_ID, uploadId);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BLOCK_COUNT, String.valueOf(blockCount));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        // Elapsed time since the last traceVideoFileUploadStart.
        long duration = System.currentTimeMillis() - fileUploadStartMillis;
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_DURATION, String.valueOf(duration));
        // The retry count at the moment of success, read from VideoUploadStatusManager.
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RETRY_COUNT, String.valueOf(VideoUploadStatusManager.getCurrentRetryCount()));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_VIDEO_URL, videoUrl);
        logMetrics(KEY_O_VIDEO_UPLOAD_FILE_RESULT_SUCCESS, traceMap);
    }

    /**
     * 手动停止上传视频
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param trulyUploadFilePath   真正上传视频路径
     * @param uploadId          上传 Id
     * @param blockCount        分块数
     * @param fileSize          原始文件大小
     * @param trulyUploadFileSize   真正上传文件大小
     */
    public static void traceVideoFileUploadUserCancel(String channel,
                                                      String path,
                                                      String trulyUploadFilePath,
                                                      String uploadId,
                                                      int blockCount,
                                                      long fileSize,
                                                      long trulyUploadFileSize
    ) {
        // A user cancel records the same identity and size keys as success, along with the elapsed
        // time and retry count.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_SIZE, String.valueOf(trulyUploadFileSize));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_UPLOAD_ID, uploadId);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BLOCK_COUNT, String.valueOf(blockCount));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        // Elapsed time since the last traceVideoFileUploadStart, in milliseconds.
        long duration = System.currentTimeMillis() - fileUploadStartMillis;
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_DURATION, String.valueOf(duration));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RETRY_COUNT, String.valueOf(VideoUploadStatusManager.getCurrentRetryCount()));
        logMetrics(KEY_O_VIDEO_UPLOAD_FILE_USER_CANCEL, traceMap);
    }

    /**
     * 分块单个上传出错
     * @param reason            失败原因
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param trulyUploadFilePath   真正上传视频路径
     * @param uploadId          上传 Id
     * @param blockIndex        分块 index
     * @param response          服务器返回值
     */
    public static void traceVideoPartUploadResultFailed(String reason,
                                                        String channel,
                                                        String path,
                                                        String trulyUploadFilePath,
                                                        String uploadId,
                                                        int blockIndex,
                                                        String response) {
        // Requires that initPartUploadStartMillisList has run with a count greater than
        // blockIndex. Otherwise the list read below throws.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_REASON, reason);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_UPLOAD_ID, uploadId);
        // The logged block index is one-based while the list is zero-based. Example: blockIndex 0
        // is logged as "1".
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BLOCK_INDEX, String.valueOf(blockIndex + 1));
        // Reads the block's start time set by traceVideoPartUploadStart. If that trace never ran
        // for this block, the entry is 0 and the duration is the whole epoch time.
        long duration = System.currentTimeMillis() - partUploadStartMillisList.get(blockIndex);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_DURATION, String.valueOf(duration));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RESPONSE, response);
        // Put back to 0 only after the duration has been computed above. Doing it earlier would
        // turn the reported duration into the current epoch time.
        partUploadStartMillisList.set(blockIndex, 0L);
        logMetrics(KEY_O_VIDEO_UPLOAD_PART_RESULT_FAILED, traceMap);
    }

    /**
     * 分块单个上传结束
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param trulyUploadFilePath   真正上传视频路径
     * @param uploadId          上传 Id
     * @param blockIndex        分块 index
     * @param response          服务器返回值
     */
    public static void traceVideoPartUploadResultSuccess(String channel,
                                                         String path,
                                                         String trulyUploadFilePath,
                                                         String uploadId,
                                                         int blockIndex,
                                                         String response) {
        // Has the same precondition as the failed trace: the list must be initialised and
        // blockIndex must be below its size.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_UPLOAD_ID, uploadId);
        // The index is logged one-based to match the start and failed traces.
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BLOCK_INDEX, String.valueOf(blockIndex + 1));
        // The start time is not reset on success, so getPartUploadDurationMillis for this block
        // keeps measuring from the same start.
        long duration = System.currentTimeMillis() - partUploadStartMillisList.get(blockIndex);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_DURATION, String.valueOf(duration));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RESPONSE, response);
        logMetrics(KEY_O_VIDEO_UPLOAD_PART_RESULT_SUCCESS, traceMap);
    }

    /**
     * 分块单个上传开始
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param trulyUploadFilePath   真正上传视频路径
     * @param uploadId          上传 Id
     * @param blockIndex        分块 index
     */
    public static void traceVideoPartUploadStart(String channel,
                                                 String path,
                                                 String trulyUploadFilePath,
                                                 String uploadId,
                                                 int blockIndex) {
        // Requires initPartUploadStartMillisList to have created at least blockIndex + 1 entries,
        // because set does not grow the list.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_UPLOAD_ID, uploadId);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BLOCK_INDEX, String.valueOf(blockIndex + 1));
        // Stores the start before logging. A retry that calls this again for the same block
        // replaces the earlier start.
        partUploadStartMillisList.set(blockIndex, System.currentTimeMillis());
        logMetrics(KEY_O_VIDEO_UPLOAD_PART_START, traceMap);
    }

    /**
     * Full form of the upload-id trace. The shorter overload calls it with a null raw error body.
     * Both fileSize and partSize are always sent as text, even when 0.
     */
    public static void traceVideoFileCreateUploadIdResult(final String result,
                                                          final String reason,
                                                          final String channel,
                                                          final String path,
                                                          final String trulyUploadFilePath,
                                                          long fileSize,
                                                          long partSize,
                                                          final String response,
                                                          final String errorResponseRawBodyData
    ) {
        // Like every other trace, it builds a new map for each call, so no keys carry over between
        // events.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RESULT, result);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_REASON, reason);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RESPONSE, response);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PART_SIZE, String.valueOf(partSize));
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_ERROR_RESPONSE_RAW_BODY_DATA, errorResponseRawBodyData);
        logMetrics(KEY_O_VIDEO_UPLOAD_FILE_CREATE_UPLOADID_RESULT, traceMap);
    }

    /**
     * Full form of the block-status trace. It has no size keys, and errorResponseRawBodyData is
     * sent only when non-empty.
     */
    public static void traceVideoFileGetBlockStatusResult(final String result,
                                                          final String reason,
                                                          final String channel,
                                                          final String path,
                                                          final String trulyUploadFilePath,
                                                          final String uploadId,
                                                          final String response,
                                                          final String errorResponseRawBodyData
    ) {
        // Same key set as the completion trace below, under a different metric name.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RESULT, result);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_REASON, reason);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RESPONSE, response);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_UPLOAD_ID, uploadId);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_ERROR_RESPONSE_RAW_BODY_DATA, errorResponseRawBodyData);
        logMetrics(KEY_O_VIDEO_UPLOAD_FILE_GET_BLOCK_STATUS_RESULT, traceMap);
    }

    /**
     * Full form of the completion trace. The seven-argument overload calls it with a null raw
     * error body.
     */
    public static void traceVideoFileUploadCompleteResult(final String result,
                                                          final String reason,
                                                          final String channel,
                                                          final String path,
                                                          final String trulyUploadFilePath,
                                                          final String uploadId,
                                                          final String response,
                                                          final String errorResponseRawBodyData
    ) {
        // Result, reason, response and raw body each appear only when non-empty, so a successful
        // call with no error body sends none of those keys.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RESULT, result);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_REASON, reason);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_TRULY_UPLOAD_FILE_PATH, trulyUploadFilePath);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_RESPONSE, response);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_UPLOAD_ID, uploadId);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_ERROR_RESPONSE_RAW_BODY_DATA, errorResponseRawBodyData);
        logMetrics(KEY_O_VIDEO_UPLOAD_FILE_COMPLETE_RESULT, traceMap);
    }

    /**
     * 用户手动停止视频压缩
     * @param channel           上传渠道
     * @param path              原始视频路径
     * @param fileSize          文件大小
     */
    public static void traceVideoFileUploadCompressCancel(String channel, String path, long fileSize) {
        // Takes bizType from the static field instead of an argument. If that field is empty the
        // key is skipped here and logMetrics skips it as well, so the event has no bizType.
        Map<String, String> traceMap = new HashMap<>();
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_BIZTYPE, bizType);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_CHANNEL, channel);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_PATH, path);
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_FILE_SIZE, String.valueOf(fileSize));
        // Uses the same compression start timestamp as the four-argument overload.
        long duration = System.currentTimeMillis() - fileCompressStartMillis;
        insertDataToTraceMapWithNullCheck(traceMap, CONTENT_KEY_DURATION, String.valueOf(duration));
        logMetrics(KEY_O_VIDEO_UPLOAD_COMPRESS_CANCEL, traceMap);
    }

    /**
     * 上传异常
     * @param reason                    失败原因
     * @param channel                   上传渠道
     * @param path                      原始视频路径
     * @param trulyUploadFilePath           真正上传视频路径
     * @param uploadId                  上传 Id
     * @param blockCount                分块数
     * @param fileSize                  原始文件大小
     * @param trulyUploadFileSize           真正上传文件大小
     */
    public static void traceVideoFileUploadFailed(String reason,
                                                  String channel,
                                                  String path,
                                                  String trulyUploadFilePath,
                                                  String uploadId,
                                                  int blockCount,
                                                  long fileSize,
                                                  long trulyUploadFileSize) {
        // Reports the failure with isClientNetworkError fixed to false.
        traceVideoFileUploadFailed(reason, channel, path, trulyUploadFilePath, uploadId, blockCount, fileSize, trulyUploadFileSize, false);
    }

    public static void traceVideoFileUploadFailed(String reason,
                                                  String channel,
                                                  String path,
                                                  String trulyUploadFilePath) {
        // Fills the missing details with defaults. uploadId is null and so is dropped, while
        // blockCount, fileSize and trulyUploadFileSize are sent as "0" and isClientNetworkError as
        // "false".
        traceVideoFileUploadFailed(reason, channel, path, trulyUploadFilePath, null, 0, 0, 0);
    }
}
