/*
 * Draws a round capture button as a grey disc with a white inner disc and, while recording, a
 * progress arc, and turns touches into either a tap or a hold. ACTION_DOWN posts a delayed handler
 * message. If that message is still pending at ACTION_UP or ACTION_CANCEL, the touch counts as a
 * tap; otherwise the message has already run processStartRecord, and the release runs
 * processEndRecord. Start and end animate the two disc sizes in opposite directions and report to
 * the OnStateChangedListener, but only after setIsSupportVideo(true). The host pushes recording
 * progress in through setProgress and restores the idle look with reset.
 */
package com.ctrip.implus.kit.view.widget.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;

public class ChatRecordView extends View {

    /**
     * Length in milliseconds of both the grow animation on start and the shrink animation on end.
     */
    private final long ANIMATION_DURATION = 100;
    /**
     * Minimum gap in milliseconds between two reported taps; a tap within 300 ms of the last
     * accepted one is dropped.
     */
    private final long CLICK_EVENT_SPLIT = 300;

    private Paint mBackgroundPaint;
    private Paint mIndicatorPaint;
    private Paint mInnerCirclePaint;

    private RectF mIndicatorRectf;

    /**
     * The radius fields hold diameters: onDraw halves them, so the idle 70dp value draws a disc of
     * 35dp radius.
     */
    private int mBackgroundRadius;
    private int mBackgroundColor;
    private int mIndicatorColor;
    private int mIndicatorWidth;
    private int mInnerCircleColor;

    private int mInnerCircleRadius;
    /**
     * Inner disc size while held; it is smaller than the idle 54dp, so the white disc shrinks as
     * the grey one grows.
     */
    private int mPressInnerCircleRadius;
    /**
     * The current sizes are what onDraw uses; the animators move them between the idle and pressed
     * values, and reset restores the idle ones.
     */
    private int mCurrentInnerCircleRadius;

    /**
     * Set to 100dp in init but replaced in onMeasure by the smaller of the measured width and
     * height, so the pressed grey disc fills the view's short side.
     */
    private int mPressBackgroundRadius;
    private int mCurrentBackgroundRadius;

    private Handler mHandler;

    private MotionData mMotionData;

    private long lastClickTime;
    private boolean mIsPress = false;
    /**
     * Fraction of a full circle shown by the indicator arc, as passed to setProgress; 0.5 draws a
     * half ring.
     */
    private float mProgress = 0;
    /**
     * When false, holds never start or end a recording, so only taps reach the listener.
     */
    private boolean isSupportVideo = false;
    /**
     * True from the start of the grow animation until end or reset; it gates both the arc in
     * onDraw and the onStartRecord callback.
     */
    private boolean isRecordVideo = false;
    private int motionEvent = -1;
    private OnStateChangedListener mListener;

    public ChatRecordView(Context context) {
        super(context);
        init();
    }

    public ChatRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatRecordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation: 7dp at density 1.5 gives 10.5 +
     * 0.5 = 11.
     */
    private int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void init() {
        mBackgroundRadius = dp2px(70);
        mBackgroundColor = Color.rgb(160, 160, 160);
        mIndicatorColor = getContext().getResources().getColor(R.color.implus_2c7aff);
        mIndicatorWidth = dp2px(4);

        mInnerCircleColor = Color.WHITE;
        mPressInnerCircleRadius = dp2px(36);
        mInnerCircleRadius = dp2px(54);

        mPressBackgroundRadius = dp2px(100);
        mCurrentBackgroundRadius = mBackgroundRadius;

        mCurrentInnerCircleRadius = mInnerCircleRadius;

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mIndicatorPaint = new Paint();
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setStyle(Paint.Style.STROKE);
        mIndicatorPaint.setStrokeWidth(dp2px(6));
        mIndicatorPaint.setColor(mIndicatorColor);

        mIndicatorRectf = new RectF();
        mMotionData = new MotionData();

        // The Handler binds to the looper of the thread running init, normally the UI thread, so
        // processStartRecord runs there when the delayed message fires.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                processStartRecord();
            }
        };
    }

    /**
     * Removes any pending start message so a tap cannot also begin recording, then drops the tap
     * if the previous accepted one was under CLICK_EVENT_SPLIT ago; taps at 1000 ms and 1200 ms
     * report only the first.
     */
    private void processClick() {
        mHandler.removeMessages(0);
        if ((System.currentTimeMillis() - lastClickTime) < CLICK_EVENT_SPLIT) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (mListener != null) {
            mListener.onClick(this);
        }
    }

    private void processEndRecord() {
        if (!isSupportVideo) {
            return;
        }
        // Cleared before the animation, so onDraw stops drawing the arc and a start animation
        // still running will skip onStartRecord.
        isRecordVideo = false;
        if (mListener != null) {
            log(String.format("record progress %s, time is %s", mProgress, mProgress * 15));
            // onEndRecord is called at once, not after the shrink animation.
            mListener.onEndRecord();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Reverse of the start animation: at value 0 the sizes are the pressed ones, and
                // at value 1 they are back to idle.
                mCurrentBackgroundRadius = mPressBackgroundRadius - (int) (value * (mPressBackgroundRadius - mBackgroundRadius));
                mCurrentInnerCircleRadius = mPressInnerCircleRadius + (int) (value * (mInnerCircleRadius - mPressInnerCircleRadius));
                postInvalidate();
            }
        });
        animator.start();
    }

    private void processStartRecord() {
        if (!isSupportVideo) {
            return;
        }
        log("start record");
        isRecordVideo = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Linear interpolation: with a 140px idle size and a 300px pressed size, value 0.5
                // gives 140 + 80 = 220px.
                mCurrentBackgroundRadius = mBackgroundRadius + (int) (value * (mPressBackgroundRadius - mBackgroundRadius));
                mCurrentInnerCircleRadius = mInnerCircleRadius - (int) (value * (mInnerCircleRadius - mPressInnerCircleRadius));
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checked again at the end because a release during the 100 ms animation clears
                // isRecordVideo, so onStartRecord is not fired after onEndRecord.
                if (mListener != null && isRecordVideo) {
                    mListener.onStartRecord();
                }
            }
        });
        animator.start();
    }

    private void processUp() {
        log("up");
        // A still-pending message means the finger lifted before the 200 ms hold delay, so the
        // touch is a tap; otherwise the hold has started and is ended here.
        if (mHandler.hasMessages(0)) {
            processClick();
        } else {
            mHandler.removeMessages(0);
            processEndRecord();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        mBackgroundPaint.setColor(mBackgroundColor);
        canvas.drawCircle(width / 2, height / 2, mCurrentBackgroundRadius / 2, mBackgroundPaint);

        mBackgroundPaint.setColor(mInnerCircleColor);
        canvas.drawCircle(width / 2, height / 2, mCurrentInnerCircleRadius / 2, mBackgroundPaint);

        // The arc starts at -90 degrees, the top, and sweeps clockwise by mProgress * 360, so 0.25
        // draws a quarter ring ending at the right.
        if (Float.compare(mProgress, 0) > 0 && isRecordVideo) {
            canvas.drawArc(mIndicatorRectf, -90, mProgress * 360f, false, mIndicatorPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mPressBackgroundRadius = width < height ? width : height;

        // Bounds are inset by half the 6dp stroke width on each side, so the whole stroke stays
        // inside the view.
        mIndicatorRectf.set(mIndicatorPaint.getStrokeWidth() / 2f,
                mIndicatorPaint.getStrokeWidth() / 2f, width - mIndicatorPaint.getStrokeWidth() / 2f,
                height - mIndicatorPaint.getStrokeWidth() / 2f);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int motionEvent = event.getAction();
        log("action:" + motionEvent);
        this.motionEvent = motionEvent;
        switch (motionEvent) {
            case MotionEvent.ACTION_DOWN:
                // Each new press clears old progress, so the arc does not show the previous
                // recording's value.
                mProgress = 0;
                mMotionData.downX = event.getX();
                mMotionData.downY = event.getY();
                // Message 0 runs processStartRecord after 200 ms unless processClick removes it
                // first.
                mHandler.sendEmptyMessageDelayed(0, 200);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                processUp();
                break;
        }
        // Returns true for every action, so the view keeps receiving the gesture through
        // ACTION_UP.
        return true;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.mListener = listener;
    }

    public void setIsSupportVideo(boolean isSupportVideo) {
        this.isSupportVideo = isSupportVideo;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        // postInvalidate may be called off the UI thread, so progress can be pushed from a timer
        // thread.
        postInvalidate();
    }

    /**
     * Restores the idle look immediately, without animation, and hides the arc.
     */
    public void reset() {
        mProgress = 0;
        isRecordVideo = false;
        mCurrentBackgroundRadius = mBackgroundRadius;
        mCurrentInnerCircleRadius = mInnerCircleRadius;
        postInvalidate();
    }

    private void log(String msg) {
    }

    /**
     * Receives tap, hold-start (after the grow animation) and hold-end (on release) events.
     */
    public interface OnStateChangedListener {
        void onClick(View view);

        void onStartRecord();

        void onEndRecord();
    }

    /**
     * Holds the coordinates of the last ACTION_DOWN.
     */
    private static class MotionData {
        public float downX;
        public float downY;
    }
}
