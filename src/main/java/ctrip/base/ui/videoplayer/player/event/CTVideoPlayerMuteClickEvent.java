/*
 * An abstract class, not an interface, so a listener overrides only what it needs; isMute is true
 * when sound is now off.
 */
package ctrip.base.ui.videoplayer.player.event;

/**
 * Told when the user switches the player's sound on or off. Listeners subclass it and may call
 * super.onChanged, which does nothing.
 */
public abstract class CTVideoPlayerMuteClickEvent {

    public void onChanged(boolean isMute) {
    }
}
