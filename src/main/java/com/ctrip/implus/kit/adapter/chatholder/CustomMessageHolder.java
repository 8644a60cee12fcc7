/*
 * Shows a custom payload message as text, with an optional translation area below it. setData
 * takes the "title" from the JSON content, falling back to the raw content and then to a localized
 * unsupported-type string. It then sets allowTranslate from the action code and picks a
 * translating, failed, no-result or success view from the status of the message's
 * TranslateMsgModel. getPopActions offers TRANSLATE only while that area is hidden. The retry link
 * and the thumbs feedback post ActionTranslateMessageEvent, and feedback is also written to
 * MessageRecord on a background thread. maxWidth is static, so every instance shares one width
 * limit.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.common.lib.logcat.L;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.ActionTranslateMessageEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.iconfont.IconFontView;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.SharkI18NManagerLib;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.TranslateMsgModel;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.Constants;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * @description payload message type holder
 */
public class CustomMessageHolder extends BaseMessageHolder<CustomMessage> {
    protected String title;
    protected TextView messageText;
    private String bizType;
    private TextView sourceView;
    private RelativeLayout translateResultContainer;
    private ProgressBar translateLoading;
    private LinearLayout translateContainer, translateTipContainer;
    private TextView translateTip, translateResult;
    private ImageView ivGood, ivBad;
    private IconFontView translateFailed;
    /**
     * Screen width minus 110dp, computed by the first instance that finds it at 0 and then shared.
     * It is applied only when positive.
     */
    private static int maxWidth;
    private Context context;
    private boolean allowTranslate;
    private Message message;

    public CustomMessageHolder(Context context, boolean right) {
        super(context, right);
        this.context = context;
        FindViewUtils.findView(itemView, R.id.ll_msg_container).setOnLongClickListener(onPopWindowLongClickListener);
        messageText = FindViewUtils.findView(itemView, R.id.chat_text);
        messageText.setOnLongClickListener(onPopWindowLongClickListener);
        initTranslateView();
        // For example, a 1080px-wide screen at density 3 gives 1080 - 330 = 750px.
        if (maxWidth == 0) {
            maxWidth = DensityUtils.getScreenWidth() - DensityUtils.dp2px(context, 110);
        }
        if (maxWidth > 0) {
            messageText.setMaxWidth(maxWidth);
        }
    }

    /**
     * Sizes the translation container to fit the message text, using the text's measured width. If
     * the text is narrower than limitInitWidth dp, the container gets that minimum width and no
     * padding. If the text is wider than maxWidth, the container is clamped to maxWidth. Otherwise
     * it matches the text width. For example, with limit 180 at density 3 (540px), text measuring
     * 400px gives a 540px container.
     */
    private void adjustResultContainerWidth(float limitInitWidth) {
        //提前显示测量
        messageText.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is what the text asks for
        // rather than what the parent would allow.
        if (messageText.getMeasuredWidth() < DensityUtils.dp2px(context, limitInitWidth)) {
            translateContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(context, limitInitWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
            translateContainer.setPadding(0, 0, 0, 0);
            return;
        }
        if (messageText.getMeasuredWidth() > maxWidth) {
            // A right bubble gets 8dp of left padding and a left bubble gets 30dp of right
            // padding. The same rule is repeated in the unclamped case below.
            if (right) {
                translateContainer.setPadding(DensityUtils.dp2px(context, 8), 0, 0, 0);
            } else {
                translateContainer.setPadding(0, 0, DensityUtils.dp2px(context, 30), 0);
            }
            translateContainer.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }
        if (right) {
            translateContainer.setPadding(DensityUtils.dp2px(context, 8), 0, 0, 0);
        } else {
            translateContainer.setPadding(0, 0, DensityUtils.dp2px(context, 30), 0);
        }
        translateContainer.setLayoutParams(new LinearLayout.LayoutParams(messageText.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Finds all translation views once. The show* methods then only toggle their visibility and
     * text.
     */
    private void initTranslateView() {
        translateContainer = FindViewUtils.findView(itemView, R.id.ll_translate);
        translateLoading = FindViewUtils.findView(itemView, R.id.translate_progressBar);
        translateFailed = FindViewUtils.findView(itemView, R.id.iv_failed_warn);
        translateTip = FindViewUtils.findView(itemView, R.id.tv_translate_tip);
        translateTipContainer = FindViewUtils.findView(itemView, R.id.ll_translate_tip);
        translateResult = FindViewUtils.findView(itemView, R.id.tv_translate_result);
        translateResultContainer = FindViewUtils.findView(itemView, R.id.rl_translate_result);
        ivGood = FindViewUtils.findView(itemView, R.id.iv_good);
        ivBad = FindViewUtils.findView(itemView, R.id.iv_bad);
        sourceView = FindViewUtils.findView(itemView, R.id.tv_source);
    }


    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_text_right : R.layout.implus_recycle_item_chat_text_left;
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // Translate is only offered when no translation is showing yet and the action code is
        // allowed. allowTranslate is set on every bind, and is false when there is no action code.
        if (translateContainer != null && translateContainer.getVisibility() == View.GONE && allowTranslate) {
            return Arrays.asList(ChatMessageManager.PopActions.TRANSLATE);
        }
        return Arrays.asList();
    }

    @Override
    public void setData(Message item, CustomMessage customMessage, Conversation conversation, List<GroupMember> groupMembers) {
        // Base binding runs first, and everything below only fills the text and translation parts.
        super.setData(item, customMessage, conversation, groupMembers);
        // If conversation is null, bizType keeps the value from the previous bind.
        if (conversation != null) {
            bizType = conversation.getBizType();
        }
        this.message = item;
        try {
            // Content that is not JSON becomes the title as it stands. JSON without a title yields
            // "" from optString, which the empty check below replaces.
            JSONObject jsonObject = new JSONObject(customMessage.getContent());
            title = jsonObject.optString("title");
        } catch (Exception e) {
            title = customMessage.getContent();
        }

        if (TextUtils.isEmpty(title)) {
            title = SharkI18NManagerLib.getInstance().getI18NString(null, com.ctrip.implus.lib.R.string.key_implus_not_support_message_type);
        }
        messageText.setText(title);
        // With no action code, translation is both hidden and not offered in the pop menu.
        if (TextUtils.isEmpty(customMessage.getActionCode())) {
            allowTranslate = false;
            translateContainer.setVisibility(View.GONE);
            return;
        }
        // Arrays.binarySearch needs AllowTranslateActionCodes sorted in natural String order. A
        // non-negative index means the code is in the list.
        allowTranslate = Arrays.binarySearch(Constants.AllowTranslateActionCodes, customMessage.getActionCode()) >= 0;
        if (!allowTranslate) {
            translateContainer.setVisibility(View.GONE);
            return;
        }
        TranslateMsgModel translateMsgModel = item.getTranslateContent();
        // No model means no translation has been asked for, so the area stays hidden.
        if (translateMsgModel == null) {
            translateContainer.setVisibility(View.GONE);
            return;
        }
        translateContainer.setVisibility(View.VISIBLE);
        // Status 0 shows translating, 1 shows failed with a retry link, 2 shows no result, 3 shows
        // the result, and any other value hides the area.
        if (translateMsgModel.getTranslateStatus() == 0) {
            showTranslatingView();
        } else if (translateMsgModel.getTranslateStatus() == 1) {
            // Wrapping the text in a SpannableString is what makes showTranslateFailedView turn it
            // into a clickable retry link.
            showTranslateFailedView(new SpannableString(SharkI18NManager.getInstance().getStringById(mContext, R.string.key_implus_click_retry)));
        } else if (translateMsgModel.getTranslateStatus() == 2) {
            // A plain String is passed here, so the no-result message is shown without a link.
            showTranslateFailedView(SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_translate_no_result));
        } else if (translateMsgModel.getTranslateStatus() == 3) {
            try {
                // The stored result is cut down to its "title" in place. On a later bind the
                // result is already plain text, so parsing fails, the error is logged and the text
                // is kept.
                JSONObject jsonObject = new JSONObject(translateMsgModel.getTranslateResult());
                //转换消息title以外内容，仅展示title
                translateMsgModel.setTranslateResult(jsonObject.optString("title"));
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            showTranslateSuccessView(translateMsgModel);
        } else {
            translateContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the tip row, shows the result with a source label, and sets the thumbs icons from the
     * feedback state held in the model.
     */
    private void showTranslateSuccessView(TranslateMsgModel translateMsgModel) {
        translateTipContainer.setVisibility(View.GONE);
        translateResultContainer.setVisibility(View.VISIBLE);
        // "vacation" and "ai" share one label and "baidu" has its own. Any other source clears the
        // label, so a recycled view shows no stale text.
        if ("vacation".equals(translateMsgModel.getSource()) ||
                "ai".equals(translateMsgModel.getSource())) {
            sourceView.setText(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_translate_from_ctrip));
        } else if ("baidu".equals(translateMsgModel.getSource())) {
            sourceView.setText(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_translate_from_baidu));
        } else {
            sourceView.setText("");
        }
        // 180dp is the minimum width, so short messages still leave room for the source label and
        // icons.
        adjustResultContainerWidth(180);

        // Both icons are reset first because a recycled holder may still show another message's
        // selection.
        ivGood.setImageResource(R.drawable.implus_icon_good_normal);
        ivBad.setImageResource(R.drawable.implus_icon_bad_normal);
        // Once feedback has been given, the icons stop taking clicks and only the chosen one is
        // shown selected.
        if (translateMsgModel.isFeedBack()) {
            ivGood.setClickable(false);
            ivBad.setClickable(false);
            if (translateMsgModel.isGood()) {
                if (right) {
                    ivGood.setImageResource(R.drawable.implus_icon_good_selected_right);
                } else {
                    ivGood.setImageResource(R.drawable.implus_icon_good_selected);
                }
            } else {
                if (right) {
                    ivBad.setImageResource(R.drawable.implus_icon_bad_selected_right);
                } else {
                    ivBad.setImageResource(R.drawable.implus_icon_bad_selected);
                }
            }
        } else {
            ivGood.setClickable(true);
            ivBad.setClickable(true);
            ivGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guards against a second tap before rebind, because setFeedBack(true) runs
                    // before the model is saved.
                    if (translateMsgModel.isFeedBack()) {
                        return;
                    }
                    translateMsgModel.setFeedBack(true);
                    if (right) {
                        ivGood.setImageResource(R.drawable.implus_icon_good_selected_right);
                    } else {
                        ivGood.setImageResource(R.drawable.implus_icon_good_selected);
                    }
                    // The good path logs through logTranslateResultAlt, while the bad path uses
                    // logTranslateResult.
                    processFeedBackClick(true);
                    //每条消息只记录一次
                    LogTraceUtils.logTranslateResultAlt(message, translateMsgModel.getTranslateResult(), translateMsgModel.getSource());
                }
            });
            ivBad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (translateMsgModel.isFeedBack()) {
                        return;
                    }
                    translateMsgModel.setFeedBack(true);
                    processFeedBackClick(false);
                    if (right) {
                        ivBad.setImageResource(R.drawable.implus_icon_bad_selected_right);
                    } else {
                        ivBad.setImageResource(R.drawable.implus_icon_bad_selected);
                    }
                    LogTraceUtils.logTranslateResult(message, translateMsgModel.getTranslateResult(), translateMsgModel.getSource());
                }
            });
        }
        translateResult.setText(translateMsgModel.getTranslateResult());
    }

    /**
     * Does nothing if the bound message has no translation. Otherwise it shows a thank-you toast,
     * records feedback and its polarity on the model, posts an ActionTranslateMessageEvent with
     * true, and stores the model by message id off the UI thread.
     */
    private void processFeedBackClick(boolean isGood) {
        if (message.getTranslateContent() == null) {
            return;
        }
        ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_translate_feedback_thanks));
        TranslateMsgModel translateModel = message.getTranslateContent();
        translateModel.setFeedBack(true);
        translateModel.setGood(isGood);
        message.setTranslateContent(translateModel);
        EventBusManager.postEventOnUiThread(new ActionTranslateMessageEvent(message, true));
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                MessageRecord.getSharedInstance().updateTranslateContent(message.getMessageId(), translateModel);
            }
        });
    }

    /**
     * A SpannableString argument is shown after the localized "failed" text and three spaces, as a
     * link that retries the translation. Any other CharSequence is shown as it stands.
     */
    private void showTranslateFailedView(CharSequence msg) {
        translateTipContainer.setVisibility(View.VISIBLE);
        translateLoading.setVisibility(View.GONE);
        translateFailed.setVisibility(View.VISIBLE);
        if (msg instanceof SpannableString) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Posts the same event type as feedback, but with false.
                    EventBusManager.postEventOnUiThread(new ActionTranslateMessageEvent(message, false));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The link is white on a right bubble and blue on a left bubble, without an
                    // underline.
                    if (right) {
                        ds.setColor(Color.parseColor("#FFFFFF"));
                    } else {
                        ds.setColor(Color.parseColor("#2C7AFF"));
                    }
                    ds.setUnderlineText(false);
                }
            };
            ((SpannableString) msg).setSpan(clickableSpan, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            translateTip.setText(SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_translate_failed));
            translateTip.append("   ");
            translateTip.append(msg);
            // A ClickableSpan only receives taps when the TextView has LinkMovementMethod.
            translateTip.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            translateTip.setText(msg);
        }
        translateResultContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner and the localized translating text, and hides both the failure icon and
     * any earlier result.
     */
    private void showTranslatingView() {
        translateTipContainer.setVisibility(View.VISIBLE);
        translateLoading.setVisibility(View.VISIBLE);
        translateFailed.setVisibility(View.GONE);
        translateTip.setText(SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_translating));
        translateResultContainer.setVisibility(View.GONE);
    }
}
