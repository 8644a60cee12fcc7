/*
 * Plays one audio source at a time through a single shared MediaPlayer and moves its output
 * between loudspeaker, wired headset and earpiece. play() resets the player and loads the URI
 * asynchronously. It also registers a proximity-sensor listener and a headset broadcast receiver.
 * The player's prepared, completion and error listeners report to the current AudioPalyCallBack
 * and put the audio mode back. The sensor and receiver callbacks act through the singleton's
 * switch methods, which record the choice in routeMode; a headset route blocks sensor-driven
 * changes until the headset is reported unplugged. pause, resume, stop and seekTo act on the same
 * player and keep the paused flag in step, which resume and stop rely on.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ctrip.implus.lib.callback.AudioPalyCallBack;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;

import java.io.IOException;

/**
 * The instance is its own proximity-sensor listener, so registering and unregistering pass this
 * object.
 */
public class IMPlusPlayerManager implements SensorEventListener {
    /**
     * The sensor and receiver callbacks reach the player through this shared instance.
     */
    private static IMPlusPlayerManager     sInstance;
    /**
     * Null only after release(); play() builds a new player in that case.
     */
    private        MediaPlayer             mediaPlayer;
    /**
     * Receives events for the current play only. play() sends onStop to the previous callback
     * before replacing it, unless the same URL is already playing.
     */
    private        AudioPalyCallBack       callback;
    private        HeadsetReceiver         headsetReceiver;
    /**
     * True from a successful pause() until the next resume, stop, play or release. resume and stop
     * need it because isPlaying() is false while paused.
     */
    private        boolean                 paused     = false;
    private        AudioManager            audioManager;
    private        Context                 appContext;
    private        SensorManager           sensorManager;
    private        Sensor                  localSensor;
    /**
     * Source of the latest play call; play() compares it so the audio already playing is not
     * restarted.
     */
    private        String                  url;
    /**
     * Holds one of the three route constants below and changes only through the switch methods;
     * initAudio does not touch it.
     */
    private        int                     routeMode  = SPEAKER_ROUTE;

    public final static  int               SPEAKER_ROUTE         = 0;
    public final static  int               HEADSET_ROUTE         = 1;
    public final static  int               EARPIECE_ROUTE        = 2;

    /**
     * The instance is built from the first caller's application context; Context arguments on
     * later calls are not used.
     */
    public static IMPlusPlayerManager getInstance(Context context){
        if(sInstance == null){
            synchronized (IMPlusPlayerManager.class){
                sInstance = new IMPlusPlayerManager(context);
            }
        }
        return sInstance;
    }

    private IMPlusPlayerManager(Context context){
        this.appContext = context.getApplicationContext();
        initPlayer();
        initAudio();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The proximity sensor is looked up once here and registered again on each play.
        localSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Lowers the music stream by one step and shows the system volume UI; nothing happens at
     * volume 0.
     */
    public void decreaseVolume(){
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(currVolume > 0){
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Reads the play_speaker preference, default true. When it is false, the speakerphone is
     * turned off and communication mode is set, the same mode switchToEarpiece uses.
     */
    private void initAudio(){
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if(SharedPreferencesUtils.get(appContext,"play_speaker", true)) {
            audioManager.setSpeakerphoneOn(true);
        }else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    private void initPlayer(){
        mediaPlayer = new MediaPlayer();
        // Playback uses the music stream, the same stream the volume methods adjust.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }



    /**
     * Runs on every new play() call. A receiver that is still registered from an earlier play is
     * unregistered before the new one replaces it in the field.
     */
    private void registerListeners(){
        unregisterListeners();
        sensorManager.registerListener(this, localSensor, SensorManager.SENSOR_DELAY_NORMAL);
        headsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // ACTION_AUDIO_BECOMING_NOISY tells that output is about to leave headphones; the receiver
        // pauses playback on it.
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        appContext.registerReceiver(headsetReceiver,intentFilter);
    }

    private void unregisterListeners(){
        try{
            // The sensor listener is removed before the receiver, so if removing the receiver
            // throws, the sensor is already unregistered and the exception is only logged.
            sensorManager.unregisterListener(this);
            appContext.unregisterReceiver(headsetReceiver);
        }catch (Exception e){
            L.d("error when unregister", e.getMessage());
        }
    }
    /**
     * Raises the music stream by one step unless it is already at the stream maximum.
     */
    public void increaseVolume(){
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(currVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
        }
    }
    public boolean isPlaying(){
        // False after release(), when the player is null.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void play(final String audoUrl, AudioPalyCallBack callBack){
        // The same URL is already playing: only the callback is swapped and told onPrepared, so a
        // new caller catches up without a restart. TextUtils.equals treats two nulls as equal.
        if(mediaPlayer != null && mediaPlayer.isPlaying() && TextUtils.equals(url, audoUrl)){
            callback = callBack;
            if(callback != null){
                callback.onPrepared();
            }
            return;
        }
        url = audoUrl;
        paused = false;
        // The previous callback is told onStop even though the player is then reset rather than
        // stopped.
        if(callback != null){
            callback.onStop();
        }
        callback = callBack;
        try {
            registerListeners();
            // After release() a new player is built; otherwise reset() returns the player to the
            // idle state that setDataSource requires.
            if(mediaPlayer == null){
                initPlayer();
            }else{
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(appContext, Uri.parse(audoUrl));
            // prepareAsync returns at once; playback begins in the prepared listener, not here.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    if(callback != null){
                        callback.onPrepared();
                    }
                    // The callback runs before start(), so onPrepared fires before audio begins.
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if(callback != null){
                        callback.onComplete();
                    }
                    // The route is worked out again from the headset state, then the mode is set
                    // to normal. This undoes the communication mode that the earpiece route sets.
                    updateAudioRoute();
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int i, int i1) {
                    if(callback != null){
                        callback.onError();
                    }
                    // Reset lets the next play reuse this player. Returning false makes
                    // MediaPlayer also call the completion listener, so the callback gets onError
                    // and then onComplete.
                    mediaPlayer.reset();
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the headset when a wired headset is plugged in and the speaker otherwise.
     */
    public void updateAudioRoute(){
        if(audioManager.isWiredHeadsetOn()){
            switchToHeadset();
        }else{
            switchToSpeaker();
        }

    }

    public void switchToSpeaker(){

        // A plugged headset always has priority: neither speaker nor earpiece may take the route
        // while the headset route is current and a wired headset is still reported as plugged in.
        if(sInstance.getRouteMode() == HEADSET_ROUTE && audioManager.isWiredHeadsetOn()){
            return;
        }

        this.routeMode = SPEAKER_ROUTE;
        // 打开扬声器
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Has no guard. It is the only way routeMode becomes HEADSET_ROUTE, which then blocks
     * switchToEarpiece and sensor changes.
     */
    public void switchToHeadset(){

        this.routeMode = HEADSET_ROUTE;
        // 有外部耳机，不允许打开扬声器
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void switchToEarpiece(){

        // Unlike switchToSpeaker, this refuses on the headset route whether or not a headset is
        // still reported as plugged in.
        if(sInstance.getRouteMode() == HEADSET_ROUTE){
            return;
        }

        this.routeMode = EARPIECE_ROUTE;
        // 设置为听筒模式
        audioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION exists from HONEYCOMB (API 11); older releases use in-call mode
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }

    }

    public int getRouteMode() {
        return routeMode;
    }

    /**
     * Rounds up: 1 to 1000 ms give 1 second and 1001 ms gives 2. The result is 0 after release or
     * when getCurrentPosition throws.
     */
    public int getCurrentPositionSeconds(){
        if(mediaPlayer == null){
            return 0;
        }
        double seconds = 0;
        try{
             seconds = Math.ceil(mediaPlayer.getCurrentPosition() / 1000.0);
        }catch (Exception e){
        }

        return (int) seconds;
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Sensor readings are ignored on the headset route, when play_speaker is false, and when
        // nothing is playing.
        if(sInstance.getRouteMode() == HEADSET_ROUTE){
            return;
        }

        if(!SharedPreferencesUtils.get(appContext,"play_speaker", true)){
            return;
        }


        if(!sInstance.isPlaying()) return;

        float v = event.values[0];
        // A reading equal to the sensor's maximum range counts as far and picks the speaker; any
        // smaller reading picks the earpiece.
        if(v == localSensor.getMaximumRange()){
            L.d("onSensorChanged, value1 = " + v +  "-getMaximumRange-" + localSensor.getMaximumRange());
        }else {
            L.d("onSensorChanged, value2 = " + v +  "-getMaximumRange-" + localSensor.getMaximumRange());
        }
        if(sInstance.isPlaying()){
            if(v == localSensor.getMaximumRange()){
                sInstance.switchToSpeaker();
            }else{
                sInstance.switchToEarpiece();
            }
        }else{
            if(v == localSensor.getMaximumRange()){
                sInstance.switchToSpeaker();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Acts only while playing, so a repeated pause, or a pause before preparation ends, leaves
     * paused false.
     */
    public void pause(){
        if(mediaPlayer != null){
            if(isPlaying()){
                paused = true;
                mediaPlayer.pause();
                if(callback != null){
                    callback.onPause();
                }
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Restarts only playback that pause() stopped; a stopped or completed player is not restarted.
     */
    public void resume(){
        if(mediaPlayer != null && paused){
            paused = false;
            mediaPlayer.start();
            if(callback != null){
                callback.onResume();
            }
        }
    }

    /**
     * Ignored unless audio is playing, so a seek while paused has no effect.
     */
    public void seekTo(int msec){
        if(mediaPlayer != null && isPlaying()){
            try{
                mediaPlayer.seekTo(msec);
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    public void stop(){
        if(mediaPlayer != null){
            // After stop() the player needs a reset before it can play again, and play() does that
            // reset.
            if(isPlaying() || paused){
                try{
                    paused = false;
                    mediaPlayer.stop();
                    if(callback != null){
                        callback.onStop();
                    }
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets before releasing; setting the field to null makes the next play() build a fresh
     * player. Listeners are unregistered even when the player was already null.
     */
    public void release(){
        if(mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            paused = false;
        }
        unregisterListeners();
    }

    /**
     * Replaces the callback without telling the old one, unlike play().
     */
    public void setCallback(AudioPalyCallBack callback) {
        this.callback = callback;
    }

    class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    // The state extra is 1 when a headset is plugged in and 0 when it is
                    // unplugged; 0 is also used when the extra is absent.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) {
                        L.d("headset insert");
                        sInstance.switchToHeadset();
                    } else if (state == 0) {
                        if (sInstance.getRouteMode() == HEADSET_ROUTE) {
                            sInstance.updateAudioRoute();
                        }
                        // resume has an effect only if playback was paused, for example by the
                        // becoming-noisy branch below.
                        sInstance.resume();
                        if(sInstance.isPlaying()) {
                            L.d("music play resume");
                        }
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    L.d(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                    L.d("headset pull out");
                    sInstance.pause();
                    if (sInstance.isPaused()) {
                        L.d("music play pause");
                    }
                    // switchToSpeaker returns at once while routeMode is still HEADSET_ROUTE and
                    // the headset is still reported as plugged in, so this call may have no effect.
                    sInstance.switchToSpeaker();
                    break;
            }

        }
    }

}
