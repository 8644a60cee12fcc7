/*
 * Gives the app one shared entry point for image loading, and forwards every call to a loader
 * supplied through init. Each load method first checks that a loader is set and throws
 * IllegalStateException if it is not, so init must run before any image request.
 */
package ctrip.android.basebusiness;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * APP统一图片Loader封装
 */
public class BaseImageLoaderProxy implements BaseImageLoader {

    /**
     * The delegate that does the actual loading; it is null until init runs, and a later init call
     * replaces it.
     */
    private BaseImageLoader mImageLoader;

    public static BaseImageLoaderProxy getInstance() {
        return BaseImageLoaderProxy.Holder.instance;
    }

    private void checkImageLoaderProxy() {
        if (mImageLoader == null) {
            throw new IllegalStateException("BaseUIImageLoaderProxy must init before use it");
        }
    }

    private BaseImageLoaderProxy() {
    }

    public void init(BaseImageLoader imageLoader) {
        // Passing null here makes every later load call throw again.
        mImageLoader = imageLoader;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization ensures that happens only once.
     */
    private static class Holder {
        private static final BaseImageLoaderProxy instance = new BaseImageLoaderProxy();
    }

    @Override
    public void loadBitmap(String bitmapUri, ImageLoadListener listener) {
        checkImageLoaderProxy();
        mImageLoader.loadBitmap(bitmapUri, listener);
    }

    @Override
    public Bitmap loadBitmapSync(String bitmapUri) {
        checkImageLoaderProxy();
        return mImageLoader.loadBitmapSync(bitmapUri);
    }

    @Override
    public void loadBitmap(String bitmapUri, ImageView imageView, ImageLoadListener listener) {
        checkImageLoaderProxy();
        mImageLoader.loadBitmap(bitmapUri, imageView, listener);
    }

    @Override
    public void displayImage(String bitmapUri, ImageView imageView, DrawableLoadListener listener) {
        checkImageLoaderProxy();
        mImageLoader.displayImage(bitmapUri, imageView, listener);
    }

    /**
     * Callback used by displayImage; it reports a Drawable, whereas ImageLoadListener reports a
     * Bitmap.
     */
    public interface DrawableLoadListener {
        void onLoadingStarted(String imgUri, ImageView imageView);

        void onLoadingFailed(String imgUri, ImageView imageView, Throwable e);

        void onLoadingComplete(String imgUri, ImageView imageView, Drawable drawable);
    }

    public interface ImageLoadListener {
        void onLoadingStarted(String imgUri, ImageView imageView);

        void onLoadingFailed(String imgUri, ImageView imageView, Throwable t);

        void onLoadingComplete(String imgUri, ImageView imageView, Bitmap loadedImage);
    }
}
