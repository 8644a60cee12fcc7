/*
 * Pairs one player with a random UUID string that serves as its registry key, plus a bitmap slot
 * that callers set and read; the model never fills it itself.
 */
package ctrip.base.ui.videoplayer.player.shareInstance;

import android.graphics.Bitmap;

import ctrip.base.ui.videoplayer.player.core.AbstractPlayer;

import java.util.UUID;

public class VideoPlayerAttributeModel {
    private AbstractPlayer mediaPlayer;
    /**
     * Generated once per instance and never changed, so the key stays stable for the model's
     * lifetime.
     */
    private String playerID = UUID.randomUUID().toString();

    public VideoPlayerAttributeModel(AbstractPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public AbstractPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getPlayerID() {
        return playerID;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
