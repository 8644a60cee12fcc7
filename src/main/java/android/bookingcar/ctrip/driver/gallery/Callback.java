/*
 * Receives, once, the JSON result that a helper hands back to the code that started it.
 */
package android.bookingcar.ctrip.driver.gallery;

import org.json.JSONObject;

/**
 * Gets the result of a picker or an upload started for a page.
 */
public interface Callback {
    void onResult(JSONObject result);
}
