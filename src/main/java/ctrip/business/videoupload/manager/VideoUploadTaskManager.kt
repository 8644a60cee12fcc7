/*
 * Keeps one process-wide first-in, first-out queue of video upload tasks and runs them one at a
 * time, handing the head task to VideoUploadManager. Each add call builds a task and reads its
 * video metadata. It rejects a blank or duplicate channel/path pair with a FAILED status, then
 * either starts the task at once on an empty queue or marks it PENDING behind the others. Status
 * callbacks go to the task's own listener on the UI thread, and a success, failure or cancel
 * status pops the head and starts the next task. The add, cancel and callback paths all lock the
 * manager instance, so their queue changes happen one at a time.
 */
package ctrip.business.videoupload.manager

import android.media.MediaMetadataRetriever
import ctrip.business.videoupload.bean.VideoFileUploadErrorMessage
import ctrip.business.videoupload.bean.VideoFileUploadStatus
import ctrip.business.videoupload.bean.VideoResolution
import ctrip.business.videoupload.bean.VideoUploadCancelResult
import ctrip.business.videoupload.bean.VideoUploadTask
import ctrip.business.videoupload.bean.VideoUploadTaskInfo
import ctrip.business.videoupload.bean.VideoUploadTaskParam
import ctrip.business.videoupload.util.VideoUploadStatusChangeUtil
import ctrip.business.videoupload.util.VideoUploadTraceUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

class VideoUploadTaskManager {

    /**
     * Holder is initialised on the first call to getInstance, and JVM class initialisation creates
     * the instance once even when the first calls are concurrent.
     */
    private object Holder {
        val instance = VideoUploadTaskManager()
    }

    companion object {

        @JvmStatic
        fun getInstance(): VideoUploadTaskManager = Holder.instance
    }

    /**
     * The head is the task given to VideoUploadManager and later entries wait behind it. Tasks are
     * matched throughout by channel and file path, ignoring case.
     */
    private val videoUploadTasks: ConcurrentLinkedQueue<VideoUploadTask> =
        ConcurrentLinkedQueue<VideoUploadTask>()

    /**
     * 执行上传任务
     */
    private fun executeVideoUploadTaskFromDeque() {
        if (videoUploadTasks.isEmpty()) {
            return
        }
        // peek leaves the task queued. It is removed when a terminal or mismatched status callback
        // arrives, or when it is cancelled while not uploading or compressing.
        val videoUploadTask: VideoUploadTask = videoUploadTasks.peek() ?: run {
            return
        }

        // A head in any other status, such as UPLOADING or SUCCESS, is dropped, and the method
        // recurses until it finds a runnable head or the queue is empty. Every caller shown holds
        // the manager's monitor when calling this.
        if (videoUploadTask.uploadStatus != VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_PENDING
            && videoUploadTask.uploadStatus != VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_IDLE
        ) {
            //清除无效的任务重新开始执行
            videoUploadTasks.poll()
            executeVideoUploadTaskFromDeque()
        } else {
            // The anonymous listener below wraps the task's own listener, so the manager sees each
            // status change and can move the queue on.
            VideoUploadManager.getInstance().uploadVideoFileWithPermissionCheck(
                videoUploadTask,
                object :
                    VideoUploadManager.IVideoUploadListener {

                    // Progress callbacks are forwarded directly on whatever thread reports them,
                    // while status changes are posted to the UI thread.
                    override fun onSingleBlockUploadProgressChange(
                        blockIndex: Int,
                        currentWriteBytes: Long,
                        totalBytes: Long,
                        isComplete: Boolean
                    ) {
                        videoUploadTask.uploadListener?.onSingleBlockUploadProgressChange(
                            blockIndex,
                            currentWriteBytes,
                            totalBytes,
                            isComplete
                        )
                    }

                    override fun onUploadProgressChange(
                        currentWriteBytes: Long,
                        totalBytes: Long,
                        isComplete: Boolean
                    ) {
                        videoUploadTask.uploadListener?.onUploadProgressChange(
                            currentWriteBytes,
                            totalBytes,
                            isComplete
                        )
                    }

                    override fun <T> onUploadStatusChange(
                        videoFileUploadStatus: VideoFileUploadStatus,
                        result: T
                    ) {
                        // This post is queued before the status and queue updates below, so the
                        // caller's listener may run after the queue has already moved to the next
                        // task.
                        ThreadUtils.runOnUiThread {
                            videoUploadTask.uploadListener?.onUploadStatusChange(
                                videoFileUploadStatus,
                                result
                            )
                        }
                        // Locks the same monitor as the @Synchronized add and cancel methods, so a
                        // callback cannot interleave with them. The lock is reentrant if the
                        // callback arrives on a thread that already holds it.
                        synchronized(this@VideoUploadTaskManager) {
                        // The status is stored before the identity checks, so a callback carrying
                        // another channel or path still overwrites this task's status.
                        videoUploadTask.uploadStatus = videoFileUploadStatus
                        if (result is VideoUploadTaskInfo) {
                            // Example: a task channel "a" and a result channel "A" match, but a
                            // result channel "b" pops the head and starts the next task. A null
                            // task channel skips this check.
                            if (videoUploadTask.channel != null
                                && !videoUploadTask.channel.equals(result.channel, true)
                            ) {
                                //不是当前对应任务的上传状态回调
                                videoUploadTasks.poll()
                                executeVideoUploadTaskFromDeque()
                                //开始执行下一个任务
                                return
                            }
                            if (videoUploadTask.filePath != null
                                && !videoUploadTask.filePath.equals(result.filePath, true)
                            ) {
                                //不是当前对应任务的上传状态回调
                                videoUploadTasks.poll()
                                executeVideoUploadTaskFromDeque()
                                //开始执行下一个任务
                                return
                            }
                        }

                        // SUCCESS, FAILED and CANCEL end the task. Any other status, such as
                        // UPLOADING, only updates uploadStatus and leaves the queue unchanged.
                        if ((videoFileUploadStatus == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_SUCCESS
                                    || videoFileUploadStatus == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED || videoFileUploadStatus == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_CANCEL)
                        ) {
                            //清理当前任务，开始执行下一个
                            videoUploadTasks.poll()
                            //清理上传日志
                            VideoUploadTraceUtil.clearTrulyUploadVideoInfo()
                            //执行下一个任务
                            executeVideoUploadTaskFromDeque()
                            return
                        }
                        }
                    }

                    // Editor progress is passed straight through, like upload progress, with no
                    // thread switch and no queue change.
                    override fun onVideoEditorProgressChange(progress: Float, isComplete: Boolean) {
                        videoUploadTask.uploadListener?.onVideoEditorProgressChange(
                            progress,
                            isComplete
                        )
                    }
                })
        }
    }

    /**
     * 读取视频时长、宽高和码率
     */
    private fun getVideoFileBaseInfo(videoUploadTask: VideoUploadTask?, filePath: String?) {
        // A null argument or a missing file leaves the task's four fields untouched, so they keep
        // the values the constructor set.
        if (filePath == null || videoUploadTask == null) {
            return
        }
        val videoFile = File(filePath)
        if (!videoFile.exists()) {
            return
        }

        // Any value that cannot be read stays 0. fileLength receives the duration metadata, which
        // Android reports in milliseconds, not as a byte count.
        var fileLength = 0L
        var originalWidth = 0L
        var originalHeight = 0L
        var originalBitrate = 0L
        try {
            val metadataRetriever = MediaMetadataRetriever()
            metadataRetriever.setDataSource(filePath)

            // The nested try blocks stop reading at the first failure. A missing or non-numeric
            // duration leaves width, height and bitrate at 0 too, and a failed width read skips
            // height and bitrate. The !! turns a missing key into an exception that these catches
            // absorb.
            fileLength =
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                    .toLong()
            try {
                originalWidth =
                    metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!
                        .toLong()

                try {
                    originalHeight =
                        metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!
                            .toLong()
                    originalBitrate =
                        metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)!!
                            .toLong()
                } catch (exception: Exception) {
                }
            } catch (exception: Exception) {
            }
        } catch (exception: Exception) {
        }
        // These four fields are written on every path past the existence check, so a file the
        // retriever cannot open still gets four zeros.
        videoUploadTask.fileLength = fileLength
        videoUploadTask.originalWidth = originalWidth
        videoUploadTask.originalHeight = originalHeight
        videoUploadTask.originalBitrate = originalBitrate
    }

    /**
     * 添加任务
     */
    fun addVideoUploadTask(
        bizType: String?,
        channel: String?,
        filePathList: List<String?>?,
        withoutCompress: Boolean = false,
        uploadListener: VideoUploadManager.IVideoUploadListener?
    ) {
        // Uses the same maxUploadSize default as the overload below but passes a null
        // videoResolution, whereas that overload defaults to RESOLUTION_1080P.
        addVideoUploadTask(
            bizType,
            channel,
            filePathList,
            1073741824L,
            withoutCompress,
            null,
            uploadListener
        )
    }

    /**
     * 添加任务
     */
    @Synchronized
    @JvmOverloads
    fun addVideoUploadTask(
        bizType: String?,
        channel: String?,
        filePathList: List<String?>?,
        maxUploadSize: Long = 1073741824L,
        withoutCompress: Boolean = false,
        videoResolution: VideoResolution? = VideoResolution.RESOLUTION_1080P,
        uploadListener: VideoUploadManager.IVideoUploadListener?
    ) {
        // A null or empty list produces one FAILED callback carrying the channel and no path, and
        // no task is queued.
        if (filePathList.isNullOrEmpty()) {
            VideoUploadStatusChangeUtil.onUploadStatusChange(
                uploadListener,
                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(
                    channel,
                    null,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage
                )
            )
            return
        }

        // Each path, including null, is validated and queued on its own, so a bad entry gets its
        // own FAILED callback without stopping the rest. Paths are queued in list order, so on an
        // empty queue the first path runs first.
        for (filePath in filePathList) {
            addVideoUploadTask(
                bizType,
                channel,
                filePath,
                maxUploadSize,
                withoutCompress,
                videoResolution,
                uploadListener
            )
        }
    }

    /**
     * 添加任务
     */
    @Synchronized
    fun addVideoUploadTask(
        bizType: String?,
        channel: String?,
        filePathList: List<String?>?,
        videoUploadTaskParam: VideoUploadTaskParam?,
        uploadListener: VideoUploadManager.IVideoUploadListener?
    ) {
        if (filePathList.isNullOrEmpty()) {
            // Unlike the list overload above, the FAILED info here carries a null channel as well
            // as a null path.
            VideoUploadStatusChangeUtil.onUploadStatusChange(
                uploadListener,
                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(
                    null,
                    null,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage
                )
            )
            return
        }

        if (filePathList != null) {
            for (filePath in filePathList) {
                addVideoUploadTask(
                    bizType,
                    channel,
                    filePath,
                    videoUploadTaskParam,
                    uploadListener
                )
            }
        }
    }

    /**
     * 添加任务
     */
    @Synchronized
    fun addVideoUploadTask(
        bizType: String?,
        channel: String?,
        filePath: String?,
        withoutCompress: Boolean = false,
        uploadListener: VideoUploadManager.IVideoUploadListener?
    ) {
        // Same defaults as the list variant with this signature: the shared maxUploadSize and a
        // null videoResolution.
        addVideoUploadTask(
            bizType,
            channel,
            filePath,
            1073741824L,
            withoutCompress,
            null,
            uploadListener
        )
    }

    /**
     * 添加任务
     */
    @Synchronized
    @JvmOverloads
    fun addVideoUploadTask(
        bizType: String?,
        channel: String?,
        filePath: String?,
        maxUploadSize: Long = 1073741824L,
        withoutCompress: Boolean = false,
        videoResolution: VideoResolution? = VideoResolution.RESOLUTION_1080P,
        uploadListener: VideoUploadManager.IVideoUploadListener?
    ) {
        // Packs the separate options into a VideoUploadTaskParam and delegates to the task-param
        // overload, which does all validation and queuing.
        addVideoUploadTask(
            bizType,
            channel,
            filePath,
            VideoUploadTaskParam.Builder()
                .setMaxUploadSize(maxUploadSize)
                .setWithoutCompress(withoutCompress)
                .setVideoResolution(videoResolution).build(),
            uploadListener
        )
    }


    /**
     * 添加任务
     */
    @Synchronized
    @JvmOverloads
    fun addVideoUploadTask(
        bizType: String?,
        channel: String?,
        filePath: String?,
        videoUploadTaskParam: VideoUploadTaskParam?,
        uploadListener: VideoUploadManager.IVideoUploadListener?
    ) {
        // The add is traced before any validation, so calls that are rejected are still logged.
        VideoUploadTraceUtil.traceVideoFileUploadAddTask(
            bizType,
            channel,
            filePath
        )
        //构建task添加至队列
        val videoUploadTask = VideoUploadTask(bizType, channel, filePath, videoUploadTaskParam)
        videoUploadTask.uploadListener = uploadListener
        // Metadata is read before validation, so the file of a task that is later rejected is
        // still probed.
        videoUploadTask.let {
            getVideoFileBaseInfo(it, filePath)
        }
        // Reports both the byte size from File.length (0 for a null or missing path) and the
        // metadata values just stored on the task.
        VideoUploadTraceUtil.traceVideoFileUploadMethodCall(
            bizType, channel, filePath,
            if (filePath != null && File(filePath).exists()) File(filePath).length() else 0,
            videoUploadTask.fileLength,
            videoUploadTask.originalWidth,
            videoUploadTask.originalHeight,
            videoUploadTask.originalBitrate
        )
        // Checks the channel and path as stored on the task, not the raw arguments.
        if (videoUploadTask.channel.isNullOrEmpty() || videoUploadTask.filePath.isNullOrEmpty()) {
            VideoUploadTraceUtil.traceVideoFileUploadConditionCheckFailed(
                videoUploadTask.bizType,
                VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                videoUploadTask.channel,
                videoUploadTask.filePath,
                if (videoUploadTask.filePath != null && File(videoUploadTask.filePath).exists()) File(videoUploadTask.filePath).length() else 0
            )
            VideoUploadStatusChangeUtil.onUploadStatusChange(
                videoUploadTask.uploadListener,
                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(
                    videoUploadTask.channel,
                    videoUploadTask.filePath,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.toastMessage
                )
            )
            return
        }

        // The scan includes the running head, so re-adding a file that is still uploading in the
        // same channel fails with UPLOADING_EXIST. Example: channel "Trip" with "/x/a.mp4" matches
        // a queued "trip" with "/X/A.MP4".
        if (videoUploadTasks.any { videoUploadTask.channel.equals(it.channel, true) && videoUploadTask.filePath.equals(it.filePath, true) }) {
            VideoUploadTraceUtil.traceVideoFileUploadConditionCheckFailed(
                videoUploadTask.bizType,
                VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_UPLOADING_EXIST.errorDetail,
                videoUploadTask.channel,
                videoUploadTask.filePath,
                File(videoUploadTask.filePath).length()
            )
            VideoUploadStatusChangeUtil.onUploadStatusChange(
                videoUploadTask.uploadListener,
                VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED,
                VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(
                    videoUploadTask.channel,
                    videoUploadTask.filePath,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_UPLOADING_EXIST.errorDetail,
                    VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_UPLOADING_EXIST.toastMessage
                )
            )
            return
        }
        // On an empty queue the task becomes the head and starts at once with no PENDING callback.
        // Its status is not set here, so it runs only if its initial status is PENDING or IDLE.
        // Otherwise it is marked PENDING, appended, and its listener is told it is waiting, with
        // the status's own message as errorMessage.
        if (videoUploadTasks.isEmpty()) {
            videoUploadTasks.offer(videoUploadTask)
            executeVideoUploadTaskFromDeque()
        } else {
            val videoUploadStatus = VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_PENDING
            videoUploadTask.uploadStatus = videoUploadStatus
            videoUploadTasks.offer(videoUploadTask)
            val videoUploadTaskInfo = VideoUploadTaskInfo()
            videoUploadTaskInfo.channel = videoUploadTask.channel
            videoUploadTaskInfo.filePath = videoUploadTask.filePath
            videoUploadTaskInfo.errorMessage = videoUploadStatus.message
            VideoUploadStatusChangeUtil.onUploadStatusChange(
                videoUploadTask.uploadListener,
                videoUploadStatus,
                videoUploadTaskInfo
            )
        }
    }

    /**
     * 取消任务
     */
    @Synchronized
    @JvmOverloads
    fun cancelCurrentVideoUpload(
        bizType: String?,
        channel: String?,
        filePath: String?,
        videoUploadCancelListener: VideoUploadManager.IVideoUploadCancelListener? = null
    ) {
        // A blank channel or path fails at once without scanning the queue.
        if (channel.isNullOrEmpty() || filePath.isNullOrEmpty()) {
            videoUploadCancelListener?.onCancelResult(
                VideoUploadCancelResult.VIDEO_UPLOAD_CANCEL_RESULT_FAILED,
                VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail
            )
            return
        }

        // The queue's iterator tolerates concurrent changes and supports remove. Only the first
        // task matching channel and path, ignoring case, is handled before returning.
        val iterator = videoUploadTasks.iterator()
        while (iterator.hasNext()) {
            val videoUploadTask = iterator.next()
            if (channel.equals(videoUploadTask.channel, true) && filePath.equals(
                    videoUploadTask.filePath,
                    true
                )
            ) {
                // A task that is uploading or compressing is handed to VideoUploadManager to
                // cancel and stays queued here. It is removed later by the status-callback path
                // above.
                if ((videoUploadTask.uploadStatus == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_UPLOADING) || (videoUploadTask.uploadStatus == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_COMPRESSING)) {
                    //正在执行的任务
                    VideoUploadManager.getInstance()
                        .cancelVideoUpload(channel, filePath, videoUploadCancelListener)
                } else {
                    //排队中的任务
                    val videoFileUploadErrorMessage =
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_USER_CANCEL
                    // Any other status, including PENDING, is cancelled locally: trace, send
                    // CANCEL to the task's listener, report success to the cancel listener, then
                    // remove the task.
                    VideoUploadTraceUtil.traceVideoFileUploadConditionCheckFailed(
                        bizType,
                        videoFileUploadErrorMessage.errorDetail,
                        channel,
                        filePath,
                        File(filePath).length()
                    )
                    VideoUploadStatusChangeUtil.onUploadStatusChange(
                        videoUploadTask.uploadListener,
                        VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_CANCEL,
                        VideoUploadStatusChangeUtil.combineVideoUploadTaskInfo(
                            channel,
                            filePath,
                            videoFileUploadErrorMessage.errorDetail,
                            videoFileUploadErrorMessage.toastMessage
                        )
                    )
                    videoUploadCancelListener?.onCancelResult(
                        VideoUploadCancelResult.VIDEO_UPLOAD_CANCEL_RESULT_SUCCESS,
                        VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_SUCCESS.errorDetail
                    )
                    // This removal does not call executeVideoUploadTaskFromDeque, so the queue
                    // advances only from a status callback or an add to an empty queue.
                    iterator.remove()
                }
                return
            }
        }
        // Reached when no queued task matches, including a task that has already finished and been
        // popped.
        videoUploadCancelListener?.onCancelResult(
            VideoUploadCancelResult.VIDEO_UPLOAD_CANCEL_RESULT_FAILED,
            VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_TASK_NOT_FOUND.errorDetail
        )
    }
}
