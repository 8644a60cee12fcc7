/*
 * Runs a block-based, resumable video upload through a single shared manager. A caller passes a
 * VideoUploadTask, and the manager resolves auth, picks an HTTP model, requests storage
 * permissions, checks the file and optionally compresses it. It then either creates a new upload
 * id or asks the server which blocks of a stored id are already done. Blocks not yet done go to a
 * shared executor as SingleBlockUploadTask instances, and once they all succeed a completion
 * request returns the video info. VideoUploadStatusManager holds the state shared across these
 * asynchronous steps, and the HTTP model and retry-manager fields are set by earlier steps and
 * read by later callbacks.
 */
package ctrip.business.videoupload.manager;

import android.Manifest;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.bus.Bus;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.business.videoupload.bean.CreateUploadIdResult;
import ctrip.business.videoupload.bean.GetBlockUploadStatusResult;
import ctrip.business.videoupload.bean.VideoBlockUploadStatus;
import ctrip.business.videoupload.bean.VideoEditorCancelResult;
import ctrip.business.videoupload.bean.VideoEditorResult;
import ctrip.business.videoupload.bean.VideoFileUploadData;
import ctrip.business.videoupload.bean.VideoFileUploadErrorMessage;
import ctrip.business.videoupload.bean.VideoFileUploadStatus;
import ctrip.business.videoupload.bean.VideoResolution;
import ctrip.business.videoupload.bean.VideoUploadCancelResult;
import ctrip.business.videoupload.bean.VideoUploadRequestResult;
import ctrip.business.videoupload.bean.VideoUploadTask;
import ctrip.business.videoupload.http.model.IVideoUploadHttpModel;
import ctrip.business.videoupload.http.model.VideoUploadHttpModel;
import ctrip.business.videoupload.http.model.VideoUploadHttpModelV3;
import ctrip.business.videoupload.http.response.VideoUploadCompleteResponse;
import ctrip.business.videoupload.task.SingleBlockUploadTask;
import ctrip.business.videoupload.util.VideoUploadCommonUtil;
import ctrip.business.videoupload.util.VideoUploadFileUtil;
import ctrip.business.videoupload.util.VideoUploadLogUtil;
import ctrip.business.videoupload.util.VideoUploadStatusChangeUtil;
import ctrip.business.videoupload.util.VideoUploadTraceUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;

import java.io.File;
import java.util.List;

/**
 * 视频上传Manager
 */
@ProguardKeep
public class VideoUploadManager {

    /**
     * Written once, inside the lock in getInstance. It is volatile so that a thread which sees it
     * non-null outside the lock also sees a fully constructed manager.
     */
    private static volatile VideoUploadManager instance;
    /**
     * Monitor used only for the creation check in getInstance. The synchronized instance methods
     * below lock the manager object itself, not this one.
     */
    private static final Object lock = new Object();
    /**
     * Chosen per upload in uploadVideoFileWithPermissionCheck: VideoUploadHttpModelV3 built from
     * the task's auth string when auth is checked, VideoUploadHttpModel otherwise. createUploadId,
     * getBlockUploadStatusList, uploadComplete and each SingleBlockUploadTask read this field when
     * they run. A retry therefore uses whatever model is current at that moment, so
     * uploadVideoFileWithPermissionCheck must have run before any request method.
     */
    private IVideoUploadHttpModel videoUploadHttpModel;
    /**
     * Replaced with a new instance in uploadVideoFileInner before each upload's first request. If
     * the createUploadId failure path finds it null, it reports failure at once instead of
     * retrying.
     */
    private VideoUploadRequestRetryManager createUploadIdRetryManager;
    /**
     * Same lifecycle as createUploadIdRetryManager, used only when the block-status request of a
     * resumed upload fails.
     */
    private VideoUploadRequestRetryManager getBlockUploadStatusRetryManager;
    /**
     * Same lifecycle as the other two retry managers, used only when the completion request fails.
     */
    private VideoUploadRequestRetryManager uploadCompleteRetryManager;

    /**
     * Private, so the only instance is the one built by getInstance.
     */
    private VideoUploadManager() {
    }

    /**
     * Double-checked creation. The first null test skips the lock once the instance exists. The
     * second test, inside the lock, stops two threads that both saw null from each building a
     * manager.
     */
    public static VideoUploadManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VideoUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 取消视频上传
     *
     * @param channel                       视频上传渠道
     * @param filePath                      文件地址
     * @param videoUploadCancelListener     取消监听回调
     */
    protected synchronized void cancelVideoUpload(final String channel, final String filePath,
                                               final IVideoUploadCancelListener videoUploadCancelListener) {
        // An empty channel or path fails the cancel through the cancel listener only. Because of
        // the return below, no CANCEL status reaches the upload listener in this case.
        if (TextUtils.isEmpty(channel)  || TextUtils.isEmpty(filePath)) {
            // 3 取消上传：参数错误
            if (videoUploadCancelListener != null) {
                videoUploadCancelListener.onCancelResult(VideoUploadCancelResult.VIDEO_UPLOAD_CANCEL_RESULT_FAILED,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
            }
            return;
        }
        // While the editor is compressing this channel and path, the cancel goes to the editor
        // instead of the block executor. Its outcome reaches the cancel listener through the
        // editor callback below.
        if (VideoUploadEditorManager.getInstance().isEditorExecuting(channel, filePath)) {
            // The trace records the original file's length; File.length() returns 0 for a path
            // that does not exist.
            VideoUploadTraceUtil.traceVideoFileUploadCompressCancel(channel, filePath, new File(filePath).length());
            VideoUploadEditorManager.getInstance().cancelEditor(new VideoUploadEditorManager.IVideoEditorCancelListener() {
                @Override
                public void onCancelResult(VideoEditorCancelResult videoEditorCancelResult, String detailMessage) {
                    // 3 取消上传：压缩取消结果
                    if (videoUploadCancelListener != null) {
                        // Only an editor SUCCESS becomes a cancel SUCCESS. Any other editor result
                        // passes the editor's own detail message through as the failure message.
                        if (videoEditorCancelResult == VideoEditorCancelResult.VIDEO_EDITOR_CANCEL_RESULT_SUCCESS) {
                            videoUploadCancelListener.onCancelResult(VideoUploadCancelResult.VIDEO_UPLOAD_CANCEL_RESULT_SUCCESS,
                                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_SUCCESS.errorDetail);
                        } else {
                            videoUploadCancelListener.onCancelResult(VideoUploadCancelResult.VIDEO_UPLOAD_CANCEL_RESULT_FAILED,
                                    detailMessage);
                        }
                    }
                }
            });
        } else {
            // Matching against the upload tracked by VideoUploadStatusManager ignores case. If
            // nothing is tracked and getCurrentChannel returns null, equalsIgnoreCase(null) is
            // false, so the cancel is reported as task-not-found.
            if (!channel.equalsIgnoreCase(VideoUploadStatusManager.getCurrentChannel())
                    || !filePath.equalsIgnoreCase(VideoUploadStatusManager.getCurrentFilePath())) {
                // 3 取消上传：上传任务不存在
                if (videoUploadCancelListener != null) {
                    videoUploadCancelListener.onCancelResult(VideoUploadCancelResult.VIDEO_UPLOAD_CANCEL_RESULT_FAILED,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_TASK_NOT_FOUND.errorDetail);
                }
                return;
            }
            // The trace reads the truly-upload path, upload id and block count from
            // VideoUploadStatusManager, so it has to run before the reset and clear calls below.
            VideoUploadTraceUtil.traceVideoFileUploadUserCancel(channel, filePath, VideoUploadStatusManager.getCurrentTrulyUploadFilePath(),
                    VideoUploadStatusManager.getCurrentUploadId(), VideoUploadStatusManager.getCurrentFileBlockCount(),
                    !TextUtils.isEmpty(filePath) && new File(filePath).exists() ? new File(filePath).length() : 0,
                    VideoUploadStatusManager.getVideoTotalLength());
            // Block tasks are cancelled through the executor manager first. Only then is the
            // status reset and the stored upload info cleared, and SUCCESS reported to the cancel
            // listener.
            VideoUploadExecutorManager.cancelAllTask();
            VideoUploadStatusManager.resetVideoUploadStatus();
            VideoUploadStatusManager.clearVideoUploadInfo();
            if (videoUploadCancelListener != null) {
                videoUploadCancelListener.onCancelResult(VideoUploadCancelResult.VIDEO_UPLOAD_CANCEL_RESULT_SUCCESS,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_SUCCESS.errorDetail);
            }
        }
        // Both the editor branch and the reset branch fall through to here. The CANCEL status
        // below does not depend on the editor's cancel result: a failed editor cancel still
        // produces it.
        VideoUploadLogUtil.d("cancelVideoUpload()...filePath ==  " + filePath);
        // The upload listener comes from VideoUploadStatusManager, where uploadVideoFile
        // registered it for the tracked upload. The caller of cancel does not supply it.
        IVideoUploadListener videoUploadListener = VideoUploadStatusManager.getUploadListener();
        // 2 上传状态回调
        VideoUploadStatusChangeUtil.onUploadStatusChange(videoUploadListener,
                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_CANCEL,
                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(channel, filePath,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_USER_CANCEL.errorDetail,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_USER_CANCEL.toastMessage));
    }

    /**
     * 上传视频文件（带权限检查）
     * @param videoUploadTask       上传任务
     * @param uploadListener        上传监听器
     */
    protected synchronized void uploadVideoFileWithPermissionCheck(final VideoUploadTask videoUploadTask, final IVideoUploadListener uploadListener) {
        // A null task returns silently, with no trace and no listener call. The later null checks
        // instead report PARAM_ERROR to the listener.
        if (videoUploadTask == null) {
            // 参数错误
            return;
        }
        // 初始化视频基础信息
        VideoUploadTraceUtil.setFileVideoDuration(videoUploadTask.getFileLength());
        // Stored on VideoUploadTraceUtil before any check below, so these values are already set
        // even when the upload is rejected early.
        VideoUploadTraceUtil.setOriginVideoWidth(videoUploadTask.getOriginalWidth());
        VideoUploadTraceUtil.setOriginVideoHeight(videoUploadTask.getOriginalHeight());
        VideoUploadTraceUtil.setOriginVideoBitrate(videoUploadTask.getOriginalBitrate());
        // 初始化压缩参数
        if (videoUploadTask.getVideoResolution() == null) {
            // A task without a resolution is given RESOLUTION_1080P. The value is written back
            // into the task, where compressVideo in uploadVideoFile later reads it.
            videoUploadTask.setVideoResolution(VideoResolution.RESOLUTION_1080P);
        }
        // 初始化auth验证方式
        if (!videoUploadTask.withOutAuthCheck) {
            // With auth checking on and no token supplied, the verification type is recorded as a
            // credential and a value is fetched over the Bus, keyed by the task's channel. A null
            // or non-String reply leaves auth empty.
            if (TextUtils.isEmpty(videoUploadTask.getAuth())) {
                // 有凭证，没有token
                VideoUploadTraceUtil.setVerificationType("credential");
                Object auth = Bus.callData(null, "common/getCtripVideoAuth", videoUploadTask.getChannel());
                if (auth instanceof String) {
                    videoUploadTask.setAuth((String) auth);
                }
            } else {
                // 有token
                VideoUploadTraceUtil.setVerificationType("token");
            }
        }
        // Auth is tested again because the Bus call above may have left it empty. With
        // withOutAuthCheck true, both auth blocks are skipped and an empty auth is accepted.
        if (!videoUploadTask.withOutAuthCheck) {
            if (TextUtils.isEmpty(videoUploadTask.getAuth())) {
                // auth为空
                // 4 上传失败：auth为空
                // 1) 上报日志
                VideoUploadTraceUtil.traceVideoFileUploadConditionCheckFailed(videoUploadTask.bizType,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_GET_AUTH_FAIL.errorDetail,
                        videoUploadTask.channel, videoUploadTask.filePath, !TextUtils.isEmpty(videoUploadTask.filePath)
                                && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0);
                // 2) 回调
                VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                        VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                        VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                                videoUploadTask.filePath,
                                VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_GET_AUTH_FAIL.errorDetail,
                                VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_GET_AUTH_FAIL.toastMessage));
                // Returning here leaves videoUploadHttpModel unchanged and asks for no
                // permissions.
                return;
            }
        }
        // The V3 model carries the auth string; the older model takes none. The choice is stored
        // in the field and also flagged on the trace util as new or old API.
        if (!videoUploadTask.withOutAuthCheck) {
            VideoUploadTraceUtil.setIsNewApi(true);
            videoUploadHttpModel = new VideoUploadHttpModelV3(videoUploadTask.getAuth());
        } else {
            VideoUploadTraceUtil.setIsNewApi(false);
            videoUploadHttpModel = new VideoUploadHttpModel();
        }
        // Requests read and write external storage on the current foreground activity. The upload
        // continues only inside the callback, so nothing after this call waits for the user's
        // answer.
        CTPermissionHelper.requestPermissions(FoundationContextHolder.getCurrentActivity(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                true, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                        // The arrays only need to be non-empty. The actual grant is re-checked for
                        // both permissions through checkHasPermissions, and that re-check alone
                        // decides between uploading and PERMISSION_CHECK_FAIL.
                        if (permissions != null && permissions.length > 0
                                && results != null
                                && results.length > 0 && checkHasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                                && checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // 1 上传检查
                            uploadVideoFile(videoUploadTask, uploadListener);
                        } else {
                            // 不允许权限
                            // 4 上传失败：权限检查失败
                            // 1) 上报日志
                            VideoUploadTraceUtil.traceVideoFileUploadConditionCheckFailed(videoUploadTask.bizType,
                                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PERMISSION_CHECK_FAIL.errorDetail,
                                    videoUploadTask.channel, videoUploadTask.filePath, !TextUtils.isEmpty(videoUploadTask.filePath)
                                            && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0);
                            // 2) 回调
                            VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                                            videoUploadTask.filePath,
                                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PERMISSION_CHECK_FAIL.errorDetail,
                                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PERMISSION_CHECK_FAIL.toastMessage));
                        }
                    }
                    // The helper's error path is handled like a denial: PERMISSION_CHECK_FAIL is
                    // traced and reported to the upload listener.
                    @Override
                    public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        // 4 上传失败：权限检查失败
                        // 1) 上报日志
                        VideoUploadTraceUtil.traceVideoFileUploadConditionCheckFailed(videoUploadTask.bizType,
                                VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PERMISSION_CHECK_FAIL.errorDetail,
                                videoUploadTask.channel, videoUploadTask.filePath, !TextUtils.isEmpty(videoUploadTask.filePath)
                                        && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0);
                        // 2) 回调
                        VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                                        videoUploadTask.filePath,
                                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PERMISSION_CHECK_FAIL.errorDetail,
                                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PERMISSION_CHECK_FAIL.toastMessage));
                    }
                });
    }

    /**
     * 检查当前app是否有权限
     * @param permission    权限名
     * @return true有权限，false没权限
     */
    private boolean checkHasPermissions(String permission) {
        // Only PERMISSION_GRANTED counts, so both denial results that PermissionChecker can return
        // mean no permission. The context is the current activity, the same one the request was
        // shown on.
        return PermissionChecker.checkSelfPermission(FoundationContextHolder.getCurrentActivity(), permission)
                ==  PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 上传视频文件
     * @param videoUploadTask       上传任务
     * @param uploadListener        监听器
     */
    private synchronized void uploadVideoFile(final VideoUploadTask videoUploadTask, final IVideoUploadListener uploadListener) {
        // Unlike the later failure paths, a null task here calls the listener directly with the
        // bare error detail, not through VideoUploadStatusChangeUtil. A null listener means
        // nothing is reported.
        if (videoUploadTask == null) {
            // 4 上传失败：参数错误
            if (uploadListener != null) {
                uploadListener.onUploadStatusChange(VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
            }
            return;
        }
        // Existence is checked only on the original path here. The file actually sent is checked
        // later, by uploadVideoFileWhenUploadIdEmpty and the methods after it.
        if (TextUtils.isEmpty(videoUploadTask.channel)
                || TextUtils.isEmpty(videoUploadTask.filePath)
                || !new File(videoUploadTask.filePath).exists()) {
            // 4 上传失败：参数错误
            // 1) 上报日志
            VideoUploadTraceUtil.traceVideoFileUploadConditionCheckFailed(videoUploadTask.bizType,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    videoUploadTask.channel, videoUploadTask.filePath, !TextUtils.isEmpty(videoUploadTask.filePath)
                            && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0);
            // 2) 回调
            VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                            videoUploadTask.filePath,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage));
            return;
        }
        // Measures the original file, before any compression, so the size limit below applies to
        // what the user picked.
        long fileLength = new File(videoUploadTask.filePath).length();
        // 判断视频是否大于单次上传最大值（默认1G）
        long maxUploadSize = videoUploadTask.maxUploadSize > 0 ? videoUploadTask.maxUploadSize : 1024 * 1024 * 1024; // 默认1G
        // A task limit of 0 or less falls back to 1024*1024*1024 = 1,073,741,824 bytes, which
        // still fits in an int. Example: a limit of 0 and a 1,100,000,000-byte file gives
        // EXCEEDS_SIZE_LIMIT. A file of exactly 1,073,741,824 bytes passes, because the test is
        // strictly greater than.
        if (fileLength > maxUploadSize) {
            // 4 上传失败：超出大小限制
            // 1) 上报日志
            VideoUploadTraceUtil.traceVideoFileUploadConditionCheckFailed(videoUploadTask.bizType,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_EXCEEDS_SIZE_LIMIT.errorDetail, videoUploadTask.channel,
                    videoUploadTask.filePath, !TextUtils.isEmpty(videoUploadTask.filePath)
                            && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0);
            // 2) 回调
            VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                            videoUploadTask.filePath,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_EXCEEDS_SIZE_LIMIT.errorDetail,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_EXCEEDS_SIZE_LIMIT.toastMessage));
            return;
        }
        // 业务类型
        VideoUploadTraceUtil.setBizType(videoUploadTask.bizType);
        // From here on the upload is tracked: the channel, original path and listener go into
        // VideoUploadStatusManager, where cancelVideoUpload and later callbacks read them back.
        // Every rejection above returns before this, so a rejected task never replaces the tracked
        // upload.
        VideoUploadStatusManager.initVideoUploadStatus(videoUploadTask.channel, videoUploadTask.filePath, uploadListener);
        // 获取最终上传地址
        // 若不需要压缩或者压缩失败，则上传原视频
        // 若需要压缩并且压缩成功，则上传压缩视频
        String finalUploadFilePath = VideoUploadStatusManager.getTrulyUploadPath(videoUploadTask.channel,
                videoUploadTask.filePath);
        // 2 需要压缩：原始文件不小于20M，并且支持TxSDK
        if (videoUploadTask.withoutCompress
                || VideoUploadMobileConfigManager.isWithoutCompress()
                || !VideoUploadCommonUtil.isTxSDKSupport()
                || withoutCompressSizeCheck(videoUploadTask.filePath)) {
            // Any one of four conditions skips compression and sends the original: the task's
            // withoutCompress flag, the mobile config switch, missing TX SDK support, or
            // withoutCompressSizeCheck. On this branch the stored truly-upload path is ignored.
            uploadVideoFileInner(videoUploadTask, videoUploadTask.filePath, uploadListener);
        } else {
            // 存在真正上传路径，并且真正上传路径对应的文件存在，则直接使用
            if (!TextUtils.isEmpty(finalUploadFilePath) && new File(finalUploadFilePath).exists()) {
                // A path from getTrulyUploadPath that still exists on disk is sent as is, without
                // compressing again.
                uploadVideoFileInner(videoUploadTask, finalUploadFilePath, uploadListener);
            } else {
                // 压缩视频
                VideoUploadEditorManager.getInstance().compressVideo(videoUploadTask.bizType, videoUploadTask.channel, videoUploadTask.filePath,
                        videoUploadTask.videoResolution, new VideoUploadEditorManager.IVideoEditorListener() {
                    // Reports COMPRESSING, using the status's own message as both the detail and
                    // the toast text.
                    @Override
                    public void onEditorStart() {
                        // 2 回调压缩中状态
                        VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_COMPRESSING,
                                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                                        videoUploadTask.filePath,
                                        VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_COMPRESSING.message,
                                        VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_COMPRESSING.message));
                    }

                    @Override
                    public void onEditorProgress(float currentProgress, boolean isFinish) {
                        // Editor progress is passed straight to the listener; a null listener
                        // drops it.
                        if (uploadListener != null) {
                            uploadListener.onVideoEditorProgressChange(currentProgress, isFinish);
                        }
                    }

                    @Override
                    public <T> void onEditorResult(final VideoEditorResult editorResult, T data) {
                        // Only a SUCCESS carrying a String path sends the compressed file. Any
                        // other result, or a non-String payload, falls back to the original path,
                        // so a failed compression still leads to an upload attempt.
                        if (editorResult == VideoEditorResult.VIDEO_EDITOR_RESULT_SUCCESS
                                && data instanceof String) {
                            uploadVideoFileInner(videoUploadTask, (String) data, uploadListener);
                        } else {
                            uploadVideoFileInner(videoUploadTask, videoUploadTask.filePath, uploadListener);
                        }
                    }
                });
            }
        }
    }

    /**
     * True means skip compression. An empty or missing path counts as true, and so does any file
     * under 20971520 bytes (20 × 1,048,576). Example: 15,000,000 bytes gives true and the original
     * is sent. Exactly 20,971,520 bytes gives false, because the test is strict, so that file is
     * compressed when the other conditions allow.
     */
    private boolean withoutCompressSizeCheck(String filePath) {
        return TextUtils.isEmpty(filePath)
                || !new File(filePath).exists()
                || new File(filePath).length() < 20971520L;
    }

    /**
     * 上传视频文件，内部使用
     * @param uploadFilePath    真正上传文件地址
     * @param uploadListener    上传监听器
     */
    private synchronized void uploadVideoFileInner(VideoUploadTask videoUploadTask, String uploadFilePath,
                                                   final IVideoUploadListener uploadListener) {
        // Same direct-to-listener report as in uploadVideoFile when the task is null.
        if (videoUploadTask == null) {
            // 4 上传失败：参数错误
            if (uploadListener != null) {
                uploadListener.onUploadStatusChange(VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
            }
            return;
        }
        // 1 开始上传
        VideoUploadFileUtil.updateFileBaseInfo(videoUploadTask.filePath);
        // Base info is refreshed for both the original and the file actually sent. When nothing
        // was compressed, both calls receive the same path.
        VideoUploadFileUtil.updateTrulyUploadFileBaseInfo(uploadFilePath);
        VideoUploadTraceUtil.traceVideoFileUploadStart(videoUploadTask.channel, videoUploadTask.filePath,
                !TextUtils.isEmpty(videoUploadTask.filePath) && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0,
                uploadFilePath, !TextUtils.isEmpty(uploadFilePath) && new File(uploadFilePath).exists() ? new File(uploadFilePath).length() : 0);
        // The path actually sent is recorded before the upload id lookup, which is keyed by
        // channel, original path and this path together.
        VideoUploadStatusManager.initTrulyUploadFileInfo(uploadFilePath);
        // 获取当前uploadId
        String currentUploadId = VideoUploadStatusManager.getCurrentUploadId(videoUploadTask.channel,
                videoUploadTask.filePath,
                uploadFilePath);
        // The three retry managers are replaced here, before either request path starts, so each
        // upload begins with new instances. The failure callbacks of createUploadId,
        // getBlockUploadStatusList and uploadComplete read these fields.
        createUploadIdRetryManager = new VideoUploadRequestRetryManager();
        getBlockUploadStatusRetryManager = new VideoUploadRequestRetryManager();
        uploadCompleteRetryManager = new VideoUploadRequestRetryManager();
        // An empty id starts a new upload. A stored id for the same channel, original and upload
        // path resumes it instead, by asking the server which blocks it already holds.
        if (TextUtils.isEmpty(currentUploadId)) {
            uploadVideoFileWhenUploadIdEmpty(videoUploadTask, uploadFilePath);
        } else {
            getBlockUploadStatusList(videoUploadTask, uploadFilePath, currentUploadId);
        }
    }

    /**
     * 视频宽高检查
     * @param result    视频结果
     */
    private void videoWidthHeightCheck(String channel, String filePath, VideoUploadCompleteResponse result) {
        // Only non-positive dimensions are replaced, in place, with the values
        // VideoUploadStatusManager holds for this channel and path; positive server values are
        // kept. Example: width 0 and height 720 become the stored width and 720. A null response
        // or null video is left alone.
        if (result != null && result.video != null) {
            if (result.video.width <= 0) {
                result.video.width = VideoUploadStatusManager.getCurrentVideoWidth(channel, filePath);
            }
            if (result.video.height <= 0) {
                result.video.height = VideoUploadStatusManager.getCurrentVideoHeight(channel, filePath);
            }
        }
    }

    /**
     * 当uploadId为空时，上传视频文件
     * @param videoUploadTask   视频上传任务
     */
    private synchronized void uploadVideoFileWhenUploadIdEmpty(final VideoUploadTask videoUploadTask, String uploadFilePath) {
        // Silent return on a null task, as in uploadVideoFileWithPermissionCheck.
        if (videoUploadTask == null) {
            return;
        }
        // Both the original and the file to send must exist. On failure the trace biz type is
        // cleared and the listener stored in VideoUploadStatusManager is notified. Unlike the
        // checks in createUploadId, this path does not call fileUploadFailed.
        if (TextUtils.isEmpty(videoUploadTask.channel)
                || TextUtils.isEmpty(videoUploadTask.filePath)
                || !new File(videoUploadTask.filePath).exists()
                || TextUtils.isEmpty(uploadFilePath)
                || !new File(uploadFilePath).exists()) {
            // 4 上传失败：参数错误
            // 1) 上报日志
            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath);
            // 2) 清除业务类型
            VideoUploadTraceUtil.clearBizType();
            // 3) 回调
            VideoUploadStatusChangeUtil.onUploadStatusChange(VideoUploadStatusManager.getUploadListener(),
                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                            videoUploadTask.filePath, VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage));
            return;
        }
        // startFileUpload is called on both the create path and the resume path, each time before
        // its first request.
        VideoUploadStatusManager.startFileUpload();
        // The total size sent is the length of the file actually uploaded, which is the compressed
        // output when compression succeeded, not the original. The part size is fixed at 5242880
        // bytes (5 × 1,048,576).
        long totalSize = new File(uploadFilePath).length();
        // 分块大小 5M
        createUploadId(videoUploadTask, uploadFilePath, totalSize, 5242880L, VideoUploadStatusManager.getUploadListener());
    }

    /**
     * 创建上传id
     *
     * @param totalSize                     文件总的大小
     * @param partSize                      每次上传分块大小
     * @param videoUploadListener           视频上传监听器
     */
    private void createUploadId(final VideoUploadTask videoUploadTask,
                                final String uploadFilePath,
                                final long totalSize, final long partSize,
                                final IVideoUploadListener videoUploadListener) {
        // Same direct-to-listener report on a null task as the other private steps.
        if (videoUploadTask == null) {
            // 4 上传失败：参数错误
            if (videoUploadListener != null) {
                videoUploadListener.onUploadStatusChange(VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
            }
            return;
        }
        // totalSize and partSize must be positive, so a zero-byte upload file fails here with
        // PARAM_ERROR. onRetry re-enters this method, so the check runs again on each attempt and
        // catches a file that disappeared in between.
        if (TextUtils.isEmpty(videoUploadTask.channel)
                || TextUtils.isEmpty(videoUploadTask.filePath)
                || !new File(videoUploadTask.filePath).exists()
                || TextUtils.isEmpty(uploadFilePath)
                || !new File(uploadFilePath).exists()
                || totalSize <= 0
                || partSize <= 0) {
            // 4 上传失败：参数错误
            // 1) 上报日志
            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, null, VideoUploadStatusManager.getCurrentFileBlockCount(),
                    !TextUtils.isEmpty(videoUploadTask.filePath) && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0, totalSize);
            // 2) 上报埋点
            VideoUploadStatusManager.fileUploadFailed();
            // 3) 回调
            VideoUploadStatusChangeUtil.onUploadStatusChange(videoUploadListener,
                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                            videoUploadTask.filePath,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage));
            return;
        }
        // The channel, total size and part size go to the current model. The outcome arrives later
        // in the listener, not as a return value.
        videoUploadHttpModel.createUploadId(videoUploadTask.channel, totalSize, partSize, new IVideoUploadHttpModel.IVideoUploadHttpResultListener() {
            @Override
            public <T> void onResult(VideoUploadRequestResult requestResult, T data) {
                if (requestResult == VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS
                        && data instanceof CreateUploadIdResult) {
                    // uploadId names the server-side upload. uploadHost comes back with it and is
                    // stored alongside it in setCurrentUploadId.
                    String uploadId = ((CreateUploadIdResult) data).uploadId;
                    String uploadHost = ((CreateUploadIdResult) data).uploadHost;
                    VideoUploadTraceUtil.traceVideoFileCreateUploadIdResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS.resultValue,
                            VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS.resultValue, videoUploadTask.channel,
                            videoUploadTask.filePath, uploadFilePath, totalSize, partSize, uploadId);
                    // The block count is computed by VideoUploadFileUtil from the file itself. The
                    // partSize sent above is not passed to it.
                    int blockCount = VideoUploadFileUtil.getBlockCount(new File(uploadFilePath));
                    // A count of zero or less fails the upload even though the server has just
                    // issued an id; the id is not stored.
                    if (blockCount <= 0) {
                        // 4 上传失败：分片个数计算失败
                        // 1) 上报日志
                        VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_CALCULATE_BLOCK_COUNT_FAIL.errorDetail,
                                videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                new File(videoUploadTask.filePath).length(), totalSize);
                        // 2) 上报埋点
                        VideoUploadStatusManager.fileUploadFailed();
                        // 3) 回调
                        VideoUploadStatusChangeUtil.onUploadStatusChange(videoUploadListener,
                                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                                        videoUploadTask.filePath,
                                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_CALCULATE_BLOCK_COUNT_FAIL.errorDetail,
                                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_CALCULATE_BLOCK_COUNT_FAIL.toastMessage));
                        return;
                    }
                    // The id, block count and host are stored before tasks are queued, because
                    // addFileUploadTaskToExecutor reads the block list from
                    // VideoUploadStatusManager.
                    VideoUploadStatusManager.setCurrentUploadId(uploadId, blockCount, uploadHost);
                    addFileUploadTaskToExecutor(videoUploadTask, uploadFilePath, uploadId, videoUploadListener);
                } else {
                    // This field is assigned only in uploadVideoFileInner. If it is still null,
                    // the failure is traced and reported at once, with no retry.
                    if (createUploadIdRetryManager == null) {
                        // 4 上传失败: CreateUploadId失败
                        // 1) 上报日志
                        VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_CREATE_UPLOADID_FAIL.errorDetail,
                                videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, null, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                new File(videoUploadTask.filePath).length(), totalSize);
                        // 2) 回调
                        onCreateUploadIdFailed(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, totalSize, partSize, videoUploadListener);
                        return;
                    }
                    // The retry manager looks at the request result and calls back one of the
                    // methods below: retry, HTTP failure beyond the limit, network failure beyond
                    // the limit, auth failure, or interrupt.
                    createUploadIdRetryManager.retryWhenRequestError(requestResult, new VideoUploadRequestRetryManager.IRetryExecute() {
                        @Override
                        public void onRetry() {
                            // A retry re-enters createUploadId with the same arguments, so every
                            // validation runs again and the new attempt gets its own result
                            // listener.
                            createUploadId(videoUploadTask, uploadFilePath, totalSize, partSize, videoUploadListener);
                        }

                        @Override
                        public void onHttpRequestFailedBeyondMaxRetryCount() {
                            // 4 上传失败: CreateUploadId失败
                            // 1) 上报日志
                            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_CREATE_UPLOADID_FAIL.errorDetail,
                                    videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, null, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                    new File(videoUploadTask.filePath).length(), totalSize);
                            // 2) 回调
                            onCreateUploadIdFailed(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, totalSize, partSize, videoUploadListener);
                        }

                        // The same as the HTTP case, except that the trace gets a trailing true to
                        // mark the cause as a network error.
                        @Override
                        public void onNetworkBeyondMaxRetryCount() {
                            // 4 上传失败: CreateUploadId失败
                            // 1) 上报日志
                            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_CREATE_UPLOADID_FAIL.errorDetail,
                                    videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, null, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                    new File(videoUploadTask.filePath).length(), totalSize, true);
                            // 2) 回调
                            onCreateUploadIdFailed(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, totalSize, partSize, videoUploadListener);
                        }

                        // Auth failures do not go through onCreateUploadIdFailed. They trace both
                        // the upload failure and a create result marked AUTH_CHECK_FAIL, with the
                        // payload as JSON. They then mark the upload failed and report
                        // AUTH_CHECK_FAIL.
                        @Override
                        public void onAuthCheckFailed() {
                            // 4 上传失败: Auth验证失败
                            // 1) 上报日志
                            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_AUTH_CHECK_FAIL.errorDetail,
                                    videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, null, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                    new File(videoUploadTask.filePath).length(), totalSize);
                            VideoUploadTraceUtil.traceVideoFileCreateUploadIdResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_AUTH_CHECK_FAIL.resultValue,
                                    VideoUploadRequestResult.DATA_REQUEST_RESULT_AUTH_CHECK_FAIL.resultValue, videoUploadTask.channel, videoUploadTask.filePath,
                                    uploadFilePath, totalSize, partSize, JSON.toJSONString(data), VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_AUTH_CHECK_FAIL.errorDetail);
                            // 2) 回调
                            VideoUploadStatusManager.fileUploadFailed();
                            VideoUploadStatusChangeUtil.onUploadStatusChange(videoUploadListener,
                                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                                            videoUploadTask.filePath,
                                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_AUTH_CHECK_FAIL.errorDetail,
                                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_AUTH_CHECK_FAIL.toastMessage));
                        }

                        // An interrupt skips the traceVideoFileUploadFailed call that the other
                        // end cases make. onCreateUploadIdFailed still marks the upload failed and
                        // notifies the listener.
                        @Override
                        public void onRequestInterrupt() {
                            onCreateUploadIdFailed(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, totalSize, partSize, videoUploadListener);
                        }
                    });
                }
            }
        });
    }

    /**
     * 当uploadId存在时，获取视频分段上传情况
     *
     * @param videoUploadTask       上传任务
     * @param uploadFilePath        上传视频地址
     * @param uploadId              现在上传id
     */
    private void getBlockUploadStatusList(final VideoUploadTask videoUploadTask, final String uploadFilePath, final String uploadId) {
        // Silent return on a null task, as on the create path.
        if (videoUploadTask == null) {
            return;
        }
        // uploadId is checked here too, because retries re-enter with the same arguments. As on
        // the create path, a failure here clears the biz type and reports without calling
        // fileUploadFailed.
        if (TextUtils.isEmpty(videoUploadTask.channel)
                || TextUtils.isEmpty(uploadId)
                || TextUtils.isEmpty(videoUploadTask.filePath)
                || !new File(videoUploadTask.filePath).exists()
                || TextUtils.isEmpty(uploadFilePath)
                || !new File(uploadFilePath).exists()) {
            // 4 上传失败：参数错误
            // 1) 上报日志
            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                    !TextUtils.isEmpty(videoUploadTask.filePath) && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0,
                    !TextUtils.isEmpty(uploadFilePath) && new File(uploadFilePath).exists() ? new File(uploadFilePath).length() : 0);
            // 2) 清除业务类型
            VideoUploadTraceUtil.clearBizType();
            // 3) 回调
            VideoUploadStatusChangeUtil.onUploadStatusChange(VideoUploadStatusManager.getUploadListener(),
                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                            videoUploadTask.filePath, VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage));
            return;
        }
        // Marks the start of file upload on the resume path, mirroring
        // uploadVideoFileWhenUploadIdEmpty.
        VideoUploadStatusManager.startFileUpload();
        // The server's per-block state for this id decides between finishing at once and sending
        // only the blocks not yet done.
        videoUploadHttpModel.getBlockUploadStatus(uploadId, new IVideoUploadHttpModel.IVideoUploadHttpResultListener() {
            @Override
            public <T> void onResult(VideoUploadRequestResult requestResult, T data) {
                if (requestResult == VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS
                        && data instanceof GetBlockUploadStatusResult) {
                    GetBlockUploadStatusResult result = (GetBlockUploadStatusResult) data;
                    // A complete upload needs no block or completion request. The server info is
                    // patched for width and height, and SUCCESS is reported with the milliseconds
                    // elapsed since the trace start time. If info is null, the traced URL is null
                    // as well.
                    if (result.complete) {
                        // 1) 视频宽高信息检查
                        videoWidthHeightCheck(videoUploadTask.channel, videoUploadTask.filePath, result.info);
                        // 2) 上传完毕直接返回数据
                        VideoUploadTraceUtil.traceVideoFileUploadSuccess(videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath,
                                uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                new File(videoUploadTask.filePath).length(), new File(uploadFilePath).length(),
                                result.info == null ? null : result.info.url);
                        // The upload is marked successful before the listener hears of it, so a
                        // listener that queries the status manager sees the final state.
                        VideoUploadStatusManager.fileUploadSuccess();
                        VideoUploadStatusChangeUtil.onUploadStatusChange(VideoUploadStatusManager.getUploadListener(),
                                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_SUCCESS,
                                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                                        videoUploadTask.filePath, VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_SUCCESS.errorDetail,
                                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_SUCCESS.toastMessage,
                                        System.currentTimeMillis() - VideoUploadTraceUtil.getFileUploadStartMillis(), result.info));
                    } else {
                        // 2) 继续上传未上传完毕的分块
                        VideoUploadStatusManager.initRestartVideoUploadStatus(videoUploadTask.filePath, uploadFilePath,
                                uploadId, result, VideoUploadStatusManager.getUploadListener());
                        // initRestartVideoUploadStatus runs first with the server result.
                        // addFileUploadTaskToExecutor then reads the block list from
                        // VideoUploadStatusManager to choose which blocks to send.
                        addFileUploadTaskToExecutor(videoUploadTask, uploadFilePath, uploadId, VideoUploadStatusManager.getUploadListener());
                        // Traced after the tasks are queued, recording the whole server result as
                        // JSON.
                        VideoUploadTraceUtil.traceVideoFileGetBlockStatusResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS.resultValue,
                                VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS.resultValue, videoUploadTask.channel,
                                videoUploadTask.filePath, uploadFilePath, uploadId, JSON.toJSONString(data));
                    }
                } else {
                    // Null only if uploadVideoFileInner never assigned it; the failure is then
                    // reported without retrying.
                    if (getBlockUploadStatusRetryManager == null) {
                        // 4 上传失败：获取分块状态失败
                        // 1) 上报日志
                        VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_GET_BLOCK_UPLOAD_STATUS_FAILED.errorDetail,
                                videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                new File(videoUploadTask.filePath).length(), new File(uploadFilePath).length());
                        // 2) 回调
                        onGetBlockUploadStatusError(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, uploadId);
                        return;
                    }
                    // The retry flow matches the one for createUploadId. An auth failure on this
                    // request reports its own failure.
                    getBlockUploadStatusRetryManager.retryWhenRequestError(requestResult, new VideoUploadRequestRetryManager.IRetryExecute() {
                        @Override
                        public void onRetry() {
                            // A retry re-enters with the same task, path and id, repeating the
                            // validation above and the startFileUpload call.
                            getBlockUploadStatusList(videoUploadTask, uploadFilePath, uploadId);
                        }

                        @Override
                        public void onHttpRequestFailedBeyondMaxRetryCount() {
                            // 4 上传失败：获取分块状态失败
                            // 1) 上报日志
                            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_GET_BLOCK_UPLOAD_STATUS_FAILED.errorDetail,
                                    videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                    new File(videoUploadTask.filePath).length(), new File(uploadFilePath).length());
                            // 2) 回调
                            onGetBlockUploadStatusError(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, uploadId);
                        }

                        // Like the HTTP case, with a trailing true in the trace to mark a network
                        // error.
                        @Override
                        public void onNetworkBeyondMaxRetryCount() {
                            // 4 上传失败：获取分块状态失败
                            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_GET_BLOCK_UPLOAD_STATUS_FAILED.errorDetail,
                                    videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                    new File(videoUploadTask.filePath).length(), new File(uploadFilePath).length(), true);
                            // 2) 回调
                            onGetBlockUploadStatusError(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, uploadId);
                        }

                        @Override
                        public void onAuthCheckFailed() {
                            // Auth failure on a request that already has an id goes to the shared
                            // handler, with the listener stored in VideoUploadStatusManager.
                            onAuthCheckFailedAfterUploadId(videoUploadTask, uploadFilePath, uploadId, VideoUploadStatusManager.getUploadListener());
                        }

                        @Override
                        public void onRequestInterrupt() {
                            // An interrupt goes straight to the error handler, without the
                            // traceVideoFileUploadFailed call.
                            onGetBlockUploadStatusError(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, uploadId);
                        }
                    });
                }
            }
        });
    }

    /**
     * 添加文件上传任务到线程池中
     *
     * @param uploadId              uploadId
     * @param trulyUploadFilePath   真正上传文件地址
     */
    private void addFileUploadTaskToExecutor(final VideoUploadTask videoUploadTask, final String trulyUploadFilePath,
                                             final String uploadId, final IVideoUploadListener uploadListener) {
        // Same direct-to-listener report on a null task.
        if (videoUploadTask == null) {
            // 4 上传失败：参数错误
            if (uploadListener != null) {
                uploadListener.onUploadStatusChange(VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
            }
            return;
        }
        // Unlike the create and status steps, the channel is not checked here; only the id and the
        // two files are.
        if (TextUtils.isEmpty(uploadId)
                || TextUtils.isEmpty(videoUploadTask.filePath)
                || !new File(videoUploadTask.filePath).exists()
                || TextUtils.isEmpty(trulyUploadFilePath)
                || !new File(trulyUploadFilePath).exists()) {
            // 4 上传失败：参数错误
            // 1) 上报日志
            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                    !TextUtils.isEmpty(videoUploadTask.filePath) && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0,
                    !TextUtils.isEmpty(trulyUploadFilePath) && new File(trulyUploadFilePath).exists() ? new File(trulyUploadFilePath).length() : 0);
            // 2) 上报埋点
            VideoUploadStatusManager.fileUploadFailed();
            // 3) 回调
            VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                            videoUploadTask.filePath,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage));
            return;
        }
        // A null or empty list is not treated as done: it fails with PARAM_ERROR, marks the upload
        // failed and notifies the listener.
        List<VideoFileUploadData> uploadDataList = VideoUploadStatusManager.getUploadDataList();
        if (uploadDataList == null || uploadDataList.isEmpty()) {
            // 4 上传失败：参数错误
            // 1) 上报日志
            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                    !TextUtils.isEmpty(videoUploadTask.filePath) && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0,
                    !TextUtils.isEmpty(trulyUploadFilePath) && new File(trulyUploadFilePath).exists() ? new File(trulyUploadFilePath).length() : 0);
            // 2) 上报埋点
            VideoUploadStatusManager.fileUploadFailed();
            // 3) 回调
            VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                            videoUploadTask.filePath,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage));
            return;
        }
        // On a resume every block may already be done under this id. In that case no block task is
        // queued and the completion request is sent at once.
        if (VideoUploadStatusManager.isAllTaskSuccess(uploadId)) {
            // 上传完成
            uploadComplete(videoUploadTask, trulyUploadFilePath, uploadId, uploadListener);
        } else {
            // Every block whose status is not SUCCESS is queued, and its list index is the block
            // index given to the task. Example: four blocks with 0 and 2 marked SUCCESS queue
            // tasks for indexes 1 and 3 only.
            for (int i = 0; i < uploadDataList.size(); i++) {
                VideoFileUploadData fileUploadData = uploadDataList.get(i);
                if (fileUploadData.getUploadStatus() !=
                        VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_SUCCESS) {
                    addSingleBlockUploadTaskToExecutor(videoUploadTask, trulyUploadFilePath, uploadId, i, uploadListener);
                }
            }
        }
    }

    /**
     * 添加单个分块上传任务到线程池中
     *
     * @param trulyUploadFilePath   真正上传文件地址
     * @param uploadId              uploadId
     * @param blockIndex            分块序号
     * @param uploadListener        监听器
     */
    private void addSingleBlockUploadTaskToExecutor(final VideoUploadTask videoUploadTask, final String trulyUploadFilePath,
                                                    final String uploadId, int blockIndex, final IVideoUploadListener uploadListener) {
        // Same direct-to-listener report on a null task.
        if (videoUploadTask == null) {
            // 4 上传失败：参数错误
            if (uploadListener != null) {
                uploadListener.onUploadStatusChange(VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
            }
            return;
        }
        // Only a negative block index is rejected here; there is no upper-bound check against the
        // block count.
        if (TextUtils.isEmpty(uploadId)
                || TextUtils.isEmpty(videoUploadTask.filePath)
                || !new File(videoUploadTask.filePath).exists()
                || TextUtils.isEmpty(trulyUploadFilePath)
                || !new File(trulyUploadFilePath).exists()
                || blockIndex < 0) {
            // 4 上传失败：参数错误
            // 1) 上报日志
            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                    !TextUtils.isEmpty(videoUploadTask.filePath) && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0,
                    !TextUtils.isEmpty(trulyUploadFilePath) && new File(trulyUploadFilePath).exists() ? new File(trulyUploadFilePath).length() : 0);
            // 2) 上报埋点
            VideoUploadStatusManager.fileUploadFailed();
            // 3) 回调
            VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                            videoUploadTask.filePath,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage));
            return;
        }
        // Each block task gets the block index, the id, both paths and the current
        // videoUploadHttpModel. The listener below is how a task reports back to this manager.
        SingleBlockUploadTask blockUploadTask = new SingleBlockUploadTask(blockIndex, videoUploadTask.channel, uploadId, videoUploadTask.filePath,
                trulyUploadFilePath, videoUploadHttpModel, new IVideoBlockUploadResultListener() {
            @Override
            public void onTotalBlockUploadSuccess(String channel, String filePath, String trulyUploadFilePath, String uploadId) {
                // The executor manager is told first, then the completion request is sent. The
                // path and id passed on are the callback's own parameters, which shadow the outer
                // ones.
                VideoUploadExecutorManager.taskComplete();
                uploadComplete(videoUploadTask, trulyUploadFilePath, uploadId, uploadListener);
            }

            @Override
            public void onUploadInterrupt(String channel, String filePath, String trulyUploadFilePath, String uploadId) {
            }

            @Override
            public void onNetWorkError(String channel, String filePath, String trulyUploadFilePath, String uploadId) {
                // Network failures end the whole upload through singleBlockUploadFailed, with the
                // network flag true for the trace.
                singleBlockUploadFailed(channel, filePath, trulyUploadFilePath, uploadId, VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_NETWORK_ERROR,
                        true, uploadListener);
            }

            @Override
            public void onBlockExceedsFailedCountLimit(String channel, String filePath, String trulyUploadFilePath, String uploadId) {
                // Reaching the per-block failure limit also ends the whole upload; the network
                // flag is false.
                singleBlockUploadFailed(channel, filePath, trulyUploadFilePath, uploadId, VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_EXCEEDS_FAIL_LIMIT_COUNT,
                        false, uploadListener);
            }
        });
        // Runs on the shared executor, which cancelAllTask stops on cancel or on block failure.
        VideoUploadExecutorManager.getVideoUploadExecutor().execute(blockUploadTask);
    }

    /**
     * 上传完成
     *
     * @param uploadId              uploadId
     * @param trulyUploadFilePath   真正上传文件地址
     * @param uploadListener        监听器
     */
    private void uploadComplete(final VideoUploadTask videoUploadTask, final String trulyUploadFilePath, final String uploadId,
                                final IVideoUploadListener uploadListener) {
        // Same direct-to-listener report on a null task.
        if (videoUploadTask == null) {
            // 4 上传失败：参数错误
            if (uploadListener != null) {
                uploadListener.onUploadStatusChange(VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
            }
            return;
        }
        // On this step's parameter failure, the reported task info has no channel or path: the
        // shorter combineVideoUploadTaskInfo overload is used.
        if (TextUtils.isEmpty(uploadId)
                || TextUtils.isEmpty(videoUploadTask.filePath)
                || !new File(videoUploadTask.filePath).exists()
                || TextUtils.isEmpty(trulyUploadFilePath)
                || !new File(trulyUploadFilePath).exists()) {
            // 4 上传失败：参数错误
            // 1) 上报日志
            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                    !TextUtils.isEmpty(videoUploadTask.filePath) && new File(videoUploadTask.filePath).exists() ? new File(videoUploadTask.filePath).length() : 0,
                    !TextUtils.isEmpty(trulyUploadFilePath) && new File(trulyUploadFilePath).exists() ? new File(trulyUploadFilePath).length() : 0);
            // 2) 上报埋点
            VideoUploadStatusManager.fileUploadFailed();
            // 3) 回调
            VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                    VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage));
            return;
        }
        // The task's syncStandardize flag is passed through with the id. A success must carry a
        // VideoUploadCompleteResponse.
        videoUploadHttpModel.uploadComplete(uploadId, videoUploadTask.syncStandardize, new IVideoUploadHttpModel.IVideoUploadHttpResultListener() {
            @Override
            public <T> void onResult(VideoUploadRequestResult requestResult, T data) {
                if (requestResult == VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS
                        && data instanceof VideoUploadCompleteResponse) {
                    // 视频宽高信息检查
                    videoWidthHeightCheck(videoUploadTask.channel, videoUploadTask.filePath, (VideoUploadCompleteResponse) data);
                    VideoUploadTraceUtil.traceVideoFileUploadCompleteResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS.resultValue,
                            VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS.resultValue, videoUploadTask.channel, videoUploadTask.filePath,
                            trulyUploadFilePath, uploadId, JSON.toJSONString(data));
                    VideoUploadTraceUtil.traceVideoFileUploadSuccess(videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId,
                            VideoUploadStatusManager.getCurrentFileBlockCount(), new File(videoUploadTask.filePath).length(), new File(trulyUploadFilePath).length(),
                            ((VideoUploadCompleteResponse) data).url);
                    // The upload is marked successful before the listener receives SUCCESS, the
                    // elapsed milliseconds and the whole response.
                    VideoUploadStatusManager.fileUploadSuccess();
                    VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener,
                            VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_SUCCESS,
                            VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel, videoUploadTask.filePath,
                                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_SUCCESS.errorDetail,
                                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_SUCCESS.toastMessage,
                                    System.currentTimeMillis() - VideoUploadTraceUtil.getFileUploadStartMillis(),
                                    ((VideoUploadCompleteResponse) data)));
                } else {
                    // Null only if uploadVideoFileInner never assigned it; the failure is then
                    // reported without retrying.
                    if (uploadCompleteRetryManager == null) {
                        // 4 上传失败：完成上传失败
                        // 1) 上报日志
                        VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPLETE_UPLOAD_FAILED.errorDetail,
                                videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                new File(videoUploadTask.filePath).length(), new File(trulyUploadFilePath).length());
                        // 2) 回调
                        onUploadCompleteError(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, uploadListener);
                        return;

                    }
                    // An auth failure while completing the upload reports its own failure below.
                    uploadCompleteRetryManager.retryWhenRequestError(requestResult, new VideoUploadRequestRetryManager.IRetryExecute() {
                        @Override
                        public void onRetry() {
                            // A retry re-sends the completion request with the same id and the
                            // same listener, repeating the validation first.
                            uploadComplete(videoUploadTask, trulyUploadFilePath, uploadId, uploadListener);
                        }

                        @Override
                        public void onHttpRequestFailedBeyondMaxRetryCount() {
                            // 4 上传失败：完成上传失败
                            // 1) 上报日志
                            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPLETE_UPLOAD_FAILED.errorDetail,
                                    videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                    new File(videoUploadTask.filePath).length(), new File(trulyUploadFilePath).length());
                            // 2) 回调
                            onUploadCompleteError(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, uploadListener);
                        }

                        // Like the HTTP case, with a trailing true in the trace to mark a network
                        // error.
                        @Override
                        public void onNetworkBeyondMaxRetryCount() {
                            // 4 上传失败：完成上传失败
                            // 1) 上报日志
                            VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPLETE_UPLOAD_FAILED.errorDetail,
                                    videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                                    new File(videoUploadTask.filePath).length(), new File(trulyUploadFilePath).length(), true);
                            // 2) 回调
                            onUploadCompleteError(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, uploadListener);
                        }

                        @Override
                        public void onAuthCheckFailed() {
                            // Auth failure on completion uses the shared handler, with the
                            // listener this method was given.
                            onAuthCheckFailedAfterUploadId(videoUploadTask, trulyUploadFilePath, uploadId, uploadListener);
                        }

                        @Override
                        public void onRequestInterrupt() {
                            // An interrupt goes straight to the error handler, without the
                            // traceVideoFileUploadFailed call.
                            onUploadCompleteError(requestResult, data, videoUploadTask.channel, videoUploadTask.filePath, trulyUploadFilePath, uploadId, uploadListener);
                        }
                    });
                }
            }
        });
    }

    /**
     * 分块上传失败
     *
     * @param trulyUploadFilePath   真正上传视频地址
     * @param uploadId              uploadId
     * @param errorMessage          错误信息
     * @param isNetworkError        是否是网络错误
     * @param uploadListener        监听器
     */
    private synchronized void singleBlockUploadFailed(String channel, String filePath, final String trulyUploadFilePath, final String uploadId,
                                                      final VideoFileUploadErrorMessage errorMessage, boolean isNetworkError, IVideoUploadListener uploadListener) {
        // Several block tasks can fail. The method is synchronized, so their calls are checked one
        // at a time, and the body runs only when fileUploadStatusRepeatCheck returns true for
        // FAILED.
        if (VideoUploadStatusManager.fileUploadStatusRepeatCheck(VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED)) {
            // 4 上传失败：分块上传失败
            // 1) 上报日志
            VideoUploadTraceUtil.traceVideoFileUploadFailed(errorMessage.errorDetail, channel, filePath, trulyUploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                    new File(filePath).length(), new File(trulyUploadFilePath).length(), isNetworkError);
            // 2) 停止任务管理器
            VideoUploadExecutorManager.cancelAllTask();
            // 3) 更新上传状态并清除上传信息
            VideoUploadStatusManager.fileUploadFailed();
            // Unlike the create, status and completion failures, a block failure also cancels all
            // queued tasks and clears the stored upload info.
            VideoUploadStatusManager.clearVideoUploadInfo();
            // 4) 回调
            VideoUploadStatusChangeUtil.onUploadStatusChange(uploadListener, VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                    VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(channel, filePath,
                            errorMessage.errorDetail, errorMessage.toastMessage));
        }
    }

    /**
     * CreateUploadId失败
     * @param requestResult     请求结果类型
     * @param data              结果数据
     * @param channel           视频上传渠道
     * @param filePath          文件地址
     * @param uploadFilePath    最终上传文件地址
     * @param totalSize         视频总长度
     * @param partSize          分块大小
     * @param listener          监听器
     * @param <T>               T
     */
    private <T> void onCreateUploadIdFailed(VideoUploadRequestResult requestResult, T data, String channel, String filePath,
                                            String uploadFilePath, long totalSize, long partSize, IVideoUploadListener listener) {
        // The raw response body is extracted only when the payload is a CTHTTPError; any other
        // payload gives null.
        String rawErrorString = data instanceof CTHTTPError ? getRawErrorString((CTHTTPError) data) : null;
        // The first result code is always FAILED. The second is the actual request result, or
        // FAILED when that is null. The payload is logged as JSON.
        VideoUploadTraceUtil.traceVideoFileCreateUploadIdResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED.resultValue,
                requestResult == null ? VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED.resultValue :
                        requestResult.resultValue, channel, filePath, uploadFilePath,
                totalSize, partSize, JSON.toJSONString(data), rawErrorString);
        // 2 上传失败：CreateUploadId失败
        VideoUploadStatusManager.fileUploadFailed();
        // Whatever the cause, the listener is told CREATE_UPLOADID_FAIL.
        VideoUploadStatusChangeUtil.onUploadStatusChange(listener,
                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(channel, filePath,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_CREATE_UPLOADID_FAIL.errorDetail,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_CREATE_UPLOADID_FAIL.toastMessage));
    }

    /**
     * GetBlockUploadStatus失败
     * @param requestResult     请求结果类型
     * @param data              结果数据
     * @param channel           视频上传渠道
     * @param filePath          文件地址
     * @param uploadFilePath    最终上传文件地址
     * @param uploadId          上传id
     * @param <T>               T
     */
    /**
     * 4 上传失败: Auth验证失败 (a request made with an upload id)
     */
    private void onAuthCheckFailedAfterUploadId(VideoUploadTask videoUploadTask, String uploadFilePath, String uploadId, IVideoUploadListener listener) {
        // Shared by the block-status and completion paths once an id exists. Unlike the create
        // path's auth handling, the trace here includes the id and both file lengths.
        VideoUploadTraceUtil.traceVideoFileUploadFailed(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_AUTH_CHECK_FAIL.errorDetail,
                videoUploadTask.channel, videoUploadTask.filePath, uploadFilePath, uploadId, VideoUploadStatusManager.getCurrentFileBlockCount(),
                new File(videoUploadTask.filePath).length(), new File(uploadFilePath).length());
        VideoUploadStatusManager.fileUploadFailed();
        VideoUploadStatusChangeUtil.onUploadStatusChange(listener,
                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(videoUploadTask.channel,
                        videoUploadTask.filePath,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_AUTH_CHECK_FAIL.errorDetail,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_AUTH_CHECK_FAIL.toastMessage));
    }

    /**
     * Records the block-status failure with the actual result code, the payload as JSON and the
     * raw body, then marks the upload failed. It takes no listener parameter, so
     * GET_BLOCK_UPLOAD_STATUS_FAILED goes to the listener held by VideoUploadStatusManager.
     */
    private <T> void onGetBlockUploadStatusError(VideoUploadRequestResult requestResult, T data, String channel, String filePath,
                                                 String uploadFilePath, String uploadId) {
        String rawErrorString = data instanceof CTHTTPError ? getRawErrorString((CTHTTPError) data) : null;
        VideoUploadTraceUtil.traceVideoFileGetBlockStatusResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED.resultValue,
                requestResult == null ? VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED.resultValue :
                        requestResult.resultValue, channel, filePath, uploadFilePath, uploadId, JSON.toJSONString(data), rawErrorString);
        VideoUploadStatusManager.fileUploadFailed();
        VideoUploadStatusChangeUtil.onUploadStatusChange(VideoUploadStatusManager.getUploadListener(),
                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(channel, filePath,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_GET_BLOCK_UPLOAD_STATUS_FAILED.errorDetail,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_GET_BLOCK_UPLOAD_STATUS_FAILED.toastMessage));
    }

    /**
     * uploadComplete失败
     * @param requestResult     请求结果类型
     * @param data              结果数据
     * @param channel           视频上传渠道
     * @param filePath          文件地址
     * @param uploadFilePath    最终上传文件地址
     * @param uploadId          上传id
     * @param listener          监听器
     * @param <T>               T
     */
    private <T> void onUploadCompleteError(VideoUploadRequestResult requestResult, T data, String channel, String filePath,
                                           String uploadFilePath, String uploadId, IVideoUploadListener listener) {
        // Extracts the raw body only when the payload is a CTHTTPError; any other payload gives
        // null.
        String rawErrorString = data instanceof CTHTTPError ? getRawErrorString((CTHTTPError) data) : null;
        // Result codes follow the same pattern as the create failure: FAILED first, then the
        // actual result or FAILED when null.
        VideoUploadTraceUtil.traceVideoFileUploadCompleteResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED.resultValue,
                requestResult == null ? VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED.resultValue :
                        requestResult.resultValue, channel, filePath, uploadFilePath, uploadId, JSON.toJSONString(data), rawErrorString);
        VideoUploadStatusManager.fileUploadFailed();
        // The reported task info has no channel or path, because the shorter
        // combineVideoUploadTaskInfo overload is used.
        VideoUploadStatusChangeUtil.onUploadStatusChange(listener,
                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPLETE_UPLOAD_FAILED.errorDetail,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPLETE_UPLOAD_FAILED.toastMessage));
    }

    /**
     * Converts the raw response body of the error's exception into a String, using the platform
     * default charset. It returns null when there is no exception or no body, and any exception
     * thrown while reading is swallowed, which also gives null.
     */
    private String getRawErrorString(CTHTTPError error) {
        String rawString = null;
        try {
            rawString = error.exception != null && error.exception.getResponseRawBodyData() != null
                    ? new String(error.exception.getResponseRawBodyData()) : null;
        } catch (Exception e) {
        }
        return rawString;
    }

    /**
     * 视频上传监听器
     */
    public interface IVideoUploadListener {
        // 上传状态回调
        <T> void onUploadStatusChange(VideoFileUploadStatus status, T data);
        // 压缩进度回调
        void onVideoEditorProgressChange(float currentProgress, boolean isFinish);
        // 总的上传进度回调
        void onUploadProgressChange(long totalBlockSize, long currentUploadBlockSize, boolean isComplete);
        // 分块上传进度回调
        void onSingleBlockUploadProgressChange(int currentUploadBlockIndex, long currentUploadBlockSize, long index, boolean isComplete);
    }

    /**
     * Implemented in addSingleBlockUploadTaskToExecutor. Total success sends the completion
     * request. A network error and a reached failure limit both end the upload through
     * singleBlockUploadFailed and differ only in the network flag.
     */
    public interface IVideoBlockUploadResultListener {
        // 分块上传成功
        void onTotalBlockUploadSuccess(String channel, String filePath, String trulyUploadFilePath, String uploadId);
        // 分块上传被打断
        void onUploadInterrupt(String channel, String filePath, String trulyUploadFilePath, String uploadId);
        // 网络错误
        void onNetWorkError(String channel, String filePath, String trulyUploadFilePath, String uploadId);
        // 上传超出次数限制
        void onBlockExceedsFailedCountLimit(String channel, String filePath, String trulyUploadFilePath, String uploadId);
    }

    /**
     * Receives the outcome of cancelVideoUpload. The message is either the error detail of a
     * VideoFileUploadErrorMessage or the editor's own detail message.
     */
    public interface IVideoUploadCancelListener {
        void onCancelResult(VideoUploadCancelResult cancelResult, String message);
    }
}
