/*
 * Plays sound files for JS with Android MediaPlayer, keeping one prepared player per numeric key
 * that JS chooses. prepare fills the map and release empties it, so calls go prepare, then play or
 * stop any number of times, then release. play and stop on a key not in the map only answer their
 * callback. A player lives until release, so JS owns its lifetime.
 */
package ctrip.android.reactnative.packages;

import android.media.MediaPlayer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Sound playback exposed to JS as "RNSound": JS prepares a sound file under a key, then plays,
 * stops and releases it by that key. A callback's first argument is an error map, or null.
 */
public class RNSoundModule extends ReactContextBaseJavaModule {
    /**
     * Boxed Double keys match by value through equals, so the key JS gave prepare finds the same
     * player in later calls.
     */
    private final Map<Double, MediaPlayer> players = new HashMap<>();

    public RNSoundModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNSound";
    }

    /**
     * Builds the error map passed as a callback's first argument; only prepare uses it, always
     * with code -1.
     */
    private static WritableMap error(int code, String message) {
        WritableMap e = Arguments.createMap();
        e.putInt("code", code);
        e.putString("message", message);
        return e;
    }

    /**
     * Loads fileName (a path or URL) and answers with the sound's duration in seconds.
     */
    @ReactMethod
    public void prepare(String fileName, Double key, ReadableMap options, Callback callback) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(fileName);
            // prepare() blocks, so loading finishes on the calling thread before the duration can
            // be read.
            player.prepare();
        } catch (Exception e) {
            // The failed player is released here because it never reaches the map, where release()
            // could find it.
            player.release();
            callback.invoke(error(-1, "resource not found: " + e.getMessage()));
            return;
        }
        players.put(key, player);
        WritableMap props = Arguments.createMap();
        // getDuration is in milliseconds, and multiplying by .001 gives seconds: 2500 ms becomes
        // 2.5.
        props.putDouble("duration", player.getDuration() * .001);
        callback.invoke(null, props);
    }

    /**
     * Plays the sound; the callback gets true once it has played to its end.
     */
    @ReactMethod
    public void play(final Double key, final Callback callback) {
        MediaPlayer player = players.get(key);
        if (player == null) {
            // An unknown key answers false at once, while a real play answers true only when the
            // sound completes.
            callback.invoke(false);
            return;
        }
        // The listener is set again on every play, so the latest callback is the one that fires on
        // completion. Pausing through stop does not fire it.
        player.setOnCompletionListener(mp -> callback.invoke(true));
        player.start();
    }

    @ReactMethod
    public void stop(Double key, Callback callback) {
        MediaPlayer player = players.get(key);
        if (player != null && player.isPlaying()) {
            // Pausing and seeking to 0 rewinds the player without unpreparing it, so a later play
            // starts again from the beginning.
            player.pause();
            player.seekTo(0);
        }
        // The callback is answered whether or not anything was playing, and with no arguments.
        callback.invoke();
    }

    @ReactMethod
    public void release(Double key) {
        // remove takes the player out of the map before it is released, so later calls with this
        // key find no player.
        MediaPlayer player = players.remove(key);
        if (player != null) {
            player.release();
        }
    }
}
