/*
 * Text message row for chat history, with long-press and pop actions removed. When the bound
 * message is the conversation's last message and extraStr1 holds a keyword, setData passes the
 * message text to changeHttpOrTelURLView. That method rebuilds the text as spans: web-like runs
 * become URL spans, or long digit runs become tel spans when no web run exists. Every
 * case-insensitive keyword match is then coloured by row side and bolded. The result goes on
 * messageText with a link movement method so the spans respond to taps.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.common.lib.logcat.L;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.ctrip.implus.kit.adapter.chatholder.TextMessageHolder;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.utils.URLUtils;
import com.ctrip.implus.kit.view.widget.LinkTextViewMovementMethod;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.TextMessage;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天记录文本消息
 */

public class HistoryTextMessageHolder extends TextMessageHolder {


    public HistoryTextMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        messageText.setOnLongClickListener(null);
    }

    /**
     * Reports no pop actions for history rows; together with the listener cleared in the
     * constructor, the row offers none of the parent's long-press handling.
     */
    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return null;
    }

    /**
     * The link spans are applied first and the keyword spans second, so a keyword inside a link
     * gets colour and bold on top of the link span. keyword must be non-null.
     */
    public void changeHttpOrTelURLView(final TextView view, String textView, String keyword) {

        // A null text is treated as empty, so no spans are added and the view is left blank.
        if (textView == null) {
            textView = "";
        }
        SpannableString s = new SpannableString(textView);

        // Matches a prefix of http, https or three w's plus a dot, followed by every character up
        // to the next space.
        String WebStr = "([H|h][T|t][T|t][P|p][S|s]?|[W|w]{3}\\.)[^ ]*";
        // Matches runs of five or more digits. Example: "call 12345678" yields one tel span over
        // 5..13 with target "tel:12345678".
        Pattern telPattern = Pattern.compile("\\d{5}(\\d)*");
        Pattern webPattern = Pattern.compile(WebStr);

        Matcher telmatcher = telPattern.matcher(textView);
        Matcher webmatcher = webPattern.matcher(textView);

        int endIndex;
        int startIndex;
        String url;
        boolean isWeb = false;

        startIndex = 0;
        // find(startIndex) restarts the search from that index. The length guard matters because a
        // match ending at the last character sets startIndex to length+1, which find would reject
        // with an exception.
        while (startIndex < textView.length() && webmatcher.find(startIndex)) {
            isWeb = true;
            url = textView.substring(webmatcher.start(), webmatcher.end());

            URLUtils.HttpURLSpan span = new URLUtils.HttpURLSpan("url:" + url, Color.parseColor("#167ffa"));
            s.setSpan(span, webmatcher.start(), webmatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resuming one past the match end skips the character after each link; after a
            // space-terminated web match, that skipped character is the space.
            startIndex = webmatcher.end() + 1;
        }

        // Phone spans are added only when no web match exists, so text containing any URL gets no
        // tel links, including for digits inside the URL.
        if (!isWeb) {
            startIndex = 0;
            while (startIndex < textView.length() && telmatcher.find(startIndex)) {
                url = textView.substring(telmatcher.start(), telmatcher.end());

                URLUtils.TelURLSpan span = new URLUtils.TelURLSpan("tel:" + url, Color.parseColor("#167ffa"));
                s.setSpan(span, telmatcher.start(), telmatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = telmatcher.end() + 1;
            }
        }

        String note_str = textView.toLowerCase();
        String key_str = keyword.toLowerCase();

        if (note_str.contains(key_str)) {
            try {
                Pattern pattern = Pattern.compile(Pattern.quote(key_str), Pattern.CASE_INSENSITIVE);
                // The matcher runs over the spannable itself, whose characters equal textView, so
                // match indices line up with span positions.
                Matcher matcher = pattern.matcher(s);
                while (matcher.find()) {
                    startIndex = matcher.start();
                    endIndex = matcher.end();
                    if (right) {
                        s.setSpan(new ForegroundColorSpan(0xFFFFC255), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        s.setSpan(new ForegroundColorSpan(0xFFFF8B2B), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Bold is applied in addition to the colour, which the custom-message history
                    // row does not do.
                    s.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                L.exception(e);
            }
        }

        view.setText(s);
        // 如果不调用此方法，则不能响应点击事件
        view.setMovementMethod(LinkTextViewMovementMethod.getInstance());
    }


    @Override
    public void setData(Message message, TextMessage textMessage, Conversation conversation, List<GroupMember> members) {
        super.setData(message, textMessage, conversation, members);
        // Only the last message's row is re-rendered. Its text is rebuilt from
        // textMessage.getText() and replaces whatever the parent set on messageText.
        if (conversation.getLastMsg().getMessageId().equals(message.getMessageId())) {
            String keyword = conversation.getExtraStr1();
            if (!TextUtils.isEmpty(keyword)) {
                changeHttpOrTelURLView(messageText, textMessage.getText(), keyword);
            }
        }
    }
}
