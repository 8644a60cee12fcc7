/*
 * Seek bar that can draw its current progress as a number above the thumb and can be set to ignore
 * touches. init reads text color, size and a cancelTouch flag from XML and measures a text area.
 * It pads both sides by half the area's width so text centered over the thumb is not clipped at
 * either end. onDraw draws the text only when isShowTopText and isSupportShowTopText are both
 * true. isShowTopText is set through setShowText.
 */
package ctrip.business.pic.edit.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import ctrip.android.commoncomponent.R;
import ctrip.foundation.util.DeviceUtil;

/**
 * The Seekbar class that will be used in the filter panel, which extends AppCompatSeekBar, allows the text to be displayed above the thumb, and the text follows the thumb animation to be displayed
 * 
 */
public class CTFilterSelectSeekBar extends AppCompatSeekBar {

    /**
     * Rebuilt from getProgress on every draw.
     */
    private String mText;
    private float mTextSize;
    private int mTextColor;

    private Paint mPaint;

    // The text is displayed at the top of the SeekBar. The textMarginTop indicates how much distance the SeekBar is from the top.
    private final int textMarginTop = DeviceUtil.getPixelFromDip(4f);
    //Text optional display area width
    private int mTextAreaWidth;
    //Text optional display area height
    private final int mTextAreaHeight = DeviceUtil.getPixelFromDip(18f);

    private boolean isShowTopText;
    private boolean isSupportShowTopText;
    private boolean mCancelTouch;

    public CTFilterSelectSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public CTFilterSelectSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CTFilterSelectSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    /**
     * Returns the bounds width plus the left offset, which is the distance from the draw origin to
     * the right edge of the glyphs.
     */
    private int getTextWidth(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float width = bounds.width() + bounds.left;
        return (int) width;
    }
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CTFilterSelectSeekBar);
            // Only attributes present in XML are visited. Absent ones keep the field defaults,
            // color 0 and size 0, and never reach the WHITE and 14 fallbacks; the same holds when
            // attrs is null.
            int count = ta.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = ta.getIndex(i);
                if (attr == R.styleable.CTFilterSelectSeekBar_textColor) {
                    mTextColor = ta.getColor(attr, Color.WHITE);
                } else if (attr == R.styleable.CTFilterSelectSeekBar_textSize) {
                    mTextSize = ta.getDimension(attr, 14f);
                } else if (attr == R.styleable.CTFilterSelectSeekBar_cancelTouch) {
                    mCancelTouch = ta.getBoolean(attr, false);
                }
            }
            // TypedArray must be recycled after use.
            ta.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        // The area is sized for the three-digit string "100" plus 3 px. For example, if "100"
        // measures 27 px, the area is 30 px and each side gets 15 px of padding.
        mTextAreaWidth = getTextWidth("100", mPaint) + 3;
        int paddingLeft = Math.round(mTextAreaWidth / 2f);
        // When top text is supported, 18 dp plus 4 dp is reserved above the bar. This is computed
        // once here, so a later change to the flag does not change the padding.
        int paddingTop = isSupportShowTopText ? Math.round(mTextAreaHeight) + textMarginTop : 0;
        this.setPadding(paddingLeft, paddingTop, paddingLeft, 0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isShowTopText && isSupportShowTopText){
            mText = String.valueOf(getProgress());
            //Bounds of the progress drawable
            Rect bounds = getProgressDrawable().getBounds();
            float textWidth = getTextWidth(mText, mPaint);
            float progressWidth = bounds.width();
            // Because the left padding equals half the text area, the progress fraction times the
            // drawable width marks where an area-wide box centered on the thumb begins. Adding
            // (area - text)/2 centers the text in that box. For example, width 600, progress 45 of
            // 100, area 30 and text 20 give 270 + 5 = 275.
            float textX = progressWidth * getProgress() / getMax() + (mTextAreaWidth - textWidth) / 2f;
            String text = mText;
            // The baseline sits at the bottom of the 18 dp text area.
            float textY = mTextAreaHeight;
            canvas.drawText(text, textX, textY, mPaint);
        }
    }

    /**
     * Ignores touch input when cancelTouch is set
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unhandled, so the thumb does not move and the event
        // goes back to the parent.
        if(mCancelTouch){
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only forces a redraw, so the top text shows the current progress.
     */
    public void onMyProgressChanged(){
        invalidate();
    }
    public void setShowText(boolean b){
        isShowTopText = b;
        invalidate();
    }
}
