/*
 * Hosts React Native content in a FrameLayout that can keep a second, pre-rendered child just
 * beyond the first screen and then slide it into view. When pre-render support is on, onLayout
 * places the first two children side by side, or stacked when horizontal sliding is off.
 * slide2CorrectPosition starts a Scroller, and computeScroll then applies its offsets frame by
 * frame. Callers set the pre-render flag and direction before layout, and call the slide only
 * after the children have been measured.
 */
package ctrip.android.reactnative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * CRN container view
 */
public class CRNContainerLayout extends FrameLayout {
    public static final int SLIDE_DURATION = 350;//slide duration,ms.
    private Scroller mScroller;//use to slide to the correct position.
    private boolean mSupportPreRender;//if support pre-render
    private boolean mHorizontalSlide;//if slide horizontally,from right.

    public CRNContainerLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Both constructors share these defaults, so the layout behaves like a plain FrameLayout until
     * setSupportPreRender(true) is called.
     */
    private void initView(Context context){
        mScroller = new Scroller(context);
        mHorizontalSlide = true;
        mSupportPreRender = false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset advances the animation and returns false once it has finished.
        // postInvalidate schedules another draw, which calls computeScroll again, so the slide
        // advances one frame at a time until it ends.
        if(mScroller.computeScrollOffset()){
            scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * if pre-render feature functions,we should make sure the preRender content
     * should not be seen at first ,layout offset into first screen.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(!mSupportPreRender){
            super.onLayout(changed,l,t,r,b);
            return;
        }
        // With at most one child there is nothing to keep out of sight, so the default layout is
        // used.
        if(getChildCount() <= 1){
            mSupportPreRender = true;
            super.onLayout(changed,l,t,r,b);
            return;
        }
        View firstView = getChildAt(0);
        // Only the first two children are placed by hand; when the first is GONE, the default
        // FrameLayout layout is used instead.
        if(firstView.getVisibility() == GONE){
            super.onLayout(changed,l,t,r,b);
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        View secondView = getChildAt(1);
        if(mHorizontalSlide){
            // Example with width 1080: the first child spans 0..1079 and the second spans
            // 1079..2159. At scroll 0, the second child's left column sits on the last visible
            // column, and scrolling to 1079 shows the second child exactly.
            firstView.layout(0,0,width - 1,height);
            secondView.layout(width - 1,0,2 * width - 1,height);
            // Offsets of 0 (first child shown) and width-1 (second child shown) are kept. Any
            // other value, such as 1079 left over after the width grows to 1200, snaps to the new
            // width-1, which is 1199.
            if(getScrollX() != 0 && getScrollX() != width-1){
                scrollTo(width -1,0);
            }
        }else{
            firstView.layout(0,0,width,height - 1);
            secondView.layout(0,height - 1,width,2 * height - 1);
            if(getScrollY() != 0 && getScrollY() != height-1){
                scrollTo(0,height -1);
            }
        }
    }

    public void setHorizontalSlide(boolean horizontalSlide) {
        this.mHorizontalSlide = horizontalSlide;
    }

    public void setSupportPreRender(boolean supportPreRender) {
        this.mSupportPreRender = supportPreRender;
    }

    /**
     * slide to correct position(first or second view screen).if support pre-render,slide to show pre-render view.
     *
     * @param duration
     */
    public void slide2CorrectPosition(int duration){
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mHorizontalSlide) {
            // The slide always starts at offset 0, whatever the current scroll, and moves by
            // width-1 so it stops on the second child; at width 1080 it runs from 0 to 1079 over
            // duration ms.
            mScroller.startScroll(0,0,width - 1,0,duration);
        }else{
            mScroller.startScroll(0,0,0,height-1,duration);
        }
        // Without this invalidate no draw would follow, so computeScroll would never poll the
        // scroller and the slide would not start.
        invalidate();
    }

    public CRNContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
