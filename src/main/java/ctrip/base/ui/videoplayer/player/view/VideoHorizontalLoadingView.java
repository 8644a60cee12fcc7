/*
 * Draws a horizontal line that grows outward from the center and fades as it widens, repeating
 * while the animator runs. startAnimator drives offset from 0 to the measured width every 800 ms,
 * and each update redraws, so onDraw turns offset into both the line length and its alpha. Size
 * comes from onMeasure and falls back to screen width and 2 dp, so starting after layout makes the
 * animation span the real width.
 */
package ctrip.base.ui.videoplayer.player.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ctrip.foundation.util.DeviceUtil;

public class VideoHorizontalLoadingView extends View {

    private int offset;
    private Paint paint;
    private int mWidth;
    /**
     * Six hex digits (RGB, no alpha), because onDraw prepends a two-digit alpha.
     */
    private String mColor = "ffffff";


    private int mHeight;
    private ValueAnimator valueAnimator;


    public VideoHorizontalLoadingView(Context context) {
        this(context, null);
    }

    public VideoHorizontalLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoHorizontalLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default-size fields are declared below, but field initializers run before this
        // constructor body, so they already hold their values here.
        mHeight = defaultLineHeight;
        mWidth = defaultLineWidth;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(defaultLineHeight);
        paint.setAntiAlias(true);
    }

    private final int defaultLineHeight = DeviceUtil.getPixelFromDip(2);
    private final int defaultLineWidth = DeviceUtil.getScreenWidth();

    /**
     * Only an EXACTLY spec is honoured; AT_MOST and UNSPECIFIED both return the default, even if
     * it exceeds an AT_MOST limit.
     */
    public int getSize(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                result = defaultSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha falls as the line grows and is clamped to 30..225. With a width of 1000: offset 0
        // gives 225, offset 500 gives 255-112 = 143 (hex 8f, color "#8fffffff"), and offset 1000
        // gives 30. The lower bound also keeps the hex alpha at two digits.
        int alpha = 255 - 225 * offset / mWidth;
        alpha = alpha > 225 ? 225 : alpha;
        alpha = alpha < 30 ? 30 : alpha;
        int color = 0;
        try {
            // A malformed mColor throws here; the exception is caught and the paint keeps its
            // previous color.
            color = Color.parseColor("#" + Integer.toHexString(alpha) + mColor);
            paint.setColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The line is centered horizontally, offset long, and drawn at y = mHeight.
        canvas.drawLine(mWidth / 2 - offset / 2, mHeight, mWidth / 2 + offset / 2, mHeight, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getSize(defaultLineWidth, widthMeasureSpec);
        mHeight = getSize(defaultLineHeight, heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 设置线条颜色
     *
     * @param color 例：ffffff
     */
    public void setColor(String color) {
        mColor = color;
    }

    /**
     * Restarts cleanly if already running. The stroke takes the measured height, and the range end
     * uses mWidth as it is now, so a later re-measure does not change a running animation.
     */
    public void startAnimator() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            stopAnimator();
        }
        paint.setStrokeWidth(mHeight);
        valueAnimator = ValueAnimator.ofInt(0, mWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(800);
        valueAnimator.start();
    }

    public void stopAnimator() {
        if (valueAnimator != null) {
            // Listeners are removed before cancelling so no further update changes offset or
            // redraws; clearing the field lets startAnimator build a fresh animator.
            valueAnimator.setRepeatCount(0);
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }
}
