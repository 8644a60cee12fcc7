package ctrip.android.basebusiness;

/**
 * Told when a page leaves full screen, so it can lay itself out again.
 */
public interface OnFullScreenSetListener {
    void onFullScreenExit();
}
