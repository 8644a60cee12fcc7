/*
 * An argument-free listener pair, called once for each change in the indicator's visibility.
 */
package ctrip.base.ui.videoplayer.player.event;

/**
 * Told when the player's loading indicator shows and hides.
 */
public interface OnVideoPlayerLoadingShowListener {

    void onShow();

    void onHide();
}
