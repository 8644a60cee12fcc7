/*
 * Writes a 4096-byte file to the cache directory, checks that VideoUploadCommonUtil reports the
 * editor SDK as supported, then asks the VideoUploadEditorManager singleton to compress the file
 * at 720p. The listener turns each callback into a string, and the events are read straight after
 * compressVideo returns, so the run must have reached its result by then. The first event must be
 * "start" and the last the failed result carrying the compress-failed error detail. Afterwards the
 * manager no longer counts the file as being edited, so a cancel for it reports failure.
 */
package ctrip.business.videoupload.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ctrip.business.videoupload.bean.VideoEditorCancelResult;
import ctrip.business.videoupload.bean.VideoEditorResult;
import ctrip.business.videoupload.bean.VideoFileUploadErrorMessage;
import ctrip.business.videoupload.bean.VideoResolution;
import ctrip.business.videoupload.util.VideoUploadCommonUtil;
import ctrip.foundation.FoundationContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Compression before an upload, as VideoUploadManager asks for it: it runs in Tencent's editor,
 * whose licence is refused here, so the upload is told to send the original file.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadEditorManagerTest {

    @Test
    public void compressionRunsInTheEditorAndItsRefusalIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        // Both the context and the application are set on FoundationContextHolder.
        FoundationContextHolder.setApplication(app);
        File video = new File(app.getCacheDir(), "pickup.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 4096 zero bytes: only a file that exists at the path, not a playable video.
            out.write(new byte[4096]);
        }
        // Checked before compressing, so a failure here is told apart from the refused compression
        // checked below.
        assertTrue("the editor SDK is not reported loaded", VideoUploadCommonUtil.isTxSDKSupport());

        final List<String> events = new ArrayList<>();
        VideoUploadEditorManager.getInstance().compressVideo("driver", "carrental", video.getAbsolutePath(),
                VideoResolution.RESOLUTION_720P, new VideoUploadEditorManager.IVideoEditorListener() {
                    @Override
                    public void onEditorStart() {
                        events.add("start");
                    }

                    @Override
                    public void onEditorProgress(float progress, boolean isFinish) {
                        // Only the finish flag is recorded; no assertion reads the entries between
                        // the first and the last.
                        events.add("progress " + isFinish);
                    }

                    @Override
                    public <T> void onEditorResult(VideoEditorResult editorResult, T data) {
                        events.add(editorResult + " " + data);
                    }
                });

        assertEquals("start", events.get(0));
        assertEquals(VideoEditorResult.VIDEO_EDITOR_RESULT_FAILED + " "
                + VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPRESS_VIDEO_FAILED.errorDetail, events.get(events.size() - 1));
        // Asked by channel and path only, without the bizType.
        assertFalse(VideoUploadEditorManager.getInstance().isEditorExecuting("carrental", video.getAbsolutePath()));
        final List<VideoEditorCancelResult> cancelled = new ArrayList<>();
        VideoUploadEditorManager.getInstance().cancelEditor("driver", "carrental", video.getAbsolutePath(),
                (result, detail) -> cancelled.add(result));
        // The lambda keeps only the cancel result and ignores the detail.
        assertEquals(VideoEditorCancelResult.VIDEO_EDITOR_CANCEL_RESULT_FAILED, cancelled.get(0));
    }
}
