/*
 * Plays one of a fixed set of bundled sounds through a new MediaPlayer on each call, after raising
 * one stream's volume by a step.
 */
package android.bookingcar.ctrip.driver.util;

import android.bookingcar.ctrip.driver.R;
import android.bookingcar.ctrip.driver.base.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class VoiceUtil {

    private static VoiceUtil instance;
    private int[] voiceResIds = {0, R.raw.common_voice1, R.raw.common_voice2};

    public static VoiceUtil getInstance(){
        if(instance == null){
            instance = new VoiceUtil();
        }
        return instance;
    }

    /**
     * 播放语音
     * @param code 语音编码
     */
    public void playVoice(int code){
        int streamVolume = 3;
        int flags = 4;
        AudioManager audioManager = (AudioManager) Application.getBaseApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Each call raises the volume one more step, so repeated calls keep getting louder until
        // the stream reaches its maximum.
        audioManager.adjustStreamVolume(streamVolume, AudioManager.ADJUST_RAISE, flags);
        MediaPlayer mediaPlayer = MediaPlayer.create(Application.getBaseApplicationContext(),
                voiceResIds[code < voiceResIds.length ? code : 1]);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released when playback ends, because nothing else keeps a
                // reference to it.
                mp.release();
            }
        });
        mediaPlayer.start();
    }

}
