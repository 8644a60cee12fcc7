/*
 * Drives a voice recording session and its dialog on top of AudioRecordManager. Public calls and
 * the stage callbacks wellPrepared and failedPrepares mostly post message codes to one Handler, so
 * dialog changes and state flips happen in handleMessage, in posting order. Once recording is
 * ready, a background thread counts recordTime in 0.1 s steps and posts voice level updates, then
 * a final-seconds countdown, then the finish message. isRecording, isCountingDown and recordTime
 * decide which branch a stop or resume takes, and each session-ending message calls resetState.
 */
package com.ctrip.implus.kit.manager;

import android.app.Dialog;
import android.common.lib.logcat.L;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.IMPlusAudioRecordCallBack;
import com.ctrip.implus.kit.listener.IMPlusAudioStageCallBack;

public class RecordManager implements IMPlusAudioStageCallBack {
    private Context context;
    private AudioRecordManager audioRecordManager;
    private static RecordManager instance;

    /**
     * Keeps the application context and registers as stage callback, so preparation results come
     * back to wellPrepared and failedPrepares. With a null context neither happens.
     */
    private RecordManager(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            audioRecordManager = AudioRecordManager.getInstance(this.context);
            audioRecordManager.setStageCallback(this);
        }
    }

    /**
     * The context only matters on the first call; later calls ignore it.
     */
    public static RecordManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager(context);
                }
            }
        }
        return instance;
    }

    private static final int MSG_CHECK_CANCEL = 0x117;
    private static final int MSG_RECORD_TOO_SHORT = 0x118;
    private static final int MSG_RESET = 0x119;
    private static final int MSG_PREPARE_FAILED = 0x120;
    private static final int MSG_SHOW_LOADING = 0x110;
    private static final int MSG_START_RECORDING = 0x111;
    private static final int MSG_UPDATE_VOICE_LEVEL = 0x112;
    private static final int MSG_DISMISS = 0x113;
    private static final int MSG_FINISH_RECORDING = 0x114;
    private static final int MSG_SHOW_COUNTDOWN = 0x115;
    private static final int MSG_SHOW_CANCEL = 0x116;

    private IMPlusAudioRecordCallBack recordCallBack;

    private float recordTime = 0.0f;
    //最多录音60秒
    private float maxRecordTime = 60;
    /**
     * Level updates stop at 50 s, leaving maxRecordTime minus this, ten seconds, for the countdown
     * that showCountdown starts at 10.
     */
    private float levelUpdateTime = 50;
    //最短录音1秒
    private float minRecordTime = 1;

    private boolean isStarting = false;
    private boolean isRecording = false;
    private boolean isCountingDown = false;

    private ImageView iconView;
    private ImageView voiceView;
    private ProgressBar progressBar;
    private TextView hintText;
    private Dialog dialog;
    private TextView countdownText;

    /**
     * Shows the value and reposts itself one second later with one less, so 10 shows 10, 9 down to
     * 1 over about ten seconds and stops at 0.
     */
    private void showCountDown(final int countDown) {
        L.d("audio countDown--11-" + countDown);
        if (countDown > 0 && countdownText != null) {
            countdownText.setText(countDown + "");
            countdownText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    L.d("audio countDown--22-" + countDown);
                    showCountDown(countDown - 1);
                }
            }, 1000);
        }
    }

    /**
     * 创建提示框
     */
    private void createDialog() {
        // Each call inflates a fresh layout and rebinds all five view fields. It uses whichever
        // context was last passed to a public method.
        dialog = new Dialog(context, R.style.IMPlusRecordDialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.implus_dialog_record, null);
        dialog.setContentView(mView);
        iconView = (ImageView) dialog.findViewById(R.id.dialog_icon);
        voiceView = (ImageView) dialog.findViewById(R.id.dialog_voice);
        countdownText = (TextView) dialog.findViewById(R.id.countdown_dialogtext);
        hintText = (TextView) dialog.findViewById(R.id.recorder_dialogtext);
        progressBar = (ProgressBar) dialog.findViewById(R.id.chat_progressBar);
    }

    /**
     * 结束录音
     */
    public void stopRecording(Context context) {
        this.context = context;
        if (isRecording) {
            // A stop while recording, under minRecordTime (for example at 0.6 s), discards the
            // audio. A longer one, or a stop before recording began, posts the finish message.
            if (recordTime < minRecordTime) {
                // Cleared before the message is handled so the timer loop ends after its current
                // step.
                isRecording = false;
                handler.sendEmptyMessage(MSG_RECORD_TOO_SHORT);
            } else {
                handler.sendEmptyMessage(MSG_FINISH_RECORDING);
            }
        } else {
            handler.sendEmptyMessage(MSG_FINISH_RECORDING);
        }
    }

    /**
     * 取消录音
     */
    public void cancelRecording(Context context) {
        this.context = context;
        handler.sendEmptyMessage(MSG_RESET);
    }

    /**
     * 移动取消
     */
    public void onMoveToCancel(Context context) {
        this.context = context;
        handler.sendEmptyMessage(MSG_SHOW_CANCEL);
    }

    public void onRecordingResume(Context context) {
        this.context = context;
        // Restores the countdown view if the countdown has started, otherwise the normal recording
        // view, replacing what showCancel put up.
        if (isRecording) {
            handler.sendEmptyMessage(MSG_CHECK_CANCEL);
        }
    }

    /**
     * 开始录音
     */
    public void startRecording(Context context, IMPlusAudioRecordCallBack callBack) {
        this.context = context;
        isStarting = true;
        // Drops a delayed dismiss left by an earlier too-short recording, which would otherwise
        // close this session's dialog.
        handler.removeMessages(MSG_DISMISS);
        handler.sendEmptyMessage(MSG_SHOW_LOADING);
        audioRecordManager.startRecording();
        // The callback is read only when a finish or prepare-failed message is handled.
        this.recordCallBack = callBack;

    }

    /**
     * 准备就绪
     */
    @Override
    public void wellPrepared() {
        handler.sendEmptyMessage(MSG_START_RECORDING);
    }

    /**
     * 准备失败
     */
    @Override
    public void failedPrepares() {
        handler.sendEmptyMessage(MSG_PREPARE_FAILED);
    }

    public void setErrorListener(AudioRecordManager.OnAudioErrorListener errorListener) {
        audioRecordManager.setErrorListener(errorListener);
    }

    /**
     * While isRecording holds, each 100 ms tick adds 0.1 s. Below 50 s it posts level updates,
     * about 500 of them. Until isCountingDown is set it posts the countdown, and from 60 s it
     * posts finish, whose handling clears isRecording and ends the loop.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    recordTime += 0.1f;
                    if (recordTime < levelUpdateTime) { //50s
                        handler.sendEmptyMessage(MSG_UPDATE_VOICE_LEVEL);
                    } else if (recordTime < maxRecordTime) { //60s
                        if (!isCountingDown) {
                            handler.sendEmptyMessage(MSG_SHOW_COUNTDOWN);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_FINISH_RECORDING);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that constructs
     * the singleton, and every message code is handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW_LOADING:
                    showLoading();
                    break;
                case MSG_START_RECORDING:
                    showRecordingDialog();
                    // Set before the thread starts; its loop exits at once while the flag is
                    // false.
                    isRecording = true;
                    new Thread(timerRunnable).start();
                    break;
                case MSG_UPDATE_VOICE_LEVEL:
                    // Drops a queued duplicate start that would show the dialog again and start a
                    // second timer thread.
                    removeMessages(MSG_START_RECORDING);
                    // A scale of 7 matches the seven images in updateVoiceLevel.
                    updateVoiceLevel(audioRecordManager.getVolumeLevel(7));
                    break;
                case MSG_PREPARE_FAILED:
                    dismissDialog();
                    isRecording = false;
                    audioRecordManager.stopRecording();
                    if (recordCallBack != null) {
                        // Preparation failure reports a duration of 0 and no path.
                        recordCallBack.onFinished(0, null);
                    }
                    resetState();
                    break;
                case MSG_FINISH_RECORDING:
                    removeMessages(MSG_START_RECORDING);
                    dismissDialog();
                    isRecording = false;
                    audioRecordManager.stopRecording();
                    if (recordCallBack != null) {
                        // Reads recordTime before resetState sets it back to 0.
                        recordCallBack.onFinished(recordTime, audioRecordManager.getOutputPath());
                    }
                    resetState();
                    break;
                case MSG_RECORD_TOO_SHORT:
                    isRecording = false;
                    // The notice stays up for one second until the delayed dismiss. The audio is
                    // cancelled and no callback is made.
                    showShortRecord();
                    audioRecordManager.cancelRecording();
                    resetState();
                    handler.sendEmptyMessageDelayed(MSG_DISMISS, 1000);
                    break;
                case MSG_CHECK_CANCEL:
                    if (isCountingDown) {
                        showCountdown();
                    } else {
                        showRecording();
                    }
                    break;
                case MSG_RESET:
                    audioRecordManager.cancelRecording();
                    dismissDialog();
                    isRecording = false;
                    resetState();
                    break;
                case MSG_DISMISS:
                    dismissDialog();
                    break;
                case MSG_SHOW_CANCEL:
                    showCancel();
                    break;
                case MSG_SHOW_COUNTDOWN:
                    showCountdown();
                    break;
            }
        }
    };

    private void resetState() {
        isRecording = false;
        isStarting = false;
        isCountingDown = false;
        recordTime = 0;
    }

    /**
     * 录音时间太短
     */
    public void showShortRecord() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            iconView.setImageResource(R.mipmap.implus_icon_record_to_short);
            hintText.setText(R.string.key_implus_audio_record_short);
            hintText.setBackground(null);
        }
    }

    /**
     * 更新音量
     */
    public void updateVoiceLevel(int level) {
        L.d("audio updateVoiceLevel---" + level);
        if (dialog != null && dialog.isShowing()) {
            // Levels 1 to 7 pick their image; any other value shows the level 1 image.
            switch (level) {
                case 1:
                    voiceView.setImageResource(R.mipmap.implus_icon_record_v1);
                    break;
                case 2:
                    voiceView.setImageResource(R.mipmap.implus_icon_record_v2);
                    break;
                case 3:
                    voiceView.setImageResource(R.mipmap.implus_icon_record_v3);
                    break;
                case 4:
                    voiceView.setImageResource(R.mipmap.implus_icon_record_v4);
                    break;
                case 5:
                    voiceView.setImageResource(R.mipmap.implus_icon_record_v5);
                    break;
                case 6:
                    voiceView.setImageResource(R.mipmap.implus_icon_record_v6);
                    break;
                case 7:
                    voiceView.setImageResource(R.mipmap.implus_icon_record_v7);
                    break;
                default:
                    voiceView.setImageResource(R.mipmap.implus_icon_record_v1);
                    break;
            }
        }
    }

    /**
     * 录音取消
     */
    public void showCancel() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            iconView.setImageResource(R.mipmap.implus_icon_record_cancel);
            hintText.setText(R.string.key_implus_audio_record_cancel2);
            hintText.setBackgroundResource(R.drawable.implus_shape_cancle_send);
        }
    }

    /**
     * 录音计时
     */
    public void showCountdown() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);

            // Starts the ten-second countdown once per session even though the timer and resume
            // may call this many times; resetState clears the guard.
            if (!isCountingDown) {
                isCountingDown = true;
                showCountDown(10);
            }
            hintText.setText(R.string.key_implus_audio_record_countdown);
            hintText.setBackground(null);
        }
    }

    /**
     * 关闭提示框
     */
    public void dismissDialog() {
        // The field is cleared only if the dialog was showing, so a created but unshown dialog is
        // reused by showRecordingDialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 显示录音框
     */
    public void showRecordingDialog() {
        // Normally reuses the dialog from showLoading, swapping its spinner for the recording
        // views.
        if (dialog == null) {
            createDialog();
        }
        voiceView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        iconView.setImageResource(R.mipmap.implus_icon_recorder);
        hintText.setText(SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_audio_record_cancel));
        hintText.setBackground(null);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示录音状态
     */
    public void showRecording() {
        if (dialog != null && dialog.isShowing()) {
            countdownText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);

            iconView.setImageResource(R.mipmap.implus_icon_recorder);
            hintText.setText(R.string.key_implus_audio_record_cancel);
            hintText.setBackground(null);
        }
    }

    /**
     * 显示loading
     */
    public void showLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        createDialog();

        voiceView.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        hintText.setText(SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_loading));
        hintText.setBackground(null);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
