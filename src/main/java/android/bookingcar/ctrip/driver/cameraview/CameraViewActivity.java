/*
 * Runs the system video capture for a CameraViewHelper and reports back through it. On first
 * creation it picks a fresh cache file and asks the camera app to write there. The file's path is
 * saved and restored across recreation, so the result can still find the file. When the capture
 * returns, the helper named by the launching intent's id gets the video's info, or null if
 * recording was cancelled, and the activity then finishes.
 */
package android.bookingcar.ctrip.driver.cameraview;

import android.app.Activity;
import android.bookingcar.ctrip.driver.util.VideoUtil;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import ctrip.foundation.util.FileUtil;

import java.io.File;

/**
 * Records a video for CameraViewHelper with the camera app, into the app's cache, and hands back
 * its info.
 */
public class CameraViewActivity extends Activity {
    static final String EXTRA_HELPER_ID = "helper_id";
    private static final String STATE_VIDEO = "video";
    private static final int REQUEST_RECORD = 1003;

    /**
     * Kept in the saved state, because this activity can be destroyed while the camera app is in
     * front.
     */
    private File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The millisecond timestamp gives each recording its own file name.
            video = new File(getCacheDir(), "screen_video_" + System.currentTimeMillis() + ".mp4");
            Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            record.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(video));
            // The write grant lets the camera app write to the URI passed as the output.
            record.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(record, REQUEST_RECORD);
        } else {
            video = new File(savedInstanceState.getString(STATE_VIDEO));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_VIDEO, video.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECORD) {
            return;
        }
        CameraViewHelper helper = CameraViewHelper.find(getIntent().getStringExtra(EXTRA_HELPER_ID));
        // No helper here means it has already been delivered to or is no longer in the static
        // registry, as after a process restart. The result is then dropped, but the activity still
        // finishes.
        if (helper != null) {
            helper.deliver(resultCode == RESULT_OK ? VideoUtil.buildVideoInfo(video.getAbsolutePath(), true) : null);
        }
        finish();
    }
}
