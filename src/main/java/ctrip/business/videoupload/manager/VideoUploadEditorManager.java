/*
 * Runs video compression through the shared TXMediaEditor and keeps track of the one job currently
 * running. That job is three fields, channel, path and listener, which change only under the
 * instance lock. compressVideo sets them, and whichever comes first of the editor's completion or
 * cancelEditor clears them. The listener's identity ties a completion to its job: a completion
 * whose listener is no longer the tracked one is dropped, so a cancelled job never reports twice.
 * Starting another compression replaces the tracked job, so only the latest one can deliver a
 * result.
 */
package ctrip.business.videoupload.manager;

import android.text.TextUtils;

import ctrip.base.component.editor.ICTMediaEditor;
import ctrip.base.component.editor.param.CTVideoResolution;
import ctrip.base.component.editor.tx.TXMediaEditor;
import ctrip.business.videoupload.bean.VideoEditorCancelResult;
import ctrip.business.videoupload.bean.VideoEditorResult;
import ctrip.business.videoupload.bean.VideoFileUploadErrorMessage;
import ctrip.business.videoupload.bean.VideoResolution;
import ctrip.business.videoupload.util.VideoUploadTraceUtil;
import ctrip.foundation.FoundationContextHolder;

import java.io.File;

/**
 * 视频压缩管理：compresses one video at a time with Tencent's LiteAV editor (TXMediaEditor) into the
 * app's cache; the listener gets the compressed file, or a failure, which the upload takes as "send
 * the original file".
 */
public class VideoUploadEditorManager {

    private static final VideoUploadEditorManager instance = new VideoUploadEditorManager();

    /**
     * All three fields are set and cleared together under the lock, so a non-null path means the
     * channel and listener are non-null too.
     */
    private String executingChannel;
    private String executingFilePath;
    private IVideoEditorListener executingListener;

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

    /** Whether the video of this channel and path is being compressed now. */
    public synchronized boolean isEditorExecuting(String channel, String filePath) {
        // Case is ignored for both channel and path. With no job running the path is null and the
        // answer is false.
        return executingFilePath != null && executingChannel.equalsIgnoreCase(channel) && executingFilePath.equalsIgnoreCase(filePath);
    }

    public void compressVideo(String bizType, String channel, String filePath, IVideoEditorListener listener) {
        compressVideo(bizType, channel, filePath, VideoResolution.RESOLUTION_1080P, listener);
    }

    public void compressVideo(final String bizType, final String channel, final String filePath, VideoResolution resolution,
                              final IVideoEditorListener listener) {
        // Without a listener nobody could receive the result, so nothing is started.
        if (listener == null) {
            return;
        }
        // Bad input fails at once, before any state changes or tracing.
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            listener.onEditorResult(VideoEditorResult.VIDEO_EDITOR_RESULT_FAILED,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
            return;
        }
        final long fileSize = new File(filePath).length();
        // The name depends only on the source path's hash and the resolution, so compressing the
        // same file at the same resolution again writes to the same cache file. Math.abs drops the
        // minus sign of negative hashes.
        final File output = new File(FoundationContextHolder.getContext().getCacheDir(),
                "videoupload_" + Math.abs(filePath.hashCode()) + "_" + resolution.getDescription() + ".mp4");
        // Replaces any job still tracked. That job's later completion will see a different
        // listener and be dropped.
        synchronized (this) {
            executingChannel = channel;
            executingFilePath = filePath;
            executingListener = listener;
        }
        VideoUploadTraceUtil.traceVideoFileUploadCompressStart(bizType, channel, filePath, fileSize);
        listener.onEditorStart();
        ICTMediaEditor editor = TXMediaEditor.getInstance();
        editor.setVideoPath(filePath);
        // The resolution's description must be the suffix of a CTVideoResolution constant, or
        // valueOf throws IllegalArgumentException.
        editor.generateVideo(CTVideoResolution.valueOf("CT_VIDEO_RESOLUTION_" + resolution.getDescription()), output.getAbsolutePath(),
                new ICTMediaEditor.IVideoGenerateListener() {
                    @Override
                    public void onGenerateProgress(float progress) {
                        // Progress goes straight to the listener with isFinish false; the
                        // finishing call comes from completion.
                        listener.onEditorProgress(progress, false);
                    }

                    @Override
                    public void onGenerateComplete(int retCode, String descMsg) {
                        // The check and the clear happen together under the lock, so a racing
                        // cancelEditor and this completion cannot both report to the listener.
                        synchronized (VideoUploadEditorManager.this) {
                            if (executingListener != listener) {
                                return; // cancelled
                            }
                            executingChannel = executingFilePath = null;
                            executingListener = null;
                        }
                        // The final progress call comes before the result, so listeners see
                        // progress finish first.
                        listener.onEditorProgress(1f, true);
                        // Success needs both a zero return code and the output file on disk.
                        // Anything else is reported as a compression failure, with the code and
                        // message traced.
                        if (retCode == 0 && output.exists()) {
                            VideoUploadTraceUtil.traceVideoFileUploadCompressSuccess(bizType, channel, filePath, fileSize,
                                    output.getAbsolutePath(), output.length());
                            listener.onEditorResult(VideoEditorResult.VIDEO_EDITOR_RESULT_SUCCESS, output.getAbsolutePath());
                        } else {
                            VideoUploadTraceUtil.traceVideoFileUploadCompressFailed(bizType, channel, filePath, fileSize,
                                    retCode + " " + descMsg);
                            listener.onEditorResult(VideoEditorResult.VIDEO_EDITOR_RESULT_FAILED,
                                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPRESS_VIDEO_FAILED.errorDetail);
                        }
                    }
                });
    }

    public void cancelEditor(IVideoEditorCancelListener listener) {
        // Cancels whatever is running, as read from the tracked fields. With nothing running it
        // reports a failed cancel.
        cancelEditor(null, executingChannel, executingFilePath, listener);
    }

    /** Stops the running compression of this channel and path; its listener gets a cancel result. */
    public void cancelEditor(String bizType, String channel, String filePath, IVideoEditorCancelListener listener) {
        IVideoEditorListener cancelled = null;
        synchronized (this) {
            // isEditorExecuting takes the same lock again, which Java allows because the lock is
            // reentrant.
            if (isEditorExecuting(channel, filePath)) {
                cancelled = executingListener;
                executingChannel = executingFilePath = null;
                executingListener = null;
            }
        }
        // The editor is cleared and callbacks run outside the lock, so listener code never runs
        // while the lock is held.
        if (cancelled != null) {
            TXMediaEditor.getInstance().clear();
            // The compressing listener gets Cancel with null data, and its editor completion, if
            // one still comes, is dropped.
            cancelled.onEditorResult(VideoEditorResult.VIDEO_EDITOR_RESULT_CANCEL, null);
        }
        // The cancel listener hears Success only when a job matching the channel and path was
        // stopped; otherwise it hears Failed with a task-not-found detail.
        if (listener != null) {
            if (cancelled != null) {
                listener.onCancelResult(VideoEditorCancelResult.VIDEO_EDITOR_CANCEL_RESULT_SUCCESS,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_SUCCESS.errorDetail);
            } else {
                listener.onCancelResult(VideoEditorCancelResult.VIDEO_EDITOR_CANCEL_RESULT_FAILED,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_TASK_NOT_FOUND.errorDetail);
            }
        }
    }
}
