package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;

/**
 * Inline text span that draws an emoticon as a square bitmap of the given size, centred on the
 * middle of the font's ascent-to-descent box. getSize stretches the line's font metrics to that
 * square, and draw uses the same centre, so the reserved space and the drawn image match.
 */
public final class EmojiSpan extends DynamicDrawableSpan {

    private final int size;
    private final Emoticon emoticon;
    private Drawable deferredDrawable;

    public EmojiSpan(Emoticon emoticon, int size) {
        this.emoticon = emoticon;
        this.size = size;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {

        Drawable drawable = getDrawable();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Baseline y plus (ascent + descent)/2 is the text centre, and subtracting half the size
        // gives the image top. For example, ascent -28, descent 8 and size 40 give y - 30.
        float mDrawHeight = metrics.descent + y - (metrics.descent - metrics.ascent) / 2 - size / 2;

        canvas.save();
        canvas.translate(x, mDrawHeight);
        drawable.draw(canvas);
        canvas.restore();

    }

    @Override
    public Drawable getDrawable() {
        // The bitmap is fetched once per span and cached with size-by-size bounds.
        if (deferredDrawable == null) {
            deferredDrawable = new BitmapDrawable(EmoticonManager.getInstance().getEmojiBitmap(emoticon, size));
            deferredDrawable.setBounds(0, 0, size, size);
        }
        return deferredDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {

        if (fontMetricsInt != null) {
            Paint.FontMetrics fontPaint = paint.getFontMetrics();
            float fontH = fontPaint.descent - fontPaint.ascent;
            float drawH = fontH / 2 - size / 2;
            // With the same numbers, fontH is 36 and drawH is -2, so top and ascent become -30 and
            // bottom and descent become 10. That is a 40 px box matching draw.
            fontMetricsInt.top = fontMetricsInt.ascent = (int) (fontPaint.ascent + drawH);
            fontMetricsInt.bottom = fontMetricsInt.descent = (int) (fontPaint.ascent + fontH / 2 + size / 2);
        }

        return size;
    }

    public float getSize() {
        return size;
    }
}
