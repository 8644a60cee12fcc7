/*
 * Draws through three matrices: baseMatrix fits the drawable into the padded view area, suppMatrix
 * carries the user's zoom and pan, and drawMatrix is their product, handed to setImageMatrix.
 * Touches go to a ScaleGestureDetector for pinches and a GestureDetector for taps, double taps and
 * drags. Both edit only suppMatrix and then call applyMatrix, which clamps the pan. A new
 * drawable, a scale type request or a frame change refits the image and drops the zoom.
 */
package ctrip.base.ui.gallery.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that zooms and pans its image: the image is first fitted in the view (as FIT_CENTER),
 * then a pinch scales it between the minimum and maximum scale, a double tap steps through
 * minimum, medium and maximum scale, and a drag pans a zoomed image within its bounds.
 */
public class PhotoView extends AppCompatImageView {

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float minScale = 1f;
    private float midScale = 1.75f;
    private float maxScale = 3f;
    private PhotoViewAttacher.OnViewTapListener viewTapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass directly because the override below only resets the matrix; MATRIX
        // is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                    return true;
                }
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Steps through the levels: with the defaults 1, 1.75 and 3, a scale of 1 goes to
                // 1.75, 1.75 goes to 3, and 3 returns to 1.
                float target = scale < midScale ? midScale : (scale < maxScale ? maxScale : minScale);
                setScale(target, e.getX(), e.getY(), false);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the finger movement reversed, hence the negation;
                // applyMatrix then keeps the image within its bounds.
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Lets a pinch act only toward the allowed range: at the maximum it may only
                // shrink, and at the minimum it may only grow.
                if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
                    // The target is clamped and then applied as a ratio to the current scale. At
                    // 2.8 with factor 1.2, the target 3.36 becomes 3, so the post-scale is 3/2.8.
                    float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                    suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setMinimumScale(float scale) {
        minScale = scale;
    }

    public void setMediumScale(float scale) {
        midScale = scale;
    }

    public void setMaximumScale(float scale) {
        maxScale = scale;
    }

    /** The current zoom over the fitted image; 1 when not zoomed. */
    public float getScale() {
        // Takes the length of the matrix's first column as the scale, so a matrix scaled by 2
        // gives 2 whatever its translation.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Sets the zoom to scale around the focus point (view pixels); animate is taken as an immediate change. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        float current = getScale();
        // Scales by the ratio of target to current, so setScale(3) at a scale of 1.5 posts a
        // factor of 2.
        suppMatrix.postScale(scale / current, scale / current, focalX, focalY);
        applyMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The image is always placed through the zoom matrix; a requested type only resets the zoom.
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // A change of size or position refits the image to the new view area and clears the zoom.
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The tap and drag detector is skipped during a pinch, so a pinch does not also pan the
        // image.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Let a parent pager take the drag while the image is not zoomed.
        if (getParent() != null) {
            // The 0.01 margin absorbs float error left in the scale after zooming back to the
            // minimum.
            getParent().requestDisallowInterceptTouchEvent(getScale() > minScale + 0.01f || scaleDetector.isInProgress());
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    private void resetMatrix() {
        // If reached from the superclass constructor, field initializers have not run yet and
        // suppMatrix is still null, so there is nothing to reset.
        if (suppMatrix == null) {
            return;
        }
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable, a laid-out size or an intrinsic size, baseMatrix stays the identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the image within the view (centred when smaller) and draws it with base and zoom matrices. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int vw = getWidth() - getPaddingLeft() - getPaddingRight();
            int vh = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0, dy = 0;
            // Horizontal clamp, in a 1000-pixel view: an 800-pixel-wide image at left 50 moves by
            // 50 to be centred. A 2000-pixel image at left 30 moves by -30 to close the gap, and
            // one whose right edge is at 800 moves by 200.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction goes into suppMatrix so later gestures start from the clamped
            // position, and drawMatrix is rebuilt to include it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        setImageMatrix(drawMatrix);
    }
}
