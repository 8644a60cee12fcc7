/*
 * Shows a like toggle with a count for a gallery item, and stays hidden until setPraiseData
 * receives information whose praise state is not 0. The praise state sets the static icon: 2 is
 * selected and any other non-zero value is unselected. A click flips the local state and asks the
 * OnClickPraiseListener for the new count text. It then writes both values back into the same
 * GalleryUserInformation object and plays or cancels the Lottie animation. Clicks do nothing until
 * a listener is set.
 */
package ctrip.base.ui.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.GalleryUserInformation;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;

public class GalleryPraiseView extends FrameLayout implements View.OnClickListener {


    /**
     * Called after the selection flips, with the new state; the returned string becomes the
     * displayed count and is stored on the bound information.
     */
    public interface OnClickPraiseListener {
        String onPraiseClick(boolean selected);
    }

    /**
     * Local like state, set from the information in setPraiseData and flipped on each handled
     * click.
     */
    private boolean mCurrentIsSelected;
    private LottieAnimationView praiseAnimationView;

    private TextView countTv;
    private OnClickPraiseListener onClickPraiseListener;
    private GalleryUserInformation information;

    public GalleryPraiseView(@NonNull Context context) {
        super(context);
        init();
    }

    public GalleryPraiseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryPraiseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflation needs an Activity found from the context; if none is found, the child views are
     * never looked up and the view gets no click listener.
     */
    private void init() {
        Activity context = CTVideoPlayerUtil.scanForActivity(this.getContext());
        if (context == null) return;

        View contentVideoLayout = LayoutInflater.from(context).inflate(R.layout.common_view_gallery_praise_view, this, true);
        countTv = contentVideoLayout.findViewById(R.id.gallery_image_praise_count);
        praiseAnimationView = contentVideoLayout.findViewById(R.id.gallery_image_praise_icon_animal);
        // Stays hidden until setPraiseData sees a praise state that should be shown.
        setVisibility(GONE);
        setOnClickListener(this);
    }

    /**
     * Selecting plays the like animation once and skips the restart if it is already running;
     * unselecting stops any animation and falls back to the static unselected icon.
     */
    private void onClickPraiseAnimation() {
        if (mCurrentIsSelected) {
            if (!praiseAnimationView.isAnimating()) {
                // 播放点赞动画
                praiseAnimationView.setAnimation("lottie/common_gallery_like.json");
                praiseAnimationView.playAnimation();
            }
        } else {
            // 取消点赞，取消动画
            praiseAnimationView.cancelAnimation();
            praiseAnimationView.setImageDrawable(getResources().getDrawable(R.drawable.common_gallery_praise_unselected));
        }
    }

    /**
     * Cancels first so that an animation started for earlier data cannot keep drawing over the
     * static icon chosen here.
     */
    private void refreshPraiseIconState() {
        praiseAnimationView.cancelAnimation();
        if (mCurrentIsSelected) {
            praiseAnimationView.setImageDrawable(getResources().getDrawable(R.drawable.common_gallery_praise_selected));
        } else {
            praiseAnimationView.setImageDrawable(getResources().getDrawable(R.drawable.common_gallery_praise_unselected));
        }

    }


    @Override
    public void onClick(View v) {
        // Only clicks on the view itself count, since init registers the view as its own listener.
        if (v == this) {
            if (onClickPraiseListener != null) {
                // The state flips before the callback so the listener receives the new value; for
                // example, an unselected view passes true and gets back the count after liking.
                mCurrentIsSelected = !mCurrentIsSelected;
                String praiseCount = onClickPraiseListener.onPraiseClick(mCurrentIsSelected);
                if (information != null) {
                    information.setPriseCount(praiseCount);
                    // 2：已点赞，1：未点赞
                    information.setPraise(mCurrentIsSelected ? 2 : 1);
                }
                countTv.setText(praiseCount);
                onClickPraiseAnimation();
            }
        }
    }

    public void setOnClickPraiseListener(OnClickPraiseListener onClickPraiseListener) {
        this.onClickPraiseListener = onClickPraiseListener;
    }


    /**
     * Binding null or a praise state of 0 hides the view. Otherwise the count is shown only when
     * it is non-empty, and the icon is set without animation. Each call replaces the stored
     * information that later clicks update.
     */
    public void setPraiseData(GalleryUserInformation information) {
        this.information = information;
        // 0：不展示点赞
        if (information != null && information.getPraise() != 0) {
            setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(this.information.getPriseCount())) {
                countTv.setVisibility(VISIBLE);
                countTv.setText(this.information.getPriseCount());
            } else {
                countTv.setVisibility(GONE);
            }
            if (this.information.getPraise() == 2) {
                mCurrentIsSelected = true;
            } else {
                mCurrentIsSelected = false;
            }
            refreshPraiseIconState();

        } else {
            setVisibility(GONE);
        }
    }


}
