/*
 * Renders one sticker text, optionally with an outline. setTextStyleModel copies a
 * StickerTextModeModel into the TextView's text, size, alpha, line limit, color, font and shadow,
 * halving each model size first. onDraw then paints a stroked copy of the text beneath the normal
 * text when the model asks for a stroke. The outline paint copies size, flags, typeface and alpha
 * from the view's own paint on every draw, so font changes reach the outline without extra calls.
 */
package ctrip.business.pic.edit.stickerv2.templates;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.resources.ResourcesUtil;
import ctrip.business.pic.edit.stickerv2.model.StickerTextModeModel;

public class SingleTextView extends AppCompatTextView {

    private StickerTextModeModel mTextMode;
    /**
     * A separate paint for the outline, so switching to FILL_AND_STROKE never changes the paint
     * TextView uses for the normal fill.
     */
    private TextPaint strokePaint = new TextPaint();

    public SingleTextView(Context context) {
        this(context, null);
    }

    public SingleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMaxLines(1);
    }

    /**
     * Halves model sizes and clamps zero or negative input to 0: 24 becomes 12 and -3 becomes 0.
     */
    private static float toDP(float value) {
        if (value <= 0) {
            return 0;
        }
        return value / 2.0f;
    }

    public StickerTextModeModel getTextStyleModel() {
        return mTextMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setFlags(paint.getFlags());
        strokePaint.setTypeface(paint.getTypeface());
        strokePaint.setAlpha(paint.getAlpha());
        // The outline is drawn only when there is a model, a positive width and a non-empty color;
        // drawing before super.onDraw puts it under the regular text.
        if (mTextMode != null && mTextMode.getStrokeWidth() > 0.0f && !TextUtils.isEmpty(mTextMode.getStrokeColor())) {
            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            try {
                // A color string that fails to parse leaves the paint's previous color in place,
                // and the outline is still drawn.
                strokePaint.setColor(Color.parseColor(mTextMode.getStrokeColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            strokePaint.setStrokeWidth(toDP(mTextMode.getStrokeWidth()));
            String str = getText().toString();
            // Centers the outline horizontally from its measured width: a 300 px view and 120 px
            // of text give x = 90; y is the view's baseline.
            float x = (getWidth() - strokePaint.measureText(str)) / 2f;
            canvas.drawText(str, x, getBaseline(), strokePaint);
        }
        super.onDraw(canvas);
    }

    public void setTextStyleModel(StickerTextModeModel mTextMode) {
        this.mTextMode = mTextMode;
        setText(mTextMode.getText());
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, toDP(mTextMode.getTextSize()));
        setAlpha(mTextMode.getTextAlpha());
        // A zero or negative count keeps the single-line limit set in init.
        if (mTextMode.getTextMaxCount() > 0) {
            setMaxLines(mTextMode.getTextMaxCount());
        }
        try {
            setTextColor(Color.parseColor(mTextMode.getTextColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(mTextMode.getFontUrl())) {
            try {
                // The font URL is resolved to a local file path under a "ttf" category; a failed
                // load is caught and keeps the current typeface.
                Typeface typeface = Typeface.createFromFile(ResourcesUtil.getFilePath("ttf", mTextMode.getFontUrl()));
                if (typeface != null) {
                    setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(mTextMode.getTextShadowColor())) {
            try {
                // Radius and offsets are halved like the text size; the shadow is set only when a
                // shadow color is given.
                setShadowLayer(toDP(mTextMode.getTextShadowRadius()), toDP(mTextMode.getTextShadowDx()), toDP(mTextMode.getTextShadowDy()), Color.parseColor(mTextMode.getTextShadowColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        invalidate();
    }

    public void showsDash(boolean showsDash) {
        setBackground(showsDash ? getResources().getDrawable(R.drawable.common_mul_edit_images_sticker_border_stroke_bg) : null);
    }
}
