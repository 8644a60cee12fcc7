/*
 * Plays audio files through one MediaPlayer held by a lazily created shared instance and routes
 * the sound between loudspeaker, earpiece and wired headset. play either re-reports onPrepared
 * when the same file is already playing, or sends onStop to the previous callback, registers a
 * proximity sensor listener and a headset broadcast receiver, and prepares the new source
 * asynchronously, starting it once prepared. Headset broadcasts and proximity readings call the
 * changeTo*Mode methods, which set the AudioManager mode and speakerphone and record currentMode,
 * which in turn decides whether sensor readings are acted on. Completion and error put the audio
 * mode back to MODE_NORMAL, and release frees the player and unregisters both listeners.
 */
package ctrip.android.imlib.nodb.sdk.support.audio;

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

import ctrip.android.imlib.nodb.sdk.callback.IMAudioPalyCallBack;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;

import java.io.IOException;

public class CTChatPlayerManager implements SensorEventListener {

    private static CTChatPlayerManager playerManager; // 单例模式
    /**
     * Keeps the application context, so the shared instance does not hold on to the Context passed
     * by its first caller.
     */
    private Context context;
    private MediaPlayer mediaPlayer; // 多媒体播放器
    private AudioManager audioManager; // 音频管理器

    private boolean isPause = false; // 是否暂停
    public static final int MODE_SPEAKER = 0;
    public static final int MODE_HEADSET = 1;
    public static final int MODE_EARPIECE = 2;

    /**
     * Starts as MODE_SPEAKER, matching the speakerphone setting made in initAudioManager.
     */
    private int currentMode = 0;
    /**
     * Belongs to the file currently in play; play sends it onStop before replacing it.
     */
    private IMAudioPalyCallBack callback;

    /**
     * Compared with the next play request to detect a replay of the same file.
     */
    private String filePath;

    private SensorManager sensorManager;
    private Sensor sensor;
    private HeadsetReceiver receiver;

    /**
     * The player is created and speakerphone switched on here, before any play.
     */
    private CTChatPlayerManager(Context context) {
        this.context = context.getApplicationContext();
        initMediaPlayer();
        initAudioManager();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * 注册
     */
    private void register() {
        // Called on every play() that is not a same-file replay; any earlier registration is
        // removed before a new HeadsetReceiver is registered.
        if (receiver != null) {
            unregister();
        }
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        // A fresh receiver each time; the field is not cleared on unregister, so it always refers
        // to the latest one.
        receiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * 反注册
     */
    private void unregister() {
        // Any exception, such as from a receiver that was never or is no longer registered
        // (release before any play, or a second release), is only logged.
        try {
            sensorManager.unregisterListener(this);
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtils.d("error when unregister", e.getMessage());
        }
    }

    /**
     * Acts through the static playerManager rather than its enclosing instance.
     */
    class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_HEADSET_PLUG:
                    // State 1 means plugged in and 0 unplugged; a missing extra defaults to 0 and
                    // is handled as an unplug.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) { // 耳机已插入
                        LogUtils.d("耳机已插入");
                        playerManager.changeToHeadsetMode();
                    } else if (state == 0) { // 耳机已拔出
                        // resume only restarts playback if pause had set isPause, for example
                        // after the noisy broadcast below.
                        playerManager.resume();
                        if (playerManager.isPlaying()) {
                            LogUtils.d("音乐恢复播放");
                        }
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    LogUtils.d(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                    LogUtils.d("耳机已拔出");
                    // This broadcast comes when output is about to move from the headset to the
                    // loudspeaker, so playback is paused first.
                    playerManager.pause();
                    if (playerManager.isPause()) {
                        LogUtils.d("音乐已暂停");
                    }
                    playerManager.changeToSpeakerMode();
                    break;
            }
        }
    }

    /**
     * Once an instance exists, the context argument is ignored and that same instance is returned.
     */
    public static CTChatPlayerManager getInstance(Context context) {
        if (playerManager == null) {
            synchronized (CTChatPlayerManager.class) {
                playerManager = new CTChatPlayerManager(context);
            }
        }

        return playerManager;
    }

    /**
     * 初始化AudioManager对象
     */
    private void initAudioManager() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 初始化为扬声器模式
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * 初始化MediaPlayer对象
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // 设置媒体流类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * 播放一段音乐，带播放状态切换
     *
     * @param filePath ：音乐资源的位置
     */
    public void play(String filePath, final IMAudioPalyCallBack callback) {
        // Replaying the file already playing does not restart it: only the callback is swapped and
        // told onPrepared, and playback continues from where it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && TextUtils.equals(this.filePath, filePath)) {
            this.callback = callback;
            if (this.callback != null)
                this.callback.onPrepared();// 音乐准备
            return;
        }
        this.filePath = filePath;
        if (this.callback != null) {
            this.callback.onStop(); // 通知上次播放文件停止
        }
        this.callback = callback;
        //初始化播放器
        try {
            register();
            // The player is null after release(), so a new one is built; otherwise reset() returns
            // it to the idle state that setDataSource requires.
            if (mediaPlayer == null) {
                initMediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(context, Uri.parse(filePath));
            // Preparation runs in the background; the listener set below reports onPrepared and
            // starts playback when it finishes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (CTChatPlayerManager.this.callback != null) {
                        CTChatPlayerManager.this.callback.onPrepared();
                    }
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (CTChatPlayerManager.this.callback != null) {
                        CTChatPlayerManager.this.callback.onComplete();
                    }
                    // Picks headset or loudspeaker output for the next play, since the proximity
                    // sensor may have left the earpiece route on.
                    resetPlayMode();
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (CTChatPlayerManager.this.callback != null) {
                        CTChatPlayerManager.this.callback.onError();
                    }
                    // Back to idle so the next play can set a new source; returning false means
                    // the error is not marked as handled.
                    mediaPlayer.reset();
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            unregister();
            if (this.callback != null) {
                this.callback.onError();
            }
        }

    }

    /**
     * 释放资源
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            // Nulled after release so the next play builds a fresh player.
            mediaPlayer = null;
            isPause = false;
        }
        unregister();
    }

    /**
     * 播放暂停
     */
    public void pause() {
        // isPause is set only when something was actually playing, so resume after a stop or on an
        // idle player does nothing.
        if (mediaPlayer != null && isPlaying()) {
            isPause = true;
            mediaPlayer.pause();
            if (this.callback != null) {
                this.callback.onPause();
            }
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // A paused or idle player is left untouched, and isPause is not changed here.
        if (mediaPlayer != null && isPlaying()) {
            try {
                mediaPlayer.stop();
                if (this.callback != null) {
                    this.callback.onStop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        // Restarts from the paused position, and only after pause() set isPause.
        if (mediaPlayer != null && isPause) {
            isPause = false;
            mediaPlayer.start();
            if (this.callback != null) {
                this.callback.onResume();
            }
        }
    }

    /**
     * 得到当前模式 MODE_SPEAKER为正常模式
     */
    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * 判断是否正在播放
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 音乐是否暂停
     */
    public boolean isPause() {
        return isPause;
    }

    /**
     * 调低音量
     */
    public void lowerVolume() {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Moves the music stream down one step and shows the system volume UI; skipped at volume
        // 0.
        if (current > 0)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 升高音量
     */
    public void raiseVolume() {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Raises by one step, skipped once the stream is at its maximum.
        if (current < max)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 切换成扬声器模式
     */
    public void changeToSpeakerMode() {
        currentMode = MODE_SPEAKER;
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * 切换成听筒模式
     */
    @SuppressWarnings("deprecation")
    public void changeToEarpieceMode() {
        currentMode = MODE_EARPIECE;
        audioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION exists from API level 11; older releases use MODE_IN_CALL. Either
        // mode with speakerphone off sends output to the earpiece.
        if (Build.VERSION.SDK_INT >= 11) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * 切换成耳机模式
     */
    @SuppressWarnings("deprecation")
    public void changeToHeadsetMode() {
        currentMode = MODE_HEADSET;
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void resetPlayMode() {
        // Chooses the route from whether a wired headset is attached right now.
        if (audioManager.isWiredHeadsetOn()) {
            changeToHeadsetMode();
        } else {
            changeToSpeakerMode();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (playerManager.getCurrentMode() == MODE_HEADSET) { // 如果当前是处于耳机模式那么将不会有任务处理，只会在耳机插入（插拔）广播里面处理模式
            return;
        }
        if (!playerManager.isPlaying()) { // 不是在播放的时候不处理
            return;
        }
        // Only a reading exactly equal to the sensor's maximum range counts as far away; with a
        // maximum range of 5.0, a reading of 5.0 switches to the loudspeaker and any smaller
        // value, such as 0.0, to the earpiece.
        float sf = event.values[0];

        if (sf == sensor.getMaximumRange()) {
            LogUtils.d("远离距离感应器,传感器的值:" + sf + "-getMaximumRange-" + sensor.getMaximumRange());
        } else {
            LogUtils.d("靠近距离感应器,传感器的值:" + sf + "-getMaximumRange-" + sensor.getMaximumRange());
        }

        if (playerManager.isPlaying()) {
            if (sf == sensor.getMaximumRange()) { // 外放模式
                playerManager.changeToSpeakerMode();
            } else { // 听筒模式
                playerManager.changeToEarpieceMode();
            }
        } else {
            if (sf == sensor.getMaximumRange()) { // 外放模式
                playerManager.changeToSpeakerMode();
            }
        }

    }

}
