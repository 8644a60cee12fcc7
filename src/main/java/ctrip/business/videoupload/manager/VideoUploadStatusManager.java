/*
 * Keeps the state of the single upload under way in static fields guarded by the class lock, plus
 * two maps that outlive it: each file's last truly-sent path and session id, and each session's
 * host. The calls run in order: initVideoUploadStatus, then initTrulyUploadFileInfo, then
 * setCurrentUploadId for a new session or initRestartVideoUploadStatus for a resumed one. Block
 * workers then report status and progress by uploadId and block index. A call whose uploadId is
 * not the current one is ignored or rejected, so answers from an ended session never touch a newer
 * one.
 */
package ctrip.business.videoupload.manager;

import android.text.TextUtils;

import ctrip.business.videoupload.bean.GetBlockUploadStatusResult;
import ctrip.business.videoupload.bean.VideoBlockUploadStatus;
import ctrip.business.videoupload.bean.VideoFileUploadData;
import ctrip.business.videoupload.bean.VideoFileUploadStatus;
import ctrip.business.videoupload.util.VideoUploadFileUtil;
import ctrip.business.videoupload.util.VideoUploadTraceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 视频上传状态：the one upload running now (its file, the file truly sent, its uploadId, host and
 * blocks, its listener and status), and for each file the upload session it last had, so that a
 * new attempt at the same file resumes it.
 */
public class VideoUploadStatusManager {
    /** A block that fails this many times ends the upload. */
    private static final int BLOCK_MAX_FAILED_COUNT = 3;

    /** 分块上传状态监听 */
    public interface IVideoBlockUploadStatusChangeListener {
        void onStatusChange(String uploadId, int blockIndex, VideoBlockUploadStatus status, String resultMessage);
    }

    /** The upload session a file last had. */
    private static class UploadRecord {
        /**
         * The path of the file actually sent, which differs from the user's file when a copy was
         * made.
         */
        String trulyUploadFilePath;
        String uploadId;
    }

    /**
     * Keyed by key(channel, filePath). An entry stays across uploads until clearVideoUploadInfo
     * removes the current file's entry.
     */
    private static final Map<String, UploadRecord> records = new HashMap<>();
    /**
     * The host of each session, by uploadId. An entry is dropped only when clearVideoUploadInfo
     * clears that session.
     */
    private static final Map<String, String> uploadHosts = new HashMap<>();

    private static String currentChannel;
    private static String currentFilePath;
    private static String currentTrulyUploadFilePath;
    private static String currentUploadId;
    private static int currentFileBlockCount;
    /**
     * The byte length of the truly sent file. initBlocks splits it into block lengths, and
     * progress reports it as the whole.
     */
    private static long videoTotalLength;
    /**
     * Retries of the whole upload: raised before each retry runs, and set back to 0 by
     * initVideoUploadStatus and resetVideoUploadStatus.
     */
    private static int retryCount;
    private static VideoFileUploadStatus currentFileUploadStatus = VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_IDLE;
    private static VideoUploadManager.IVideoUploadListener uploadListener;
    /**
     * One entry per block, where the index is the part number minus one.
     */
    private static final List<VideoFileUploadData> uploadDataList = new ArrayList<>();

    /**
     * The key ignores case, so "Video.MP4" and "video.mp4" in the same channel share one record. A
     * null channel or path counts as no text, and "|" separates the two parts.
     */
    private static String key(String channel, String filePath) {
        return (channel == null ? "" : channel.toLowerCase(Locale.ENGLISH)) + "|" + (filePath == null ? "" : filePath.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Starts a new attempt: it clears every per-upload field and the blocks, but keeps records and
     * hosts, so a resumable session for this file can still be found.
     */
    public static synchronized void initVideoUploadStatus(String channel, String filePath, VideoUploadManager.IVideoUploadListener listener) {
        currentChannel = channel;
        currentFilePath = filePath;
        currentTrulyUploadFilePath = null;
        currentUploadId = null;
        currentFileBlockCount = 0;
        videoTotalLength = 0;
        retryCount = 0;
        uploadDataList.clear();
        uploadListener = listener;
        currentFileUploadStatus = VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_PENDING;
    }

    /** The file sent last time for this file (a compressed copy), or null. */
    public static synchronized String getTrulyUploadPath(String channel, String filePath) {
        UploadRecord record = records.get(key(channel, filePath));
        return record == null ? null : record.trulyUploadFilePath;
    }

    public static synchronized void initTrulyUploadFileInfo(String trulyUploadFilePath) {
        currentTrulyUploadFilePath = trulyUploadFilePath;
        // An empty path gives 0, and so does a path that names no file, since File.length returns
        // 0 for it.
        videoTotalLength = TextUtils.isEmpty(trulyUploadFilePath) ? 0 : new File(trulyUploadFilePath).length();
        UploadRecord record = records.get(key(currentChannel, currentFilePath));
        if (record == null) {
            record = new UploadRecord();
            records.put(key(currentChannel, currentFilePath), record);
        }
        // A different truly-sent file, such as a new compressed copy, makes the stored session
        // useless, so its id is dropped; the same path keeps the id for resuming.
        if (!TextUtils.equals(record.trulyUploadFilePath, trulyUploadFilePath)) {
            record.trulyUploadFilePath = trulyUploadFilePath;
            record.uploadId = null;
        }
    }

    /** The session to resume for this file sent as trulyUploadFilePath, or null for a new one. */
    public static synchronized String getCurrentUploadId(String channel, String filePath, String trulyUploadFilePath) {
        UploadRecord record = records.get(key(channel, filePath));
        // The id is returned only when the file to send now is the same file the session was
        // opened with.
        if (record == null || !TextUtils.equals(record.trulyUploadFilePath, trulyUploadFilePath)) {
            return null;
        }
        return record.uploadId;
    }

    public static synchronized String getCurrentUploadId() {
        return currentUploadId;
    }

    /** A new session: every block of the file is still to be sent. */
    public static synchronized void setCurrentUploadId(String uploadId, int blockCount, String uploadHost) {
        currentUploadId = uploadId;
        // The host is kept per id, so answers for this session still find their host after a later
        // session starts, until this one is cleared.
        uploadHosts.put(uploadId, uploadHost);
        UploadRecord record = records.get(key(currentChannel, currentFilePath));
        // There is no record when initTrulyUploadFileInfo was not called for this file; the id is
        // then not kept for resuming.
        if (record != null) {
            record.uploadId = uploadId;
        }
        initBlocks(blockCount, null);
    }

    /** A resumed session: the blocks whose part numbers (from 1) the server holds are done. */
    public static synchronized void initRestartVideoUploadStatus(String filePath, String trulyUploadFilePath, String uploadId,
                                                                 GetBlockUploadStatusResult result,
                                                                 VideoUploadManager.IVideoUploadListener listener) {
        // This method does not set channel, status, retry count or total length; those keep what
        // earlier calls set.
        currentFilePath = filePath;
        currentTrulyUploadFilePath = trulyUploadFilePath;
        currentUploadId = uploadId;
        uploadListener = listener;
        // The block count comes from the file on disk. A null result marks every block as still to
        // send.
        initBlocks(VideoUploadFileUtil.getBlockCount(new File(trulyUploadFilePath)), result == null ? null : result.parts);
    }

    /**
     * Rebuilds the block list from scratch, so the previous list's progress and failure counts are
     * lost.
     */
    private static void initBlocks(int blockCount, int[] doneParts) {
        currentFileBlockCount = blockCount;
        uploadDataList.clear();
        long left = videoTotalLength;
        for (int i = 0; i < blockCount; i++) {
            VideoFileUploadData data = new VideoFileUploadData();
            // Each block takes up to DEFAULT_BLOCK_SIZE of the bytes left. For a file of 2.5 block
            // sizes with 3 blocks, the lengths are one size, one size and half a size. A block
            // past the end gets 0, never a negative length.
            long length = Math.max(0, Math.min(VideoUploadFileUtil.DEFAULT_BLOCK_SIZE, left));
            left -= length;
            data.setBlockLength(length);
            uploadDataList.add(data);
        }
        if (doneParts != null) {
            for (int part : doneParts) {
                // Part numbers start at 1, so part 1 is index 0. A number outside 1..blockCount is
                // ignored, and a repeated part marks the same block again.
                if (part >= 1 && part <= blockCount) {
                    VideoFileUploadData data = uploadDataList.get(part - 1);
                    data.setUploadStatus(VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_SUCCESS);
                    // A done block counts as fully written, so overall progress starts from the
                    // bytes the server already holds.
                    data.setUploadedBytes(data.getBlockLength());
                }
            }
        }
        // Resets the trace helper's per-block start times to the new block count.
        VideoUploadTraceUtil.initPartUploadStartMillisList(blockCount);
    }

    public static synchronized String getUploadHostByUploadId(String uploadId) {
        return uploadHosts.get(uploadId);
    }

    public static synchronized List<VideoFileUploadData> getUploadDataList() {
        // Returns a copy of the list, so callers can iterate while workers update it; the block
        // objects inside are shared, not copied.
        return new ArrayList<>(uploadDataList);
    }

    public static synchronized boolean isAllTaskSuccess(String uploadId) {
        // An empty block list never counts as all done, so a session with no blocks set up cannot
        // report success.
        if (!TextUtils.equals(uploadId, currentUploadId) || uploadDataList.isEmpty()) {
            return false;
        }
        for (VideoFileUploadData data : uploadDataList) {
            if (data.getUploadStatus() != VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_SUCCESS) {
                return false;
            }
        }
        return true;
    }

    public static synchronized void updateUploadBlockStatus(String uploadId, int blockIndex, VideoBlockUploadStatus status) {
        // A stale session id or an out-of-range index is dropped silently.
        if (!TextUtils.equals(uploadId, currentUploadId) || blockIndex < 0 || blockIndex >= uploadDataList.size()) {
            return;
        }
        VideoFileUploadData data = uploadDataList.get(blockIndex);
        data.setUploadStatus(status);
        // Only FAILED raises the count, and other statuses never lower it. The limit therefore
        // counts all failures of the block, not just failures in a row.
        if (status == VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_FAILED) {
            data.setFailedCount(data.getFailedCount() + 1);
        }
    }

    public static synchronized boolean isExceedsFailedCountLimit(String uploadId, int blockIndex) {
        if (!TextUtils.equals(uploadId, currentUploadId) || blockIndex < 0 || blockIndex >= uploadDataList.size()) {
            // A stale session or a bad index reports the limit as reached, so the caller stops
            // working on that block.
            return true;
        }
        return uploadDataList.get(blockIndex).getFailedCount() >= BLOCK_MAX_FAILED_COUNT;
    }

    /** Whether an answer about this upload still belongs to the upload running now. */
    public static synchronized boolean currentUploadFileCheck(String filePath, String trulyUploadFilePath, String uploadId) {
        // All three values must match, so an answer for the same file from an older session, or
        // about a different compressed copy, is rejected.
        return TextUtils.equals(filePath, currentFilePath)
                && TextUtils.equals(trulyUploadFilePath, currentTrulyUploadFilePath)
                && TextUtils.equals(uploadId, currentUploadId);
    }

    /**
     * Bytes of one block written: reported for the block, and summed over all blocks for the
     * whole file.
     */
    public static void updateUploadProgress(String uploadId, long bytes, int blockIndex, long written, long blockLength, boolean done) {
        VideoUploadManager.IVideoUploadListener listener;
        long totalWritten = 0;
        long totalLength;
        // The sums and the listener are read under the lock, but the listener is called after the
        // lock is released, so its code never runs while holding the class lock.
        synchronized (VideoUploadStatusManager.class) {
            if (!TextUtils.equals(uploadId, currentUploadId) || blockIndex < 0 || blockIndex >= uploadDataList.size()) {
                return;
            }
            // written is the block's total so far, so it replaces the block's count instead of
            // being added to it.
            uploadDataList.get(blockIndex).setUploadedBytes(written);
            for (VideoFileUploadData data : uploadDataList) {
                totalWritten += data.getUploadedBytes();
            }
            totalLength = videoTotalLength;
            listener = uploadListener;
        }
        if (listener != null) {
            listener.onSingleBlockUploadProgressChange(blockIndex, written, blockLength, done);
            // The upload is done once the summed bytes reach the file length: blocks of 4, 4 and 2
            // MB all written give 10 of 10 MB, which is true. With a total length of 0, every
            // report is done.
            listener.onUploadProgressChange(totalWritten, totalLength, totalWritten >= totalLength);
        }
    }

    public static synchronized void startFileUpload() {
        currentFileUploadStatus = VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_UPLOADING;
    }

    public static synchronized void fileUploadSuccess() {
        currentFileUploadStatus = VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_SUCCESS;
    }

    public static synchronized void fileUploadFailed() {
        currentFileUploadStatus = VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED;
    }

    /**
     * True the first time the upload moves to this status (the caller then reports it), false
     * when it already has it.
     */
    public static synchronized boolean fileUploadStatusRepeatCheck(VideoFileUploadStatus status) {
        if (currentFileUploadStatus == status) {
            return false;
        }
        currentFileUploadStatus = status;
        return true;
    }

    public static synchronized VideoFileUploadStatus getCurrentFileUploadStatus() {
        return currentFileUploadStatus;
    }

    /** Stops the upload running now; its listener stays, to be told of the cancel. */
    public static synchronized void resetVideoUploadStatus() {
        // Records, hosts, blocks and uploadId are kept, so the same file can be resumed later.
        currentFileUploadStatus = VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_IDLE;
        retryCount = 0;
    }

    /** Forgets the current file's session and blocks: the next attempt starts a new session. */
    public static synchronized void clearVideoUploadInfo() {
        // This uses the current channel and path, so it must run before the next
        // initVideoUploadStatus changes them.
        records.remove(key(currentChannel, currentFilePath));
        if (currentUploadId != null) {
            uploadHosts.remove(currentUploadId);
        }
        currentUploadId = null;
        currentTrulyUploadFilePath = null;
        currentFileBlockCount = 0;
        uploadDataList.clear();
    }

    public static synchronized void retryCountIncrease() {
        retryCount++;
    }

    public static synchronized int getCurrentRetryCount() {
        return retryCount;
    }

    public static synchronized String getCurrentChannel() {
        return currentChannel;
    }

    public static synchronized String getCurrentFilePath() {
        return currentFilePath;
    }

    public static synchronized String getCurrentTrulyUploadFilePath() {
        return currentTrulyUploadFilePath;
    }

    public static synchronized int getCurrentFileBlockCount() {
        return currentFileBlockCount;
    }

    public static synchronized long getVideoTotalLength() {
        return videoTotalLength;
    }

    public static synchronized VideoUploadManager.IVideoUploadListener getUploadListener() {
        return uploadListener;
    }

    /** The width of the file truly sent, as read from its metadata when the upload began. */
    public static int getCurrentVideoWidth(String channel, String filePath) {
        // The helper's value is cast to int, dropping any fraction.
        return (int) VideoUploadTraceUtil.getTrulyUploadVideoWidth();
    }

    public static int getCurrentVideoHeight(String channel, String filePath) {
        return (int) VideoUploadTraceUtil.getTrulyUploadVideoHeight();
    }
}
