/*
 * Binds a text chat message to its bubble and, below it, an optional translation panel whose look
 * follows the message's translation status. That panel shows a spinner, a failure notice with an
 * optional tap-to-retry link, or the translated text with a source label and thumbs-up/down
 * feedback icons. setData must run before the other methods, because it stores the message and
 * sets the panel's visibility, which getPopActions later reads to decide whether to offer a
 * translate action. A feedback tap updates the translation model, posts an event on the UI thread
 * and saves the model on a background thread.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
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
import com.ctrip.implus.kit.utils.URLUtils;
import com.ctrip.implus.kit.view.widget.iconfont.IconFontView;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.TranslateMsgModel;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.TextMessage;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Arrays;
import java.util.List;

public class TextMessageHolder extends BaseMessageHolder<TextMessage> {

    /**
     * Taken from the conversation on each bind; when setData gets a null conversation it keeps the
     * value from the previous bind.
     */
    private String bizType;
    private ImageView ivGood;
    private ImageView ivBad;

    /**
     * Maximum bubble width in pixels, shared by every instance. The first constructor that finds
     * it zero computes it, and it is then reused to cap both the message text and, in
     * adjustResultContainerWidth, the translation panel.
     */
    private static int maxWidth;
    private LinearLayout translateContainer;
    private ProgressBar translateLoading;
    private IconFontView translateFailed;
    private TextView translateTip;
    private LinearLayout translateTipContainer;
    private TextView translateResult;
    private RelativeLayout translateResultContainer;
    private TextView sourceView;
    protected TextView  messageText;
    /**
     * Message from the latest setData; the feedback and retry handlers read it when tapped, so
     * they act on whatever message the holder shows at that moment.
     */
    private Message message;
    private Context context;

    public TextMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        this.context = context;
        // Long presses on the bubble container and on the text both open the pop-up menu whose
        // entries come from getPopActions.
        FindViewUtils.findView(itemView, R.id.ll_msg_container).setOnLongClickListener(onPopWindowLongClickListener);
        messageText = FindViewUtils.findView(itemView, R.id.chat_text);
        messageText.setOnLongClickListener(onPopWindowLongClickListener);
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
        // Screen width minus 150 dp: a 1080 px screen at density 3 gives 1080 - 450 = 630 px. Only
        // a positive result is applied to the text view.
        if (maxWidth == 0) {
            maxWidth = DensityUtils.getScreenWidth() - DensityUtils.dp2px(context, 150);
        }
        if (maxWidth > 0) {
            messageText.setMaxWidth(maxWidth);
        }
    }

    /**
     * Sizes the translation panel from the text's measured width. Text narrower than widthInDp
     * widens the panel to exactly widthInDp with no padding, text wider than maxWidth caps it at
     * maxWidth, and anything in between gives it the text's own width. The last two cases also pad
     * the panel, 8 dp at the start when right is set and 30 dp at the end otherwise. With
     * widthInDp 180 at density 3, text measuring 300 px is below 540 px, so the panel becomes 540
     * px wide.
     */
    private void adjustResultContainerWidth(float widthInDp) {
        // A zero spec on both axes measures with MeasureSpec.UNSPECIFIED, so getMeasuredWidth
        // holds a value even before the view has been laid out.
        messageText.measure(0, 0);
        if (messageText.getMeasuredWidth() < DensityUtils.dp2px(context, widthInDp)) {
            translateContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(context, widthInDp), ViewGroup.LayoutParams.WRAP_CONTENT));
            translateContainer.setPadding(0, 0, 0, 0);
        } else if (messageText.getMeasuredWidth() > maxWidth) {
            translateContainer.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (right) {
                translateContainer.setPadding(DensityUtils.dp2px(context, 8), 0, 0, 0);
            } else {
                translateContainer.setPadding(0, 0, DensityUtils.dp2px(context, 30), 0);
            }
        } else {
            if (right) {
                translateContainer.setPadding(DensityUtils.dp2px(context, 8), 0, 0, 0);
            } else {
                translateContainer.setPadding(0, 0, DensityUtils.dp2px(context, 30), 0);
            }
            translateContainer.setLayoutParams(new LinearLayout.LayoutParams(messageText.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Records a thumbs-up (isGood true) or thumbs-down on the bound message's translation. It
     * shows a thank-you toast, marks the model as having feedback and posts an
     * ActionTranslateMessageEvent with true on the UI thread. It then writes the same model to the
     * message record, keyed by message id. It expects the bound message to carry translation
     * content.
     */
    private void processFeedBackClick(final boolean isGood) {
        ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_translate_feedback_thanks));
        final TranslateMsgModel translateContent = message.getTranslateContent();
        translateContent.setFeedBack(true);
        translateContent.setGood(isGood);
        message.setTranslateContent(translateContent);
        EventBusManager.postEventOnUiThread(new ActionTranslateMessageEvent(message,true));
        // The database write runs off the UI thread and starts only after the event has been
        // posted.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                MessageRecord.getSharedInstance().updateTranslateContent(message.getMessageId(), translateContent);
            }
        });
    }

    @Override
    protected int contentResId() {
        // The right flag picks between the right-aligned and left-aligned layouts.
        return right ? R.layout.implus_recycle_item_chat_text_right :
                R.layout.implus_recycle_item_chat_text_left;
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // Visibility is set by setData, so this reflects the last bound message. TRANSLATE is
        // offered only when no panel is shown: the message has no translation content, or its
        // status is not one of 0 to 3.
        if (translateContainer != null && translateContainer.getVisibility() == View.GONE) { // only origin text will show translate item
            return Arrays.asList(ChatMessageManager.PopActions.COPY, ChatMessageManager.PopActions.FORWARD, ChatMessageManager.PopActions.TRANSLATE, ChatMessageManager.PopActions.QUOTE);
        }
        return Arrays.asList(ChatMessageManager.PopActions.COPY, ChatMessageManager.PopActions.FORWARD, ChatMessageManager.PopActions.QUOTE);
    }

    @Override
    public void setData(Message message, TextMessage model, Conversation conversation, List<GroupMember> members) {
        super.setData(message, model, conversation, members);
        if (conversation != null) {
            bizType = conversation.getBizType();
        }
        this.message = message;
        URLUtils.changeHttpOrTelURLView(messageText, model.getText(), right);
        final TranslateMsgModel translateContent = message.getTranslateContent();
        // Status codes map to panel states: 0 shows the spinner, 1 a failure notice with a
        // tappable retry link, 2 a failure notice without a link, and 3 the result. Any other
        // value hides the panel, just as a missing translation does.
        if (translateContent != null) {
            translateContainer.setVisibility(View.VISIBLE);
            if (translateContent.getTranslateStatus() == 0) {
                showTranslatingView();
            } else if (translateContent.getTranslateStatus() == 1) {
                // Passing a SpannableString here, unlike the plain String used for status 2, is
                // what makes showTranslateFailedView add the clickable retry span.
                showTranslateFailedView(new SpannableString(SharkI18NManager.getInstance().getStringById(mContext, R.string.key_implus_click_retry)));
            } else if (translateContent.getTranslateStatus() == 2) {
                showTranslateFailedView(SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_translate_no_result));
            } else if (translateContent.getTranslateStatus() == 3) {
                showTranslateSuccessView(translateContent);
            } else {
                translateContainer.setVisibility(View.GONE);
            }
        } else {
            translateContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the tip row with the spinner and the translating text, and hides the failure icon and
     * any earlier result.
     */
    private void showTranslatingView() {
        translateTipContainer.setVisibility(View.VISIBLE);
        translateLoading.setVisibility(View.VISIBLE);
        translateFailed.setVisibility(View.GONE);
        translateTip.setText(SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_translating));
        translateResultContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the failure icon and tip and hides the spinner and result. The argument's runtime type
     * picks the layout: a SpannableString becomes a tappable link appended after the generic
     * failure text, and any other CharSequence replaces the tip text as is.
     */
    private void showTranslateFailedView(CharSequence fail) {
        translateTipContainer.setVisibility(View.VISIBLE);
        translateLoading.setVisibility(View.GONE);
        translateFailed.setVisibility(View.VISIBLE);
        if (fail instanceof SpannableString) {
            // Tapping the link posts an ActionTranslateMessageEvent with false for the bound
            // message, where the feedback path posts true.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    EventBusManager.postEventOnUiThread(new ActionTranslateMessageEvent(message,false));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The link colour depends on the side, white on the right and another fixed
                    // colour on the left, and the link is never underlined.
                    if (right) {
                        ds.setColor(Color.parseColor("#FFFFFF"));
                    } else {
                        ds.setColor(Color.parseColor("#2C7AFF"));
                    }
                    ds.setUnderlineText(false);
                }
            };
            ((SpannableString) fail).setSpan(clickableSpan, 0, fail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            translateTip.setText(SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_translate_failed));
            translateTip.append("   ");
            translateTip.append(fail);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            translateTip.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            translateTip.setText(fail);
        }
        translateResultContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the translated text with a source label, sizes the panel to at least 180 dp and sets
     * up the feedback icons. Both icons are first reset to their normal images, because the holder
     * may be reused from a message that already had feedback.
     */
    private void showTranslateSuccessView(final TranslateMsgModel translateContent) {
        translateTipContainer.setVisibility(View.GONE);
        translateResultContainer.setVisibility(View.VISIBLE);
        // The source values "vacation" and "ai" share one label and one other known value has its
        // own label. Anything else, null included, leaves the label empty.
        if ("vacation".equals(translateContent.getSource()) || "ai".equals(translateContent.getSource())) {
            sourceView.setText(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_translate_from_ctrip));
        } else if ("baidu".equals(translateContent.getSource())) {
            sourceView.setText(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_translate_from_baidu));
        } else {
            sourceView.setText("");
        }
        adjustResultContainerWidth(180);
        ivGood.setImageResource(R.drawable.implus_icon_good_normal);
        ivBad.setImageResource(R.drawable.implus_icon_bad_normal);
        // Once feedback exists, both icons stop being clickable and only the chosen one shows its
        // selected image, which differs by side.
        if (translateContent.isFeedBack()) {
            ivGood.setClickable(false);
            ivBad.setClickable(false);
            if (translateContent.isGood()) {//点赞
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
            // The handlers capture the translateContent of this bind. The isFeedBack check drops
            // every tap after the first, and setting the flag before processFeedBackClick closes
            // that window before any further work.
            ivGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (translateContent.isFeedBack()) {
                        return;
                    }
                    translateContent.setFeedBack(true);
                    if (right) {
                        ivGood.setImageResource(R.drawable.implus_icon_good_selected_right);
                    } else {
                        ivGood.setImageResource(R.drawable.implus_icon_good_selected);
                    }
                    processFeedBackClick(true);
                    // The thumbs-up path logs through logTranslateResultAlt and the thumbs-down
                    // path through logTranslateResult.
                    LogTraceUtils.logTranslateResultAlt(message, translateContent.getTranslateResult(), translateContent.getSource());
                }
            });
            ivBad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (translateContent.isFeedBack()) {
                        return;
                    }
                    translateContent.setFeedBack(true);
                    // Here the model is updated before the selected image is shown; the thumbs-up
                    // handler does the same two steps in the opposite order.
                    processFeedBackClick(false);
                    if (right) {
                        ivBad.setImageResource(R.drawable.implus_icon_bad_selected_right);
                    } else {
                        ivBad.setImageResource(R.drawable.implus_icon_bad_selected);
                    }
                    LogTraceUtils.logTranslateResult(message, translateContent.getTranslateResult(), translateContent.getSource());
                }
            });
        }
        translateResult.setText(translateContent.getTranslateResult());
    }
}
