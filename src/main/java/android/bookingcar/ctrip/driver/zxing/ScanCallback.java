/*
 * Receives one scan's outcome once, from ScanHelper.deliver, during CaptureActivity's result
 * handling.
 */
package android.bookingcar.ctrip.driver.zxing;

import android.content.Intent;

/**
 * Gets a scan's result: an Intent with the decoded text under "codedContent", or null when no code
 * was read.
 */
public interface ScanCallback {
    void onResult(Intent data);
}
