/*
 * Delivers upload status callbacks and builds task-info objects. onUploadStatusChange logs a
 * status and forwards it with a payload to a listener. The combineVideoUploadTaskInfo overloads
 * assemble a VideoUploadTaskInfo, and the two-argument one fills the current channel and file path
 * from VideoUploadStatusManager.
 */
package ctrip.business.videoupload.util;

import android.text.TextUtils;

import ctrip.business.videoupload.bean.VideoFileUploadStatus;
import ctrip.business.videoupload.bean.VideoUploadTaskInfo;
import ctrip.business.videoupload.http.response.VideoUploadCompleteResponse;
import ctrip.business.videoupload.manager.VideoUploadManager;
import ctrip.business.videoupload.manager.VideoUploadStatusManager;

public class VideoUploadStatusChangeUtil {

    /**
     * Synchronized on the class, so callbacks from different threads reach listeners one at a
     * time. A null listener or a null status drops the event silently.
     */
    public static synchronized <T> void onUploadStatusChange(VideoUploadManager.IVideoUploadListener listener, VideoFileUploadStatus uploadStatus,
            T obj) {
        if (listener != null && uploadStatus != null) {
            VideoUploadLogUtil.d("onUploadStatusChange uploadStatus == " + uploadStatus.message);
            listener.onUploadStatusChange(uploadStatus, obj);
        }
    }

    public static VideoUploadTaskInfo combineVideoUploadTaskInfo(String channel, String filePath) {
        // The caller's channel and filePath become the third and fourth arguments of the full
        // overload.
        return combineVideoUploadTaskInfo(VideoUploadStatusManager.getCurrentChannel(), VideoUploadStatusManager.getCurrentFilePath(), channel,
                filePath);
    }

    /**
     * 组合成完整信息以供上层展示
     * 
     * @param currentChannel
     * @param currentFilePath
     * @param channel
     * @param filePath
     * @return
     */
    public static VideoUploadTaskInfo combineVideoUploadTaskInfo(String currentChannel, String currentFilePath,
                                                                 String channel, String filePath) {
        return combineVideoUploadTaskInfo(currentChannel, currentFilePath, channel, filePath, 0, null);
    }

    public static VideoUploadTaskInfo combineVideoUploadTaskInfo(String currentChannel, String currentFilePath,
                                                                 String channel, String filePath, long taskDuration,
                                                                 VideoUploadCompleteResponse completeInfo) {
        VideoUploadTaskInfo info = new VideoUploadTaskInfo();
        if (!TextUtils.isEmpty(currentChannel)) {
            info.setChannel(currentChannel);
        }
        if (!TextUtils.isEmpty(currentFilePath)) {
            info.setFilePath(currentFilePath);
        }

        // The third and fourth parameters are stored as error message and toast message, not as
        // channel and path. As with the first two, empty values leave those fields unset.
        if (!TextUtils.isEmpty(channel)) {
            info.setErrorMessage(channel);
        }

        if (!TextUtils.isEmpty(filePath)) {
            info.setToastMessage(filePath);
        }

        info.setTaskDuration(taskDuration);
        // Without a completion response only the duration is set. With one, a null video part
        // gives width and height 0.
        if (completeInfo != null) {
            info.setVideoUploadCompleteInfo(completeInfo);
            info.setUrl(completeInfo.url);
            info.setVideoHeight(completeInfo.video == null ? 0 : completeInfo.video.height);
            info.setVideoWidth(completeInfo.video != null ? completeInfo.video.width : 0);
        }
        return info;
    }
}
