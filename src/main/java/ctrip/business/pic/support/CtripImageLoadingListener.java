/*
 * Default DrawableLoadListener that shows a state picture while an image loads or after it fails,
 * and applies a configurable scale type once a real drawable arrives. A URI whose load failed or
 * produced no drawable is cleared from both caches. mDefStateRes picks the state picture; while it
 * equals RES_EMPTY_IMAGE, the shared default loading picture is used instead.
 */
package ctrip.business.pic.support;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import ctrip.android.map.R;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.listener.DrawableInfoListener;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.imageloader.view.CtripImageInfo;
import ctrip.foundation.util.StringUtil;

public class CtripImageLoadingListener implements DrawableLoadListener, DrawableInfoListener {

    /**
     * Sentinel meaning no custom state picture. It is static and not final, so changing it alters
     * the hasLoadingImg() check for every instance.
     */
    public static int RES_EMPTY_IMAGE = -1;// 无图片展示

    /**
     * Applied only after a successful load; the loading and failure states always use FIT_XY.
     */
    protected ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;

    protected int mDefStateRes = RES_EMPTY_IMAGE;

    /**
     * Drops the URI from both the disk and memory caches, so the next request for it fetches it
     * again.
     */
    protected void cleanMemByUrl(String imageUri) {
        CtripImageLoader.getInstance().clearDiskCacheByUrl(imageUri);
        CtripImageLoader.getInstance().clearMemorycacheByUrl(imageUri);
    }

    protected boolean hasLoadingImg() {
        return mDefStateRes != RES_EMPTY_IMAGE;
    }

    @Override
    public void onLoadingStarted(String imageUri, ImageView view) {
        if (view == null) {
            return;
        }
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);

    }

    @Override
    public void onLoadingFailed(String imageUri, ImageView view, Throwable failReason) {
        if (view == null) {
            return;
        }
        // 清除本地图片文件，避免异常本地图片占用磁盘空间，并避免本片图片一直加载不出来
        cleanMemByUrl(imageUri);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
    }

    @Override
    public void onLoadingComplete(String imageUri, ImageView view, Drawable loadedImage) {
        if (view == null) {
            return;
        }
        // Treated like a failure: a null drawable for a valid URI still clears its cache entries
        // and shows the state picture.
        if (StringUtil.emptyOrNull(imageUri) || loadedImage == null) {
            cleanMemByUrl(imageUri);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setScaleType(mScaleType);
        }
    }

    /**
     * 设置图片加载状态图片资源
     *
     * @param defStateRes
     */
    public void setImageStateRes(int defStateRes) {
        this.mDefStateRes = defStateRes;
    }

    /**
     * 设置图片加载完成后缩放类型
     *
     * @param scaleType
     */
    public void setLoadingCompleteScaleType(ImageView.ScaleType scaleType) {
        this.mScaleType = scaleType;
    }

    /**
     * This info-bearing completion callback does nothing, so only the three-argument callbacks
     * change the view.
     */
    @Override
    public void onLoadingComplete(String imageUri, ImageView view, Drawable loadedImage, CtripImageInfo imageInfo) {

    }
}
