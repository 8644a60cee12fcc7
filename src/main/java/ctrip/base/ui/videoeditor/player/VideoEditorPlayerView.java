/*
 * Plays a video muted into a TextureView it owns, so the cover page can seek to a frame and grab
 * the frame shown. The caller calls setVideoUrl and then startPrepare, which creates a MediaPlayer
 * and prepares it asynchronously; seekTo does nothing and getCurrentBitmap returns null until
 * preparation ends. The Surface wrapping the texture comes and goes with the texture callbacks and
 * is attached to whichever player exists at that moment, so texture creation and preparation may
 * happen in either order. release frees both the player and the surface.
 */
package ctrip.base.ui.videoeditor.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * The still player of the cover page: it prepares the video paused, seeks to the frame the user
 * picks and hands back the frame on screen.
 */
public class VideoEditorPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoUrl;
    /**
     * Set only in the prepared callback and cleared by reset; it keeps seeks away from a player
     * that has not finished preparing.
     */
    private boolean prepared;

    public VideoEditorPlayerView(Context context) {
        this(context, null);
    }

    public VideoEditorPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void startPrepare() {
        // Any earlier player is dropped first, so calling this again starts over with the current
        // url.
        reset();
        if (videoUrl == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoUrl);
            // If the texture isn't available yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    // The player is never started here; only seeks change the frame shown.
                    mp.seekTo(0);
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // After a bad path or a player error no player is left behind, so later seeks do
            // nothing.
            reset();
        }
    }

    public void seekTo(int timeMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(timeMs);
        }
    }

    /** The frame now on screen, or null while nothing is drawn. */
    public Bitmap getCurrentBitmap() {
        if (!prepared || !textureView.isAvailable()) {
            return null;
        }
        return textureView.getBitmap();
    }

    public void reset() {
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    public void release() {
        reset();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells the TextureView that it may release the SurfaceTexture, since this
        // view has already let go of its Surface.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
