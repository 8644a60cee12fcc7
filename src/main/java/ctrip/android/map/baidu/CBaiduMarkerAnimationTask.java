/*
 * Each task animates one segment and, from its end callback, calls execute() on the task set
 * through setNextTask, so a chain plays one segment after another without a scheduler. Tasks are
 * built through Builder. All fields are final except the link, which must be set before this
 * task's animation ends if the chain is to continue.
 */
package ctrip.android.map.baidu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

/**
 * Moves a marker along one straight segment in the given time, turning it from the start angle to
 * the end angle (the shorter way round), then starts the next task of the chain.
 */
public class CBaiduMarkerAnimationTask {
    private final Marker mTargetMarker;
    private final LatLng mStart;
    private final LatLng mEnd;
    private final int mDuration;
    private final int mStartAngle;
    private final int mEndAngle;
    private final MarkerAnimationExecuteListener mListener;
    private CBaiduMarkerAnimationTask mNextTask;

    private CBaiduMarkerAnimationTask(Builder builder) {
        mTargetMarker = builder.targetMarker;
        mStart = builder.start;
        mEnd = builder.end;
        mDuration = builder.duration;
        mStartAngle = builder.startAngle;
        mEndAngle = builder.endAngle;
        mListener = builder.listener;
    }

    /**
     * Replaces any earlier link; null ends the chain at this task.
     */
    public void setNextTask(CBaiduMarkerAnimationTask nextTask) {
        mNextTask = nextTask;
    }

    public void execute() {
        // With no marker or no endpoint, nothing is animated and the chain moves on at once,
        // synchronously.
        if (mTargetMarker == null || mStart == null || mEnd == null) {
            runNext();
            return;
        }
        // The turn is the signed shortest rotation, in the range [-180, 180). Start 350, end 10:
        // -340 % 360 = -340, +540 = 200, % 360 = 200, -180 = 20, so the marker turns 20 degrees,
        // not -340. Exactly opposite angles give -180.
        float turn = ((mEndAngle - mStartAngle) % 360 + 540) % 360 - 180;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // A negative duration is clamped to 0.
        animator.setDuration(Math.max(0, mDuration));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            // Latitude and longitude are interpolated linearly, so the marker moves straight in
            // coordinate space; f = 0.5 puts it midway.
            mTargetMarker.setPosition(new LatLng(mStart.latitude + (mEnd.latitude - mStart.latitude) * f,
                    mStart.longitude + (mEnd.longitude - mStart.longitude) * f));
            mTargetMarker.setRotate(mStartAngle + turn * f);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact end point before notifying, so listeners and the next task see
                // the marker at mEnd.
                mTargetMarker.setPosition(mEnd);
                if (mListener != null) {
                    mListener.onAnimationFinish();
                }
                runNext();
            }
        });
        animator.start();
    }

    private void runNext() {
        if (mNextTask != null) {
            mNextTask.execute();
        }
    }

    /**
     * Every setter returns the builder. Unset ints stay 0 and unset references stay null, and
     * execute() treats a null marker or coordinate as a skip.
     */
    public static class Builder {
        private Marker targetMarker;
        private LatLng start;
        private LatLng end;
        private int duration;
        private int startAngle;
        private int endAngle;
        private MarkerAnimationExecuteListener listener;

        public Builder setTargetMarker(Marker marker) {
            this.targetMarker = marker;
            return this;
        }

        public Builder setStartCoordinate(LatLng start) {
            this.start = start;
            return this;
        }

        public Builder setEndCoordinate(LatLng end) {
            this.end = end;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder setmListener(MarkerAnimationExecuteListener listener) {
            this.listener = listener;
            return this;
        }

        public CBaiduMarkerAnimationTask build() {
            return new CBaiduMarkerAnimationTask(this);
        }
    }
}
