/*
 * Wraps the platform AudioManager for the video player. It requests and abandons transient
 * music-stream audio focus, reads and sets the music volume, and keeps a global mute flag in
 * CTStorage. Each instance lazily caches one AudioManager and tracks focus in a three-state flag,
 * while the static mute methods fetch the service afresh on every call. On the first read, when
 * nothing is stored yet, the mute flag is taken from the system stream volume and saved.
 */
package ctrip.base.ui.videoplayer.player.helper;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.foundation.FoundationContextHolder;

public class CTVideoPlayerAudioHelper {

    private static final String storageGroup="platform";
    private static final String muteKey="com.ctrip.itb.video.player.mute";

    private AudioManager audioManager=null;
    /**
     * null means neither focus call has run yet, true follows a request and false follows an
     * abandon, so a repeat call of the same kind is skipped.
     */
    private Boolean focusRequested=null;
    public static boolean hasShowVolumeTips=false;


    private AudioManager getAudioManager(){
        if(audioManager==null){
            audioManager=(AudioManager)FoundationContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }


    public void requestAudioFocus(){
        try {
            if (focusRequested==null||!focusRequested) {
                getAudioManager().requestAudioFocus(null,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // Set only after the call returns, so an exception leaves the flag unchanged and
                // the next call tries again.
                focusRequested=true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancleAudioFocus(){
        try {
            // Also runs while the flag is still null, so a cancel before any request still
            // abandons focus.
            if (focusRequested==null||focusRequested) {
                getAudioManager().abandonAudioFocus(null);
                focusRequested=false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setVolume(int volume){
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public int getMaxVolume(){
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume(){
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static boolean isSystemMute(){
        AudioManager audioManager=(AudioManager)FoundationContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Checks the system stream, not the music stream used for playback; a volume of 0 counts
        // as muted.
        return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) <= 0;
    }

    public static boolean isGlobalMute(){
        String isMuteValue=CTStorage.getInstance().get(storageGroup,muteKey,"");
        // An empty value means nothing has been stored yet, so the system mute state is saved and
        // later reads use the stored value.
        if(TextUtils.isEmpty(isMuteValue)){
            boolean isMute=isSystemMute();
            saveGlobaMuteStatus(isMute);
            return isMute;
        }else{
          return  "1".equals(isMuteValue)?true:false;
        }
    }

    public static void saveGlobaMuteStatus(boolean isMute){
        if(isMute) {
            CTStorage.getInstance().set(storageGroup, muteKey, "1", -1L);
        }else {
            CTStorage.getInstance().set(storageGroup, muteKey, "", -1L);
            CTStorage.getInstance().set(storageGroup, muteKey, "0", -1L,false,true);
        }
    }
}
