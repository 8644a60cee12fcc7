/*
 * Hosts the editor's slide-in action panels and animates their height open or closed.
 * getActionView lazily builds the panel for a tab and gives it the config and player controller
 * stored by setData, so setData should run before a panel is opened. startViewPopAnimal drives a
 * height animation on that panel and reports its start and end to the OnActionViewListener. Only
 * the CLIP tab produces a panel; any other tab makes the animation call return with no effect.
 */
package ctrip.base.ui.videoeditorv2.acitons;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ctrip.base.ui.videoeditorv2.CTMultipleVideoEditorConfig;
import ctrip.base.ui.videoeditorv2.acitons.clip.CTMultipleVideoEditorClipView;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorTabModel;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerController;
import ctrip.foundation.util.DeviceUtil;

public class CTMultipleVideoEditorActionsContainer extends FrameLayout {
    private CTMultipleVideoEditorConfig mConfig;
    private EditorPlayerController mPlayerController;

    private OnActionViewListener mListener;
    /**
     * Created once on first use and kept, so reopening the CLIP panel reuses the same view and its
     * state.
     */
    private CTMultipleVideoEditorClipView mClipView;

    public CTMultipleVideoEditorActionsContainer(@NonNull Context context) {
        this(context, null);
    }

    public CTMultipleVideoEditorActionsContainer(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTMultipleVideoEditorActionsContainer(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        removeAllViews();
        mClipView = null;
        // A clickable FrameLayout consumes touch events, so taps on empty parts of the container
        // do not reach views beneath it.
        setClickable(true);
    }

    public void setData(CTMultipleVideoEditorConfig config, EditorPlayerController playerController) {
        mConfig = config;
        mPlayerController = playerController;
    }

    public void setOnActionViewListener(OnActionViewListener listener) {
        mListener = listener;
    }

    public void startViewPopAnimal(final CTMultipleVideoEditorTabModel tabModel, final boolean open) {
        final View actionView = getActionView(tabModel);
        if (actionView == null) {
            return;
        }
        // Opening animates toward the fixed tab height; closing starts from whatever height the
        // panel has now, so a partly open panel still shrinks smoothly to zero.
        final int targetHeight = open ? getViewHeight(tabModel) : actionView.getHeight();
        if (mListener != null && open) {
            mListener.onActionViewOpenStart();
        }
        // The animated fraction runs 0 to 1 when opening and 1 to 0 when closing, and is scaled by
        // targetHeight below.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(open ? 0 : 1, open ? 1 : 0);
        valueAnimator.setDuration(350);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float radio = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = actionView.getLayoutParams();
                // For example, if targetHeight is 470 px, a fraction of 0.5 gives a height of 235;
                // the int cast truncates any fraction.
                params.height = (int) (targetHeight * radio);
                actionView.setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams params = actionView.getLayoutParams();
                // Sets the exact final height, because the last update frame's truncated value may
                // not land exactly on the target or zero.
                params.height = open ? targetHeight : 0;
                actionView.setLayoutParams(params);

                if (mListener != null) {
                    if (!open) {
                        mListener.onActionViewCloseEnd();
                        if (mClipView != null) {
                            mClipView.hideRangeSlider();
                        }
                    } else {
                        mListener.onActionViewOpenEnd();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    private View getActionView(final CTMultipleVideoEditorTabModel tabModel) {
        View view = null;
        if (tabModel == CTMultipleVideoEditorTabModel.CLIP) {
            // The panel fills the container and is pinned to the top, so the animated height is
            // what shows or hides it.
            if (mClipView == null) {
                mClipView = new CTMultipleVideoEditorClipView(getContext());
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP;
                addView(mClipView, params);

                mClipView.setBottomMenuClickListener(new CTMultipleVideoEditorClipView.OnClipBottomMenuClickListener() {
                    @Override
                    public void onBottomCloseBtnClick() {
                        // The close and confirm buttons both run the closing animation for the
                        // same tab.
                        startViewPopAnimal(tabModel, false);
                    }

                    @Override
                    public void onBottomConfirmBtnClick() {
                        startViewPopAnimal(tabModel, false);
                    }
                });
            }
            // Reapplied on every call, so the panel always uses the latest values passed to
            // setData, even when it already exists.
            mClipView.setData(mConfig, mPlayerController);
            view = mClipView;
        }


        return view;
    }

    private int getViewHeight(CTMultipleVideoEditorTabModel tabModel) {
        int height = 0;
        if (tabModel == CTMultipleVideoEditorTabModel.CLIP) {
            // The CLIP panel opens to 235 dp converted to pixels; every other tab gets 0.
            height = DeviceUtil.getPixelFromDip(235f);
        }
        return height;
    }

    /**
     * Open events arrive before and after the opening animation; closing reports only its end.
     */
    public interface OnActionViewListener {
        void onActionViewOpenStart();

        void onActionViewOpenEnd();

        void onActionViewCloseEnd();
    }
}
