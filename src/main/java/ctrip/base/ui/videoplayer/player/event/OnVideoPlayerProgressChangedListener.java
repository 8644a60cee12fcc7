/*
 * A single-callback listener that gets the current, total and buffered positions together on every
 * tick.
 */
package ctrip.base.ui.videoplayer.player.event;

/**
 * Told on each progress tick of the player, in milliseconds.
 */
public interface OnVideoPlayerProgressChangedListener {

    void onProgressChanged(long currentPosition, long duration, long bufferedPosition);
}
