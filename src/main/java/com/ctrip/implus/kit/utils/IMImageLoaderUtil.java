/*
 * Static helpers that put remote images and bundled GIFs into views through three loaders:
 * ImageLoaderManager for most calls, a second loader package for displayCommonImg, and Fresco for
 * GIF resources in a SimpleDraweeView. Most methods build a fresh DisplayImageOptions per call
 * from the drawable ids passed in. Only the two option constants are shared, and no call depends
 * on another having run first.
 */
package com.ctrip.implus.kit.utils;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.core.ImageLoaderListener;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.widget.IMGifImageView;
import com.ctrip.implus.lib.utils.StringUtils;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import ctrip.business.imageloader.CtripImageLoader;

import java.io.File;

public class IMImageLoaderUtil {
    /**
     * Used by displayGifImage(String, …): setIsStaticImage(false) keeps the frames animated, and
     * the same default drawable stands in for failed loads and empty URLs.
     */
    private static final DisplayImageOptions gifLoadingOption = new DisplayImageOptions.Builder().setIsStaticImage(false).showImageOnFail(R.drawable.implus_image_default).showImageForEmptyUri(R.drawable.implus_image_default).cacheInMemory(true).cacheOnDisk(true).setBitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Options from the second loader package, used only by displayCommonImg; unlike the
     * ImageLoaderManager options it also shows the default drawable while loading, turns off
     * tap-to-retry and disables WebP.
     */
    private static final ctrip.business.imageloader.DisplayImageOptions defaultOption = new ctrip.business.imageloader.DisplayImageOptions.Builder().showImageOnFail(R.drawable.implus_image_default).showImageOnLoading(R.drawable.implus_image_default).showImageForEmptyUri(R.drawable.implus_image_default).cacheInMemory(true).cacheOnDisk(true).setTapToRetryEnabled(false).setBitmapConfig(Bitmap.Config.RGB_565).setWebpEnable(false).build();

    public static void displayCommonImg(String imgUrl, ImageView containerView) {
        // No listener is passed, so the caller gets no callback for success or failure.
        CtripImageLoader.getInstance().displayImage(imgUrl, containerView, defaultOption, null);
    }

    public static boolean displayGifImage(String imgUrl, IMGifImageView containerView) {
        // Returns true as soon as the request is handed over; the result does not reflect whether
        // the GIF later loads.
        ImageLoaderManager.getInstance().displayImage(imgUrl, containerView, gifLoadingOption);
        return true;
    }

    public static void displayImage(String imageUrl, ImageView imageView, int defaultRes, int defaultEmpty) {
        // defaultEmpty is only the placeholder shown while loading; defaultRes covers both a
        // failed load and an empty URI.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(defaultRes).showImageOnLoading(defaultEmpty).showImageForEmptyUri(defaultRes).cacheInMemory(true).cacheOnDisk(true).setBitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderManager.getInstance().displayImage(imageUrl, imageView, options, null);
    }

    public static void displayRoundImage(String imageUrl, ImageView imageView, int roundedPixral) {
        // roundedPixral is passed as the drawable id for the fail and empty-URI images, and
        // setIsCircle(true) has the loader draw the image as a circle.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(roundedPixral).showImageForEmptyUri(roundedPixral).cacheInMemory(true).cacheOnDisk(true).setBitmapConfig(Bitmap.Config.RGB_565).setIsCircle(true).setTapToRetryEnabled(false).build();
        ImageLoaderManager.getInstance().displayImage(imageUrl, imageView, options, null);
    }

    public static File getDiskCache(@NonNull String imageUrl) {
        // Returns null, without any loader lookup, when StringUtils.isLegalHTTPUrl rejects the
        // URL.
        if (!StringUtils.isLegalHTTPUrl(imageUrl)) return null;
        return ImageLoaderManager.getInstance().getDiskCache(imageUrl);
    }

    public static void loadImage(String imageUrl, final ImageView imageView, int drawableId, final BitmapLoaderListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(drawableId).showImageForEmptyUri(drawableId).cacheInMemory(true).cacheOnDisk(true).setBitmapConfig(Bitmap.Config.RGB_565).build();
        // loadBitmap is not given the view, so this wrapper forwards each callback to listener
        // when it is non-null and then binds the finished bitmap to imageView itself.
        ImageLoaderManager.getInstance().loadBitmap(imageUrl, options, new BitmapLoaderListener() {
            @Override
            public void onLoadingStarted(String imageUri, ImageView view) {
                if (listener != null) {
                    listener.onLoadingStarted(imageUri, view);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, ImageView view, Throwable cause) {
                if (listener != null) {
                    listener.onLoadingFailed(imageUri, view, cause);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, ImageView view, Bitmap bitmap) {
                // The caller's listener runs before setImageBitmap, so inside onLoadingComplete
                // the view has not yet received this bitmap.
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, view, bitmap);
                }
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 展示GIF图，但只加载R文件中的GIF图。一般传递的是R.drawable.xxx
     */
    public static boolean displayGifImage(@NonNull int gifResId, SimpleDraweeView container, boolean isAutoPlay) {

        if (container == null) {
            return false;
        }

        final DraweeController draweeController;
        // Fresco reads a local-resource URI whose path is the decimal resource id, which is why
        // only R.drawable entries work here.
        Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(gifResId)).build();
        // isAutoPlay decides whether Fresco starts the animation by itself once the GIF is loaded.
        draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(isAutoPlay).setUri(uri).build();
        container.setController(draweeController);
        return true;
    }

    public static void displayImage(String imageUrl, ImageView imageView, int defaultRes) {
        // Same as the four-argument overload but with no loading placeholder.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(defaultRes).showImageForEmptyUri(defaultRes).cacheInMemory(true).cacheOnDisk(true).setBitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderManager.getInstance().displayImage(imageUrl, imageView, options, null);
    }

    public static void displayRoundImage(String imageUrl, ImageView imageView, int defaultRes, int defaultEmpty) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.showImageOnFail(defaultRes);

        builder.showImageForEmptyUri(defaultRes);
        // A zero or negative defaultEmpty means no loading placeholder is set.
        if (defaultEmpty > 0) {
            builder.showImageOnLoading(defaultEmpty);
        }

        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.setBitmapConfig(Bitmap.Config.RGB_565);
        builder.setIsCircle(true);
        builder.setTapToRetryEnabled(false);
        // Uses the displayImage overload that takes no listener argument.
        ImageLoaderManager.getInstance().displayImage(imageUrl, imageView, builder.build());
    }

    public static void displayImage(String imageUrl, ImageView imageView, int defaultRes, ImageLoaderListener imageLoaderListener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(defaultRes).showImageForEmptyUri(defaultRes).cacheInMemory(true).cacheOnDisk(true).setBitmapConfig(Bitmap.Config.RGB_565).build();
        // imageLoaderListener is passed straight through to the loader; the options match the
        // three-argument displayImage.
        ImageLoaderManager.getInstance().displayImage(imageUrl, imageView, options, imageLoaderListener);
    }


}
