/*
 * Callback base class with empty default bodies, so a host subclass overrides only the events it
 * handles. Because it is Serializable, an instance can be stored as serializable data, which works
 * only when the subclass's own fields serialize too.
 */
package ctrip.base.ui.videoplayer.player;

import java.io.Serializable;

/**
 * Events a video player reports to its host; a host overrides the ones it needs.
 * States: "-1" error, "0" idle, "2" paused and the other codes CTVideoPlayer sends.
 */
public abstract class CTVideoPlayerEvent implements Serializable {

    public void onPlayerStateChanged(String playerState) {
    }

    public void onProgressChanged(long position, long duration) {
    }

    public void onWindowModeChanged(String mode) {
    }

    public void onMuteBtnClick(boolean isMute) {
    }

    public void onPlayCompletedOnce() {
    }

    public void onVideoSizePresent(int width, int height) {
    }

    public void onVideoPlayerPlayOrPauseClick(boolean isPause) {
    }

    public void onFunctionButtonClick() {
    }

    public void onTopRightCustomBtnClick() {
    }

    public void onEmbedWindowBackBtnClick() {
    }

    public void onClickToVerticalScreen() {
    }

    public void onClickToHorizontalScreen() {
    }

    public void onWindowClickInEmbed() {
    }

    public void onPlayerImmersiveChanged(boolean isImmersive) {
    }
}
