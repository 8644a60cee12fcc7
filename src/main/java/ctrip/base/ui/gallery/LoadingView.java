/*
 * A custom View that draws a spinning three-quarter ring in white, with a stroke one
 * density-independent pixel wide. Each onDraw turns the ring 5 degrees about the view's center and
 * then calls postInvalidate, so drawing repeats and the ring keeps turning. setProgress stores a
 * value that onDraw keeps within 0 to 1.
 */
package ctrip.base.ui.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import ctrip.business.pic.album.utils.DensityUtils;

public class LoadingView extends View {

    /**
     * onDraw puts this back into 0..1 before drawing, so values set out of range are kept inside
     * it.
     */
    private float progress;//0 to 1

    private Paint paint;

    private int strokeWidth = 0;
    /**
     * The current rotation in degrees; it goes up by 5 on each draw and wraps with % 360, so it
     * stays between 0 and 355.
     */
    private int degress = 0;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    /**
     * Shared by every constructor, so the paint is set up the same way however the view is
     * created.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        strokeWidth = DensityUtils.dp2px(getContext(),1);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width is the inset that keeps the arc's stroke inside the view's bounds;
        // the division is on ints, so a stroke of 3 px gives an inset of 1.
        float borderSize = strokeWidth / 2;
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        canvas.save();
        // The rotation is about the center of the measured size, so the ring turns in place, and
        // save and restore keep it from affecting other drawing.
        canvas.rotate(degress, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        degress += 5;
        degress = degress % 360;
        // Sweeps 270 of the 360 degrees from angle 0, which leaves a quarter gap that shows the
        // turning.
        canvas.drawArc(borderSize, borderSize,
                getMeasuredWidth() - borderSize, getMeasuredHeight() - borderSize, 0, 270, false, paint);
        canvas.restore();
        // Asks for another draw at the end of each draw, so the view keeps redrawing on every
        // frame for as long as it is drawn.
        this.postInvalidate();
    }

    /**
     * @param progress 0 to 1
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
