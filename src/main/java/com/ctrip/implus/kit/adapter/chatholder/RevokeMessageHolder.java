/*
 * Shows the one-line system notice that marks a recalled message, picking one of three localized
 * wordings. setData inspects the previous message to decide whether another participant, the
 * current user or the system did the recall, and the matching private setter writes into the
 * single text view. When the user recalled their own text message inside the re-edit window, an
 * extra clickable phrase is added. Tapping it posts an ActionRecallMessageReEditEvent with the
 * partner id and the bound message's text, so that text can be edited again.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.common.lib.logcat.L;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.ActionRecallMessageReEditEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.ChatClickableSpan;
import com.ctrip.implus.kit.view.widget.LinkTextViewMovementMethod;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.utils.MessageUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class RevokeMessageHolder extends BaseNoticeMessageHolder<MessageContent> {

    private TextView tvMessage;

    /**
     * 7 × 60 × 1000 = 420,000 ms, which is seven minutes.
     */
    private static final long MAX_RE_EDIT_TIME = 7 * 60 * 1000;  //编辑时间限制

    public RevokeMessageHolder(Context context) {
        super(context);
        tvMessage = (TextView) FindViewUtils.findView(itemView, R.id.chat_text);
        // The link movement method is set once here so the clickable re-edit span built in
        // setSelfRecallMessage actually receives taps.
        tvMessage.setMovementMethod(LinkTextViewMovementMethod.getInstance());
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_system;
    }

    @Override
    public void setData(Message prevMessage, MessageContent content, Conversation conversation, List<GroupMember> groupMembers) {
        super.setData(prevMessage, content, conversation, groupMembers);

        // The kind of recall is decided from prevMessage alone, and content is only used in the
        // self case. If none of the three checks match, the text view is not updated here.
        if (MessageUtils.isOtherRevokeMessage(prevMessage)) {
            setOtherRecallMessage(prevMessage);
        } else if (MessageUtils.isSelfRevokeMessage(prevMessage)) {
            setSelfRecallMessage(prevMessage, content);
        } else if (MessageUtils.isOtherSystemRevokeMessage(prevMessage)) {
            setSystemRecallMessage(prevMessage);
        }
    }

    private void setOtherRecallMessage(Message prevMessage) {
        String otherRecallText = MessageUtils.getOtherRevokeMessageText(prevMessage, "");
        L.d("RecallHolder", "otherRecallText = " + otherRecallText);
        tvMessage.setText(otherRecallText);
    }

    private void setSelfRecallMessage(final Message prevMessage, MessageContent content) {
        String selfRecallText = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_you_revoke_message);
        // Re-edit is offered only for text content; any other content type gets the plain notice.
        if (content instanceof TextMessage) {
            final String msgText = ((TextMessage) content).getText();
            // The window is checked only at bind time, so the link stays visible until the row is
            // bound again.
            if (checkCanReEdit(prevMessage.getSendTime())) {
                String reEditText = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_edit_again);
                // The span runs from the end of the notice to the end of the joined string, so
                // only the appended phrase is clickable. For example, a 20-character notice plus a
                // 4-character phrase makes characters 20 to 24 the link.
                Spannable spannable = new SpannableString(selfRecallText + reEditText);
                spannable.setSpan(new ChatClickableSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // prevMessage and msgText are final so the anonymous listener can capture
                        // them and read them at click time.
                        EventBusManager.postEvent(new ActionRecallMessageReEditEvent(prevMessage.getPartnerId(), msgText));
                    }
                }), selfRecallText.length(), selfRecallText.length() + reEditText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvMessage.setText(spannable);
            } else {
                tvMessage.setText(selfRecallText);
            }
        } else {
            tvMessage.setText(selfRecallText);
        }
        L.d("RecallHolder", "selfRecallText = " + selfRecallText);
    }

    private void setSystemRecallMessage(Message prevMessage) {
        String systemRecallText = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_note_sensitive_sys_revoke);
        L.d("RecallHolder", "systemRecallText = " + systemRecallText);
        tvMessage.setText(systemRecallText);
    }

    /**
     * Calendar's time in millis counts from the epoch, so the default time zone does not change
     * the interval. It must be positive and no more than MAX_RE_EDIT_TIME. A message sent 3
     * minutes ago gives 180,000 ms and true, one sent 8 minutes ago gives 480,000 ms and false,
     * and a send time at or after now gives false.
     */
    private boolean checkCanReEdit(long sendTime) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long now = calendar.getTimeInMillis();
        long interval = now - sendTime;
        if (interval > 0 && interval <= MAX_RE_EDIT_TIME) {
            return true;
        }
        return false;
    }
}
