/*
 * Hosts a player inside a frame layout whose controller is built from a CTLivePlayerConfig. Each
 * applied config stops the old controller, clears the children, adds a fresh render view and an
 * optional cover image, and installs a new controller. The public play, stop, release and trace
 * methods all forward to that controller, so a config must be applied before any of them, while
 * the field is still null. The cover image sits above the render view and is shown or hidden by
 * player status callbacks.
 */
package ctrip.base.ui.liveplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.rtmp.ui.TXCloudVideoView;

import ctrip.base.ui.liveplayer.live.TXLivePlayerManager;
import ctrip.base.ui.liveplayer.video.TXVideoPlayerManager;
import ctrip.business.imageloader.CtripImageLoader;

public class CTLivePlayerView extends FrameLayout {
    /**
     * Set only by setLivePlayerConfig, to either the live manager or the video manager depending
     * on the config's URL type.
     */
    private LivePlayerController livePlayerController;
    private ImageView mIvCover;

    public CTLivePlayerView(@NonNull Context context) {
        this(context, null);
    }

    public CTLivePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTLivePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }


    public void setPlayUrl(String playUrl) {
        livePlayerController.setPlayUrl(playUrl);
    }

    public void startPlay(String playUrl) {
        setPlayUrl(playUrl);
        startPlay();
    }

    public void startPlay() {
        livePlayerController.startPlay();
    }

    public void stopPlay() {
        livePlayerController.stopPlay();
    }


    public boolean isPlaying() {
        return livePlayerController.isPlaying();
    }

    public void release() {
        livePlayerController.release();
    }

    public LivePlayerController getLivePlayerController() {
        return livePlayerController;
    }

    void setLivePlayerConfig(CTLivePlayerConfig config) {
        // Stops the previous controller first, while its render view is still attached.
        if (livePlayerController != null) {
            livePlayerController.stopPlay();
        }
        removeAllViews();
        // The type string is compared exactly, so any value other than live, including video,
        // falls to the video manager.
        if (config.playUrlType.equals(CTLivePlayerConfig.PLAY_URL_TYPE_LIVE)) {
            TXLivePlayerManager txLivePlayerManager = new TXLivePlayerManager(getContext(), null);
            if (config.isCRNPlayer) {
                TextureView textureView = new TextureView(getContext());
                addView(textureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                txLivePlayerManager.setRenderView(textureView);
            } else {
                TXCloudVideoView videoView = new TXCloudVideoView(getContext());
                addView(videoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                txLivePlayerManager.setRenderView(videoView);
            }
            livePlayerController = txLivePlayerManager;
        } else {
            TXCloudVideoView videoView = new TXCloudVideoView(getContext());
            addView(videoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            livePlayerController = new TXVideoPlayerManager(getContext(), videoView);
        }
        // Settings are pushed once the controller exists and before the URL is set, so the new
        // controller starts with the config's render mode and mute state.
        livePlayerController.setRenderMode(config.renderMode);
        livePlayerController.setMute(config.isMute);
        setPlayUrl(config.playUrl);
        // The cover is added after the render view so it is drawn on top; with an empty or null
        // cover URL, neither a cover view nor a status listener is added.
        if(!TextUtils.isEmpty(config.coverUrl)){
            ImageView imageView = getIvCover();
            addView(imageView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            CtripImageLoader.getInstance().displayImage(config.coverUrl,imageView);
        }
    }

    public void setTraceManager(VideoStreamRateTraceManager traceManager) {
        livePlayerController.setTraceManager(traceManager);
    }

    /**
     * The cover view is made once; the status listener is registered on the controller current at
     * each call, which each config replaces.
     */
    private ImageView getIvCover() {
        if (mIvCover == null) {
            mIvCover = new ImageView(getContext());
        }
        getLivePlayerController().addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onPlayerStatusChange(int playerStatus) {
                // Status -1, 4 and 5 show the cover, 1 and 2 hide it, and any other value leaves
                // its visibility as it is.
                switch (playerStatus) {
                    case -1:
                        mIvCover.setVisibility(VISIBLE);
                        break;
                    case 1:
                    case 2:
                        mIvCover.setVisibility(GONE);
                        break;
                    case 4:
                    case 5:
                        mIvCover.setVisibility(VISIBLE);
                        break;
                }
            }
        });
        return mIvCover;
    }

}
