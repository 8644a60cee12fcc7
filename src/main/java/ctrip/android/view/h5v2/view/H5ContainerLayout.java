/*
 * Lays two children side by side, or one above the other, and slides the scroll from the first to
 * the second. Callers enable the mode with setSupportPreRender and pick the axis with
 * setHorizontalSlide before layout. slide2CorrectPosition then starts the Scroller, and
 * computeScroll advances the scroll on each redraw. Ordinary FrameLayout layout is used when the
 * mode is off, when there is only one child, or when the first child is GONE.
 */
package ctrip.android.view.h5v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class H5ContainerLayout extends FrameLayout{
    private Scroller mScroller;
    private boolean mHorizontalSlide;
    private boolean mSupportPreRender;

    public static final int SLIDE_DURATION = 350;

    public H5ContainerLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public H5ContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mScroller = new Scroller(context);
        mHorizontalSlide = true;
        mSupportPreRender = false;
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns false once the animation ends, which stops the loop;
        // postInvalidate schedules the next frame, which calls this method again.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!mSupportPreRender) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        if (getChildCount() <= 1) {
            mSupportPreRender = true;
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        // 第一个子view不可见时按普通方式布局
        View childView0 = getChildAt(0);
        if (childView0.getVisibility() == View.GONE) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        View childView1 = getChildAt(1);

        if (mHorizontalSlide) {
            // Example with a width of 1080: child 0 spans x 0 to 1079 and child 1 spans 1079 to
            // 2159, so a scroll of 1079 shows child 1 fully.
            childView0.layout(0, 0, width - 1, height);
            childView1.layout(width - 1, 0, width * 2 - 1, height);
            // A relayout keeps the scroll at either end, 0 or width - 1; any other value, such as
            // one left mid-animation, is snapped to the second child.
            if (getScrollX() != 0 && getScrollX() != width - 1) {
                scrollTo(width - 1, 0);
            }
        } else {
            childView0.layout(0, 0, width, height - 1);
            childView1.layout(0, height - 1, width, height * 2 - 1);
            if (getScrollY() != 0 && getScrollY() != height - 1) {
                scrollTo(0, height - 1);
            }
        }
    }

    public void setHorizontalSlide(boolean horizontalSlide) {
        mHorizontalSlide = horizontalSlide;
    }

    public void setSupportPreRender(boolean supportPreRender) {
        mSupportPreRender = supportPreRender;
    }

    /**
     * Always animates from 0 to width - 1 (or height - 1), whatever the current scroll, using the
     * measured size; invalidate starts the computeScroll loop.
     */
    public void slide2CorrectPosition(int slideDurationMS) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mHorizontalSlide) {
            mScroller.startScroll(0, 0, width - 1, 0, slideDurationMS);
        } else {
            mScroller.startScroll(0, 0, 0, height - 1, slideDurationMS);
        }
        invalidate();
    }
}
