/*
 * Records voice clips from the microphone into AMR-NB files under the app's external cache and
 * reports setup results to a stage callback. startRecording creates a uniquely named output file
 * and a fresh MediaRecorder. stopRecording ends the recording, and cancelRecording also deletes
 * its file. While recording, getVolumeLevel turns the recorder's peak amplitude into a bar count.
 * One shared instance, built from the first context passed in, holds the recorder, the output path
 * and the prepared flag.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;
import android.content.Context;
import android.media.MediaRecorder;

import com.ctrip.implus.kit.listener.IMPlusAudioStageCallBack;

import java.io.File;
import java.util.UUID;

/**
 * 音频录制逻辑管理
 */
public class AudioRecordManager {

    private MediaRecorder recorder;

    /**
     * Set only after start succeeds and cleared at the next startRecording; stopRecording leaves
     * it set.
     */
    private boolean prepared;

    private String outputPath;

    public IMPlusAudioStageCallBack stageCallback;

    /**
     * 振幅除以此值得到计算音量级别的比例
     */
    private int referenceAmplitude = 600;


    private OnAudioErrorListener errorListener;

    public interface OnAudioErrorListener {
        void onError();
    }

    private String recordDir;
    private String generateFileName() {
        String fileName = UUID.randomUUID().toString() + ".amr";
        return fileName;
    }

    private String createOutputPath() {
        File dir = new File(recordDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = generateFileName();
        File file = new File(dir, fileName);
        return file.getAbsolutePath();
    }


    private static AudioRecordManager instance;

    private Context context;

    /**
     * Keeps the application context rather than the caller's. If the first caller passes null,
     * recordDir stays null, and every later startRecording fails inside createOutputPath and
     * reports failedPrepares.
     */
    private AudioRecordManager(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            this.recordDir = this.context.getExternalCacheDir().getPath() + File.separator + "IMPlus/audio";
        }
    }

    /**
     * Once the instance exists, later context arguments are ignored.
     */
    public static AudioRecordManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioRecordManager.class) {
                if (instance == null) {
                    instance = new AudioRecordManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Polls the peak amplitude about every 100 ms on a new thread. A reading equal to the previous
     * one ends the check quietly, while ten readings in a row that each differ from the one before
     * count as a failed start and notify both listeners. Any exception, including a missing
     * recorder, is only printed.
     */
    private void checkRecorderStarted() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int preMaxAmplitude = -1;
                    int max;
                    int tryTime = 0;
                    while (tryTime < 10) {
                        max = recorder.getMaxAmplitude();
                        if (preMaxAmplitude != -1) {
                            if (preMaxAmplitude == max) {
                                break;
                            }
                            tryTime++;
                            Thread.sleep(100);
                        }
                        preMaxAmplitude = max;
                    }
                    if (tryTime == 10) {
                        if (stageCallback != null) {
                            stageCallback.failedPrepares();
                        }
                        if (errorListener != null) {
                            errorListener.onError();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void cancelRecording() {
        stopRecording();
        // getOutputPath returns null after this, so the path has to be read before cancelling.
        if (this.outputPath != null) {
            new File(this.outputPath).delete();
            this.outputPath = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 由振幅大小控制音量级别
     */
    public int getVolumeLevel(int level) {
        if (prepared) {
            int volume = 0;
            try {
                // Integer division by 600 turns peaks under 1200 into 0 or 1, which skip the log
                // step. With level 7, a peak of 1800 gives 3, then 7*0.477 truncated to 3, plus 1,
                // so 4; a peak of 6000 gives 10, then 8, which the last line caps at 7.
                int a = recorder.getMaxAmplitude() / referenceAmplitude;
                if (a > 1) {
                    volume = (int) (level * Math.log10(a)) + 1;
                }
                if (volume < 3) {
                    // Results under 3 are replaced by a random 1 to 3, so quiet input still moves
                    // the indicator.
                    volume = (int) (Math.random() * (3)) + 1;
                }
            } catch (Exception e) {
                // If the recorder was released while prepared is still set, the null access lands
                // here and the level is 1.
                return 1;
            }
            return volume <= level ? volume : level;
        } else {
            return 1;
        }
    }

    public void startRecording() {
        try {
            // Cleared first, so getVolumeLevel reports 1 until the new recorder has started.
            prepared = false;
            L.d("AudioRecord", "prepared = " + prepared);

            String output = createOutputPath();
            this.outputPath = output;

            recorder = new MediaRecorder();

            // MediaRecorder needs the source first, then the output format, then the encoder and
            // other settings, then the output file and prepare before start. Calling these in
            // another order makes it throw.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

            //设置音频格式和录音机最长录音时间
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncodingBitRate(16000);
            // Recording stops by itself after 60 seconds.
            recorder.setMaxDuration(60000);

            L.d("Aduio path:" + output);
            recorder.setOutputFile(output);
            recorder.prepare();
            recorder.start();
            prepared = true;

            if (stageCallback != null) {
                stageCallback.wellPrepared();
            }

            L.d("AudioRecord", "prepared = " + prepared);

        } catch (Exception e) {
            // On failure the partly set-up recorder is released and prepared stays false.
            // outputPath still holds the new path, although recording never began.
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            if (stageCallback != null) {
                stageCallback.failedPrepares();
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // stop throws if little or no audio was captured; errors are swallowed, and the recorder
        // is still released and cleared.
        try {
            if (recorder != null) {
                recorder.stop();
            }
        } catch (Exception e) {
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }


    public void setErrorListener(OnAudioErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setStageCallback(IMPlusAudioStageCallBack stageCallback) {
        this.stageCallback = stageCallback;
    }
}
