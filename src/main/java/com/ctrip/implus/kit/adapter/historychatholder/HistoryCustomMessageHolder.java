/*
 * Custom message row for chat history. Its constructor turns off long-press on the chat text view.
 * When the bound message is the conversation's last message and extraStr1 holds a keyword, the
 * inherited title string is written into messageText with every case-insensitive keyword match
 * coloured. The colour depends on the inherited right flag.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.common.lib.logcat.L;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.CustomMessageHolder;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryCustomMessageHolder extends CustomMessageHolder {
    public HistoryCustomMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        FindViewUtils.findView(itemView, R.id.chat_text).setOnLongClickListener(null);
    }

    /**
     * Builds a spannable copy of the text, colours each match, and then sets it on messageText;
     * with no match the plain text is still set. Example: text "Hello hello" with keyword "HELLO"
     * gets spans 0..5 and 6..11.
     */
    private void highLightKeyword(String textView, String keyword) {
        SpannableString s = new SpannableString(textView);
        String note_str = textView.toLowerCase();
        String key_str = keyword.toLowerCase();
        int startIndex;
        int endIndex;
        // This cheap lower-cased contains check skips the regex pass when the keyword does not
        // occur at all.
        if (note_str.contains(key_str)) {
            try {
                // Pattern.quote makes characters such as '.' or '*' in the keyword match
                // literally, and CASE_INSENSITIVE keeps the regex consistent with the lower-cased
                // check above.
                Pattern pattern = Pattern.compile(Pattern.quote(key_str), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(s);
                while (matcher.find()) {
                    startIndex = matcher.start();
                    endIndex = matcher.end();
                    // Spans sit on the original-case text, so the displayed casing is kept; the
                    // row side only chooses between the two colours.
                    if (right) {
                        s.setSpan(new ForegroundColorSpan(0xFFFFC255), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        s.setSpan(new ForegroundColorSpan(0xFFFF8B2B), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception e) {
                L.exception(e);
            }
        }

        messageText.setText(s);
    }

    @Override
    public void setData(Message message, CustomMessage cutomMessage, Conversation conversation, List<GroupMember> members) {
        super.setData(message, cutomMessage, conversation, members);
        // Only the row whose message id equals the conversation's last message id is highlighted.
        // This needs getLastMsg() to be non-null, and all other rows keep the parent's rendering.
        if (conversation.getLastMsg().getMessageId().equals(message.getMessageId())) {
            String keyword = conversation.getExtraStr1();
            if (!TextUtils.isEmpty(keyword)) {
                highLightKeyword(title, keyword);
            }
        }
    }
}
