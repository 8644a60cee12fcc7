/*
 * Drives an ImageView and an optional ProgressBar through the start, complete and failed callbacks
 * of one image load. onLoadingStarted resets the bar and can show a placeholder, and
 * onLoadingComplete and onLoadingFailed hide the bar again. The bar is held only through a weak
 * reference, so every use first checks that it still exists. If the URL is empty, the drawable is
 * null or loading fails, the URL's cache entries are cleared and a fallback image is stretched
 * over the background colour. Otherwise the scale type given to the constructor is applied.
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
 * Title: CtripLargeImageLoadingListener.java <br />
 * Description: 照片图片loading监听
 */
public class CtripLargeImageLoadingListener implements DrawableLoadListener {
    /**
     * Sentinel of -1 meaning that no custom failure image has been set, so the built-in fallback
     * drawables are used.
     */
    private static int RES_EMPTY_IMAGE = -1;
    /**
     * A weak reference keeps this listener from holding the bar alive, so get() can return null
     * once the bar has been collected.
     */
    private WeakReference<ProgressBar> mProgressBarReference;
    /**
     * Applied only after a successful load, because the placeholder and fallback images always use
     * FIT_XY.
     */
    private ImageView.ScaleType mScaleType;
    private int mResFailImage = RES_EMPTY_IMAGE;
    /**
     * When false, onLoadingStarted still shows the bar but leaves the view's current image and
     * scale type unchanged.
     */
    private boolean isWithLoading = true;
    /**
     * This constructor leaves isWithLoading true, so a placeholder is shown while loading.
     */
    public CtripLargeImageLoadingListener(ProgressBar progressBar,ImageView.ScaleType scaleType){
        mProgressBarReference = new WeakReference<ProgressBar>(progressBar);
        mScaleType = scaleType;
    }
    public CtripLargeImageLoadingListener(ProgressBar progressBar,ImageView.ScaleType scaleType,boolean withLoading){
        mProgressBarReference = new WeakReference<ProgressBar>(progressBar);
        mScaleType = scaleType;
        isWithLoading = withLoading;
    }

    /**
     * The image set here replaces both fallbacks, the one for an empty result and the one for a
     * failed load. Passing -1 restores the defaults.
     */
    public void setResFailImage(int resID){
        mResFailImage = resID;
    }

    /**
     * Clears both memory and disk entries, so a later request for the same URL fetches it again
     * instead of reusing the bad result.
     */
    private void cleanMemByUrl(String imageUrl ){
        CtripImageLoader.getInstance().clearMemorycacheByUrl(imageUrl);
        CtripImageLoader.getInstance().clearDiskCacheByUrl(imageUrl);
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
        if (view == null) {
            return;
        }
        // Progress is set to 100 just before the bar is hidden.
        ProgressBar progressBar = mProgressBarReference.get();
        if (progressBar != null)
            progressBar.setProgress(100);
        hiddenProgressBar();
        // An empty URL or a null drawable counts as no image. For a null drawable, the caches are
        // cleared, FIT_XY and the background are set, and mResFailImage is shown if set, otherwise
        // the built-in drawable.
        if (StringUtil.emptyOrNull(imageUrl) || mDrawable == null) {
            cleanMemByUrl(imageUrl);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundColor(FoundationContextHolder.getContext().getResources().getColor(R.color.main_bg));
            if(mResFailImage != RES_EMPTY_IMAGE){
                view.setImageResource(mResFailImage);
            }else{
                view.setImageResource(android.bookingcar.zuchebao.R.drawable.common_pic_no_image_l);
            }
        } else {
            view.setScaleType(mScaleType);
        }
        // Runs after both the success and the no-image branches, but not after the early return
        // for a null view.
        onLoadingCompleteCallBack();
    }
    /**
     * Empty hook that subclasses can override to act once a completed load has been handled.
     */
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
            view.setImageResource(android.bookingcar.zuchebao.R.drawable.common_pic_load_fail_l);
        }
    }

    @Override
    public void onLoadingStarted(String imageUrl, ImageView view) {
        // The progress reset comes before the null-view check, so it happens even when the bar is
        // never shown.
        ProgressBar progressBar = mProgressBarReference.get();
        if (progressBar != null)
            progressBar.setProgress(0);
        if (view == null) {
            return;
        }
        showProgressBar();
        if(isWithLoading){
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundColor(FoundationContextHolder.getContext().getResources().getColor(R.color.main_bg));
            view.setImageResource(android.bookingcar.zuchebao.R.drawable.common_pic_loading_l);
        }
    }
}
