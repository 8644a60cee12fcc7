/*
 * Creates players on demand and keeps each one, wrapped in a model, in a single map under the
 * model's random id until releaseMediaPlayer is called with that id. Callers keep the id from the
 * returned model and use it later to find the same player or free it. Nothing leaves the map
 * without that call, so each creation needs a matching release.
 */
package ctrip.base.ui.videoplayer.player.shareInstance;

import android.content.Context;
import android.text.TextUtils;

import ctrip.base.ui.videoplayer.player.core.AbstractPlayer;
import ctrip.base.ui.videoplayer.player.core.exo.ExoMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of created players, keyed by each model's generated id. Releasing a
 * player removes its entry.
 */
public class CTVideoPlayerInstanceManager {
    private Map<String, VideoPlayerAttributeModel> cacheMediaPlayers = new HashMap<>();

    /**
     * The nested holder defers building the shared instance until getInstance first touches it,
     * relying on the JVM's one-time class initialization.
     */
    private static class CTMediaPlayerManagerHolder {
        private static CTVideoPlayerInstanceManager instance = new CTVideoPlayerInstanceManager();
    }

    public static CTVideoPlayerInstanceManager getInstance() {
        return CTMediaPlayerManagerHolder.instance;
    }

    public VideoPlayerAttributeModel getMediaPlayerById(String id) {
        // A null or empty id returns null without reading the map.
        if (TextUtils.isEmpty(id) || cacheMediaPlayers.isEmpty())
            return null;
        return cacheMediaPlayers.get(id);
    }

    public VideoPlayerAttributeModel getMediaPlayerInstance(Context context) {
        return getMediaPlayerInstance(context, null);
    }

    /**
     * The player is released and its model leaves the map, so a later lookup by the same id
     * returns null.
     */
    public void releaseMediaPlayer(String id) {
        VideoPlayerAttributeModel attributeModel = getMediaPlayerById(id);
        if (attributeModel == null)
            return;
        cacheMediaPlayers.remove(id);
        AbstractPlayer mediaPlayer = attributeModel.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public VideoPlayerAttributeModel getMediaPlayerInstance(Context context, Map baseLog) {
        ExoMediaPlayer mediaPlayer = new ExoMediaPlayer(context);
        mediaPlayer.setExternalBaseLog(baseLog);

        VideoPlayerAttributeModel model = new VideoPlayerAttributeModel(mediaPlayer);
        cacheMediaPlayers.put(model.getPlayerID(), model);
        return model;
    }
}
