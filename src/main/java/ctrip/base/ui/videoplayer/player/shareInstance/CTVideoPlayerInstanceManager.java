package ctrip.base.ui.videoplayer.player.shareInstance;

import android.content.Context;
import android.text.TextUtils;

import ctrip.base.ui.videoplayer.player.core.AbstractPlayer;
import ctrip.base.ui.videoplayer.player.core.exo.ExoMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of created players, keyed by each model's generated id. Nothing in this
 * class ever removes an entry.
 */
public class CTVideoPlayerInstanceManager {
    private Map<String, VideoPlayerAttributeModel> cacheMediaPlayers = new HashMap<>();

    private static class CTMediaPlayerManagerHolder {
        private static CTVideoPlayerInstanceManager instance = new CTVideoPlayerInstanceManager();
    }

    public static CTVideoPlayerInstanceManager getInstance() {
        return CTMediaPlayerManagerHolder.instance;
    }

    /**
     * Returns null for an empty id or an id that was never registered.
     */
    public VideoPlayerAttributeModel getMediaPlayerById(String id) {
        if (TextUtils.isEmpty(id) || cacheMediaPlayers.isEmpty())
            return null;
        return cacheMediaPlayers.get(id);
    }

    public VideoPlayerAttributeModel getMediaPlayerInstance(Context context) {
        return getMediaPlayerInstance(context, null);
    }

    /**
     * Only the player is released. The model stays in the map, so a later lookup by the same id
     * still returns it.
     */
    public void releaseMediaPlayer(String id) {
        VideoPlayerAttributeModel attributeModel = getMediaPlayerById(id);
        if (attributeModel == null)
            return;
        AbstractPlayer mediaPlayer = attributeModel.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Every call builds a new ExoMediaPlayer and registers it, so nothing is shared between calls.
     * baseLog may be null.
     */
    public VideoPlayerAttributeModel getMediaPlayerInstance(Context context, Map baseLog) {
        ExoMediaPlayer mediaPlayer = new ExoMediaPlayer(context);
        mediaPlayer.setExternalBaseLog(baseLog);

        VideoPlayerAttributeModel model = new VideoPlayerAttributeModel(mediaPlayer);
        cacheMediaPlayers.put(model.getPlayerID(), model);
        return model;
    }
}
