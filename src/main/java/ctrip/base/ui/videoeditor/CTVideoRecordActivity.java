/*
 * Opens the system camera in video mode and hands the recorded file's path to the callback
 * registered under the request id. onCreate reads the id and config from the intent and starts the
 * capture only once. onActivityResult turns the returned Uri into a file path, takes the callback
 * out of CTVideoEditStartManager's registry, calls it only when both the path and the callback
 * exist, and then finishes.
 */
package ctrip.base.ui.videoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.interfaces.VideoRecordCallBack;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;

/**
 * The video recorder, started by CTVideoEditStartManager with a VideoRecordConfig and a request
 * id. The project holds no camera recording screen of its own, so this opens the system camera
 * for a video (limited to the config's longest length) and hands the recorded file to the
 * request's callback.
 */
public class CTVideoRecordActivity extends CtripBaseActivity {

    private static final int REQUEST_RECORD = 1001;

    private String requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the restore check, so a recreated activity still knows which callback to
        // pick up when the camera result arrives.
        requestId = getIntent().getStringExtra(CTVideoEditStartManager.REQUEST_ID_KEY);
        // After recreation the capture is already running; starting it again would open a second
        // camera.
        if (savedInstanceState != null) {
            return;
        }
        VideoRecordConfig config = (VideoRecordConfig) getIntent().getSerializableExtra(CTVideoEditStartManager.VIDEO_RECORD_CONFIG_KEY);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // With no config, or a zero or negative length, the camera's own limit stays in place.
        if (config != null && config.getVideoTimeMaxLenth() > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getVideoTimeMaxLenth());
        }
        // If no app can take video, the start throws and the activity closes without calling back.
        try {
            startActivityForResult(intent, REQUEST_RECORD);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECORD) {
            return;
        }
        // A cancelled capture or an empty result gives a null path, which skips the callback
        // below.
        String path = resultCode == RESULT_OK && data != null ? getPath(data.getData()) : null;
        VideoRecordCallBack callBack = CTVideoEditStartManager.getVideoRecordCallBackById(requestId);
        // Removed whatever the outcome, so the callback is called at most once and is not kept
        // after a cancel.
        CTVideoEditStartManager.removeVideoRecordCallBackById(requestId);
        if (path != null && callBack != null) {
            VideoRecordOrEditInfo info = new VideoRecordOrEditInfo();
            info.setVideoPath(path);
            callBack.onVideoRecordComplete(info);
        }
        finish();
    }

    /**
     * A file Uri is read directly and any other Uri through the media store's DATA column; null
     * when the Uri is null, the query finds no row, or the query throws.
     */
    private String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
