/*
 * Runs the cut-then-maybe-compress pipeline behind CTVideoEditorActivity. startCutVideo shows
 * loading and starts a VideoCutOperation; when the cut finishes, ORIGINAL quality hands the cut
 * file and cover straight back, while any other quality starts a VideoCompressorTask on its own
 * single-thread executor. The task reads the clip duration, compresses with the fixed settings
 * from getVideoCompressConfig, and reports progress and the result through the controller, which
 * posts them to the UI thread. Files made by the editor are deleted on failure or cancel, and the
 * cut source after compression; cancleCutAndCompress stops whichever stage is held, and only the
 * latest cut and task are held.
 */
package ctrip.base.ui.videoeditor.controller;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;

import ctrip.android.basecupui.toast.ToastUtil;
import ctrip.base.ui.videoeditor.CTVideoEditorActivity;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.utils.VideoEditConst;
import ctrip.base.ui.videoeditor.videocompress.VideoCompressConfig;
import ctrip.base.ui.videoeditor.videocompress.VideoCompressController;
import ctrip.base.ui.videoeditor.videocompress.VideoCompressUtil;
import ctrip.base.ui.videoeditor.videocompress.VideoCutOperation;
import ctrip.base.ui.videoeditor.videocompress.VideoCutVideoListener;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public class CTVideoEditorController {

    private CTVideoEditorActivity view;

    private VideoCompressorTask compressTask;

    private VideoCutOperation videoCutOperation;

    public CTVideoEditorController(CTVideoEditorActivity view) {
        this.view = view;
    }

    private void dismissLoading() {
        view.dismissLoading();
    }

    /**
     * Each call builds a new single-thread executor, so tasks never wait behind one another;
     * compressTask is overwritten, so only the newest task can be cancelled. targetPath here is
     * the cut's cover path, which the task returns as the cover on success.
     */
    private void doCompressJob(String sourcePath, String targetPath) {
        compressTask = new VideoCompressorTask(sourcePath, targetPath, this);
        compressTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new Long[0]);
    }

    /**
     * Posts to the UI thread because the cut listener and the task can call this from other
     * threads; compress is true only on the path that went through compression.
     */
    private void onVideoHandleDone(final boolean compress, final String filepath, final String coverpath) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onVideoHandleDone(compress, filepath, coverpath);
            }
        });
    }

    private void updateCompressProgress(final int progress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.updateCompressProgress(progress);
            }
        });
    }

    /**
     * Either field is null if its stage never started. Cancelling the task also starts deleting
     * its source and target files when they lie in the editor folders.
     */
    public void cancleCutAndCompress() {
        if (videoCutOperation != null) {
            videoCutOperation.cancelCutVideo();
        }
        if (compressTask != null) {
            compressTask.cancelTask();
        }
    }

    /**
     * A new config is built per call, so no caller shares an instance; only the ratio and bitrate
     * are set, every other field keeps the VideoCompressConfig default.
     */
    public static VideoCompressConfig getVideoCompressConfig() {
        VideoCompressConfig config = new VideoCompressConfig();
        config.width_height_ratio = 0.67f;
        config.video_bitrate = 1843200;
        return config;
    }

    public void startCutVideo(
            final VideoEditConfig.VideoQualityType editType,
            final String originVideoPath, final Object typeValue,
            final int startTime, final int endTime) {

        // Loading is dismissed here on cancel or error, and by the task on compress failure;
        // neither success path in this class dismisses it.
        view.showLoading();
        videoCutOperation = new VideoCutOperation();
        videoCutOperation.startCutVideo(originVideoPath, typeValue, startTime, endTime,
                new VideoCutVideoListener() {
                    @Override
                    public void onCancel() {
                        dismissLoading();
                    }

                    @Override
                    public void onErro() {
                        dismissLoading();
                        ToastUtil.show("视频处理失败");
                    }

                    @Override
                    public void onFinishCut(String videoPath, String coverPath) {
                        // A null quality is not ORIGINAL, so it also goes to compression.
                        if (editType != VideoEditConfig.VideoQualityType.ORIGINAL) {// 裁剪完后是否需要压缩
                            doCompressJob(videoPath, coverPath);
                        } else {
                            onVideoHandleDone(false, videoPath, coverPath);
                        }
                    }

                    @Override
                    public void onStartCut() {
                    }
                });
    }

    /**
     * Static and holding the controller only weakly, so a running task does not keep the
     * controller, and through it the activity, reachable; the UI callbacks check the reference
     * before each use.
     */
    private static class VideoCompressorTask extends AsyncTask<Long, Integer, Boolean> {
        private VideoCompressController compressController;
        private String sourcePath, targetPath;
        private WeakReference<CTVideoEditorController> controllerRef;

        public VideoCompressorTask(String sourcePath, String targetPath, CTVideoEditorController controller) {
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.controllerRef = new WeakReference<CTVideoEditorController>(controller);
        }

        private void deleteSourceFile() {
            // 删除可能存在的源文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteEditorFile(sourcePath);
                }
            }).start();
        }

        /**
         * Deletes on a new thread so file IO stays off the UI thread; destPath is the compressed
         * output when it is known, and null is skipped by deleteEditorFile.
         */
        private void deleteFiles(final String destPath) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteEditorFile(sourcePath);
                    deleteEditorFile(targetPath);
                    deleteEditorFile(destPath);
                }
            }).start();
        }

        /**
         * Deletes only what the editor made (a cut, a compressed video, a cover): a cut over the
         * whole video hands on the original file, and a cover may be the caller's own picture.
         */
        private static void deleteEditorFile(String path) {
            // The prefix check confines deletion to the cut, compress and cover folders; a null or
            // empty path is skipped.
            if (!TextUtils.isEmpty(path) && (path.startsWith(VideoEditConst.VIDEO_CUT_FOLDER)
                    || path.startsWith(VideoEditConst.VIDEO_COMP_FOLDER) || path.startsWith(VideoEditConst.VIDEO_COVER_IMAGE_FOLDER))) {
                VideoCompressUtil.deleteFile(new File(path));
            }
        }

        private void handleFailure(String destPath) {
            deleteFiles(destPath);
            if (controllerRef != null && controllerRef.get() != null) {
                controllerRef.get().dismissLoading();
            }
            ToastUtil.show("视频压缩失败");
        }

        /**
         * Clearing controllerRef makes onPostExecute and onProgressUpdate return early;
         * cancel(true) may interrupt doInBackground, and cancelVideoCompress stops the compressor
         * itself.
         */
        public void cancelTask() {
            cancel(true);
            if (compressController != null) {
                compressController.cancelVideoCompress();
            }
            controllerRef = null;
            compressController = null;
            deleteFiles(null);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            boolean result = false;
            final long duration;

            try {
                // METADATA_KEY_DURATION gives milliseconds; a missing value makes parseLong throw,
                // and any exception or a zero duration returns false, which onPostExecute reports
                // as a failure.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(sourcePath);
                String extractMetadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(extractMetadata);
                if (duration == 0) {
                    return result;
                }
            } catch (Exception e) {
                return result;
            }

            compressController = new VideoCompressController();
            compressController.setCompressCallback(new VideoCompressController.CompressCallback() {
                @Override
                public void onProgressUpdate(long currentTime) {
                    publishProgress((int) (currentTime / duration));
                }
            });
            VideoCompressConfig config = getVideoCompressConfig();
            // convertVideo picks the output location itself; onPostExecute reads the path back
            // through getCompressedFile.
            return compressController.convertVideo(sourcePath, config);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // With the controller gone or the task cancelled, this returns before reporting and
            // before the source cleanup below.
            if (controllerRef == null || controllerRef.get() == null) {
                return;
            }
            // A true result with no compressed file object reports nothing and falls through to
            // the source cleanup alone.
            if (result) {
                // 压缩成功
                if (compressController != null && compressController.getCompressedFile() != null) {
                    String compressedFilePath = compressController.getCompressedFile().getPath();
                    if (!TextUtils.isEmpty(compressedFilePath) && new File(compressedFilePath).exists()) {
                        // The cut's cover path, held in targetPath, is returned as the cover.
                        controllerRef.get().onVideoHandleDone(true, compressedFilePath, targetPath);
                    } else {
                        // 可能压缩失败了
                        handleFailure(compressedFilePath);
                    }
                }
            } else {
                // 压缩失败
                handleFailure(null);
            }
            // 压缩任务完成后删除原文件
            deleteSourceFile();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (controllerRef == null || controllerRef.get() == null) {
                return;
            }
            // publishProgress is called with one value at a time, so only the first element is
            // read.
            int progress = values[0];
            controllerRef.get().updateCompressProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
