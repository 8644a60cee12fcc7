/*
 * Sizes an image view so that its longer side is 180dp and the aspect ratio is kept. It sizes from
 * dimensions passed to setImageLength when both are non-zero, and otherwise from the bitmap of the
 * current drawable. Views with no drawable but a background get a fixed 100dp square, as do
 * nine-patch drawables. Every other case uses the standard ImageView measurement.
 */
package com.ctrip.implus.kit.view.widget.RCLayout;

import android.common.lib.logcat.L;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ctrip.implus.kit.R;

public class VideoOverlayImageView extends AppCompatImageView {

    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();
    private Canvas canvas = new Canvas();
    private Bitmap stickerBitmap;
    /**
     * Pixel sizes converted from dp with the screen density: maxSize bounds the longer side and
     * minSize is the empty placeholder square.
     */
    private float minSize, maxSize;

    /**
     * Zero means no size was supplied, so onMeasure falls back to the drawable.
     */
    private float imageWidth;
    private float imageHeight;

    public VideoOverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IMPlusOverlayImageView);

        a.recycle();

        maxSize = 180 * getResources().getDisplayMetrics().density;
        minSize = 100 * getResources().getDisplayMetrics().density;

        imageWidth = 0f;
        imageHeight = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Scales the longer side to maxSize. For example, 1920x1080 at density 2 gives maxSize
        // 360, width 360 and height 360/1920*1080 + 0.5 = 203.
        if (imageWidth != 0 && imageHeight != 0) {
            int width = 0;
            int height = 0;

            if (imageWidth >= imageHeight) {
                width = (int) (maxSize + 0.5f);
                height = (int) (maxSize / imageWidth * imageHeight + 0.5f);

            } else {
                width = (int) (imageWidth / imageHeight * maxSize + 0.5f);
                height = (int) (maxSize + 0.5f);
            }

            L.d("OverlayImageView", "onMeasure withInput width = " + width + "; height = " + height);

            // A very thin image can round one side to 0, so the parent's measurement is used
            // instead of a zero-size view.
            if (width == 0 || height == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                setMeasuredDimension(width, height);
            }

            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            if (getBackground() != null) {
                // A background-only view is truncated to a minSize square rather than rounded, so
                // it stays visible as a placeholder.
                setMeasuredDimension((int) minSize, (int) minSize);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (drawable instanceof BitmapDrawable) {
            // Uses the same longer-side rule as the supplied-size branch, applied to the bitmap's
            // pixel size.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();

            int width = 0;
            int height = 0;

            if (bitmapWidth >= bitmapHeight) {
                width = (int) (maxSize + 0.5f);
                height = (int) (maxSize / bitmapWidth * bitmapHeight + 0.5f);

            } else {
                width = (int) (bitmapWidth / bitmapHeight * maxSize + 0.5f);
                height = (int) (maxSize + 0.5f);
            }

            L.d("OverlayImageView", "onMeasure withCalculate width = " + width + "; height = " + height);

            if (width == 0 || height == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                setMeasuredDimension(width, height);
            }

        } else if (drawable instanceof NinePatchDrawable) {
            // Nine-patches have no intrinsic aspect worth keeping, so they get a fixed 100dp
            // square rounded to whole pixels.
            int size = (int) (getResources().getDisplayMetrics().density * 100 + 0.5f);
            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Values are read only in onMeasure, so they take effect on the next measure pass.
     */
    public void setImageLength(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }
}
