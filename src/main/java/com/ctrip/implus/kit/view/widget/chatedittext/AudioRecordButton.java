/*
 * Implements a hold-to-talk button that starts audio recording on long press and, on release,
 * either stops or cancels it depending on where the finger ended. The long-click listener asks for
 * record permission and then calls startRecord, which sets isOnLongClick. Only then do move events
 * switch between the recording and want-to-cancel states, and only then do up or cancel events
 * stop or cancel the RecordManager recording. While recording, a broadcast receiver for screen
 * events is registered, so turning the screen off also stops the recording. The button is the
 * RecordManager error listener until detached, and errors cancel the recording and reset the
 * button.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import android.app.Activity;
import android.common.lib.logcat.L;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.IMPlusAudioRecordCallBack;
import com.ctrip.implus.kit.manager.AudioPlayManager;
import com.ctrip.implus.kit.manager.AudioRecordManager;
import com.ctrip.implus.kit.manager.RecordManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.utils.PermissionRequestCode;

/**
 * 录音按钮
 */
public class AudioRecordButton extends AppCompatButton implements AudioRecordManager.OnAudioErrorListener {
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_FINISHED = 3;
    private static final int STATE_WANT_TO_CANCEL = 4;
    /**
     * Slack in raw pixels, not dp, that a finger may stray above or below the button before the
     * press counts as a cancel.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    private int mCurrentState = STATE_NORMAL;
    private Context mContext;
    private IMPlusAudioRecordCallBack mListener;
    private ScreenBroadcastReceiver mScreenReceiver = null;

    /**
     * Set once recording has started from a long press and cleared by reset; until it is set,
     * touch handling ignores moves and skips stop or cancel.
     */
    private boolean isOnLongClick;

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The cast needs the button to be created with an Activity context. Recording
                // starts only in the permission callback, so without permission isOnLongClick
                // stays false and a release merely resets.
                PermissionRequestCode.afterRecordPermission((Activity) context, new PermissionRequestCode.AfterPermission() {
                    @Override
                    public void afterPermission() {
                        startRecord();
                    }
                });
                return false;
            }
        });

        // Registers this button as error listener on the RecordManager that getInstance returns;
        // onDetachedFromWindow clears it.
        RecordManager.getInstance(context).setErrorListener(this);

    }

    /**
     * Acts only when the state really changes, so a stream of ACTION_MOVE events inside one zone
     * updates the background, text and RecordManager once per crossing.
     */
    private void changeState(int state) {
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (state) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.implus_record_button_normal);
                    setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_audio_recording));
                    L.d("chat_record", "state : " + mCurrentState + " text : " + getText());
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.implus_record_button_recording);
                    setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_audio_record_end));
                    // RecordManager is told on each switch into recording (onRecordingResume) and
                    // into the cancel zone (onMoveToCancel).
                    RecordManager.getInstance(mContext).onRecordingResume(mContext);
                    L.d("chat_record", "state : " + mCurrentState + " text : " + getText());
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.implus_record_button_recording);
                    setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_audio_recording));
                    RecordManager.getInstance(mContext).onMoveToCancel(mContext);
                    L.d("chat_record", "state : " + mCurrentState + " text : " + getText());
                default:
                    break;
            }
        }
    }

    /**
     * Any playing audio is stopped first. Recording then starts with the current mListener, so
     * setAudioFinishRecorderListener must be called before a long press. After that, the screen
     * receiver is registered and the look switches to recording.
     */
    private void startRecord() {
        isOnLongClick = true;
        AudioPlayManager.getInstance().stopAudio(mContext.getApplicationContext());
        RecordManager.getInstance(mContext).startRecording(mContext, mListener);
        registerListener();
        changeState(STATE_RECORDING);
    }

    /**
     * Coordinates are relative to the button. An x outside 0..width cancels at once, while y may
     * stray DISTANCE_Y_CANCEL pixels beyond either edge: for a 120px tall button, y = -60 cancels
     * and y = 160 does not, since 160 is not above 170.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecordManager.getInstance(mContext).setErrorListener(null);
    }

    @Override
    public void onError() {
        if (getContext() != null) {
            // Cancels rather than stops the recording, then returns the button to normal.
            RecordManager.getInstance(mContext).cancelRecording(getContext());
            reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: {
                // Moves before the long press has started recording are ignored.
                if (isOnLongClick) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A release without a started recording only resets the state and lets the button
                // handle the event as usual.
                if (!isOnLongClick) {
                    reset();
                    return super.onTouchEvent(event);
                }

                L.d("audio ACTION_UP:" + mCurrentState);
                // Both branches unregister the screen receiver.
                if (mCurrentState == STATE_WANT_TO_CANCEL) {
                    RecordManager.getInstance(mContext).cancelRecording(getContext());
                    unregisterListener();
                } else {
                    RecordManager.getInstance(mContext).stopRecording(getContext());
                    unregisterListener();
                }
                reset();
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                if (!isOnLongClick) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // A cancelled gesture is treated like a release: the end state decides whether the
                // recording is stopped or cancelled.
                if (mCurrentState == STATE_WANT_TO_CANCEL) {
                    RecordManager.getInstance(mContext).cancelRecording(getContext());
                    unregisterListener();
                } else {
                    RecordManager.getInstance(mContext).stopRecording(getContext());
                    unregisterListener();
                }
                reset();
            }
            break;
        }

        // Every event still goes to AppCompatButton, which drives press feedback and long-click
        // detection.
        return super.onTouchEvent(event);
    }

    public void reset() {
        isOnLongClick = false;
        changeState(STATE_NORMAL);
    }

    public void setAudioFinishRecorderListener(IMPlusAudioRecordCallBack listener) {
        mListener = listener;
    }

    private void registerListener() {
        IntentFilter mScreenOnFilter = new IntentFilter();
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenOnFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on mContext, so unregisterListener must use the same context.
        mContext.registerReceiver(mScreenReceiver, mScreenOnFilter);
    }

    public void unregisterListener() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught and logged, so a second call, such as a release after screen-off, only logs.
        try {
            mContext.unregisterReceiver(mScreenReceiver);

        } catch (Exception e) {
            L.e("error at unregisterListener AudioRecordButton", e.getMessage());
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { //开屏

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { //锁屏
                // Locking the screen stops, rather than cancels, the recording, then drops the
                // receiver and resets, so the later finger-up finds isOnLongClick false.
                RecordManager.getInstance(context).stopRecording(context);
                unregisterListener();
                reset();

            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { //解锁

            }
        }

    }

}
