/*
 * Turns bracketed emoticon keys in text into image spans. init stores the Application and
 * schedules a package update check. convertToSpannableString and replaceEditTextEmoticon take the
 * span height from the view's font metrics and hand the text to replaceToEmoticon, which looks
 * each key up in EmoticonManager and attaches an EmojiSpan to the Spannable in place.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon;

import android.app.Application;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiSpan;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticon 框架，供外部调用的方法
 */
public class CTEmoticon {
    @SuppressWarnings("RegExpSingleCharAlternation")
    private static Pattern emoticonPattern = Pattern.compile("\\[([\u4e00-\u9fa5\\w:!?○×&\\-])+\\]");

    @MainThread
    public static SpannableStringBuilder convertToSpannableString(TextView textView, CharSequence string) {
        if (string == null) {
            return new SpannableStringBuilder("");
        }

        SpannableStringBuilder span = new SpannableStringBuilder(string);
        Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
        // Descent minus ascent, where ascent is negative, e.g. ascent -30 and descent 8 give a
        // height of 38 px.
        int textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
        replaceToEmoticon(span, textHeight);

        return span;
    }

    @SuppressWarnings("unused")
    public static URI getEmojiURI(Emoticon emoticon) {
        return EmoticonManager.getInstance().getEmojiURI(emoticon);
    }

    public static void init(Application application) {
        EmoticonKeyboardUtils.init(application);

        EmoticonDataManager.updateEmoticonPackageIfNeed();
    }

    @MainThread
    public static void replaceEditTextEmoticon(@NonNull EditText editText) {
        Paint.FontMetrics fontMetrics = editText.getPaint().getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        // Edits the EditText's own Editable, so the spans appear without setting the text again.
        replaceToEmoticon(editText.getText(), (int) textHeight);
    }

    @SuppressWarnings("SameParameterValue")
    public static void replaceToEmoticon(Spannable spannable, int height) {
        if (spannable == null || spannable.length() <= 0) {
            return;
        }

        // Existing EmojiSpans are indexed by start offset so a re-scan can skip keys that already
        // carry a span of the same height; if two spans share a start, the later one in the array
        // is kept.
        EmojiSpan[] emojiSpans = spannable.getSpans(0, spannable.length(), EmojiSpan.class);
        int length = emojiSpans.length;
        SparseArray<EmojiSpan> spanMap = new SparseArray<>(length);
        for (int i = 0; i < length; i++) {
            spanMap.put(spannable.getSpanStart(emojiSpans[i]), emojiSpans[i]);
        }

        Matcher matcher = emoticonPattern.matcher(spannable);
        while (matcher.find()) {
            String key = matcher.group();
            int start = matcher.start();

            // Bracketed text with no matching emoticon stays plain text.
            Emoticon emoticon = EmoticonManager.getInstance().getEmoticon(key);
            if (emoticon != null) {
                EmojiSpan span = spanMap.get(start);
                if (span != null && span.getSize() == height) {
                    // 该位置已有同尺寸的表情 span，无需重复设置

                } else {
                    // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the key outside the
                    // span; the span covers exactly the matched key, brackets included.
                    spannable.setSpan(new EmojiSpan(emoticon, height), start, start + key.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
