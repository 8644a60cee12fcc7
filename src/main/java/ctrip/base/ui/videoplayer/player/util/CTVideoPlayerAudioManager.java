/*
 * Handles audio for the player: it requests and abandons transient audio focus through the system
 * AudioManager, reads the system stream volume, and keeps a mute preference both in a static field
 * and in SharedPreferences. isGlobalMute reads the field first, then the stored string, then falls
 * back to the system volume. saveGlobaMuteStatus writes both the field and the store.
 */
package ctrip.base.ui.videoplayer.player.util;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import ctrip.foundation.FoundationContextHolder;

/**
 * 音频焦点的管理类
 */
public class CTVideoPlayerAudioManager {
    private static Boolean GlobalIsMute;
    private static final String SP_NAME = "sp_name_video_player_mute";
    private static final String SP_KEY = "sp_key_muteStatus";

    public static boolean hasShowVolumeTips = false;

    public static void cancelAudioFocus() {
        try {
            AudioManager am = (AudioManager) FoundationContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences getSharedPreferences() {
        SharedPreferences preferences = FoundationContextHolder.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences;
    }

    public static boolean isGlobalMute() {
        //优先从缓存拿
        if (GlobalIsMute != null) {
            return GlobalIsMute;
        }

        //缓存没得从SP拿
        String s = getSharedPreferences().getString(SP_KEY, null);
        // With nothing stored, mute follows the system volume, so a first run starts muted when
        // the system stream is at 0.
        if (TextUtils.isEmpty(s)) {
            return isSystemMute();
        }

        if ("1".equals(s))
            return true;
        return false;
    }

    public static boolean isSystemMute() {
        try {
            AudioManager audioManager = (AudioManager) FoundationContextHolder.getContext().getSystemService(Service.AUDIO_SERVICE);
            // The system stream is read, not the music stream; a volume of 0 or any exception
            // counts as muted.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            if (volume > 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void requestAudioFocus() {
        try {
            AudioManager audioManager = (AudioManager) FoundationContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveGlobaMuteStatus(boolean isGlobal) {
        GlobalIsMute = isGlobal;

        SharedPreferences.Editor editor = getSharedPreferences().edit();

        if (isGlobal) {
            editor.putString(SP_KEY, "1");
        } else {
            // Writing null for a SharedPreferences string removes the key, so unmuting leaves no
            // stored value. After a restart the empty-string path then defers to the system
            // volume, while within this process the cached false still wins.
            editor.putString(SP_KEY, null);
        }

        editor.commit();
    }
}
