/*
 * Renders a description clipped to a set number of lines with a trailing "...展开" marker, measured
 * against a given width before display. setParam stores the text, line limit and width, then calls
 * showCloseExpandText. That method strips whitespace, lays the text out with a StaticLayout, and
 * either truncates it with the marker or shows it whole. When the text is clipped, the view
 * becomes its own touch listener, and a short tap reports expansion through OnTextExpandListener.
 * expandText shows the full text within a given height with scrolling; a later tap or
 * showCloseExpandText collapses it again.
 */
package ctrip.base.ui.gallery.view.expandtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.widget.EmojiTextView;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class GalleryContentExpandableTextView extends EmojiTextView implements View.OnTouchListener {

    public interface OnTextExpandListener {
        void expandChanged(boolean isExpand);
    }

    /**
     * Tap thresholds in pixels and milliseconds, set in init: an UP counts as a tap only if the
     * finger moved at most touchslop on each axis within tapTimeout.
     */
    private int tapTimeout;
    private int touchslop;
    private float downY;
    private float downX;
    /**
     * True when the laid-out text has more lines than maxLines; recomputed on every collapse.
     */
    private boolean isExpandable;
    private boolean currentIsExpanded;

    private int maxLines = 2;

    private String mText;
    //显示的文本内容的宽度
    private int contentWidth;

    private OnTextExpandListener mExpandListener;

    public GalleryContentExpandableTextView(@NonNull Context context) {
        super(context);
        init();
    }

    public GalleryContentExpandableTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryContentExpandableTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        touchslop = 5;
        tapTimeout = 300;
    }


    /**
     * While a finger is down, the parent is asked not to intercept, so an enclosing scroller
     * cannot take the gesture; the request is lifted on UP or CANCEL.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // 如果可展开 并且未展开
                if (isExpandable && !currentIsExpanded) {
                    // Consuming DOWN while the text is clipped makes sure this listener also
                    // receives the matching UP.
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                float deltaX = Math.abs(x - downX);
                float deltaY = Math.abs(y - downY);
                long eventTime = event.getEventTime() - event.getDownTime();

                // Example: a release 3 px from the press after 120 ms is a tap; 8 px of movement
                // or 400 ms is not.
                if (deltaX <= touchslop && deltaY <= touchslop && eventTime < tapTimeout) {

                    if (isExpandable) {
                        // An expanded view collapses again. A clipped view only sets its flag and
                        // notifies the listener, leaving the full display to expandText.
                        if (currentIsExpanded) {
                            // 关闭
                            showCloseExpandText();
                        } else {
                            // 展开
                            currentIsExpanded = true;
                            if (mExpandListener != null) {
                                mExpandListener.expandChanged(true);
                            }
                        }
                        return true;
                    }
                }


                break;
        }


        return false;
    }

    /**
     * A null text is stored as empty. The layout is rebuilt at once, so contentWidth must already
     * be the width the text will be drawn at.
     */
    public void setParam(String mText, int maxLines, int contentWidth) {
        this.mText = mText;
        this.maxLines = maxLines;
        this.contentWidth = contentWidth;
        if (this.mText == null) {
            this.mText = "";
        }

        showCloseExpandText();
    }

    /**
     * Undoes expandText: it scrolls back to the top and lifts the height and line limits so that
     * new content is measured from scratch.
     */
    public void resetText() {
        scrollTo(0, 0);
        setMaxHeight(Integer.MAX_VALUE);
        setMaxLines(Integer.MAX_VALUE);
    }

    public void showCloseExpandText() {

        currentIsExpanded = false;
        isExpandable = false;
        resetText();

        // 替换所有空格换行符和回车
        String srcText = replaceBlank(mText);

        SpannableStringBuilder displayText = new SpannableStringBuilder(srcText);
        // Measures the whitespace-free text at contentWidth minus padding, independent of the
        // view's own layout pass.
        Layout staticLayout = createStaticLayout(displayText);


        int lineCount = staticLayout.getLineCount();
        isExpandable = lineCount > maxLines;
        String expand = "...展开";
        SpannableString expandSpannable = new SpannableString(expand);
        expandSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cc_white_a50))
                , 0, expandSpannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


        setMaxLines(maxLines);
        if (isExpandable) {
            // endIndex is the character offset just past the last allowed line; for example, it is
            // 40 when two lines hold 40 characters.
            int endIndex = staticLayout.getLineEnd(maxLines - 1);
            if (mText.length() <= endIndex) {
                // 如果最后一个字符展示了就不用展示展开
                displayText = new SpannableStringBuilder(srcText);
            } else {
                // Seven characters are dropped before the marker to make room. For example,
                // endIndex 40 keeps the first 33 characters, then trims them; with 7 or fewer
                // visible characters nothing is cut.
                if (endIndex <= 7) {
                    //可见文字过少时不再截掉末尾，直接拼接展开
                    CharSequence displaySrcText = srcText.subSequence(0, endIndex).toString().trim();
                    displayText = new SpannableStringBuilder(displaySrcText).append(expandSpannable);
                } else {
                    // 截掉末尾文字，为"...展开"留出位置
                    CharSequence displaySrcText = srcText.subSequence(0, endIndex - 7).toString().trim();
                    displayText = new SpannableStringBuilder(displaySrcText).append(expandSpannable);
                }
            }
            setText(displayText);
        } else {
            setText(srcText);
        }

        // Only clipped text handles taps itself; text that fits gets no touch listener.
        setOnTouchListener(isExpandable ? this : null);
        currentIsExpanded = false;
        // The listener is told the view is collapsed on every call, including the first layout
        // from setParam.
        if (mExpandListener != null) {
            mExpandListener.expandChanged(false);
        }
    }

    /**
     * @Description: 展示完整文本
     * @param: [targetHeight] 文本可占据的最大高度
     */
    public void expandText(int targetHeight) {
        // Shows the original mText with its whitespace kept, capped at targetHeight; anything
        // taller scrolls inside the view.
        resetText();
        setMaxHeight(targetHeight);
        setText(mText);

        // 超出最大高度时可滚动查看
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }


    /**
     * Builds a layout with the view's paint, line spacing and font padding so that its line count
     * matches what the TextView will draw. API 23 and up uses the builder; older versions use the
     * constructor.
     */
    private Layout createStaticLayout(SpannableStringBuilder displayText) {
        Layout staticLayout;
        int contentWidth = this.contentWidth - getPaddingLeft() - getPaddingRight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This branch uses the same padding-adjusted width as the older branches.
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(displayText, 0, displayText.length(), getPaint(), contentWidth);
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            builder.setIncludePad(getIncludeFontPadding());
            builder.setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier());
            staticLayout = builder.build();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                staticLayout = new StaticLayout(displayText, getPaint(), contentWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            } else {
                // Below Jelly Bean the spacing getters are not available, so the values are read
                // by name, with 1.0 and 0.0 as fallbacks.
                float mSpacingMult = getFloatField("mSpacingMult", 1.0f);
                float mSpacingAdd = getFloatField("mSpacingAdd", 0.0f);

                staticLayout = new StaticLayout(displayText, getPaint(), contentWidth, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, getIncludeFontPadding());
            }
        }
        return staticLayout;
    }

    /**
     * Scans only the fields declared on the runtime class. It returns defaultValue for an empty
     * name, when no field matches, or when reading throws IllegalAccessException.
     */
    private float getFloatField(String filedName, float defaultValue) {
        if (TextUtils.isEmpty(filedName)) {
            return defaultValue;
        }

        float result = defaultValue;
        try {
            Field[] declaredFields = this.getClass().getDeclaredFields();
            for (Field f : declaredFields) {
                if (TextUtils.equals(filedName, f.getName())) {
                    result = f.getFloat(this);
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }


    public void setOnTextExpandListener(OnTextExpandListener mExpandListener) {
        this.mExpandListener = mExpandListener;
    }

    /**
     * Returns "" for null; otherwise removes every whitespace character, so "a b\nc" becomes
     * "abc".
     */
    public static String replaceBlank(String src) {
        if (src == null) {
            return "";
        }
        String cleanCode = " ";
        Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
        Matcher matcher = pattern.matcher(src);
        return matcher.replaceAll("").replace(cleanCode, "");
    }
}
