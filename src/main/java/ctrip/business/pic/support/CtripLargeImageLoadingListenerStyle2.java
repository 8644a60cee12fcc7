/*
 * Mirrors the other large-image listener step for step, differing only in the built-in
 * placeholder, no-image and load-fail drawables and in clearing the disk cache before the memory
 * cache. Callbacks toggle a weakly held ProgressBar between 0 and 100 and visible and gone. A
 * completed load with an empty URL or null drawable is handled like a failure, with caches cleared
 * and a FIT_XY fallback shown. onLoadingCompleteCallBack is an overridable hook that runs at the
 * end of each completion where the view is not null.
 */
package ctrip.business.pic.support;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ctrip.implus.kit.R;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

import java.lang.ref.WeakReference;

/** 
 * Title: CtripLargeImageLoadingListenerStyle2.java <br />
 * Description: 照片图片loading监听
 */
public class CtripLargeImageLoadingListenerStyle2 implements DrawableLoadListener {
    /**
     * Value -1 marks that no custom failure image was set, so the built-in fallbacks apply.
     */
    private static int RES_EMPTY_IMAGE = -1;
    /**
     * Weakly held, so each access checks get() for null before touching the bar.
     */
    private WeakReference<ProgressBar> mProgressBarReference;
    /**
     * Used only on a successful completion. Every other state uses FIT_XY.
     */
    private ImageView.ScaleType mScaleType;
    private int mResFailImage = RES_EMPTY_IMAGE;
    /**
     * Controls whether onLoadingStarted replaces the view's content with the loading placeholder.
     */
    private boolean isWithLoading = true;
    public CtripLargeImageLoadingListenerStyle2(ProgressBar progressBar, ImageView.ScaleType scaleType){
        mProgressBarReference = new WeakReference<ProgressBar>(progressBar);
        mScaleType = scaleType;
    }
    public CtripLargeImageLoadingListenerStyle2(ProgressBar progressBar, ImageView.ScaleType scaleType, boolean withLoading){
        mProgressBarReference = new WeakReference<>(progressBar);
        mScaleType = scaleType;
        isWithLoading = withLoading;
    }

    /**
     * Overrides the fallback for both the empty-result path and the failed-load path. Setting -1
     * brings back the built-in drawables.
     */
    public void setResFailImage(int resID){
        mResFailImage = resID;
    }

    /**
     * Removes the URL's disk entry and then its memory entry, so the next load does not reuse the
     * bad result.
     */
    private void cleanMemByUrl(String imageUrl ){
        CtripImageLoader.getInstance().clearDiskCacheByUrl(imageUrl);
        CtripImageLoader.getInstance().clearMemorycacheByUrl(imageUrl);
    }

    private void hiddenProgressBar(){
        ProgressBar progressBar = mProgressBarReference.get();
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void showProgressBar(){
        ProgressBar progressBar = mProgressBarReference.get();
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUrl, ImageView view, Drawable mDrawable) {
        // A null view skips everything, including the progress update and the completion hook.
        if (view == null) {
            return;
        }
        ProgressBar progressBar = mProgressBarReference.get();
        if (progressBar != null)
            progressBar.setProgress(100);
        hiddenProgressBar();
        // For example, a non-empty URL with a drawable goes to the else branch and only sets
        // mScaleType. A null drawable goes to the fallback branch.
        if (StringUtil.emptyOrNull(imageUrl) || mDrawable == null) {
            cleanMemByUrl(imageUrl);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundColor(FoundationContextHolder.getContext().getResources().getColor(R.color.main_bg));
            if(mResFailImage != RES_EMPTY_IMAGE){
                view.setImageResource(mResFailImage);
            }else{
                view.setImageResource(android.bookingcar.zuchebao.R.drawable.common_pic_no_image_s2);
            }
        } else {
            view.setScaleType(mScaleType);
        }
        // Runs for both outcomes once the view has been updated.
        onLoadingCompleteCallBack();
    }
    public void onLoadingCompleteCallBack(){

    }

    @Override
    public void onLoadingFailed(String imageUrl, ImageView view, Throwable throwable) {
        if (view == null) {
            return;
        }
        cleanMemByUrl(imageUrl);
        hiddenProgressBar();
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setBackgroundColor(FoundationContextHolder.getContext().getResources().getColor(R.color.main_bg));
        if(mResFailImage != RES_EMPTY_IMAGE){
            view.setImageResource(mResFailImage);
        }else{
            view.setImageResource(android.bookingcar.zuchebao.R.drawable.common_pic_load_fail_s2);
        }
    }

    @Override
    public void onLoadingStarted(String imageUrl, ImageView view) {
        // The progress is reset before the null-view check, but the bar is shown only when a view
        // exists.
        ProgressBar progressBar = mProgressBarReference.get();
        if (progressBar != null)
            progressBar.setProgress(0);
        if (view == null) {
            return;
        }
        showProgressBar();
        // The placeholder is drawn with FIT_XY over the background colour until a completion or
        // failure callback replaces it.
        if(isWithLoading){
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundColor(FoundationContextHolder.getContext().getResources().getColor(R.color.main_bg));
            view.setImageResource(android.bookingcar.zuchebao.R.drawable.common_pic_loading_s2);
        }
    }
}
