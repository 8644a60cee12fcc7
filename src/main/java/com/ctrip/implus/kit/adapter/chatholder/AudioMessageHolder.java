/*
 * Binds a voice message into a chat row and drives its playback through AudioPlayManager. The row
 * shows the duration, an unread marker, and a bubble whose width grows with the clip length. Each
 * setData builds a new AudioPlayAndLoadCallback. That callback changes the message's play status,
 * sets or clears a per-content playing flag in ChatMessageManager (keyed by the audio controller),
 * and swaps the icon between the still and animated drawables on the UI thread. A bubble click
 * reads that flag to decide between stop and play. Rebinding a row whose message is PLAYING or
 * flagged starts playback again, so recycled rows stay in step.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.AudioMessageFinishedEvent;
import com.ctrip.implus.kit.listener.AudioPlayAndLoadCallback;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.kit.manager.AudioPlayManager;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Arrays;
import java.util.List;

public class AudioMessageHolder extends BaseMessageHolder<AudioMessage> {
    private Context context;

    private IAudioController audioController;

    private ImageView tvImage;
    private AudioPlayAndLoadCallback audioPlayCallback;
    private TextView tvTime;
    private ProgressBar pbLoading;

    /**
     * Bounds for the bubble width, 60dp and 210dp converted to pixels; setData clamps the
     * duration-based width between them.
     */
    private int minContent;
    private int maxContent;

    /**
     * The play status captured at bind time, before any callback changes it; it is sent with
     * AudioMessageFinishedEvent.
     */
    private MessagePlayStatus lastPlayStatus;

    private AudioMessage messageContent;
    private View readStatus;
    private Message message;
    private View contentView;

    public AudioMessageHolder(Context context, boolean isMineMessage) {
        super(context, isMineMessage);
        this.context = context;
        tvTime = FindViewUtils.findView(itemView, R.id.recorder_time);
        tvImage = FindViewUtils.findView(itemView, R.id.id_recorder_anim);
        pbLoading = FindViewUtils.findView(itemView, R.id.loading_status);
        contentView = itemView.findViewById(R.id.recorder_length);
        readStatus = itemView.findViewById(R.id.read_status);
        // Clicks on the bubble come back to onClick below; long clicks open the popup menu defined
        // in the base class.
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(onPopWindowLongClickListener);
        minContent = DensityUtils.dp2px(itemView.getContext(), 60);
        maxContent = DensityUtils.dp2px(itemView.getContext(), 210);
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // Offers the opposite of the current output: when the stored play_speaker preference is
        // true (also the default when it is absent) the menu shows EARPIECE, otherwise SPEAKER.
        if (SharedPreferencesUtils.get(context, "play_speaker", true)) {
            return Arrays.asList(ChatMessageManager.PopActions.EARPIECE);
        } else {
            return Arrays.asList(ChatMessageManager.PopActions.SPEAKER);
        }
    }

    @Override
    public void setData(Message msg, AudioMessage content, Conversation conversation, List<GroupMember> members) {
        super.setData(msg, content, conversation, members);
        messageContent = content;
        message = msg;
        // Resets the icon to the still drawable on every bind, because a recycled row can still
        // hold the animated play drawable.
        tvImage.setBackgroundResource(right ? R.drawable.implus_voice_anim_self : R.drawable.implus_voice_anim_other);
        // The callback reads the holder's message and messageContent fields, not copies, so it
        // always acts on the message the holder was most recently bound to.
        audioPlayCallback = new AudioPlayAndLoadCallback() {

            @Override
            public void onAudioStarted() {
                // Status and flag change on the calling thread; only the view update is posted to
                // the UI thread.
                message.setPlayStatus(MessagePlayStatus.PLAYING);
                ChatMessageManager.getInstance().setContentFlag(audioController, messageContent, true);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvImage.setBackgroundResource(right ? R.drawable.implus_chat_play_self : R.drawable.implus_chat_play_other);
                        // The cast needs the play drawables to be animation-list resources; any
                        // other drawable type throws ClassCastException here.
                        AnimationDrawable animationDrawable = (AnimationDrawable) tvImage.getBackground();
                        animationDrawable.start();
                    }
                });

            }

            @Override
            public void onDownloadStarted() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onDownloadComplete(boolean success, String path) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.GONE);
                        // A successful download with a non-empty path stores the local path on the
                        // content and passes the message to ChatMessageManager.resendMessage; a
                        // failed or empty result only hides the spinner.
                        if (success && !TextUtils.isEmpty(path)) {
                            messageContent.setPath(path);
                            ChatMessageManager.getInstance().resendMessage(message);
                        }
                    }
                });
            }

            @Override
            public void onAudioFinished() {
                // Returns the message to PLAY and clears the flag, so the next bubble click starts
                // playback instead of stopping it.
                message.setPlayStatus(MessagePlayStatus.PLAY);
                ChatMessageManager.getInstance().playAudioMessage(message);
                ChatMessageManager.getInstance().setContentFlag(audioController, messageContent, false);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvImage.setBackgroundResource(right ? R.drawable.implus_voice_anim_self : R.drawable.implus_voice_anim_other);
                        // Carries the status from bind time, for example UNPLAY if the voice had
                        // not been heard when this row was bound.
                        EventBusManager.postEvent(new AudioMessageFinishedEvent(message, lastPlayStatus));
                    }
                });
            }

            @Override
            public void onAudioStop() {
                // Acts only when this message is marked PLAYING, so a stop for a message that
                // never started leaves its state and icon alone.
                if (message.getPlayStatus() == MessagePlayStatus.PLAYING) {
                    message.setPlayStatus(MessagePlayStatus.PLAY);
                    ChatMessageManager.getInstance().playAudioMessage(message);
                    ChatMessageManager.getInstance().setContentFlag(audioController, messageContent, false);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvImage.setBackgroundResource(right ? R.drawable.implus_voice_anim_self : R.drawable.implus_voice_anim_other);
                        }
                    });
                }
            }
        };
        // Duration followed by a double-quote mark, for example 5 is shown as 5".
        tvTime.setText(messageContent.getDuration() + "\"");
        lastPlayStatus = message.getPlayStatus();
        if (readStatus != null) {
            // The unread marker is visible only while the status is UNPLAY; readStatus is null
            // when the inflated layout has no read_status view.
            readStatus.setVisibility(message.getPlayStatus() == MessagePlayStatus.UNPLAY ? View.VISIBLE : View.GONE);
        }
        // Resumes playback on bind when the message is PLAYING or the flag marks this content as
        // playing, and only if there is a remote URL or a local path to play from.
        if ((message.getPlayStatus() == MessagePlayStatus.PLAYING || ChatMessageManager.getInstance().getContentFlag(audioController, messageContent)) && (!TextUtils.isEmpty(messageContent.getUrl()) || !TextUtils.isEmpty(messageContent.getPath()))) {
            AudioPlayManager.getInstance().playAudioMessage(itemView.getContext(), message, getCachePath(), true, audioPlayCallback);
        }
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // 20dp per second, then clamped. At density 2, a 2-second clip gives 2 × 40 = 80px, which
        // is raised to minContent 120px. A 15-second clip gives 600px, which is cut to maxContent
        // 420px.
        layoutParams.width = DensityUtils.dp2px(itemView.getContext(), 20) * messageContent.getDuration();
        if (layoutParams.width < minContent) {
            layoutParams.width = minContent;
        }
        if (layoutParams.width > maxContent) {
            layoutParams.width = maxContent;
        }
    }

    /**
     * The content's local path, which onDownloadComplete fills in after a successful download.
     */
    private String getCachePath() {
        return messageContent.getPath();
    }

    @Override
    protected int contentResId() {
        // Called from the base constructor before this class's fields are initialized; right is
        // already set at that point, so reading it is fine.
        return right ? R.layout.implus_recycle_item_chat_audio_right : R.layout.implus_recycle_item_chat_audio_left;
    }

    @Override
    public void onClick(View v) {
        // Only the bubble is handled here; other views, such as the resend icon, fall through to
        // the base resend handling.
        if (v == contentView) {
            // Tapping hides the unread marker even when there is nothing to play.
            if (readStatus != null) {
                readStatus.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(messageContent.getUrl()) && TextUtils.isEmpty(messageContent.getPath())) {
                return;
            }

            // The flag decides the toggle. If it is set, this content is playing, so stop and
            // clear the flag. If it is unset, start playback, and the callback sets the flag once
            // audio starts.
            if (ChatMessageManager.getInstance().getContentFlag(audioController, messageContent)) {
                AudioPlayManager.getInstance().stopAudio(itemView.getContext());
                ChatMessageManager.getInstance().setContentFlag(audioController, messageContent, false);
            } else {
                AudioPlayManager.getInstance().playAudioMessage(itemView.getContext(), message, getCachePath(), true,
                        audioPlayCallback);
            }
            return;
        }
        super.onClick(v);
    }


    /**
     * Stored only for the flag calls in this holder; until it is set, those calls pass null.
     */
    public void setAudioController(IAudioController audioController) {
        this.audioController = audioController;
    }
}
