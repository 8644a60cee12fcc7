/*
 * LinearLayout whose first child can be dragged rightward through a ViewDragHelper. On release the
 * child either settles at a threshold position and notifies the OnReleasedListener, or springs
 * back to the point recorded at the last layout; computeScroll advances each settle animation
 * frame by frame. It needs at least one child after inflation, since onFinishInflate is the only
 * place contentView is set.
 */
package android.bookingcar.ctrip.driver.navigation.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

public class SlideRightView extends LinearLayout {

    private ViewDragHelper dragHelper;

    private View contentView;

    private Point startPoint = new Point();
    private Point endPoint = new Point();

    private int lastLeft;

    private boolean slider = true;

    public SlideRightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0F, new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Keeps the unclamped position, so a leftward drag records a negative value that
                // always fails the release threshold.
                lastLeft = left;
                return Math.max(0, left);
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                int contentWidth = contentView.getMeasuredWidth();
                // Threshold is 60% of the child width minus 20dp: with width 300px at density 2,
                // 20dp is 40px, giving (300 - 40) * 0.6 = 156; released at 200 the child settles
                // at 156 and the listener fires, released at 100 it returns to the start.
                if (lastLeft > (contentWidth - dpToPx(getContext(), 20)) * 0.6) {
                    int left = (int) ((contentWidth - dpToPx(getContext(), 20)) * 0.6);
                    dragHelper.settleCapturedViewAt(left, startPoint.y);
                    invalidate();
                    if(onReleasedListener != null) {
                        onReleasedListener.onReleased();
                    }
                }else {
                    dragHelper.settleCapturedViewAt(startPoint.x, startPoint.y);
                    invalidate();
                }
                super.onViewReleased(releasedChild, xvel, yvel);
            }

            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return true;
            }

        });
    }

    private static int dpToPx(Context c, float dp) {
        float density = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 20dp at density 2.625 is 52.5,
        // giving 53.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling stays true while the settle animation runs; invalidate schedules
        // another draw and thus another computeScroll until it stops.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public boolean isSlider() {
        return slider;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        startPoint.x = contentView.getLeft();
        startPoint.y = contentView.getTop();
        endPoint.x = contentView.getRight();
        endPoint.y = contentView.getTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(slider) {
            dragHelper.processTouchEvent(event);
        }
        return true;
    }

    public void resetToBack() {
        dragHelper.settleCapturedViewAt(startPoint.x, startPoint.y);
        invalidate();
    }

    private OnReleasedListener onReleasedListener;

    public void setOnReleasedListener(OnReleasedListener onReleasedListener) {
        this.onReleasedListener = onReleasedListener;
    }

    public void setSlider(boolean slider) {
        this.slider = slider;
    }

    public interface OnReleasedListener {

        void onReleased();

    }

}
