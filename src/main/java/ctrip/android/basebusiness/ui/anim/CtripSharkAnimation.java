/*
 * Swings a view back and forth like a shake by rotating it about its own centre, with the duration
 * and repeat count fixed in the constructor.
 */
package ctrip.android.basebusiness.ui.anim;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CtripSharkAnimation extends Animation {
    private float mRotateDegree = 20.0f;
    private View view;
    public CtripSharkAnimation(View v, int duration, int repeatCount) {
        setDuration(duration);
        setRepeatCount(repeatCount);
        view = v;
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        final Matrix matrix = t.getMatrix();
        float _mRotateDegree;
        // The angle changes linearly between set points over one cycle. With the default 20
        // degrees, t=0 gives 0, t=0.25 gives -20, t=0.5 gives 0, t=0.75 gives +20 and t=1 comes
        // back to 0.
        if (interpolatedTime <= 0.25f) {
            _mRotateDegree = -(1-(0.25f - interpolatedTime) / 0.25f) * mRotateDegree;
        } else if (interpolatedTime <= 0.75f) {
            _mRotateDegree = -mRotateDegree + (1-(0.75f - interpolatedTime) / 0.5f) * mRotateDegree * 2;
        } else {
            _mRotateDegree = mRotateDegree - (1-(1 - interpolatedTime) / 0.25f) * mRotateDegree;
        }
        matrix.setRotate(_mRotateDegree);
        // Shifting by half the measured size before and after the rotation makes the view's centre
        // the pivot.
        matrix.preTranslate(-view.getMeasuredWidth() / 2, -view.getMeasuredHeight() / 2);
        matrix.postTranslate(view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
    }

    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    public void setRotateDegree(float r) {
        mRotateDegree = r;
    }
}
