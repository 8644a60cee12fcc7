/*
 * Lazily created singleton that forwards every IImageLoader call to an engine picked in init. Any
 * engine but GLIDE gets a new FrescoImageLoader configured from the context, while GLIDE installs
 * nothing. Until an engine is set, the display and bitmap calls return without doing anything and
 * getDiskCache returns null, so init must run first.
 */
package android.common.lib.imageloader;

import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.core.IImageLoader;
import android.common.lib.imageloader.core.ImageLoaderListener;
import android.common.lib.imageloader.core.ImageLoaderOptions;
import android.common.lib.imageloader.fresco.CtripImageLoaderConfig;
import android.common.lib.imageloader.fresco.FrescoImageLoader;
import android.common.lib.imageloader.utils.CommonUtil;
import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * ImageLoader 请求管理类
 *
 */
@SuppressWarnings("all")
public class ImageLoaderManager implements IImageLoader {

    private static ImageLoaderManager instance;
    /**
     * Stays null until initFresco runs; each forwarding method checks it first.
     */
    private IImageLoader imageLoader;

    private ImageLoaderManager() {
    }

    /**
     * The whole method is synchronized, so concurrent first calls still make one instance.
     */
    public synchronized static ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    /**
     * Null options make init fall back to ImageLoaderOptions.createDefault().
     */
    public void init(Context context) {
        this.init(context, null);
    }

    @Override
    public void init(Context context, ImageLoaderOptions options) {
        // Set before any engine is built, whichever engine is picked.
        CommonUtil.setContext(context);
        //初始化操作
        if (options == null) {
            //如果没有自动传递,采用默认配置
            options = ImageLoaderOptions.createDefault();
        }
        // Every value other than GLIDE falls to the default branch and gets Fresco.
        switch (options.getLoaderEngine()) {
            case GLIDE: {
                // A loader installed by an earlier Fresco init stays in place, since initGlide
                // leaves imageLoader as it is.
                initGlide(context);

                break;
            }
            default: {
                initFresco(context);
                break;
            }
        }

    }

    private void initFresco(Context context) {
        // Each call replaces the current loader; the configuration is attached before the loader's
        // own init, which receives null options.
        imageLoader = new FrescoImageLoader();
        ((FrescoImageLoader) imageLoader).setConfiguration(new CtripImageLoaderConfig.Builder(context).build());
        imageLoader.init(context, null);
    }

    // Glide 引擎暂未实现，不做任何初始化
    private void initGlide(Context context) {
    }

    @Override
    public void displayImage(String uri, @NonNull ImageView imageView) {
        // Returns silently before init, so calls made too early draw nothing and are not queued.
        if (imageLoader == null) {
            return;
        }
        imageLoader.displayImage(uri, imageView);
    }

    @Override
    public void displayImage(String uri, @NonNull ImageView imageView, DisplayImageOptions options) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.displayImage(uri, imageView, options);
    }

    @Override
    public void displayImage(String uri, @NonNull ImageView imageView, DisplayImageOptions options, ImageLoaderListener listener) {
        if (imageLoader == null) {
            return;
        }

        imageLoader.displayImage(uri, imageView, options, listener);
    }


    @Override
    public void loadBitmap(String uri, BitmapLoaderListener bitmapLoaderListener) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.loadBitmap(uri, bitmapLoaderListener);
    }

    @Override
    public void loadBitmap(String imageUri, DisplayImageOptions options, BitmapLoaderListener bitmapLoaderListener) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.loadBitmap(imageUri, options, bitmapLoaderListener);
    }

    @Override
    public File getDiskCache(String imageUri) {
        // Null here can mean no engine is set, not only a missing cache entry.
        if (imageLoader == null) {
            return null;
        }
        return imageLoader.getDiskCache(imageUri);
    }
}
