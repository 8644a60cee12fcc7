/*
 * Draws a mask over its whole area that leaves a circular hole centred in the view, then strokes a
 * white ring around the hole. The radius and centre are worked out again on each draw and kept in
 * fields, so callers can read the hole's geometry through the getters. A registered listener is
 * called at the end of each draw.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class CircleMaskView extends View {
    private Paint paint = new Paint();
    private Paint borderPaint = new Paint();
    /**
     * Stroke width of the white ring, in pixels.
     */
    float clipBorderWidth = 2;
    private float radius;
    private float circleCenterPX;

    /**
     * Holds 0 until the first onDraw, and is updated on every later draw.
     */
    public float getCircleCenterPX() {
        return circleCenterPX;
    }

    public float getCircleCenterPY() {
        return circleCenterPY;
    }

    public float getRadius() {
        return radius;
    }

    private float circleCenterPY;

    public CircleMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**************************************************
     * 3. 重绘，修改画布，绘制裁剪区域
     **************************************************/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        canvas.clipRect(0, 0, width, height);
        // The radius is half the shorter side, so the circle fits in the view. For a 300x200 view,
        // radius = 100 and the centre is (150, 100).
        if (width < height) {

            radius = width / 2.0f;

        } else {

            radius = height / 2.0f;

        }
        Path path = new Path();
        circleCenterPX = width / 2.0f;
        circleCenterPY = height / 2.0f;
        path.addCircle(circleCenterPX, circleCenterPY, radius,
                Path.Direction.CCW);

        // Taking the circle out of the full rectangle leaves only the area outside the circle
        // drawable, so the rectangle fills everything except the hole.
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        // Uses a Paint with no settings changed, so the mask is drawn in Paint's default colour.
        canvas.drawRect(0, 0, width, height, paint);
        canvas.save();
        canvas.restore();

        borderPaint.setStyle(Paint.Style.STROKE);

        borderPaint.setAntiAlias(true);

        borderPaint.setColor(Color.WHITE);
        /**设置圆边框的宽度**/
        borderPaint.setStrokeWidth(clipBorderWidth);
        /**画圆**/
        canvas.drawCircle(circleCenterPX, circleCenterPY, radius, borderPaint);

        // Runs on each onDraw, not only the first one, so the listener sees fresh radius and
        // centre values each time.
        if (listener != null) {
            listener.onDrawComplete();
        }

    }


    private DrawCompleteListener listener;//view绘制完成接口


    public interface DrawCompleteListener {
        void onDrawComplete();
    }

    public void addDrawCompleteListener(DrawCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the single listener slot whatever argument is passed in.
     */
    public void removeDrawCompleteListener(DrawCompleteListener listener) {
        this.listener = null;
    }


}
