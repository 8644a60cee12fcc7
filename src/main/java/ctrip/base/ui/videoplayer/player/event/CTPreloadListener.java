/*
 * A callback contract that the player calls; the boolean it returns reports the outcome back to
 * the player.
 */
package ctrip.base.ui.videoplayer.player.event;

/**
 * Asked by a focused, prepared player once it may start preloading the next videos; answers
 * whether a preload was started.
 */
public interface CTPreloadListener {

    boolean onStartPreload();
}
