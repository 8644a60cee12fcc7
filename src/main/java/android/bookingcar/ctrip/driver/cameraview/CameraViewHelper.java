/*
 * Pairs a caller's callback with a unique id kept in a static registry. open stores the callback,
 * registers the id and starts CameraViewActivity with that id. The activity later looks the helper
 * up with find and calls deliver. deliver removes the entry before calling back, so a helper
 * answers only once for each open.
 */
package android.bookingcar.ctrip.driver.cameraview;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Records a video with the camera for a page and hands its info back once.
 */
public class CameraViewHelper {
    private static final HashMap<String, CameraViewHelper> registry = new HashMap<>();

    private final Activity activity;
    private final String helperId;
    private CameraViewCallback callback;

    public CameraViewHelper(Activity activity, String args) {
        this.activity = activity;
        // nanoTime gives each helper created in this process a distinct id.
        this.helperId = "camera-" + System.nanoTime();
    }

    static CameraViewHelper find(String helperId) {
        return registry.get(helperId);
    }

    public void open(CameraViewCallback callback) {
        this.callback = callback;
        registry.put(helperId, this);
        activity.startActivity(new Intent(activity, CameraViewActivity.class).putExtra(CameraViewActivity.EXTRA_HELPER_ID, helperId));
    }

    void deliver(JSONObject result) {
        registry.remove(helperId);
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
