/*
 * Links a page's callback to CaptureActivity through a static registry keyed by a per-helper id.
 * startScan registers the helper and starts the activity. deliver unregisters the helper before
 * calling back, so one result reaches the callback.
 */
package android.bookingcar.ctrip.driver.zxing;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * Opens the code scanner for a page and hands its result back once.
 */
public class ScanHelper {
    private static final HashMap<String, ScanHelper> registry = new HashMap<>();

    private final Activity activity;
    private final String helperId;
    private ScanCallback callback;

    public ScanHelper(Activity activity) {
        this.activity = activity;
        // Using the nanosecond time as the id keeps helpers created one after another apart.
        this.helperId = "scan-" + System.nanoTime();
    }

    static ScanHelper find(String helperId) {
        return registry.get(helperId);
    }

    public void startScan(ScanCallback callback) {
        this.callback = callback;
        registry.put(helperId, this);
        activity.startActivity(new Intent(activity, CaptureActivity.class).putExtra(CaptureActivity.EXTRA_HELPER_ID, helperId));
    }

    void deliver(Intent data) {
        // Removed first, so a later find with this id returns null.
        registry.remove(helperId);
        if (callback != null) {
            callback.onResult(data);
        }
    }
}
