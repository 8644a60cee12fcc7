/*
 * A TextView that, when drawn, hands its text to StringUtils.getSpannableString with a keyword and
 * colour and shows the result. When the last line is ellipsized, it rebuilds the text so that the
 * part from the last "(" onward stays visible. That part follows a shortened prefix and "...", and
 * is shown in grey. It remembers the text and keyword last applied, so later draws do no extra
 * work.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ctrip.implus.lib.utils.StringUtils;

/**
 * Description : 自定义搜索省略文本View
 */
public class EllipsizeTextView extends AppCompatTextView {


    /**
     * Read while the fields are being set up, before the constructor applies any XML text.
     */
    private  final String originalText = getText().toString();//原始text

    private String keyword = "";

    /**
     * Compared by reference with getText(), so any later setText counts as a change.
     */
    private CharSequence appliedText;

    private String appliedKeyword;

    private final ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));//大部分灰色

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private String autoSplitText(String text) {
        try {
            final Paint tvPaint = getPaint(); //paint，包含字体等信息
            final float tvWidth = getMeasuredWidth() - getPaddingStart() - getPaddingEnd(); //控件可用宽度
            //将原始文本按行拆分
            String[] rawTextLines = text.replaceAll("\r", "").split("\n");
            StringBuilder sbNewText = new StringBuilder();
            for (String rawTextLine : rawTextLines) {
                if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                    //如果整行宽度在控件可用宽度之内，就不处理了
                    sbNewText.append(rawTextLine);
                } else {
                    //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                    float lineWidth = 0;
                    // Characters are measured one at a time. When the running width passes the
                    // limit, a newline is emitted and cnt is stepped back, so the same character
                    // starts the next line. With a 100 px width and 30 px characters, "abcd"
                    // becomes "abc\nd".
                    for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                        char ch = rawTextLine.charAt(cnt);
                        lineWidth += tvPaint.measureText(String.valueOf(ch));
                        if (lineWidth <= tvWidth) {
                            sbNewText.append(ch);
                        } else {
                            sbNewText.append("\n");
                            lineWidth = 0;
                            --cnt;
                        }
                    }
                }
                sbNewText.append("\n");
            }
            //把结尾多余的\n去掉
            if (!text.endsWith("\n")) {
                sbNewText.deleteCharAt(sbNewText.length() - 1);
            }
            return sbNewText.toString();
        } catch (Exception ex) {
            // Any failure while measuring yields an empty string, which then replaces the
            // displayed text.
            return "";
        }
    }

    public String getOriginalText() {
        return originalText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Re-highlights the keyword when the text or keyword changed since it was last applied; when the last line is ellipsized, it rebuilds
        // the text so the trailing "(...)" part is kept.
        int lineCount = getLineCount();
        if (lineCount == 0) {
            return;
        }
        final Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        // setText inside onDraw asks for another draw. This check ends that cycle once the applied
        // text and keyword match.
        if (getText() == appliedText && TextUtils.equals(keyword, appliedKeyword)) {
            super.onDraw(canvas);
            return;
        }

        // Counts the characters cut off by ellipsis on the last visible line; zero means the whole
        // text fits.
        final int discard = layout.getEllipsisCount(lineCount - 1);
        if (discard == 0) {
            final SpannableString spannableString = StringUtils.getSpannableString(getText().toString(), keyword, 0xFF2C7AFF);
            setText(spannableString);
            appliedText = getText();
            appliedKeyword = keyword;
        } else {
            String org = getText().toString();
            // For "Alice Smith (12)" the kept suffix is "(12)".
            String s = org.substring(org.lastIndexOf("("));

            // Takes the width of one line times the maximum number of lines, minus a 40 px margin,
            // as the whole space the text may use.
            final float tvWidth = (getMeasuredWidth() - getPaddingStart() - getPaddingEnd()) * getMaxLines() - 40; //控件可用宽度
            // Drops one character at a time from the end of the full text, until the text plus
            // "..." plus the suffix fits that space.
            while (getPaint().measureText(org + "..." + s) > tvWidth) {
                org = org.substring(0, org.length() - 1);
            }

            // autoSplitText wraps at fixed character positions, so the suffix is not cut off by
            // the TextView's own ellipsizing.
            String abcd = autoSplitText(org + "..." + s);
            final SpannableString spannableString = StringUtils.getSpannableString(abcd, keyword, 0xFF2C7AFF);

            final int start = abcd.lastIndexOf("(");
            final int end = spannableString.length();
            // The grey span runs from the suffix's "(" to the end.
            spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            setText(spannableString);
            appliedText = getText();
            appliedKeyword = keyword;
        }
        super.onDraw(canvas);

    }
}
