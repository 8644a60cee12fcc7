/*
 * Chat input bar that hosts a text field, a voice-record button and an extension area below it for
 * emoji, media-action and quick-reply panels, built on ExtAreaHandleLayout. Taps on the bar's
 * icons go through onClick to doExtAreaTypeAction, which hides the keyboard and shows one panel
 * while hiding the others; resetPosition collapses everything at once. Each panel is inflated on
 * first use and added to the shared llExtArea container. onConChanged must be called to look up
 * the voice and fast-reply icons, attach their click handling and read per-conversation feature
 * flags. Typed text drives which of the send and media icons is visible, and prediction and reply
 * lists supplied from outside are shown through updatePredictionList and the quick-reply update
 * methods; sent text, mentions and audio leave through OnSendMessageListener.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import android.Manifest;
import android.app.Activity;
import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.DriverQuickReplyListAdapter;
import com.ctrip.implus.kit.adapter.InputPredictionListAdapter;
import com.ctrip.implus.kit.adapter.QuickReplyListAdapter;
import com.ctrip.implus.kit.listener.IMPlusAudioRecordCallBack;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.fragment.FastReplyGroupFragment;
import com.ctrip.implus.kit.view.widget.MaxCountLayoutManager;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.dialog.FastReplySelectDialog;
import com.ctrip.implus.kit.view.widget.emoji.ChatEmojiSpan;
import com.ctrip.implus.kit.view.widget.emoji.ClassicEmojiItemInfo;
import com.ctrip.implus.kit.view.widget.emoji.EmoLayout;
import com.ctrip.implus.kit.view.widget.emoji.EmoUtils;
import com.ctrip.implus.kit.view.widget.emoji.EmotionViewPager;
import com.ctrip.implus.kit.view.widget.emoji.NewClassicEmojiItemInfo;
import com.ctrip.implus.kit.view.widget.iconfont.IconFontView;
import com.ctrip.implus.kit.view.widget.morepanel.ActionsPanel;
import com.ctrip.implus.kit.view.widget.morepanel.Container;
import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.CommonFastReplyRecord;
import com.ctrip.implus.lib.logtrace.LogTraceManager;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.InputPrediction;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.network.model.ShortcutInfo;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bar is its own listener for clicks, keys, touches, long clicks, focus, text changes and
 * emoji-panel callbacks; initView, onConChanged and showEmojiView register this instance on the
 * child views, so one onClick dispatches by view id.
 */
public class ChatInputBar extends ExtAreaHandleLayout implements View.OnFocusChangeListener, View.OnClickListener,
        TextWatcher, OnChooseCallback, View.OnKeyListener, View.OnLongClickListener , View.OnTouchListener, EmoLayout.OnEmojiEditListener {
    /**
     * Root of the inflated input-bar layout; every child lookup in initView, setupVoiceView and
     * setupFastReplyView searches under it.
     */
    private View view;
    private AudioRecordButton audioRecordButton;
    /**
     * llInputPredictionContainer stays null until showInputPredictionView first inflates the stub,
     * which is why the hide method checks for null; llExtArea is the single container all lazily
     * built panels are added to.
     */
    private LinearLayout llInputPredictionContainer, llExtArea;
    private RecyclerView rvInputPredictionList;
    private InputPredictionListAdapter predictionListAdapter;
    private LinearLayout questionInputTipLayout;

    private BaseFragment baseFragment;
    private QuickReplyListAdapter replyAdapter;
    private View emojiView, quickReplyView, mediaView;
    /**
     * Toggle flags that showEmojiView and showQuickReplyView read to decide between opening and
     * closing; resetPosition, onSoftKeyboardPop and the hide methods set them back to false.
     */
    private boolean isEmojiShow, isQuickReplyShow;

    private LinearLayout rlContent;

    private TextView tvActiveCon;
    private ChatEditText inputView;

    private IconFontView ivEmoji, ivVoice_msg_status, ivSendMsg;

    /**
     * isEnable is cleared by setInputBarDisable and set by setInputBarEnable; canActive records
     * the mode of the last disable call and is not reset on enable.
     */
    private boolean isEnable = true;
    private boolean canActive = true;
    private InputBarListener textChangeListener;
    private OnSendMessageListener onSendMessageListener;
    private OnRestartChatBtnClickListener onRestartChatBtnClickListener;
    private OnExtAreaStatusChangedListener onExtAreaStatusChangedListener;
    /**
     * When true, the fast-reply icon opens a dialog of reply groups instead of delegating to
     * textChangeListener, and the prediction header is given the quick-reply wording.
     */
    private boolean replyShowInDialog;
    private boolean isSupportNewEmoji;
    private boolean isSupportYouYou;
    /**
     * Used as the row cap of the prediction list's layout manager, which is built once;
     * onConChanged overwrites it, so only the value present at the first showInputPredictionView
     * takes effect.
     */
    private int maxRelativeQuestionSize = 3;
    /**
     * Copied from the conversation in onConChanged and attached to trace logs and the driver reply
     * adapter; they stay empty strings until then.
     */
    private String bizType = "";
    private String refId = "";

    /**
     * Maps a mentioned name, the text after the last '@', to the value passed to onSendAt; a
     * non-empty map turns a send into an @-message, and the map is cleared after each send.
     */
    private ArrayMap<String, String> atUserMap = new ArrayMap<>();
    private ImageView ivFastReply, ivMedia;
    /**
     * Actions of the media panel; each action's index equals its position in this list, and
     * onActivityResult relies on that to route results back.
     */
    private List<BaseAction> actions = new ArrayList<>();
    private ViewStub viewStubInputTip;
    /**
     * Last extension-area height reported to extAreaHeightChanged, kept so the open/closed
     * listener only hears about real changes.
     */
    private int extAreaHeight = 0;

    /**
     * initView runs in the constructor, so every view it looks up exists before any public setter
     * can be called.
     */
    public ChatInputBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void scrollPredictionToTop() {
        rvInputPredictionList.scrollToPosition(0);
    }

    /**
     * Sends the current contents of the text field as they are, including an empty string.
     */
    private void clickOnSendText() {
        clickOnSendText(inputView.getText().toString());
    }

    /**
     * Without a send listener nothing happens, and the field and mention map keep their contents.
     * Otherwise the text goes out as plain text or, when mentions were recorded, with all mapped
     * values; the field is then cleared and the map reset so the next message starts without
     * mentions.
     */
    private void clickOnSendText(String content) {
        if (onSendMessageListener != null) {
            if(atUserMap.isEmpty()){
                onSendMessageListener.onSendText(content);
            } else {
                onSendMessageListener.onSendAt(content, atUserMap.values());
            }
            inputView.setText("");
            atUserMap.clear();
        }
    }

    /**
     * Returns a fixed 5, which onConChanged copies into maxRelativeQuestionSize.
     */
    private int getMaxRelativeQuestionSize() {
        return 5;
    }

    /**
     * In dialog mode the reply groups are loaded and shown in a dialog. Otherwise voice mode is
     * left so the text field is back, and type 4 only calls textChangeListener.onQuickReplyClick;
     * no panel is opened here.
     */
    private void handleReplyView() {
        if(replyShowInDialog) {
            showFastReplyInDialog();
        } else {
            haneleAudioRecordView(false);
            doExtAreaTypeAction(4);
        }
    }

    /**
     * 处理语音uI
     */
    private void haneleAudioRecordView(boolean isShow) {
        // Each branch acts only when the record button is in the opposite state, so a repeated
        // call with the same argument changes nothing. Entering voice mode first calls
        // resetPosition to drop focus, keyboard and panels, then swaps the text field for the
        // record button and changes the toggle icon's glyph.
        if (isShow) {
            if (audioRecordButton.getVisibility() == View.GONE) {
                resetPosition();
                inputView.setVisibility(View.GONE);
                audioRecordButton.setVisibility(View.VISIBLE);
                ivVoice_msg_status.setText("\ue9d8");
            }
        } else {
            if (audioRecordButton.getVisibility() == View.VISIBLE) {
                audioRecordButton.setVisibility(View.GONE);
                inputView.setVisibility(View.VISIBLE);
                ivVoice_msg_status.setText("\ue021");
            }
        }

    }

    /**
     * The flag and icon glyph are reset even when the emoji panel was never inflated.
     */
    private void hideEmojiView() {
        isEmojiShow = false;
        ivEmoji.setText("\ue9de");
        if (emojiView != null && emojiView.getVisibility() == View.VISIBLE) {
            emojiView.setVisibility(View.GONE);
        }
    }

    /**
     * The null check covers the state before the first prediction list was ever shown, when the
     * stub is still uninflated.
     */
    private void hideInputPredictionView() {
        if (llInputPredictionContainer != null && llInputPredictionContainer.getVisibility() == View.VISIBLE) {
            llInputPredictionContainer.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        closeSoftKeyboard(inputView);
    }

    private void hideMediaView() {
        if (mediaView != null && mediaView.getVisibility() == View.VISIBLE) {
            mediaView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the flag is always reset; the view is hidden only if it was inflated and visible.
     */
    private void hideQuickReplyView() {
        isQuickReplyShow = false;
        if (quickReplyView != null && quickReplyView.getVisibility() == View.VISIBLE) {
            quickReplyView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // Inflating with a null parent drops the root element's layout_ attributes; addView then
        // attaches it with default layout params.
        view = RelativeLayout.inflate(getContext(), R.layout.implus_layout_message_input_bar, null);
        addView(view);

        rlContent = (LinearLayout) FindViewUtils.findView(view, R.id.chat_group_bottom_rl);
        inputView = FindViewUtils.findView(view, R.id.chat_input);
        // The hint text is fetched through SharkI18NManager; setInputBarEnable restores this same
        // hint after a disable.
        inputView.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_input_message));
        ivMedia = FindViewUtils.findView(view, R.id.iv_more);

        ivSendMsg = (IconFontView) FindViewUtils.findView(view, R.id.ifv_send_message);
        ivEmoji = (IconFontView) FindViewUtils.findView(view, R.id.ifv_emoji);
        tvActiveCon = (TextView) FindViewUtils.findView(view, R.id.tv_active_con);
        ivEmoji.setOnClickListener(this);

        // The prediction container stays an uninflated stub until predictions are first shown,
        // keeping it out of the view tree until needed.
        viewStubInputTip = (ViewStub) FindViewUtils.findView(view, R.id.view_stub_input_tip);

        audioRecordButton = (AudioRecordButton) FindViewUtils.findView(view, R.id.recordButton);
        audioRecordButton.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_audio_recording));
        // A finished recording passes its duration and file path straight to the send listener via
        // onSendAudio.
        audioRecordButton.setAudioFinishRecorderListener(new IMPlusAudioRecordCallBack() {

            @Override
            public void onFinished(float seconds, String filePath) {
                onSendAudio(seconds, filePath);
            }
        });

        // These registrations make this instance handle the field's touches, text changes, long
        // clicks and delete key; the voice and fast-reply icons get their click listener later in
        // onConChanged.
        inputView.setOnFocusChangeListener(this);
        inputView.setOnTouchListener(this);
        ivMedia.setOnClickListener(this);
        inputView.addTextChangedListener(this);

        ivSendMsg.setOnClickListener(this);
        tvActiveCon.setOnClickListener(this);
        inputView.setOnLongClickListener(this);
        inputView.setOnKeyListener(this);

        llExtArea = (LinearLayout) FindViewUtils.findView(view, R.id.ll_input_bar_ext_area);
        // Registers the container with the base layout; the emoji, media and quick-reply panels
        // are all later added to this same container.
        setExtAreaLayoutView(llExtArea);
    }

    private void onSendAudio(float seconds, String filePath) {
        if(onSendMessageListener != null) {
            onSendMessageListener.onSendAudio(seconds, filePath);
        }
    }

    /**
     * 设置快速回复
     */
    private void setupFastReplyView(Conversation conversation) {
        // The icon is looked up on every conversation change; its visibility follows the
        // quick-reply setting for the conversation's biz type.
        ivFastReply = (ImageView) FindViewUtils.findView(view, R.id.iv_fast_reply);
        if(conversation == null) {
            return;
        }
        if(ivFastReply != null) {
            ivFastReply.setOnClickListener(this);
            if(IMPlusSettingManager.getInstance().isQuickReplySupported(conversation.getBizType())) {
                ivFastReply.setVisibility(View.VISIBLE);
            } else {
                ivFastReply.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 设置语音
     */
    private void setupVoiceView(Conversation conversation) {
        // Looked up again per conversation; the voice icon is shown only when voice messages are
        // enabled for the conversation's biz type.
        ivVoice_msg_status = (IconFontView) FindViewUtils.findView(view, R.id.ifv_voice);
        if(conversation == null) {
            return;
        }
        if(ivVoice_msg_status != null) {
            ivVoice_msg_status.setOnClickListener(this);
            if(IMPlusSettingManager.getInstance().isVoiceMessageEnabled(conversation.getBizType())) {
                ivVoice_msg_status.setVisibility(View.VISIBLE);
            } else {
                ivVoice_msg_status.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same quickReplyView and isQuickReplyShow flag as showQuickReplyView. The driver
     * adapter is created independently of the view, so the first call attaches it even when
     * showQuickReplyView inflated the view earlier. A tapped item is sent at once as text, the bar
     * is collapsed and the send is logged with the item's id.
     */
    private void showDriverReplyView() {
        if (isQuickReplyShow) {
            // 正在展示，移除
            isQuickReplyShow = false;
        } else {
            isQuickReplyShow = true;

            if (quickReplyView == null) {
                quickReplyView = RelativeLayout.inflate(getContext(), R.layout.implus_layout_reply_area, null);
                LinearLayout.LayoutParams relativeLayout = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                llExtArea.addView(quickReplyView, relativeLayout);
                RecyclerView rvReply = FindViewUtils.findView(quickReplyView, R.id.rv_reply);
                rvReply.setLayoutManager(new LinearLayoutManager(getContext()));
            }

            if (driverReplyAdapter == null) {
                RecyclerView rvReply = FindViewUtils.findView(quickReplyView, R.id.rv_reply);
                driverReplyAdapter = new DriverQuickReplyListAdapter();
                driverReplyAdapter.setBizType(bizType);
                driverReplyAdapter.setItemClickListener(new DriverQuickReplyListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String string, int durid) {
                        // The chosen text is sent immediately rather than put into the field for
                        // editing.
                        onSendMessageListener.onSendText(string);
                        resetPosition();
                        LogTraceUtils.logShortcutReplyAsync(bizType, string ,String.valueOf(durid));
                    }
                });
                rvReply.setAdapter(driverReplyAdapter);
            }

            if (quickReplyView.getVisibility() == View.GONE) {
                quickReplyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closing the emoji panel reopens the keyboard instead of leaving an empty area. The first
     * opening inflates the panel and logs how long that took. The EmoLayout is initialized only
     * when baseFragment is set, because it needs the fragment's child FragmentManager, and it
     * reads isSupportYouYou and isSupportNewEmoji at that moment, so later flag changes from
     * onConChanged don't reach a panel already built.
     */
    private void showEmojiView() {
        if (isEmojiShow) {
            // 正在展示，移除
            isEmojiShow = false;
            showKeyboard();
            ivEmoji.setText("\ue9de");
            LogTraceUtils.logEvent103739();
        } else {
            isEmojiShow = true;
            if (emojiView == null) {
                long start  = System.currentTimeMillis();
                L.d("start showEmojiView");
                emojiView = RelativeLayout.inflate(getContext(), R.layout.implus_layout_emoji_area, null);
                LinearLayout.LayoutParams relativeLayout = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                llExtArea.addView(emojiView, relativeLayout);
                RecyclerView rvCategory = FindViewUtils.findView(emojiView, R.id.chat_emoji_category_indicator);
                EmotionViewPager pager = FindViewUtils.findView(emojiView, R.id.chat_emoji_pan);
                EmoLayout layout = FindViewUtils.findView(emojiView, R.id.chat_emoji_layout);
                // Emoji taps and the panel's delete key return to this bar through onEmojiInput,
                // onNewEmojiInput and onDeleteClicked.
                layout.setOnEmojiEditListener(this);
                if(baseFragment != null) {
                    layout.initView(baseFragment.getChildFragmentManager(), rvCategory, pager, isSupportYouYou, isSupportNewEmoji);
                }
                long end = System.currentTimeMillis();
                L.d("end showEmojiView, use time = " + (end - start));
            }

            if (emojiView.getVisibility() == View.GONE) {
                emojiView.setVisibility(View.VISIBLE);
            }
            ivEmoji.setText("\ue9d8");
            LogTraceUtils.logEvent103738();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Exactly one of the send and media icons is visible: send when the field holds text,
        // media when it is empty.
        final boolean isEmpty = TextUtils.isEmpty(editable.toString());
        ivSendMsg.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        ivMedia.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        int len = editable.toString().length();
        if (textChangeListener != null) {
            textChangeListener.onTextChange(editable.toString());
        }

        // Nothing here truncates input; once the text is 1000 characters or longer, every further
        // edit shows the toast again, and deleting back to 999 characters stops it.
        if (len >= 1000) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(mContext, R.string.key_implus_input_msg_limit_tip));
        }
    }

    /**
     * Returns false so the default long-press handling of the field, such as text selection, still
     * runs.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view == inputView) {

        }

        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    @Override
    public void onChooseSuccess() {

    }

    @Override
    public void onChooseCancel() {

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The record toggle runs only in the granted callback and only if the result lists
        // RECORD_AUDIO; a denial just shows a toast. The trace event after request() is logged on
        // every tap, whatever the permission outcome.
        if (id == R.id.ifv_voice) {
            PermissionUtils.obtainRequest(mContext).permission(Manifest.permission.RECORD_AUDIO).onDenied(new PermissionResult<List<String>>() {
                @Override
                public void onResult(List<String> result) {
                    if (result != null && result.contains(Manifest.permission.RECORD_AUDIO)) {
                        ToastUtils.showShortToast(mContext, SharkI18NManager.getInstance().getStringById(mContext, R.string.key_implus_permission_died));
                    }
                }
            }).onGranted(new PermissionResult<List<String>>() {
                @Override
                public void onResult(List<String> result) {
                    if (result != null && result.contains(Manifest.permission.RECORD_AUDIO)) {
                        if (audioRecordButton.getVisibility() == View.VISIBLE) {
                            haneleAudioRecordView(false);
                        } else {
                            haneleAudioRecordView(true);
                        }
                    }
                }
            }).request();
            LogTraceUtils.logEvent103737();
        } else if (id == R.id.iv_more) {
            // Voice mode is left before the media panel opens so the text field is visible again.
            haneleAudioRecordView(false);
            doExtAreaTypeAction(3);
            LogTraceUtils.logEvent103740();
        } else if (id == R.id.ifv_emoji) {
            haneleAudioRecordView(false);
            doExtAreaTypeAction(2);
        } else if (id == R.id.ifv_send_message) {
            LogTraceUtils.logEvent103741();
            clickOnSendText();
        } else if (id == R.id.tv_active_con) {
            if (onRestartChatBtnClickListener != null) {
                onRestartChatBtnClickListener.onRestartChatBtnClick();
            }
        } else if (id == R.id.iv_fast_reply) {
            handleReplyView();
            LogTraceUtils.logQuickReplyAsync(bizType);
        }
    }

    /**
     * A null conversation leaves all state unchanged. Biz type and ref id are stored for logging,
     * the voice and fast-reply icons are looked up and shown per biz type, and the emoji flags are
     * read; those flags only affect an emoji panel not yet inflated.
     */
    public void onConChanged(Conversation conversation) {

        if(conversation == null) {
            return;
        }
        bizType = conversation.getBizType();
        refId = conversation.getRefId();
        setupVoiceView(conversation);
        setupFastReplyView(conversation);

        maxRelativeQuestionSize = getMaxRelativeQuestionSize();
        isSupportYouYou = IMPlusSettingManager.getInstance().isYouyouSupported(conversation.getBizType());
        isSupportNewEmoji = IMPlusSettingManager.getInstance().isEmojiEnabled();

        conversation.getStatus();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // On the delete key, if the text after the last '@' is a recorded mention name, the whole
        // mention is removed in one step. For "hi @Ann" with "Ann" mapped, the posted task sets
        // the text to "hi " and the cursor to 3; for "@Ann" the '@' sits at index 0, so the field
        // is cleared. With no '@' at all, lastIndexOf gives -1 and the whole text is looked up as
        // a name.
        if(keyCode == KeyEvent.KEYCODE_DEL) {
            final String currentText = inputView.getText().toString();
            String atName = currentText.substring(currentText.lastIndexOf("@") + 1, currentText.length());
            if(!TextUtils.isEmpty(atUserMap.get(atName))) {
                // The rewrite is posted to run after the current key handling, and it writes text
                // derived from currentText, captured before the key's own deletion.
                inputView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(currentText.lastIndexOf("@") > 0) {
                            inputView.setText(currentText.substring(0, currentText.lastIndexOf("@")));
                            inputView.setSelection(currentText.substring(0, currentText.lastIndexOf("@")).length());
                        } else {
                            inputView.setText("");
                        }
                    }
                });

            }

        }
        // Returning false lets the key event continue to its default handling.
        return false;
    }

    /**
     * 刷新输入预判列表
     *
     * @param list 预判列表
     */
    public void updatePredictionList(@Nullable List<InputPrediction> list, boolean fromTcp) {
        // A null or empty list hides the panel. A single suggestion identical to the typed text is
        // not shown. Otherwise the panel is shown, filled, and scrolled to the first row 30 ms
        // later through postDelayed, after the new data is set.
        Editable editable = inputView.getText();
        if (CollectionUtils.isEmpty(list) || editable == null) {
            hideInputPredictionView();
            return;
        }
        if (list.size() == 1 && StringUtils.isEquals(list.get(0).getQuestion(), editable.toString())) {
            hideInputPredictionView();
        } else {
            showInputPredictionView(fromTcp);
            predictionListAdapter.updateData(list);
            rvInputPredictionList.postDelayed(() -> scrollPredictionToTop(), 30);
        }
    }

    /**
     * The first call inflates the stub, which a ViewStub allows only once, and builds the divider
     * decoration, adapter and a layout manager capped at maxRelativeQuestionSize. The click
     * listener captures fromTcp from this first call, so every later click uses that call's mode.
     * Later calls only make the container visible again and show or hide the tip header according
     * to the current fromTcp.
     */
    private void showInputPredictionView(boolean fromTcp) {
        if (llInputPredictionContainer == null) {
            llInputPredictionContainer = (LinearLayout) viewStubInputTip.inflate();
            if (replyShowInDialog){
                final TextView textView = (TextView) FindViewUtils.findView(llInputPredictionContainer, R.id.tv_input_tip);
                textView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_about_quick_reply));
            }
            rvInputPredictionList = (RecyclerView) FindViewUtils.findView(llInputPredictionContainer, R.id.rv_input_tip);
            questionInputTipLayout = (LinearLayout) FindViewUtils.findView(llInputPredictionContainer, R.id.ll_input_tip_info);
            // The tip header is hidden in fromTcp mode on first build, and set per call on later
            // shows.
            if (questionInputTipLayout != null && fromTcp) {
                questionInputTipLayout.setVisibility(GONE);
            }
            RecyclerViewDecoration recyclerViewDecoration = new RecyclerViewDecoration();
            recyclerViewDecoration.setSize(1);
            recyclerViewDecoration.setPadding(DensityUtils.dp2px(getContext(), 15));
            recyclerViewDecoration.setColor(0xFFDDDDDD);
            rvInputPredictionList.addItemDecoration(recyclerViewDecoration);
            predictionListAdapter = new InputPredictionListAdapter(getContext());
            MaxCountLayoutManager maxCountLayoutManager = new MaxCountLayoutManager(getContext());
            maxCountLayoutManager.setMaxCount(maxRelativeQuestionSize);
            rvInputPredictionList.setLayoutManager(maxCountLayoutManager);
            predictionListAdapter.setItemClickListener(new InputPredictionListAdapter.ItemClickListener() {
                @Override
                public void onClick(int index, InputPrediction prediction) {
                    // The trace map is built before the field is changed, so inputcontent holds
                    // what the user had typed.
                    Map<String, String> map = new HashMap<>();
                    map.put("biztype", bizType);
                    map.put("inputcontent",inputView.getText().toString());
                    map.put("verdoragent", IMPlusAccountManager.getInstance().getUid());
                    map.put("question", prediction.getQuestion());
                    // The order is 1-based: the first row, index 0, is logged as "1".
                    map.put("questionorder", "" + (index + 1));
                    LogTraceManager.getInstance().trace("174026", map);
                    // In fromTcp mode the chosen question is sent at once as a message; otherwise
                    // it replaces the typed text with the cursor at its end so it can still be
                    // edited.
                    if(fromTcp) {
                        inputView.setText("");
                        hideInputPredictionView();
                        clickOnSendText(prediction.getQuestion());
                        LogTraceUtils.logQuestionAsk(bizType, inputView.getText().toString(), prediction.getQuestion(), index);
                    } else {
                        inputView.setText(prediction.getQuestion());
                        inputView.setSelection(prediction.getQuestion().length());
                        hideInputPredictionView();
                        LogTraceUtils.logQuickReplyAssociate(bizType, refId, prediction.getQuestion());
                    }

                }
            });
            rvInputPredictionList.setAdapter(predictionListAdapter);

        } else {
            if (llInputPredictionContainer.getVisibility() != View.VISIBLE) {
                if(questionInputTipLayout != null) {
                    questionInputTipLayout.setVisibility(fromTcp ? GONE : View.VISIBLE);
                }
                llInputPredictionContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Delete key of the emoji panel; EmoUtils.backspace edits the field.
     */
    @Override
    public void onDeleteClicked() {
        if (inputView != null) {
            EmoUtils.backspace(inputView);
        }
    }

    @Override
    public void onEmojiInput(ClassicEmojiItemInfo itemInfo) {
        // Inserts at the cursor, or appends when the cursor is negative or at or past the end.
        // With "ab" and the cursor at 2, the index equals the length, so the emoji is appended;
        // with the cursor at 1 it goes between the two letters.
        String emojiText = itemInfo.getValue();
        if (inputView != null && !TextUtils.isEmpty(emojiText)) {
            int index = inputView.getSelectionStart();
            Editable editable = inputView.getEditableText();
            if (index < 0 || index >= editable.length()) {
                editable.append(emojiText);
            } else {
                editable.insert(index, emojiText);
            }
        }
    }

    @Override
    public void onNewEmojiInput(NewClassicEmojiItemInfo emojiItemInfo) {
        // Placed like onEmojiInput, and when EmoUtils maps the text to a drawable id above zero,
        // an image span covers exactly the inserted characters; an unknown value stays plain text.
        // Appending a 4-character value to "hi" gives a span from 2 to 6.
        String emojiText = emojiItemInfo.getValue();
        if (inputView != null && !TextUtils.isEmpty(emojiText)) {
            int index = inputView.getSelectionStart();
            Editable editable = inputView.getEditableText();
            if (index < 0 || index >= editable.length()) {
                editable.append(emojiText);
                int emotionId = EmoUtils.getEmotionRes(emojiText);
                if(emotionId > 0) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the emoji
                    // outside the image span.
                    editable.setSpan(ChatEmojiSpan.get(getContext(), emotionId), editable.length() - emojiText.length(), editable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                editable.insert(index, emojiText);
                int emotionId = EmoUtils.getEmotionRes(emojiText);
                if(emotionId > 0) {
                    editable.setSpan(ChatEmojiSpan.get(getContext(), emotionId), index, index + emojiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    @Override
    protected void onSoftKeyboardPop(int softKeyboardHeight) {
        super.onSoftKeyboardPop(softKeyboardHeight);
        hideEmojiView();
        hideMediaView();

        isEmojiShow = false;
        isQuickReplyShow = false;
        ivEmoji.setText("\ue9de");
    }

    @Override
    protected void extAreaHeightChanged(int newExtHeight) {
        // Turns heights into open/closed events only on a real change: 0 to 300 reports open, a
        // repeated 300 reports nothing, and 300 to 0 reports closed. A change between two nonzero
        // heights reports open again.
        super.extAreaHeightChanged(newExtHeight);

        if(this.extAreaHeight != newExtHeight) {
            this.extAreaHeight = newExtHeight;
            if(onExtAreaStatusChangedListener != null) {
                if(newExtHeight > 0) {
                    onExtAreaStatusChangedListener.onAreaStatusChanged(true);
                } else {
                    onExtAreaStatusChangedListener.onAreaStatusChanged(false);
                }
            }
        }

    }

    /**
     * Any extension-area state other than 10 collapses the bar and consumes the back press; state
     * 10 lets the caller handle it.
     */
    public boolean interceptBackPress() {
        if (mExtAreaState != 10) {
            resetPosition();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // On finger lift over the field it takes focus and runs type 1, which opens the area,
        // hides quick replies and shows the keyboard. Returning false lets the field still handle
        // the touch, such as placing the cursor.
        if (view.getId() == R.id.chat_input && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            inputView.requestFocus();
            doExtAreaTypeAction(1);
        }
        return false;
    }

    /**
     * Both modes clear isEnable. With canActive true only the media icon is disabled and the
     * method returns early, leaving the field and the other icons usable. With canActive false the
     * field is cleared, disabled and given the reason or the default finished hint, the panels
     * collapse, and all four icons are disabled. If inputView is null, both modes skip to
     * disabling the icons.
     */
    public void setInputBarDisable(boolean canActive, String reason) {
        // 已接入输入栏禁用状态
        if (inputView != null) {
            isEnable = false;
            this.canActive = canActive;
            if (canActive) {
                if (ivMedia != null) {
                    ivMedia.setEnabled(false);
                }
                return;
            } else {
                inputView.setText("");
                inputView.clearFocus();
                inputView.setEnabled(false);
                if (!TextUtils.isEmpty(reason)) {
                    inputView.setHint(reason);
                } else {
                    inputView.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_con_is_finish));
                }
                inputView.setVisibility(View.VISIBLE);
                tvActiveCon.setVisibility(View.GONE);
                resetPosition();
            }
        }

        if (ivMedia != null) {
            ivMedia.setEnabled(false);
        }

        if (ivEmoji != null) {
            ivEmoji.setEnabled(false);
        }

        if (ivVoice_msg_status != null) {
            ivVoice_msg_status.setEnabled(false);
        }

        if (ivFastReply != null) {
            ivFastReply.setEnabled(false);
        }

    }

    /**
     * Reverses a disable: the field is re-enabled with the default hint, and each icon is enabled
     * only where it is currently disabled. canActive keeps its last value.
     */
    public void setInputBarEnable() {
        isEnable = true;

        if (inputView != null) {
            inputView.setEnabled(true);
            inputView.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_input_message));
            if (inputView.getVisibility() == View.GONE) {
                inputView.setVisibility(View.VISIBLE);
            }
        }

        if (tvActiveCon != null && tvActiveCon.getVisibility() == View.VISIBLE) {
            tvActiveCon.setVisibility(View.GONE);
        }

        if (ivMedia != null && !ivMedia.isEnabled()) {
            ivMedia.setEnabled(true);
        }

        if (ivEmoji != null && !ivEmoji.isEnabled()) {
            ivEmoji.setEnabled(true);
        }

        if (ivVoice_msg_status != null && !ivVoice_msg_status.isEnabled()) {
            ivVoice_msg_status.setEnabled(true);
        }

        if (ivFastReply != null && !ivFastReply.isEnabled()) {
            ivFastReply.setEnabled(true);
        }

    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isCanActive() {
        return canActive;
    }

    /**
     * False only after a disable with canActive false that no enable has followed. After
     * setInputBarDisable(true, reason), isEnable is false but canActive is true, so input is still
     * available.
     */
    public boolean isAvailableForInput() {
        return isEnable() || isCanActive();
    }

    /**
     * Collapses everything in order: focus, predictions, keyboard, emoji and media panels, then
     * the area itself via hideExtArea(150). The closed event is sent every time, even when the
     * area was already closed, unlike extAreaHeightChanged, which only reports changes. The
     * quick-reply view keeps its visibility; only its flag is reset.
     */
    public void resetPosition() {

        inputView.clearFocus();

        hideInputPredictionView();
        hideKeyboard();
        hideEmojiView();
        hideMediaView();
        hideExtArea(150);

        isEmojiShow = false;
        isQuickReplyShow = false;
        ivEmoji.setText("\ue9de");
        if(onExtAreaStatusChangedListener != null) {
            onExtAreaStatusChangedListener.onAreaStatusChanged(false);
        }
    }

    /**
     * 更新快捷回复数据
     *
     * @param list 列表数据
     */
    public void updateQuickReplyList(List<String> list) {
        // A non-empty list opens the area, hides the emoji and media panels and shows the generic
        // reply list before filling it; a null or empty list collapses the area, hides the quick
        // replies and shows a no-reply toast.
        if(list != null && list.size() > 0) {
            showExtArea();
            hideEmojiView();
            hideMediaView();
            showQuickReplyView();
            replyAdapter.updateDataList(list);
        } else {
            hideExtArea();
            hideQuickReplyView();
            ToastUtils.showShortToast(mContext, SharkI18NManager.getInstance().getStringById(mContext, R.string.key_implus_no_quick_reply));
        }
    }

    /**
     * Created on the first showDriverReplyView and null until then.
     */
    private DriverQuickReplyListAdapter driverReplyAdapter;
    /**
     * Same flow as updateQuickReplyList but with the driver adapter and its own fixed toast text
     * when the list is empty.
     */
    public void updateAndShowCarQuickReplyList(List<ShortcutInfo> list) {
        if(list != null && list.size() > 0) {
            showExtArea();
            hideEmojiView();
            hideMediaView();
            showDriverReplyView();
            driverReplyAdapter.updateCarDataList(list);
        } else {
            hideExtArea();
            hideQuickReplyView();
            ToastUtils.showLongToast(getContext(), "暂时不支持快捷话术");
        }
    }

    /**
     * Refreshes the driver list without touching visibility; empty input, or data arriving before
     * the adapter exists, is ignored.
     */
    public void updateCarQuickReplyList(List<ShortcutInfo> list) {
        if(list != null && list.size() > 0) {
            if(driverReplyAdapter != null) {
                driverReplyAdapter.updateCarDataList(list);
            }
        }

    }

    /**
     * Acts as a toggle, but a second call only clears the flag and leaves the view visible.
     * quickReplyView is shared with showDriverReplyView, which sets its own adapter on the list the
     * first time it runs.
     */
    private void showQuickReplyView() {
        if (isQuickReplyShow) {
            // 正在展示，移除
            isQuickReplyShow = false;
        } else {
            isQuickReplyShow = true;

            if (quickReplyView == null) {
                quickReplyView = RelativeLayout.inflate(getContext(), R.layout.implus_layout_reply_area, null);
                LinearLayout.LayoutParams relativeLayout = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                llExtArea.addView(quickReplyView, relativeLayout);
                RecyclerView rvReply = FindViewUtils.findView(quickReplyView, R.id.rv_reply);
                rvReply.setLayoutManager(new LinearLayoutManager(getContext()));
                // The generic adapter and its send-and-collapse click handler are created only
                // together with the view itself.
                replyAdapter = new QuickReplyListAdapter();
                replyAdapter.setItemClickListener(new QuickReplyListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String string) {
                        onSendMessageListener.onSendText(string);
                        resetPosition();
                    }
                });
                rvReply.setAdapter(replyAdapter);
            }

            if (quickReplyView.getVisibility() == View.GONE) {
                quickReplyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 扩展区域跳转
     *
     * @param typeIndex 跳转类型
     */
    public void doExtAreaTypeAction(int typeIndex) {
        // The keyboard is hidden first for every type, including type 1, which shows it again
        // after opening the area. Type 2 opens emoji and type 3 media, each hiding the other
        // panels; type 4 only calls textChangeListener.onQuickReplyClick; any other value just
        // hides the keyboard. Because showEmojiView toggles, a second type 2 closes the emoji
        // panel and reopens the keyboard.
        hideKeyboard();
        switch (typeIndex) {
            case 2:
                showExtArea();
                hideMediaView();
                hideQuickReplyView();
                showEmojiView();
                break;

            case 3:
                showExtArea();
                hideEmojiView();
                hideQuickReplyView();
                showMediaView();
                break;

            case 4:
                if (textChangeListener != null) {
                    textChangeListener.onQuickReplyClick();
                }
                break;

            case 1:
                showExtArea();
                hideQuickReplyView();

                showKeyboard();
                break;

            default:
                break;
        }
    }

    /**
     * 设置输入框监听
     *
     * @param listener 监听
     */
    public void setInputBarTextChangeListener(InputBarListener listener) {
        textChangeListener = listener;
    }

    public void setInputText(String text) {
        // Null or empty text is ignored, so this cannot clear the field; otherwise the text
        // replaces the contents and the cursor moves to the end.
        if(!TextUtils.isEmpty(text)) {
            if(inputView != null) {
                inputView.setText(text);
                inputView.setSelection(text.length());
            }
        }
    }

    public void appendInputText(String text) {
        // Null or empty text is ignored; otherwise the text is appended and the cursor moves to
        // the end of the whole field.
        if(!TextUtils.isEmpty(text)) {
            if(inputView != null) {
                inputView.append(text);
                inputView.setSelection(inputView.getText().length());
            }
        }
    }

    /**
     * 设置输入框是否显示
     *
     * @param visible 是否显示
     */
    public void setInputBarVisible(int visible) {
        // Takes a View visibility constant and applies it to the content row only; the extension
        // area is not affected.
        rlContent.setVisibility(visible);
    }

    public void setOnSendMessageListener(OnSendMessageListener listener) {
        onSendMessageListener = listener;
    }

    public void setOnRestartChatBtnClickListener(OnRestartChatBtnClickListener listener) {
        onRestartChatBtnClickListener = listener;
    }

    public void setReplyShowInDialog(boolean fromDialog) {
        replyShowInDialog = fromDialog;
    }

    /**
     * Nothing happens without baseFragment. The icon stays disabled while the groups load so
     * repeated taps can't start overlapping loads, and it is re-enabled on both failure and
     * success. On success the dialog is skipped if the activity is gone or finishing; otherwise
     * locally recorded replies from CommonFastReplyRecord, if any, are put first as an extra group
     * under the common label.
     */
    private void showFastReplyInDialog() {
        if(baseFragment == null) {
            return;
        }
        ivFastReply.setEnabled(false);
        IMPlusClient.getService(IMPlusAgentService.class).getFastReplyGroups(new ResultCallBack<List<FastReplyGroup>>() {
            @Override
            public void onResult(StatusCode stateCode, final List<FastReplyGroup> data, String message) {
                if(stateCode != StatusCode.SUCCESS || data == null) {
                    if(ivFastReply != null) {
                        ivFastReply.setEnabled(true);
                    }
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_load_failed));
                    return;
                }
                if(ivFastReply != null) {
                    ivFastReply.setEnabled(true);
                }
                if(baseFragment.getActivity() == null || baseFragment.getActivity().isFinishing()) {
                    return;
                }
                List<FastReplyContent> fastReplyContents = CommonFastReplyRecord.getInstance().getFastReplies(10);
                if(fastReplyContents != null && fastReplyContents.size() > 0) {
                    FastReplyGroup fastReplyGroup = new FastReplyGroup();
                    fastReplyGroup.setName(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_common));
                    fastReplyGroup.setCustomerScripts(fastReplyContents);
                    data.add(0, fastReplyGroup);
                }
                final FastReplySelectDialog dialog = new FastReplySelectDialog(baseFragment.getActivity());
                dialog.updateGroupDataList(data);
                dialog.setChildItemClickListener(new FastReplySelectDialog.OnChildItemClickListener() {
                    @Override
                    public void onChildItemClick(final FastReplyContent replyContent) {
                        // A chosen reply is inserted at the cursor or appended, like an emoji, and
                        // only while the field is enabled. The choice is then stored on a
                        // background thread so the database write stays off the UI thread, and the
                        // click is logged.
                        if(replyContent != null) {
                            if(inputView.isEnabled()) {
                                // 获取光标当前位置
                                int curPosition = inputView.getSelectionStart();
                                Editable editableText = inputView.getEditableText();
                                if(curPosition >= 0 && curPosition < editableText.length()) {
                                    editableText.insert(curPosition,replyContent.getContent());
                                } else {
                                    editableText.append(replyContent.getContent());
                                }
                                ThreadUtils.runOnBackgroundThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonFastReplyRecord.getInstance().insertFastReply(replyContent);
                                    }
                                });
                                LogTraceUtils.logQuickReplyClick(bizType, refId, replyContent.toString());
                            }
                        }
                    }

                    @Override
                    public void onSettingClick() {
                        if(baseFragment == null) {
                            return;
                        }

                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                baseFragment.addFragment(FastReplyGroupFragment.newInstance());
                            }
                        }, 300);

                        dialog.dismiss();

                    }
                });
                dialog.show();
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The shared panel lets go of this bar's pages, so it keeps no screen that is gone.
        ActionsPanel.getInstance().release(mediaView);
    }

    /**
     * The fragment supplies the child FragmentManager for the emoji panel and the host activity
     * for the reply dialog; without it neither is set up.
     */
    public void setBaseFragment(BaseFragment fragment) {
        baseFragment = fragment;
    }

    /**
     * Returns null only when the field is missing, otherwise the current text, possibly empty.
     */
    public String getInputText() {
        if(inputView == null) {
            return null;
        }
        return inputView.getText().toString();
    }

    /**
     * Replaces the list contents and stamps each action with its position, the container and this
     * bar, so index matches onActivityResult's routing. Unlike addExtendPanelAction it does not
     * call ActionsPanel.notifyUpdate.
     */
    public void setMorePanelActions(List<BaseAction> actions, Container container) {
        this.actions.clear();
        this.actions.addAll(actions);
        for (int i = 0; i < this.actions.size(); i ++) {
            this.actions.get(i).setIndex(i);
            this.actions.get(i).setContainer(container);
            this.actions.get(i).setChatInputBar(this);
        }
    }

    public void addExtendPanelAction(BaseAction extendAction, Container container) {
        // The new action's index is the old list size: with 3 actions present, it gets index 3.
        // The panel is then notified with the whole list.
        actions.add(extendAction);
        final int index = actions.size() - 1;
        actions.get(index).setIndex(index);
        actions.get(index).setContainer(container);
        actions.get(index).setChatInputBar(this);
        ActionsPanel.getInstance().notifyUpdate(actions);
    }

    /**
     * The first call inflates the panel and hands it and the actions list to the ActionsPanel
     * singleton; later calls only make it visible. onDetachedFromWindow releases this same view
     * from the singleton.
     */
    private void showMediaView() {
        if (mediaView == null) {
            mediaView = RelativeLayout.inflate(getContext(), R.layout.implus_layout_media_area, null);
            LinearLayout.LayoutParams relativeLayout = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            llExtArea.addView(mediaView, relativeLayout);
            ActionsPanel.getInstance().init(mediaView, actions);
        }

        if (mediaView.getVisibility() == View.GONE) {
            mediaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only RESULT_OK is routed. The shift pair extracts bits 8 to 15, sign-extended from bit 15.
     * For request code 0x0305, (0x0305 << 16) >> 24 is 3, so the action at index 2 receives code
     * 5. For 0x8001 the shifted value is negative, -128, so the index check returns without
     * dispatch; a middle byte of 0 matches case 0 and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch ((requestCode << 16) >> 24) {
            case 0:
                break;
            default:
                // bits 8-15 of the request code hold the action index plus one
                int type = (requestCode << 16) >> 24;
                int index = type - 1;
                if (index < 0 || index >= this.actions.size()) {
                    return;
                }
                BaseAction action = this.actions.get(index);
                if (action != null) {
                    // Only the low byte reaches the action, so its own request codes are limited
                    // to 0 through 255.
                    action.onActivityResult(requestCode & 0xff, resultCode, data);
                }
                break;
        }
    }

    /**
     * The listener hears true when the area opens and false when it closes or resetPosition runs.
     */
    public void setOnExtAreaStatusChangedListener(OnExtAreaStatusChangedListener mOnExtAreaStatusChangedListener) {
        this.onExtAreaStatusChangedListener = mOnExtAreaStatusChangedListener;
    }
}
