/*
 * The single method that CameraViewHelper.deliver calls, at most once for each open.
 */
package android.bookingcar.ctrip.driver.cameraview;

import org.json.JSONObject;

/**
 * Gets the recorded video's info (VideoUtil.buildVideoInfo), or null when none was recorded.
 */
public interface CameraViewCallback {
    void onResult(JSONObject jsonObject);
}
