/*
 * Called by CBaiduMarkerAnimationTask as its animator begins and after it ends.
 */
package ctrip.android.map.baidu;

/** Start and end of a marker move animation. */
public interface MarkerAnimationExecuteListener {
    void onAnimationStart();

    void onAnimationFinish();
}
