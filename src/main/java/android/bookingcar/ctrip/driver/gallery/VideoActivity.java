/*
 * Opens the system content picker for the MIME type in the intent, copies the chosen item into the
 * app cache on an I/O thread, then hands a JSON result to whichever of VideoHelper or ImageHelper
 * is registered under the caller's helper id and closes. getCallingIntent fills the extras that
 * onCreate and onActivityResult read back. The result holds "selected", plus "localPath" after a
 * successful copy or "error" when something threw.
 */
package android.bookingcar.ctrip.driver.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.alhazmy13.mediapicker.Video.VideoConfig;

import org.json.JSONObject;

import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Lets the driver pick a video (or, for ImageHelper, a picture) from the device, copies it into
 * the app's cache and hands its local path to the helper that opened this page.
 */
public class VideoActivity extends Activity {
    static final String EXTRA_CONFIG = "video_config";
    static final String EXTRA_PARAMS = "params";
    static final String EXTRA_HELPER_ID = "helper_id";
    static final String EXTRA_MIME = "mime";
    private static final int REQUEST_PICK = 1001;

    public static Intent getCallingIntent(Context context, VideoConfig config, String params, String helperId) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putExtra(EXTRA_HELPER_ID, helperId);
        // onCreate hands this extra to the picker as its type filter, so a page opened through
        // this intent only offers videos.
        intent.putExtra(EXTRA_MIME, "video/*");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the picker is already open and its result still
        // reaches onActivityResult, so launching again would open a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType(getIntent().getStringExtra(EXTRA_MIME));
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for any other request leaves the page open and tells no helper.
        if (requestCode != REQUEST_PICK) {
            return;
        }
        final String helperId = getIntent().getStringExtra(EXTRA_HELPER_ID);
        final JSONObject result = new JSONObject();
        // The picked file is copied off the UI thread, as a video may be large; the helper gets
        // the result, and the page closes, back on the UI thread.
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A cancelled pick or a result without data counts as no selection: nothing is
                    // copied, but the helper is still told and the page still finishes.
                    Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
                    result.put("selected", uri != null);
                    if (uri != null) {
                        VideoConfig config = (VideoConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
                        // Without a config in the intent the copy is named with a .jpg extension.
                        String extension = config != null ? config.extension : ".jpg";
                        // The millisecond timestamp keeps successive copies from overwriting one
                        // another in the cache directory.
                        File copy = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + extension);
                        // Both streams are closed when the block ends, also when reading or
                        // writing throws; the exception then lands in the catch below.
                        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            // Copies in 8 KiB chunks until read returns -1 at the end of the
                            // stream, writing only the n bytes actually read.
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        }
                        result.put("localPath", copy.getAbsolutePath());
                    }
                } catch (Exception e) {
                    try {
                        result.put("selected", false);
                        result.put("error", e.getMessage());
                    } catch (Exception ignored) {
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both helper kinds are looked up with the same id, and each one found
                        // gets the same result object.
                        VideoHelper videoHelper = VideoHelper.find(helperId);
                        if (videoHelper != null) {
                            videoHelper.deliver(result);
                        }
                        ImageHelper imageHelper = ImageHelper.find(helperId);
                        if (imageHelper != null) {
                            imageHelper.deliver(result);
                        }
                        finish();
                    }
                });
            }
        });
    }
}
