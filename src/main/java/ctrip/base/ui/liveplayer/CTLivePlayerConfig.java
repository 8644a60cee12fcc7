/*
 * Collects the settings for a player view through chained setters that each return the same
 * instance, then apply hands the whole object to CTLivePlayerView, which reads the package-private
 * fields directly to build its controller. The URL type given at construction picks the player:
 * only the live value selects the live manager, and any other string gets the video one.
 */
package ctrip.base.ui.liveplayer;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CTLivePlayerConfig {
    public static final String PLAY_URL_TYPE_LIVE = "live";
    public static final String PLAY_URL_TYPE_VIDEO = "video";

    String biztype;
    String playUrl;
    String coverUrl;
    boolean isMute = false;
    int renderMode = RENDER_MODE_FULL_FILL;
    String playUrlType;
    /**
     * Read only when the URL type is live: true renders into a plain TextureView instead of the
     * SDK's cloud video view.
     */
    boolean isCRNPlayer = false;


    @IntDef(value = {RENDER_MODE_FULL_FILL, RENDER_MODE_ADJUST_RESOLUTION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderMode {
    }


    public CTLivePlayerConfig(@NonNull String playUrlType) {
        this.playUrlType = playUrlType;
    }

    public static CTLivePlayerConfig newConfig(String playUrlType) {
        return new CTLivePlayerConfig(playUrlType);
    }

    /**
     * 播放的地址
     */
    public CTLivePlayerConfig playUrl(String playUrl) {
        this.playUrl = playUrl;
        return this;
    }

    /**
     * 封面图地址
     */
    public CTLivePlayerConfig coverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    /**
     * 是否静音
     */
    public CTLivePlayerConfig isMute(boolean mute) {
        isMute = mute;
        return this;
    }

    /**
     * 渲染方式,参考此类的常量定义
     */
    public CTLivePlayerConfig renderMode(@RenderMode int renderMode) {
        this.renderMode = renderMode;
        return this;
    }

    /**
     * 业务线
     */
    public CTLivePlayerConfig biztype(String biztype) {
        this.biztype = biztype;
        return this;
    }

    public CTLivePlayerConfig isCRNPlayer(boolean isCRNPlayer) {
        this.isCRNPlayer = isCRNPlayer;
        return this;
    }

    /**
     * Replaces whatever the view was playing; setters called afterwards have no effect until apply
     * is called again, since the view reads the fields only during this call.
     */
    public CTLivePlayerView apply(CTLivePlayerView playerView) {
        playerView.setLivePlayerConfig(this);
        return playerView;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isMute() {
        return isMute;
    }

    public String getBiztype() {
        return biztype;
    }

    //全屏显示
    public static final int RENDER_MODE_FULL_FILL = 1;
    //等比显示
    public static final int RENDER_MODE_ADJUST_RESOLUTION = 2;
}
