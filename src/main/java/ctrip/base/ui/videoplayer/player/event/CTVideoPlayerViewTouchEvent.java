/*
 * A listener contract with no arguments, so an implementer learns only when the two touch edges
 * happen.
 */
package ctrip.base.ui.videoplayer.player.event;

/**
 * Told when a finger goes down on and up from the player's bottom action bar.
 */
public interface CTVideoPlayerViewTouchEvent {

    void onBottomActionViewTouchDown();

    void onBottomActiontViewTouchUp();
}
