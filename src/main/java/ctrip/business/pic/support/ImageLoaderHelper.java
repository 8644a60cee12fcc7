/*
 * Static entry points that send a URL to the shared CtripImageLoader, either into an ImageView or,
 * for loadImage, as a bitmap to a listener. Every method runs the same steps in order: it calls
 * ImageLoaderInitUtil.checkAndInitImageLoader, passes the URL through getImageUrl, then picks
 * display options and a listener. Options and most listeners come from AsyncImageLoaderHelper. The
 * large-image variants pair the large-image options with a listener that is given the ProgressBar
 * and CENTER_CROP.
 */
package ctrip.business.pic.support;

import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.common.ImageLoaderInitUtil;

public class ImageLoaderHelper {

    /**
     * 加载本地/网络图片
     * @param url
     * @param imageView
     */
    public static void displayImage(String url, ImageView imageView) {
        // The init check runs before CtripImageLoader.getInstance() here and in every other public
        // method, so each one can be the first call made.
        ImageLoaderInitUtil.checkAndInitImageLoader();
        // getImageUrl returns its argument unchanged, so the caller's string, null included,
        // reaches the loader as given.
        url = getImageUrl(url);
        CtripImageLoader.getInstance().displayImage(url, imageView, AsyncImageLoaderHelper.getCtripDispalyImageOption());
    }
    /**
     * 加载本地/网络图片
     * @param url
     * @param imageView
     * @param options display image options.
     * @param listener
     */
    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options,
                                    DrawableLoadListener listener) {
        ImageLoaderInitUtil.checkAndInitImageLoader();
        url = getImageUrl(url);
        CtripImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }
    /**
     * 加载大图，加载过程中显示进度条
     * @param imageView
     * @param url
     * @param progStyle
     */
    public static void displayLargeImage(ImageView imageView, String url, ProgressBar progStyle) {
        ImageLoaderInitUtil.checkAndInitImageLoader();
        url = getImageUrl(url);
        // This overload takes its listener from AsyncImageLoaderHelper, while the resFailImage
        // overload below builds its own listener so it can set a failure image on it.
        CtripLargeImageLoadingListener listener = AsyncImageLoaderHelper.getCtripLargeImageLoadingListener(ImageView.ScaleType.CENTER_CROP, progStyle);
        CtripImageLoader.getInstance().displayImage(url, imageView, AsyncImageLoaderHelper.getCtripDisplayLargeImageOption(), listener);
    }

    /**
     * 加载大图，使用小图样式的加载监听
     * @param imageView
     * @param url
     * @param progStyle
     */
    public static void displayLargeImageWithSmallStyle(ImageView imageView, String url, ProgressBar progStyle) {
        ImageLoaderInitUtil.checkAndInitImageLoader();
        url = getImageUrl(url);
        // The large-image options stay the same and only the listener changes to
        // CtripLargeImageLoadingListenerStyle2; unlike the line above, this listener is built here
        // rather than taken from AsyncImageLoaderHelper.
        CtripLargeImageLoadingListenerStyle2 listener = new CtripLargeImageLoadingListenerStyle2(progStyle, ImageView.ScaleType.CENTER_CROP);
        CtripImageLoader.getInstance().displayImage(url, imageView, AsyncImageLoaderHelper.getCtripDisplayLargeImageOption(), listener);
    }

    /**
     * 加载小图
     * @param imageView
     * @param url
     */
    public static void displaySmallImage(ImageView imageView, String url) {
        ImageLoaderInitUtil.checkAndInitImageLoader();
        url = getImageUrl(url);
        CtripImageLoader.getInstance().displayImage(url, imageView, AsyncImageLoaderHelper.getCtripDispalyImageOption(), AsyncImageLoaderHelper.getCtripImageLoadingListener());
    }

    /**
     * 只加载bitmap，不显示到控件上
     * @param imageUrl
     * @param imageLoadListener 加载结果监听
     */
    public static void loadImage(String imageUrl, final ImageLoadListener imageLoadListener) {
        ImageLoaderInitUtil.checkAndInitImageLoader();
        imageUrl = getImageUrl(imageUrl);
        // loadBitmap takes no view, so the result reaches the caller only through
        // imageLoadListener.
        CtripImageLoader.getInstance().loadBitmap(imageUrl, AsyncImageLoaderHelper.getCtripDispalyImageOption(), imageLoadListener);
    }


    /**
     * 加载大图，失败时显示指定图片
     * @param imageView
     * @param url
     * @param resFailImage 失败图片ID
     * @param progStyle
     */

    public static void displayLargeImage(ImageView imageView, String url, int resFailImage, ProgressBar progStyle) {
        ImageLoaderInitUtil.checkAndInitImageLoader();
        url = getImageUrl(url);
        // The listener is constructed here, not fetched, so that the failure image set on the next
        // line can belong to this listener.
        CtripLargeImageLoadingListener listener = new CtripLargeImageLoadingListener(progStyle, ImageView.ScaleType.CENTER_CROP);
        listener.setResFailImage(resFailImage);
        CtripImageLoader.getInstance().displayImage(url, imageView, AsyncImageLoaderHelper.getCtripDisplayLargeImageOption(), listener);
    }

    /**
     * 加载小图，失败时显示指定图片
     * @param imageView
     * @param url
     * @param resFailResId 失败图片ID
     */
    public static void displaySmallImage(ImageView imageView, String url, int resFailResId) {
        ImageLoaderInitUtil.checkAndInitImageLoader();
        url = getImageUrl(url);
        // The cast requires the helper's listener to be a CtripImageLoadingListener; any other
        // type would throw ClassCastException before the load starts.
        CtripImageLoadingListener listener = (CtripImageLoadingListener) AsyncImageLoaderHelper.getCtripImageLoadingListener();
        listener.setImageStateRes(resFailResId);
        DisplayImageOptions options;
        // If the id equals RES_EMPTY_IMAGE, the default options are used. Any other id, for
        // example a placeholder drawable, is also passed to the option builder so the options
        // carry it along with the listener.
        if(resFailResId == CtripImageLoadingListener.RES_EMPTY_IMAGE){
            options = AsyncImageLoaderHelper.getCtripDispalyImageOption();
        }else{
            options = AsyncImageLoaderHelper.getCtripDispalyImageOption(resFailResId);
        }
        CtripImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }


    /**
     * The drawable id goes only into the display options, and the view parameter comes last in
     * this overload, unlike the other three-argument ones.
     */
    public static void displayImage(String url, @DrawableRes int defaultImage, ImageView imageView) {
        ImageLoaderInitUtil.checkAndInitImageLoader();
        url = getImageUrl(url);
        CtripImageLoader.getInstance().displayImage(url, imageView, AsyncImageLoaderHelper.getCtripDispalyImageOption(defaultImage));
    }

    /**
     * This is an identity function: it returns the same string it receives.
     */
    private static String getImageUrl(String imageUrl){
        return imageUrl;
    }
}
