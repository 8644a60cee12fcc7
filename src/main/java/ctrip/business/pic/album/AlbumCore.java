/*
 * A page calls create with a config, then start with its activity. start stores the callback in a
 * static map under a fresh random id, then puts that id, the config and the call time into the
 * intent for PicSelectActivity. The album screen can later look up and remove the callback by that
 * id.
 */
package ctrip.business.pic.album;

import android.app.Activity;
import android.content.Intent;

import ctrip.business.pic.album.core.AlbumCallback;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.ui.PicSelectActivity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens the album for a page: the album screen gets the config and an id under which the page's
 * callback waits here until the screen is gone.
 */
public class AlbumCore {
    /**
     * Static and concurrent because the calling page puts entries while the album screen, a
     * different activity, reads and removes them. An entry stays until
     * removeAlbumCallbackByIntentId is called with its id.
     */
    private static final Map<String, AlbumCallback> callbacks = new ConcurrentHashMap<>();

    private final AlbumConfig config;

    private AlbumCore(AlbumConfig config) {
        this.config = config;
    }

    public static AlbumCore create(AlbumConfig config) {
        return new AlbumCore(config);
    }

    public void start(Activity activity, AlbumCallback callback) {
        if (activity == null) {
            return;
        }
        String intentId = UUID.randomUUID().toString();
        // A null callback is not stored, so a lookup by this id returns null, yet the screen still
        // opens.
        if (callback != null) {
            callbacks.put(intentId, callback);
        }
        Intent intent = new Intent(activity, PicSelectActivity.class);
        intent.putExtra("intent_id_key", intentId);
        // The config travels as an intent extra, so AlbumConfig must be Serializable or Parcelable
        // for this call to compile.
        intent.putExtra("AlbumConfig", config);
        intent.putExtra("CallTimeMillis", System.currentTimeMillis());
        activity.startActivity(intent);
    }

    public static AlbumCallback getAlbumCallbackByIntentId(String intentId) {
        return intentId == null ? null : callbacks.get(intentId);
    }

    public static void removeAlbumCallbackByIntentId(String intentId) {
        if (intentId != null) {
            callbacks.remove(intentId);
        }
    }
}
