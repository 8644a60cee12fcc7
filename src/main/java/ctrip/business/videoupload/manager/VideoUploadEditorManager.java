package ctrip.business.videoupload.manager;

import android.text.TextUtils;

import ctrip.business.videoupload.bean.VideoEditorCancelResult;
import ctrip.business.videoupload.bean.VideoEditorResult;
import ctrip.business.videoupload.bean.VideoFileUploadErrorMessage;
import ctrip.business.videoupload.bean.VideoResolution;
import ctrip.business.videoupload.util.VideoUploadTraceUtil;

import java.io.File;

/**
 * 视频压缩管理：compression runs in Tencent's LiteAV editor, a dynamic SDK ("LiveStream") that this
 * build does not load, so every request ends in the editor's failure answer, which the upload
 * takes as "send the original file".
 */
public class VideoUploadEditorManager {

    private static final VideoUploadEditorManager instance = new VideoUploadEditorManager();

    public interface IVideoEditorListener {
        void onEditorStart();

        void onEditorProgress(float progress, boolean isFinish);

        <T> void onEditorResult(VideoEditorResult editorResult, T data);
    }

    public interface IVideoEditorCancelListener {
        void onCancelResult(VideoEditorCancelResult cancelResult, String detailMessage);
    }

    public static VideoUploadEditorManager getInstance() {
        return instance;
    }

    /** No compression runs without the editor SDK. */
    public boolean isEditorExecuting(String channel, String filePath) {
        return false;
    }

    public void compressVideo(String bizType, String channel, String filePath, IVideoEditorListener listener) {
        compressVideo(bizType, channel, filePath, VideoResolution.RESOLUTION_1080P, listener);
    }

    public void compressVideo(String bizType, String channel, String filePath, VideoResolution resolution,
                              IVideoEditorListener listener) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            listener.onEditorResult(VideoEditorResult.VIDEO_EDITOR_RESULT_FAILED,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
            return;
        }
        VideoUploadTraceUtil.traceVideoFileUploadCompressFailed(bizType, channel, filePath, new File(filePath).length(),
                VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPRESS_VIDEO_FAILED.description);
        listener.onEditorResult(VideoEditorResult.VIDEO_EDITOR_RESULT_FAILED,
                VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPRESS_VIDEO_FAILED.errorDetail);
    }

    public void cancelEditor(IVideoEditorCancelListener listener) {
        cancelEditor(null, null, null, listener);
    }

    public void cancelEditor(String bizType, String channel, String filePath, IVideoEditorCancelListener listener) {
        if (listener != null) {
            listener.onCancelResult(VideoEditorCancelResult.VIDEO_EDITOR_CANCEL_RESULT_FAILED,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_TASK_NOT_FOUND.errorDetail);
        }
    }
}
