package ctrip.base.ui.videoplayer.player.event;

/**
 * Told when the user switches the player's sound on or off.
 */
public interface CTVideoPlayerMuteClickEvent {

    void onChanged(boolean isMute);
}
