/*
 * Compresses a video at 720p into a new mp4 in the compression folder, blocking the calling
 * thread. convertVideo starts the media editor with a listener, then waits on a CountDownLatch
 * that either the completion callback or cancelVideoCompress releases; meanwhile progress goes to
 * the optional CompressCallback. The result is true only when the editor reported code 0, no
 * cancel came and the output file exists, and getCompressedFile then names that file.
 */
package ctrip.base.ui.videoeditor.videocompress;

import ctrip.base.component.editor.ICTMediaEditor;
import ctrip.base.component.editor.param.CTMediaEditorParam;
import ctrip.base.component.editor.param.CTVideoResolution;
import ctrip.base.component.editor.tx.TXMediaEditor;
import ctrip.base.ui.videoeditor.utils.VideoEditConst;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Compresses one video through the media editor (Tencent's, see TXMediaEditor), on the calling
 * thread: convertVideo waits until the editor reports the end and says whether a file was made.
 */
public class VideoCompressController {

    public interface CompressCallback {
        /**
         * currentTime: how far the compression got, scaled so that dividing it by the video's
         * length in ms gives a percentage.
         */
        void onProgressUpdate(long currentTime);
    }

    private CompressCallback compressCallback;
    private File compressedFile;
    /**
     * Volatile because cancelVideoCompress runs on a different thread from the one waiting in
     * convertVideo.
     */
    private volatile boolean cancelled;
    /**
     * Recreated for each conversion; a cancel counts it down so the blocked convertVideo returns.
     */
    private CountDownLatch latch;

    public void setCompressCallback(CompressCallback compressCallback) {
        this.compressCallback = compressCallback;
    }

    public File getCompressedFile() {
        return compressedFile;
    }

    public boolean convertVideo(String sourcePath, VideoCompressConfig config) {
        // A missing source fails at once, without touching the editor or the folder.
        if (sourcePath == null || !new File(sourcePath).exists()) {
            return false;
        }
        File folder = new File(VideoEditConst.VIDEO_COMP_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Named by the current time in ms and set before the editor runs, so the field names the
        // target file even when the conversion fails.
        compressedFile = new File(folder, VideoEditConst.VIDEO_COMP_PREFIX + System.currentTimeMillis() + ".mp4");
        // Zero when the length can't be read, which makes every progress report zero.
        final long durationMs = readDurationMs(sourcePath);
        // A one-element array lets the anonymous listener store the outcome that this method reads
        // after the wait.
        final boolean[] success = new boolean[1];
        cancelled = false;
        latch = new CountDownLatch(1);
        CTMediaEditorParam.Builder param = new CTMediaEditorParam.Builder();
        if (config != null && config.video_bitrate > 0) {
            // the editor takes kbps
            param.setVideoBitrate(config.video_bitrate / 1024);
        }
        try {
            TXMediaEditor.getInstance().startEditor(sourcePath, compressedFile.getPath(),
                    CTVideoResolution.CT_VIDEO_RESOLUTION_720P, param.build(), new ICTMediaEditor.IVideoGenerateListener() {
                        @Override
                        public void onGenerateProgress(float progress) {
                            if (compressCallback != null && !cancelled) {
                                // Example: progress 0.5 on a 10000 ms video reports 0.5 × 10000 ×
                                // 100 = 500000, and dividing that by 10000 gives 50.
                                compressCallback.onProgressUpdate((long) (progress * durationMs * 100));
                            }
                        }

                        @Override
                        public void onGenerateComplete(int retCode, String descMsg) {
                            success[0] = retCode == 0;
                            latch.countDown();
                        }
                    });
            // Blocks until the completion callback or a cancel arrives; an interrupt lands in the
            // catch and returns false.
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return success[0] && !cancelled && compressedFile.exists();
    }

    public void cancelVideoCompress() {
        cancelled = true;
        // Clears the shared editor instance, then frees the waiting thread even if no completion
        // callback follows.
        TXMediaEditor.getInstance().clear();
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Any failure, including a missing duration key whose null fails to parse, gives 0.
     */
    private static long readDurationMs(String path) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
