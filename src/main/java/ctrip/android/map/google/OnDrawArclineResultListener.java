/*
 * Single no-argument callback; it carries nothing beyond the completion itself.
 */
package ctrip.android.map.google;

/** Told when an arc line has been drawn. */
public interface OnDrawArclineResultListener {
    void onFinish();
}
