/*
 * Uploads one block of a chunked video upload as a Runnable and decides what happens after each
 * outcome. The constructor rejects bad indices, empty ids or paths, missing files and a null HTTP
 * model, and run() then sends the block through IVideoUploadHttpModel and reacts inside its status
 * callback. Every outcome is first recorded in the static VideoUploadStatusManager, which holds
 * per-block status, failure limits, the shared retry count and the current file's state. Failures
 * and network errors resubmit this same instance to the upload executor after a wait. Total
 * success, reaching the failure limit, running out of network retries and interruptions are handed
 * to the listener.
 */
package ctrip.business.videoupload.task;

import android.text.TextUtils;

import ctrip.business.videoupload.bean.VideoBlockUploadStatus;
import ctrip.business.videoupload.bean.VideoFileUploadStatus;
import ctrip.business.videoupload.http.model.IVideoUploadHttpModel;
import ctrip.business.videoupload.manager.VideoUploadExecutorManager;
import ctrip.business.videoupload.manager.VideoUploadManager;
import ctrip.business.videoupload.manager.VideoUploadStatusManager;
import ctrip.business.videoupload.util.VideoUploadLogUtil;
import ctrip.business.videoupload.util.VideoUploadTraceUtil;

import java.io.File;
import java.util.Objects;

public class SingleBlockUploadTask implements Comparable<SingleBlockUploadTask>, Runnable {
    /**
     * 网络质量差时、最大重试次数
     */
    private final static int NETWORK_ERROR_MAX_RETRY_COUNT = 4;

    /**
     * 当前子视频片段 BlockIndex
     */
    private int blockIndex;

    /**
     * 当前视频子片段 uploadId
     */
    private String uploadId;

    /**
     * 当前视频文件路径
     */
    private String filePath;

    /**
     * 当前真正上传的文件路径
     */
    private String trulyUploadFilePath;

    /**
     * 渠道
     */
    private String channel;

    /**
     * 网络质量差时重试次数
     */
    private int networkErrorRetryCount;

    /**
     * 子视频片段上传请求模型
     */
    private IVideoUploadHttpModel videoUploadHttpModel;

    /**
     * 子视频片段上传结果回调
     */
    private VideoUploadManager.IVideoBlockUploadResultListener videoBlockUploadStatusChangeListener;

    public SingleBlockUploadTask(int blockIndex, String channel, String uploadId, String filePath, String trulyUploadFilePath, IVideoUploadHttpModel videoUploadHttpModel, VideoUploadManager.IVideoBlockUploadResultListener videoBlockUploadStatusChangeListener) {
        // channel and the listener are not validated and may be null; the listener is null-checked
        // before every use. Both the original file and the file actually uploaded must already
        // exist when the task is built.
        if (blockIndex < 0 || TextUtils.isEmpty(uploadId) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(trulyUploadFilePath)
                || !new File(filePath).exists()
                || !new File(trulyUploadFilePath).exists()
                || videoUploadHttpModel == null) {
            throw new IllegalArgumentException("SingleBlockUploadTask Param Error!");
        }
        this.blockIndex = blockIndex;
        this.channel = channel;
        this.uploadId = uploadId;
        this.filePath = filePath;
        this.trulyUploadFilePath = trulyUploadFilePath;
        this.videoUploadHttpModel = videoUploadHttpModel;
        this.videoBlockUploadStatusChangeListener = videoBlockUploadStatusChangeListener;
    }

    @Override
    public int compareTo(SingleBlockUploadTask singleBlockUploadTask) {
        Objects.requireNonNull(singleBlockUploadTask, "SingleBlockUploadTask can't be Null!");
        // The subtraction cannot overflow because the constructor forbids negative indices; for
        // blocks 3 and 5 it returns -2, so lower indices order first.
        return blockIndex - singleBlockUploadTask.blockIndex;
    }

    @Override
    public void run() {
        VideoUploadTraceUtil.traceVideoPartUploadStart(channel, filePath,
                trulyUploadFilePath, uploadId, blockIndex);
        VideoUploadLogUtil.d("uploadVideoBlock()....filePath == " + filePath + " blockIndex == " + blockIndex);
        // The retry logic runs inside this callback, so each sleep below blocks whichever thread
        // delivers the status.
        videoUploadHttpModel.uploadVideoBlock(uploadId, new File(trulyUploadFilePath), blockIndex, new VideoUploadStatusManager.IVideoBlockUploadStatusChangeListener() {
            @Override
            public void onStatusChange(String uploadId, int blockIndex, VideoBlockUploadStatus videoBlockUploadStatus, String resultMessage) {
                // The block status is stored before any check, so isAllTaskSuccess and the failure
                // limit see this outcome even when the file is no longer current.
                VideoUploadStatusManager.updateUploadBlockStatus(uploadId, blockIndex, videoBlockUploadStatus);
                // When currentUploadFileCheck fails, the outcome stays recorded but nothing is
                // retried or reported.
                if (VideoUploadStatusManager.currentUploadFileCheck(filePath, trulyUploadFilePath, uploadId)) {
                    if (videoBlockUploadStatus == VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_SUCCESS) {
                        // Success resets the network-error counter, so any later backoff starts
                        // again at one second.
                        networkErrorRetryCount = 0;
                        VideoUploadTraceUtil.traceVideoPartUploadResultSuccess(channel, filePath,
                                trulyUploadFilePath, uploadId, blockIndex, resultMessage);
                        // Every block runs this check after its own success, so the block whose
                        // success completes the set is the one that reports total success for the
                        // uploadId.
                        if (VideoUploadStatusManager.isAllTaskSuccess(uploadId) && videoBlockUploadStatusChangeListener != null) {
                            videoBlockUploadStatusChangeListener.onTotalBlockUploadSuccess(channel, filePath, trulyUploadFilePath, uploadId);
                        }
                    } else if (videoBlockUploadStatus == VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_FAILED) {
                        networkErrorRetryCount = 0;
                        VideoUploadTraceUtil.traceVideoPartUploadResultFailed(VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_FAILED.message,
                                channel, filePath, trulyUploadFilePath, uploadId, blockIndex, resultMessage);
                        // Failed responses are bounded by the per-block count kept in
                        // VideoUploadStatusManager, not by networkErrorRetryCount, which this
                        // branch resets.
                        if (VideoUploadStatusManager.isExceedsFailedCountLimit(uploadId, blockIndex)) {
                            // 达到失败次数上限、通知回调
                            if (videoBlockUploadStatusChangeListener != null) {
                                videoBlockUploadStatusChangeListener.onBlockExceedsFailedCountLimit(channel, filePath, trulyUploadFilePath, uploadId);
                            }
                        } else {
                            // The block is retried only while the file upload is still in
                            // progress; otherwise the failure is recorded and dropped.
                            if (VideoUploadStatusManager.getCurrentFileUploadStatus() == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_UPLOADING) {
                                // 2s后重试
                                try {
                                    Thread.sleep(2 * 1000);
                                    // The shared retry counter is raised before the task is
                                    // resubmitted.
                                    VideoUploadStatusManager.retryCountIncrease();
                                    reloadSelf();
                                } catch (InterruptedException e) {
                                    // An interrupt during the wait abandons the retry and reports
                                    // the interruption instead.
                                    if (videoBlockUploadStatusChangeListener != null) {
                                        videoBlockUploadStatusChangeListener.onUploadInterrupt(channel, filePath, trulyUploadFilePath, uploadId);
                                    }
                                }
                            }
                        }
                    } else if (videoBlockUploadStatus == VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_NETWORK_ERROR) {
                        // Network errors outside the uploading state are neither retried nor
                        // reported.
                        if (VideoUploadStatusManager.getCurrentFileUploadStatus() == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_UPLOADING) {
                            if (networkErrorRetryCount < NETWORK_ERROR_MAX_RETRY_COUNT) {
                                // 逐级延长重试时间
                                try {
                                    // The wait doubles with each attempt: counts 0 to 3 give 1000,
                                    // 2000, 4000 and 8000 ms, and at count 4 the else branch
                                    // reports the network error instead.
                                    Thread.sleep((long) (1000 * Math.pow(2, networkErrorRetryCount)));
                                    VideoUploadStatusManager.retryCountIncrease();
                                    reloadSelf();
                                    networkErrorRetryCount++;
                                } catch (InterruptedException e) {
                                    if (videoBlockUploadStatusChangeListener != null) {
                                        videoBlockUploadStatusChangeListener.onUploadInterrupt(channel, filePath, trulyUploadFilePath, uploadId);
                                    }
                                }
                            } else {
                                // 重试次数达到上限、通知网络错误
                                if (videoBlockUploadStatusChangeListener != null) {
                                    videoBlockUploadStatusChangeListener.onNetWorkError(channel, filePath, trulyUploadFilePath, uploadId);
                                }
                                VideoUploadTraceUtil.traceVideoPartUploadResultFailed(VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_NETWORK_ERROR.message,
                                        channel, filePath, trulyUploadFilePath, uploadId, blockIndex, resultMessage);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 重新提交当前任务进行上传
     */
    private void reloadSelf() {
        // The status may have changed during the sleep that came before this call, so a task whose
        // file upload is no longer in progress is not queued again.
        if (VideoUploadStatusManager.getCurrentFileUploadStatus() == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_UPLOADING) {// 重试前检查当前上传状态
            // The same object is queued again, so blockIndex, uploadId and networkErrorRetryCount
            // carry over to the next attempt.
            VideoUploadExecutorManager.getVideoUploadExecutor().execute(this);
        }
    }
}
