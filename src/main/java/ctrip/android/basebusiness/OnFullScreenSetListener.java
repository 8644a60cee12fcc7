/*
 * Callback pair: onFullScreenSet on entering full screen, onFullScreenExit on leaving.
 */
package ctrip.android.basebusiness;

/**
 * Told when a page enters or leaves full screen, so it can lay itself out again.
 */
public interface OnFullScreenSetListener {
    void onFullScreenSet();

    void onFullScreenExit();
}
