/*
 * Image span that draws an emoji resource scaled to the height of the surrounding text and
 * centered vertically in its line. getSize and draw each measure the paint into the shared
 * textSize field and then call getDrawable, which looks in a process-wide cache keyed first by
 * resource id and then by that height. On a miss it loads the resource, redraws a bitmap drawable
 * into a textSize-pixel square and stores it through a weak reference, so entries can be reclaimed
 * once no span uses them.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.util.ArrayMap;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 重写ImageSpan的getDrawable()，按文字高度缩放表情图片，并按资源id和文字高度缓存结果
 */
public class ChatEmojiSpan extends ImageSpan {
    /**
     * Static, so shared by every span; outer key is the resource id, inner key the measured text
     * height in pixels.
     */
    private static ArrayMap<Integer, SparseArray<WeakReference<Drawable>>> drawableCache = new ArrayMap<>();
    private Context context;
    /**
     * Last measured text height; getDrawable reads it, so it is refreshed before each call.
     */
    private int textSize;
    private int drawableId;

    private ChatEmojiSpan(@NonNull Context context, int resId) {
        super(context, resId, ALIGN_BASELINE);
        this.drawableId = resId;
        this.context = context;
    }

    public static ChatEmojiSpan get(Context context, int resId) {
        return new ChatEmojiSpan(context, resId);
    }

    /**
     * 获取文本的高度
     *
     * @param paint 画笔信息
     * @return 文本的高度
     */
    public static float measureTextHeight(Paint paint) {
        if (paint == null) {
            return 0;
        }

        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Full text height, e.g. ascent -30 and descent 8 give 8 - (-30) = 38; a null paint yields
        // 0, which later skips rescaling.
        return metrics.descent - metrics.ascent;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Refreshes textSize so getDrawable returns the version sized for this paint.
        textSize = (int) measureTextHeight(paint);

        Drawable d = getDrawable();

        // Saving and restoring keeps the translation from affecting anything drawn after this
        // span.
        canvas.save();

        // 在行内垂直居中绘制
        int transY = (bottom - top - d.getBounds().bottom) / 2 + top;

        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        SparseArray<WeakReference<Drawable>> cache = drawableCache.get(drawableId);

        if (cache == null) {
            cache = new SparseArray<>();
            drawableCache.put(drawableId, cache);
        }

        Drawable drawable = null;

        WeakReference<Drawable> ref = cache.get(textSize);

        // A reference whose drawable was reclaimed counts as a miss and is rebuilt.
        if (ref != null && ref.get() != null) {
            drawable = ref.get();
        }

        if (drawable == null) {

            drawable = super.getDrawable();

            // Only bitmap drawables with a known height are rescaled; others, or textSize 0, are
            // cached as loaded, with the bounds ImageSpan gave them.
            if (drawable instanceof BitmapDrawable && textSize > 0) {

                BitmapDrawable bitmapDraw = (BitmapDrawable) drawable;
                // Square target of textSize on each side, e.g. 38 × 38 px.
                Bitmap bitmap = Bitmap.createBitmap(textSize, textSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                //原图
                Bitmap oldBitmap = bitmapDraw.getBitmap();
                // 原图大小
                Rect oldRect = new Rect(0, 0, oldBitmap.getWidth(), oldBitmap.getWidth());
                // 新的大小
                Rect newRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
                // 清除画布
                canvas.drawColor(0);
                // 图画按指定大小绘制到画布中
                Paint paint = new Paint();
                canvas.drawBitmap(oldBitmap, oldRect, newRect, paint);
                // 把画布作为位图绘制
                drawable = new BitmapDrawable(context.getResources(), bitmap);
                // Bounds set to the new square so getSize reports its width and draw centers by
                // its height.
                drawable.setBounds(newRect);
            }

            ref = new WeakReference<>(drawable);
            // Stored under the current height, so the same emoji at another text size gets its own
            // entry.
            cache.put(textSize, ref);
            drawableCache.put(drawableId, cache);
        }
        return drawable;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {

        textSize = (int) measureTextHeight(paint);

        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Makes room around the text center: ascent is -(half image + quarter font), descent
            // half image minus quarter font, e.g. image 38 and font 40 give ascent -29 and descent
            // 9.
            fm.ascent = -(drHeight / 2 + fontHeight / 4);
            fm.top = fm.ascent;
            fm.bottom = drHeight / 2 - fontHeight / 4;
            fm.descent = drHeight / 2 - fontHeight / 4;
        }

        // Horizontal advance is the right edge of the bounds, which equals the image width when
        // bounds start at 0.
        return rect.right;
    }
}
