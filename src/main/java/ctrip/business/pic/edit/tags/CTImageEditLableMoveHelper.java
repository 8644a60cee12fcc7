/*
 * Turns the touch events of one tag view into either a tap or a drag, driven by the view calling
 * onTouch for each event. The down handler saves the touch point and the current translation. Once
 * the finger has travelled about 3 px or been held over 200 ms, the view's translation follows the
 * finger, at half alpha while the tag is not fully inside the image rectangle. On release, a tap
 * opens the view's popup. A drop inside the rectangle writes the dot position into the model, and
 * a drop outside animates back to the translation saved on the last down or the last accepted
 * drop.
 */
package ctrip.business.pic.edit.tags;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.RectF;
import android.view.MotionEvent;

import ctrip.foundation.util.LogUtil;

/**
 * 移动帮助类
 */
public class CTImageEditLableMoveHelper {

    private static final String TAG = "CTImageEditLableMoveHelper";
    private CTImageEditTagView mView;

    public CTImageEditLableMoveHelper(CTImageEditTagView tagView) {
        this.mView = tagView;
    }

    private float mX;
    private float mY;

    private int lastPointCount;
    private float mDownX;
    private float mDownY;
    private boolean isMove;

    private float lastTranslationY;
    private float lastTranslationX;
    /**
     * Runs both axes together over 500 ms back to the saved translation, and restores full alpha
     * only when the animation ends, so the tag stays dimmed while it travels.
     */
    private void animalBack() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mView, "translationX", mView.getTranslationX(), lastTranslationX);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mView, "translationY", mView.getTranslationY(), lastTranslationY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.setDuration(500);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mView.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    private boolean isInside(MotionEvent event, RectF rectF) {
        float xDiff = event.getX() - mX;
        float yDiff = event.getY() - mY;
        float tempTranslationX = mView.getTranslationX() + xDiff;
        float tempTranslationY = mView.getTranslationY() + yDiff;
        int viewWidth = mView.getWidth();
        int viewHeight = mView.getHeight();
        boolean insideHorizontal = rectF.left < tempTranslationX && rectF.right > (tempTranslationX + viewWidth);
        boolean insideVertical = rectF.top < tempTranslationY && rectF.bottom > (tempTranslationY + viewHeight);
        return insideHorizontal && insideVertical;
    }

    /**
     * rectF is compared directly with translation values, so it must be in the same coordinates
     * the translation is measured from. Returning true on down makes the rest of the gesture
     * arrive here; up and cancel return false.
     */
    public boolean onTouch(MotionEvent event, CTAddTagModel ctAddTagModel, RectF rectF) {
        boolean result = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mX = event.getX();
                mY = event.getY();
                // Keeps a scrolling or zooming parent from taking the gesture away while the tag
                // is being touched or dragged.
                mView.getParent().requestDisallowInterceptTouchEvent(true);
                result = true;
                lastTranslationY = mView.getTranslationY();
                lastTranslationX = mView.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                mView.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getPointerCount() == 1) {
                    // When the previous event had a different pointer count (for example after a
                    // second finger lifts), the reference point is reset so the jump in position
                    // is not applied as a drag.
                    if (lastPointCount != 1) {
                        mX = event.getX();
                        mY = event.getY();
                    } else {
                        boolean dd1 = Math.abs(event.getX() - mDownX) >= 3
                                || Math.abs(event.getY() - mDownY) > 3;
                        boolean dd2 = event.getEventTime() - event.getDownTime() > 200;
                        boolean move1 = dd1 || dd2;
                        // Once set, isMove stays true until up or cancel, so a drag never turns
                        // back into a tap.
                        if (!isMove && move1) {
                            isMove = true;
                        }
                        if (isMove) {
                            result = true;
                            // mX/mY are not updated here. Event coordinates are relative to this
                            // view, which moves with its translation, so after the diff is applied
                            // the finger is back at mX in view coordinates.
                            float xDiff = event.getX() - mX;
                            float yDiff = event.getY() - mY;
                            float translationX = mView.getTranslationX() + xDiff;
                            float translationY = mView.getTranslationY() + yDiff;

                            LogUtil.d(TAG, "translationX: " + translationX + " translationY: " + translationY);
                            int viewWidth = mView.getWidth();
                            int viewHeight = mView.getHeight();

                            mView.setTranslationX(translationX);
                            mView.setTranslationY(translationY);

                            // Inside means the whole tag lies strictly within the rectangle on
                            // both axes. Touching or crossing an edge dims it to 0.5 as a warning
                            // that releasing now will snap back.
                            boolean isHitSide = rectF.left < translationX && rectF.right > (translationX + viewWidth);
                            boolean isHitBottom = rectF.top < translationY && rectF.bottom > (translationY + viewHeight);
                            if (isHitSide && isHitBottom) {
                                if (mView.getAlpha() != 1f) {
                                    mView.setAlpha(1f);
                                }
                            } else {
                                if (mView.getAlpha() != 0.5f) {
                                    mView.setAlpha(0.5f);
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                float dx = Math.abs(upX - mDownX);
                float dy = Math.abs(upY - mDownY);
                float d = event.getEventTime() - event.getDownTime();
                // A tap needs no drag, less than 3 px of travel on each axis and under 200 ms. For
                // example, 2 px and 150 ms opens the popup.
                boolean isClick = !isMove && dx < 3 && dy < 3 && d < 200;
                //点击事件
                if (isClick) {
                    mView.onClickSelf(event.getX());
                } else {
                    float xDiff = event.getX() - mX;
                    float yDiff = event.getY() - mY;
                    float translationX = mView.getTranslationX() + xDiff;
                    float translationY = mView.getTranslationY() + yDiff;

                    int viewWidth = mView.getWidth();
                    int viewHeight = mView.getHeight();

                    boolean isHitSide = rectF.left < translationX && rectF.right > (translationX + viewWidth);
                    boolean isHitBottom = rectF.top < translationY && rectF.bottom > (translationY + viewHeight);
                    if (isHitSide && isHitBottom) {
                        // The stored X is the dot centre: the right edge minus the radius when the
                        // dot is on the right, otherwise the left edge plus the radius. With rect
                        // left 0, width 1000, translation 200, view width 300 and radius 10, that
                        // gives 0.49 on the right and 0.21 on the left.
                        if (ctAddTagModel.isRight()) {
                            ctAddTagModel.setPointPercentX((translationX - rectF.left + viewWidth - mView.circleradius) / rectF.width());
                        } else {
                            ctAddTagModel.setPointPercentX((translationX - rectF.left + mView.circleradius) / rectF.width());
                        }
                        // Y is stored as the vertical middle of the tag over the rectangle height.
                        ctAddTagModel.setPointPercentY((translationY - rectF.top + viewHeight / 2f) / rectF.height());
                        lastTranslationY = mView.getTranslationY();
                        lastTranslationX = mView.getTranslationX();
                    } else {
                        animalBack();
                    }
                }
                isMove = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Only the drag flag is cleared. Translation and alpha are left as the last move
                // set them.
                isMove = false;
                break;
        }
        lastPointCount = event.getPointerCount();
        return result;
    }
}
