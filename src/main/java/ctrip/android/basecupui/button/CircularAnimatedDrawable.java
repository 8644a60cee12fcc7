/*
 * Draws a round-capped arc around the centre of its bounds, driven by a repeating linear animator
 * that turns it once a second. Each animator update stores the angle and invalidates the host
 * view, so the spinner moves only while that view draws this drawable. A negative progress shows a
 * spinning 270-degree arc; otherwise a still arc starts at 12 o'clock and grows with the value.
 */
package ctrip.android.basecupui.button;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The loading spinner of a CtripUIButton: an arc that turns around the centre of its bounds. A
 * progress below 0 means an endless spin; 0..1 draws that part of the circle.
 */
public class CircularAnimatedDrawable extends Drawable implements Animatable {

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final ValueAnimator rotation = ValueAnimator.ofFloat(0f, 360f);
    private float progress = -1;
    private float angle;

    public CircularAnimatedDrawable(View view, int radius, int color) {
        this.view = view;
        this.radius = radius;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is a fifth of the radius but at least 2: radius 20 gives 4, radius 5 gives 2.
        paint.setStrokeWidth(Math.max(2f, radius / 5f));
        paint.setColor(color);
        rotation.setDuration(1000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                CircularAnimatedDrawable.this.view.invalidate();
            }
        });
    }

    /**
     * This triggers no redraw; the new value is read at the next draw.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX(), cy = getBounds().exactCenterY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // A progress of 0.25 sweeps 90 degrees; values above 1 clamp to a full circle.
        float sweep = progress < 0 ? 270f : 360f * Math.min(1f, progress);
        // Canvas angles run clockwise from 3 o'clock, so -90 starts the arc at the top; while
        // spinning, the start is the animated angle.
        canvas.drawArc(oval, progress < 0 ? angle : -90f, sweep, false, paint);
    }

    @Override
    public void start() {
        // The guard keeps a single animation running when start is called repeatedly.
        if (!rotation.isRunning()) {
            rotation.start();
        }
    }

    @Override
    public void stop() {
        rotation.cancel();
    }

    @Override
    public boolean isRunning() {
        return rotation.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
