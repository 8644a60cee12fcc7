/*
 * Static factory for DisplayImageOptions presets and loading listeners used with the image loader,
 * building a new object on every call. The presets differ in their placeholder drawables, whether
 * memory and disk caching are on, and their bitmap config.
 */
package ctrip.business.pic.support;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ctrip.android.map.R;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.DrawableLoadListener;

public class AsyncImageLoaderHelper {

    public static DisplayImageOptions getCtripDispalyImageOption() {
        // Delegates with the small loading drawable, used as the loading, empty-uri and failure
        // placeholder alike.
        return getCtripDispalyImageOption(R.drawable.common_pic_loading_s);
    }

    /**
     * 获取默认ARGB_8888
     */
    public static DisplayImageOptions getCtripDispalyImageOption(int loadingIcon) {

        // ARGB_8888 keeps an alpha channel at 4 bytes per pixel, whereas the two presets with
        // reduced caching below use the 2-byte RGB_565.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingIcon)
                .showImageForEmptyUri(loadingIcon)
                .showImageOnFail(loadingIcon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * 获取不缓存内存的图片
     */
    public static DisplayImageOptions getCtripDisplayImageOptionWithOutMemory() {
        // Nothing is cached in memory or on disk with this preset.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading_s)
                .showImageForEmptyUri(R.drawable.common_pic_loading_s)
                .showImageOnFail(R.drawable.common_pic_loading_s)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * 获取不缓存Disk的图片
     */
    public static DisplayImageOptions getCtripDisplayImageOptionWithOutDisc() {
        // Keeps decoded bitmaps in memory only, with nothing written to disk.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading_s)
                .showImageForEmptyUri(R.drawable.common_pic_loading_s)
                .showImageOnFail(R.drawable.common_pic_loading_s)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * 展示大图的Options
     */
    public static DisplayImageOptions getCtripDisplayLargeImageOption() {
        // Unlike the other presets, this one uses a separate drawable for each of loading, empty
        // uri and failure, and leaves the bitmap config at the builder's default.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(android.bookingcar.zuchebao.R.drawable.common_pic_loading_l)
                .showImageForEmptyUri(android.bookingcar.zuchebao.R.drawable.common_pic_no_image_l)
                .showImageOnFail(android.bookingcar.zuchebao.R.drawable.common_pic_load_fail_l)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static DrawableLoadListener getCtripImageLoadingListener() {
        // A new listener per call, so state set on it, such as a completion scale type, is not
        // shared between loads.
        return new CtripImageLoadingListener();
    }

    /**
     * 展示大图时的ImageLoadingListener
     */
    public static CtripLargeImageLoadingListener getCtripLargeImageLoadingListener(ImageView.ScaleType type, ProgressBar progressBar) {
        // The constructor takes the progress bar first and the scale type second, the reverse of
        // this method's parameter order.
        return new CtripLargeImageLoadingListener(progressBar, type);
    }
}
