/*
 * Binds a chat message whose custom JSON content describes a recorded voice clip to a bubble with
 * a play button, a seek bar, an elapsed-time label and an optional transcript. The clip data sits
 * in an "ext" object holding url, duration, size, content and a cached local file path. Playback
 * state lives in the message's extend field as one of the SPEECH_STATUS codes, so it survives
 * rebinding. Player callbacks from SpeechPlayManager post HANDLER codes to MsgHandler, which
 * changes that state and the controls. While playing, a MsgTimeThread sends one tick per second
 * that advances pastTime and the seek bar; dragging the bar restarts the timer from the new
 * second, and a click on the bubble starts, pauses, resumes or stops the shared player depending
 * on the stored state.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.kit.listener.SpeechPlayAndLoadCallback;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.SpeechPlayManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletMessageHolder extends BaseMessageHolder<CustomMessage> implements SeekBar.OnSeekBarChangeListener {

    /**
     * Seconds per timer tick; the timer thread sleeps this long and the handler adds it to
     * pastTime on each tick.
     */
    private final int PLAY_INTERVAL = 1;
    /**
     * Playback states, written into the message's extend field as decimal strings and always
     * compared as strings.
     */
    private final int SPEECH_STATUS_DEFAULT = 38; //默认状态
    private final int SPEECH_STATUS_PLAYING = 39; //播放中
    private final int SPEECH_STATUS_PAUSE = 40; //暂停
    private final int SPEECH_STATUS_END = 41; //播放终止
    /**
     * Message codes posted to MsgHandler by the player callbacks, the timer thread and setData.
     */
    private final int HANDLER_SPEECH_DEFAULT = 22;
    private final int HANDLER_SPEECH_PLAYING = 23;//正在播放
    private final int HANDLER_SPEECH_PAUSE = 24;//播放暂停
    private final int HANDLER_SPEECH_END = 25;//播放结束

    /**
     * Pixel width of the measured transcript beyond which the bubble is drawn at maxContent.
     */
    private final int TEXT_MAX_WIDTH = 474;
    private View speechView;;
    private TextView translateText;
    private ImageView playImage;;
    private SeekBar speechBar;
    private TextView timeText;;

    private ProgressBar speechLoadingView;
    private int duration = 0;
    private String speechUrl = "";
    private long speechSize = 0;
    private String speechContent = "";
    private float curTextWidth = 0;
    /**
     * Bubble widths in pixels, converted from 115, 253 and 87 dp; gapWidth is the bubble width
     * when neither transcript nor seek bar is shown, and it is subtracted to get seek bar widths.
     */
    private int minContent, maxContent, gapWidth;

    /**
     * Elapsed seconds shown in the label and seek bar; set by the callbacks, the handler's ticks
     * and seek bar drags.
     */
    private int pastTime = 0;
    private MessagePlayStatus lastPlayStatus;
    private MsgHandler handler;
    private MsgTimeThread timeThread;;
    private CustomMessage messageContent;
    private Message message;
    private IAudioController audioController;

    private JSONObject contentJson = null;
    private JSONObject extJson = null;
    private SpeechPlayAndLoadCallback audioPlayCallback;

    public void setAudioController(IAudioController audioController) {
        this.audioController = audioController;
    }

    public BulletMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        speechView = itemView.findViewById(R.id.content);
        translateText = (TextView) itemView.findViewById(R.id.chat_bullet_msg_content);
        playImage = (ImageView) itemView.findViewById(R.id.iv_play);
        speechBar = (SeekBar) itemView.findViewById(R.id.seekbar_bullet);
        // The seek bar thumb is built by getNewDrawable from a 12 dp square size.
        speechBar.setThumb(getNewDrawable(R.drawable.implus_chat_bg_bullet_seek_dot_new, DensityUtils.dp2px(speechView.getContext(), 12), DensityUtils.dp2px(speechView.getContext(), 12)));
        timeText = (TextView) itemView.findViewById(R.id.chat_bullet_msg_time);

        minContent = DensityUtils.dp2px(itemView.getContext(), 115);
        maxContent = DensityUtils.dp2px(itemView.getContext(), 253);
        gapWidth = DensityUtils.dp2px(itemView.getContext(), 87);

    }

    /**
     * Decodes the resource, passes both sizes through dp2px and scales the bitmap to them with
     * filtering.
     */
    public BitmapDrawable getNewDrawable(int id, int newWidth, int newHeight) {
        Bitmap bitmapOrg = BitmapFactory.decodeResource(mContext.getResources(), id);
        int newWidth1 = DensityUtils.dp2px(mContext, newWidth);
        int newHeight1 = DensityUtils.dp2px(mContext, newHeight);
        bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, newWidth1, newHeight1, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmapOrg);
        return bitmapDrawable;
    }

    /**
     * 获取语音文件的  本地路径
     */
    private String getCachePath() {
        // Reads the cached file path from the message content; it is empty until a download has
        // stored one through putSpeechPath.
        return getSpeechPath(messageContent);
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_bullet_right : R.layout.implus_recycle_item_chat_bullet_left;
    }

    @Override
    public void setData(Message message, final CustomMessage messageContent, Conversation conversation, List<GroupMember> members) {
        super.setData(message, messageContent, conversation, members);
        this.messageContent = messageContent;
        this.message = message;
        speechView.setOnLongClickListener(onPopWindowLongClickListener);
        speechView.setOnClickListener(this);
        speechBar.setOnSeekBarChangeListener(this);
        // A new handler per bind, tied to the looper of the thread calling setData; the callbacks
        // below post through this field.
        handler = new MsgHandler();

        // Reads the clip data from content.ext; duration is in whole seconds and defaults to 0,
        // and a parse failure is only printed.
        try {
            contentJson = new JSONObject(messageContent.getContent());
            extJson = contentJson.getJSONObject("ext");
            speechUrl = extJson.optString("url");
            duration = extJson.optInt("duration", 0);
            speechSize = extJson.optLong("size");
            speechContent = extJson.optString("content");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Player callbacks: speech start and stop map to the PLAYING and PAUSE handler codes,
        // while audio finish and stop map to END.
        audioPlayCallback = new SpeechPlayAndLoadCallback() {
            @Override
            public void onSpeechStarted() {
                handler.sendEmptyMessage(HANDLER_SPEECH_PLAYING);
            }

            @Override
            public void onSpeechStopped() {
                handler.sendEmptyMessage(HANDLER_SPEECH_PAUSE);
            }

            @Override
            public void onAudioFinished() {
                handler.sendEmptyMessage(HANDLER_SPEECH_END);
                // After the end is posted, the play status is set to PLAY and the message is
                // handed to ChatMessageManager.playAudioMessage.
                BulletMessageHolder.this.message.setPlayStatus(MessagePlayStatus.PLAY);
                ChatMessageManager.getInstance().playAudioMessage(BulletMessageHolder.this.message);
            }

            @Override
            public void onAudioStarted() {
                BulletMessageHolder.this.message.setPlayStatus(MessagePlayStatus.PLAYING);
                pastTime = 0;
                // Extend must be PLAYING before startTimeThread is called, because the timer loop
                // exits at once in any other state.
                BulletMessageHolder.this.message.setExtend(String.valueOf(SPEECH_STATUS_PLAYING));
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playImage.setImageResource(R.drawable.implus_ic_pause);
                        setProgressBarDisplay(true);
                        speechBar.setProgress(0);
                        timeText.setText(getPrefixTime(pastTime));
                    }
                });
                startTimeThread(handler, pastTime, duration);
                ChatMessageManager.getInstance().setContentFlag(audioController, BulletMessageHolder.this.messageContent, true);
            }

            @Override
            public void onAudioStop() {
                handler.sendEmptyMessage(HANDLER_SPEECH_END);
                // Only a message that was PLAYING is switched back to PLAY and passed on to
                // playAudioMessage.
                if (BulletMessageHolder.this.message.getPlayStatus() == MessagePlayStatus.PLAYING) {
                    BulletMessageHolder.this.message.setPlayStatus(MessagePlayStatus.PLAY);
                    ChatMessageManager.getInstance().playAudioMessage(BulletMessageHolder.this.message);
                }
            }

            @Override
            public void onDownloadStarted() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onDownloadComplete(final boolean success, final String path) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful download stores the file path in the content JSON, and the
                        // message is then passed to resendMessage.
                        if (success && !TextUtils.isEmpty(path)) {
                            putSpeechPath(BulletMessageHolder.this.messageContent, path);
                            ChatMessageManager.getInstance().resendMessage(BulletMessageHolder.this.message);
                        }
                    }
                });
            }
        };
        // Restores an earlier state after rebinding. When extend says PLAYING and the shared
        // player is playing, or extend says PAUSE, pastTime is read from the player's position,
        // and playback restarts with the cached file only if that position is still below
        // duration. The assignment inside the condition runs only when its first part holds.
        boolean hasInitStatus = false;
        if (((StringUtils.isEquals(this.message.getExtend(), String.valueOf(SPEECH_STATUS_PLAYING)) && IMPlusPlayerManager.getInstance(speechView.getContext().getApplicationContext()).isPlaying())
                || StringUtils.isEquals(this.message.getExtend(), String.valueOf(SPEECH_STATUS_PAUSE))) && ((pastTime = IMPlusPlayerManager.getInstance(mContext.getApplicationContext()).getCurrentPositionSeconds()) < duration)) {
            hasInitStatus = true;
            SpeechPlayManager.getInstance().playAudio(mContext.getApplicationContext(), getCachePath(), audioPlayCallback);
        }
        // Every other case, including a position at or past duration, starts from zero in the
        // DEFAULT state.
        if (!hasInitStatus) {
            pastTime = 0;
            this.message.setExtend(String.valueOf(SPEECH_STATUS_DEFAULT));
        }
        lastPlayStatus = this.message.getPlayStatus();
        // Without a transcript the bubble shrinks to gapWidth and the text is hidden.
        if (TextUtils.isEmpty(speechContent)) {
            translateText.setText("");
            translateText.setVisibility(View.GONE);
            speechView.getLayoutParams().width = gapWidth;
            curTextWidth = 0;
        } else {
            // The transcript is measured at 14 dp text size plus 2 dp. Example at density 1 with
            // 20 px padding: a 20 px text gives rst = 40 - 87 = -47, below 115 - 87 = 28, so the
            // width becomes 2 * 115 - 87 = 143; a 200 px text gives rst = 133 and width 220.
            curTextWidth = measureTextWidth(speechContent, DensityUtils.dp2px(speechView.getContext().getApplicationContext(), 14)) + DensityUtils.dp2px(speechView.getContext().getApplicationContext(), 2);
            ViewGroup.LayoutParams param = speechView.getLayoutParams();
            if (curTextWidth > TEXT_MAX_WIDTH) {
                param.width = maxContent;
            } else {
                int pl = speechView.getPaddingLeft() + speechView.getPaddingRight();
                int rst = (int) curTextWidth + pl - gapWidth;
                if (rst < (minContent - gapWidth)) {
                    param.width = minContent * 2 - gapWidth;
                } else {
                    param.width = (int) curTextWidth + pl;
                }
            }
            translateText.setText(speechContent);
            translateText.setVisibility(View.VISIBLE);
        }
        // The seek bar runs in seconds from 0 to duration.
        speechBar.setMax(duration);
        // Redraws the controls for the restored state. PLAYING and PAUSE post their handler code
        // so that the timer and the icon follow that state; any other state shows the play icon
        // with the total duration.
        if (StringUtils.isEquals(this.message.getExtend(), String.valueOf(SPEECH_STATUS_PLAYING))) {
            setProgressBarDisplay(true);
            handler.sendEmptyMessage(HANDLER_SPEECH_PLAYING);
            timeText.setText(getPrefixTime(pastTime));
            speechBar.setProgress(pastTime);
        } else if (StringUtils.isEquals(this.message.getExtend(), String.valueOf(SPEECH_STATUS_PAUSE))) {
            setProgressBarDisplay(true);
            handler.sendEmptyMessage(HANDLER_SPEECH_PAUSE);
            timeText.setText(getPrefixTime(pastTime));
            speechBar.setProgress(pastTime);
        } else {
            playImage.setImageResource(R.drawable.implus_ic_play);
            speechBar.setVisibility(View.GONE);
            speechBar.setProgress(0);
            timeText.setText(getPrefixTime(duration));
        }
    }

    @Override
    public void onClick(View v) {
        // Acts on the stored state. DEFAULT or empty stops any clip the shared player is playing,
        // then downloads and plays this one. PLAYING pauses. PAUSE resumes and seeks to the bar
        // position, converted from seconds to milliseconds. Any other state stops the player. The
        // base class handling runs in every case.
        if (v.getId() == R.id.content) {
            if (StringUtils.isEquals(message.getExtend(), String.valueOf(SPEECH_STATUS_DEFAULT)) || TextUtils.isEmpty(message.getExtend())) {
                if (IMPlusPlayerManager.getInstance(mContext.getApplicationContext()).isPlaying()) {
                    SpeechPlayManager.getInstance().stopPlayback(mContext.getApplicationContext());
                }
                SpeechPlayManager.getInstance().downloadAndPlay(mContext.getApplicationContext(), message, getCachePath(), true, audioPlayCallback);
            } else if (StringUtils.isEquals(message.getExtend(), String.valueOf(SPEECH_STATUS_PLAYING))) {//pause
                IMPlusPlayerManager.getInstance(mContext.getApplicationContext()).pause();//暂停播放
            } else if (StringUtils.isEquals(message.getExtend(), String.valueOf(SPEECH_STATUS_PAUSE))) {//resume
                IMPlusPlayerManager.getInstance(mContext.getApplicationContext()).resume();//继续播放
                IMPlusPlayerManager.getInstance(mContext.getApplicationContext()).seekTo(speechBar.getProgress() * 1000);
            } else {//finish
                IMPlusPlayerManager.getInstance(mContext.getApplicationContext()).stop();//结束播放
            }
        }
        super.onClick(v);
    }


    //handler
    class MsgHandler extends Handler {

        /**
         * Runs on the handler's looper, applying state changes and advancing the holder's pastTime
         * on each tick.
         */
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                case HANDLER_SPEECH_DEFAULT:
                    break;
                case HANDLER_SPEECH_PLAYING:
                    // A PLAYING code that arrives outside that state switches to it and starts the
                    // timer. Inside that state, it counts as a tick when a timer thread exists and
                    // is not flagged interrupted; otherwise it restarts the timer.
                    if (!StringUtils.isEquals(BulletMessageHolder.this.message.getExtend(), String.valueOf(SPEECH_STATUS_PLAYING))) {
                        BulletMessageHolder.this.message.setExtend(String.valueOf(SPEECH_STATUS_PLAYING));
                        playImage.setImageResource(R.drawable.implus_ic_pause);
                        startTimeThread(handler, pastTime, duration);
                    } else {
                        if (timeThread != null && !timeThread.isInterrupted()) {
                            pastTime += PLAY_INTERVAL;
                            // Ticks past duration are ignored, so the label and the bar stop at
                            // the total.
                            if (pastTime <= duration) {
                                timeText.setText(getPrefixTime(pastTime));
                                speechBar.setProgress(pastTime);
                            }
                        } else {
                            playImage.setImageResource(R.drawable.implus_ic_pause);
                            startTimeThread(handler, pastTime, duration);
                        }
                    }
                    break;

                case HANDLER_SPEECH_PAUSE:
                    // Interrupting wakes the timer from its sleep, and the resulting exception
                    // ends its loop.
                    if (timeThread != null && timeThread.isAlive()) {
                        timeThread.interrupt();
                    }
                    BulletMessageHolder.this.message.setExtend(String.valueOf(SPEECH_STATUS_PAUSE));
                    playImage.setImageResource(R.drawable.implus_ic_play);
                    break;

                case HANDLER_SPEECH_END:
                    // END is held only briefly, because resetAudioStatus sets DEFAULT again
                    // straight away.
                    if (!StringUtils.isEquals(BulletMessageHolder.this.message.getExtend(), String.valueOf(SPEECH_STATUS_END))) {
                        BulletMessageHolder.this.message.setExtend(String.valueOf(SPEECH_STATUS_END));
                        resetAudioStatus();
                    }
                    break;
            }
        }
    }

    /**
     * Background timer whose fields shadow the holder's pastTime and duration. It counts on its
     * own copy, set by setParams, and reports ticks only through the handler. Example with
     * duration 3 from 0: it sleeps and sends ticks at 1 and 2, then finds one second left, sleeps
     * it, sends a last tick and locks the seek bar. A duration of 0 locks the bar and posts END at
     * once.
     */
    class MsgTimeThread extends Thread {
        public int pastTime = 0;
        public Handler handler;
        public int duration = 0;

        public void setParams(Handler handler, int pastTime, int duration) {
            this.handler = handler;
            this.pastTime = pastTime;
            this.duration = duration;
        }

        @Override
        public void run() {
            try {
                // The loop lasts only while the outer message's extend is PLAYING, and each tick
                // is re-checked after sleeping, so a pause or reset stops further ticks.
                while (StringUtils.isEquals(message.getExtend(), String.valueOf(SPEECH_STATUS_PLAYING)) && handler != null) {
                    if ((duration - pastTime) <= 0) {
                        lockSeekBarOnUiThread();
                        handler.sendEmptyMessage(HANDLER_SPEECH_END);
                        return;
                    } else if ((duration - pastTime) <= PLAY_INTERVAL) {
                        // The last stretch sleeps only the remaining seconds, then locks the seek
                        // bar against further drags.
                        Thread.sleep((duration - pastTime) * 1000);
                        if (StringUtils.isEquals(message.getExtend(), String.valueOf(SPEECH_STATUS_PLAYING))) {
                            handler.sendEmptyMessage(HANDLER_SPEECH_PLAYING);
                            lockSeekBarOnUiThread();
                        }
                        return;
                    } else {
                        Thread.sleep(PLAY_INTERVAL * 1000);
                        pastTime += PLAY_INTERVAL;
                    }
                    if (StringUtils.isEquals(message.getExtend(), String.valueOf(SPEECH_STATUS_PLAYING))) {
                        handler.sendEmptyMessage(HANDLER_SPEECH_PLAYING);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取语音文件的  本地路径
     */
    private String getSpeechPath(CustomMessage messageContent) {
        // Returns ext.localFilePath, or an empty string when that key is absent or the content is
        // not valid JSON.
        String content = messageContent.getContent();
        String localFilePath = "";
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject ext = jsonObject.optJSONObject("ext");
            localFilePath = ext.optString("localFilePath", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return localFilePath;
    }

    private String getPrefixTime(int pastTime) {
        // Formats seconds as 0:SS, so 5 gives 0:05 and 42 gives 0:42; values of 60 or more are
        // appended unchanged, so 75 gives 0:75.
        StringBuilder time = new StringBuilder("0:");
        if (pastTime > 9) {
            time.append(pastTime);
        } else {
            time.append("0");
            time.append(pastTime);
        }
        return time.toString();
    }

    /**
     * 文字宽度计算
     */
    private float measureTextWidth(String text, int textSize) {
        // Measures with a fresh Paint at the given pixel size; empty text or a size of 0 or less
        // gives 0.
        if (!TextUtils.isEmpty(text) && textSize > 0) {
            float textWidth = 0;
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            textWidth = paint.measureText(text);
            return textWidth;
        } else {
            return 0;
        }
    }

    private void onDragSeekBar(SeekBar seekBar) {
        // On release the timer restarts from the dragged second. The new thread runs only in the
        // PLAYING state; in PAUSE the bar position is kept for the seek done on resume.
        pastTime = seekBar.getProgress();
        if (timeThread != null && timeThread.isAlive()) {
            timeThread.interrupt();
        }
        startTimeThread(handler, pastTime, duration);
        timeText.setText(getPrefixTime(pastTime));
    }

    private void startTimeThread(Handler handler, int pastTime, int duration) {
        // Creates and starts a new thread and replaces the reference without stopping the previous
        // one.
        timeThread = new MsgTimeThread();
        timeThread.setParams(handler, pastTime, duration);
        timeThread.start();
    }

    private void resetAudioStatus() {
        // Called when playback ends; unlocking here undoes the lock the timer sets at the end of a
        // clip.
        setSeekBarClickable(true);
        message.setExtend(String.valueOf(SPEECH_STATUS_DEFAULT));
        playImage.setImageResource(R.drawable.implus_ic_play);
        pastTime = 0;
        speechBar.setProgress(0);
        timeText.setText(getPrefixTime(duration));
        if (timeThread != null && timeThread.isAlive()) {
            timeThread.interrupt();
        }
        setProgressBarDisplay(false);
    }

    private void setProgressBarDisplay(boolean display) {
        if (display) {
            // Without a transcript the bar grows 30 dp per second, is clamped between minContent
            // and maxContent minus gapWidth, and the bubble is widened to fit. Example at density
            // 1: 3 seconds gives 90 px and a bubble of 177; 10 seconds gives 300, clamped to 166,
            // with a bubble of 253.
            if (TextUtils.isEmpty(speechContent)) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) speechBar.getLayoutParams();
                param.width = DensityUtils.dp2px(itemView.getContext(), 30) * duration;
                if (param.width < minContent - gapWidth) {
                    param.width = minContent - gapWidth;
                }
                if (param.width > maxContent - gapWidth) {
                    param.width = maxContent - gapWidth;
                }
                speechView.getLayoutParams().width = param.width + gapWidth;
            } else {
                // With a transcript the bubble width set in setData is left alone, and the bar
                // follows the same text-width rule. Wide text gets maxContent - gapWidth;
                // otherwise the bar gets text width plus padding minus gapWidth, raised to at
                // least minContent - gapWidth.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) speechBar.getLayoutParams();
                if (curTextWidth > TEXT_MAX_WIDTH) {
                    param.width = maxContent - gapWidth;
                } else {
                    int pl = speechView.getPaddingLeft() + speechView.getPaddingRight();
                    int rst = (int) curTextWidth + pl - gapWidth;
                    if (rst < (minContent - gapWidth)) {
                        param.width = minContent - gapWidth;
                    } else {
                        param.width = rst;
                    }
                }
            }
            speechBar.setVisibility(View.VISIBLE);
        } else {
            // Hiding shrinks a bubble without a transcript back to gapWidth.
            if (TextUtils.isEmpty(speechContent)) {
                speechView.getLayoutParams().width = gapWidth;
            }
            speechBar.setVisibility(View.GONE);
        }
    }

    /**
     * The timer thread locks the seek bar through the UI thread, after what it has posted before.
     */
    private void lockSeekBarOnUiThread() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSeekBarClickable(false);
            }
        });
    }

    private void setSeekBarClickable(boolean clickable) {
        // All four flags switch together; the timer clears them at the end of a clip, and
        // resetAudioStatus sets them again.
        if (clickable) {
            speechBar.setClickable(true);
            speechBar.setEnabled(true);
            speechBar.setSelected(true);
            speechBar.setFocusable(true);
        } else {
            speechBar.setClickable(false);
            speechBar.setEnabled(false);
            speechBar.setSelected(false);
            speechBar.setFocusable(false);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(new ChatMessageManager.PopActions[]{
        });
    }

    /**
     * 用下载来的语音文件地址 替换 content里的localFilePath这个键值对的值
     */
    private void putSpeechPath(CustomMessage messageContent, String path) {
        try {
            // The rewritten JSON replaces the message content, so later getSpeechPath calls see
            // the path; if parsing fails, the content is left as it was.
            JSONObject jsonObject = new JSONObject(messageContent.getContent());
            JSONObject ext = jsonObject.optJSONObject("ext");
            ext.put("localFilePath", path);
            messageContent.setContent(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onDragSeekBar(seekBar);
    }


}
