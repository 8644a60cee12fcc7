/*
 * Uses VideoActivity as an image picker. selectImage keeps the callback, registers this helper in
 * a static map under a unique id, and starts VideoActivity with that id and an image mime type.
 * VideoActivity then finds the helper and calls deliver, which drops the registry entry before
 * calling back.
 */
package android.bookingcar.ctrip.driver.gallery;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Opens the picture picker for a page and hands the picked picture's local path back once.
 */
public class ImageHelper {
    private static final HashMap<String, ImageHelper> registry = new HashMap<>();

    private final Activity activity;
    private final String helperId;
    private Callback callback;

    public ImageHelper(Activity activity) {
        this.activity = activity;
        this.helperId = "image-" + System.nanoTime();
    }

    static ImageHelper find(String helperId) {
        return registry.get(helperId);
    }

    public void selectImage(Callback callback) {
        this.callback = callback;
        registry.put(helperId, this);
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra(VideoActivity.EXTRA_HELPER_ID, helperId);
        // No video config is passed, so VideoActivity gives the cached copy the .jpg extension.
        intent.putExtra(VideoActivity.EXTRA_MIME, "image/*");
        activity.startActivity(intent);
    }

    void deliver(JSONObject result) {
        registry.remove(helperId);
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
