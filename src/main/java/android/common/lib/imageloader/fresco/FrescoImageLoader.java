/*
 * Puts images into ImageViews and loads plain bitmaps through Fresco's image pipeline.
 * setConfiguration must run before init and before any load, because both read the configuration's
 * context, default options and https flag. init then sets up Fresco once with an OkHttp network
 * fetcher, memory cache limits and a disk cache. The displayImage calls fill in default options,
 * rewrite the URL, then reuse or create one DraweeHolder per view and give it a new controller.
 * The loadBitmap calls fetch a decoded image straight from the pipeline and pass a copied bitmap
 * to a listener on the UI thread.
 */
package android.common.lib.imageloader.fresco;

import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.core.IImageLoader;
import android.common.lib.imageloader.core.ImageLoaderListener;
import android.common.lib.imageloader.core.ImageLoaderOptions;
import android.common.lib.imageloader.utils.WebpSupportUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;
import ctrip.foundation.util.StringUtil;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import ctrip.business.imageloader.view.CtripImageInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class FrescoImageLoader implements IImageLoader {


    private static final String TAG                 = "FrescoImageLoader";
    private static final int    MAX_HEAP_SIZE       = (int) Runtime.getRuntime().maxMemory();
    /**
     * The bitmap memory cache gets one seventh of the heap. For example, a 256 MB heap gives about
     * 36.5 MB, which init uses for both the cache size and the eviction queue size.
     */
    private static final int    MAX_MEMORY_CACHE    = MAX_HEAP_SIZE / 7;
    /**
     * This is 83,886,080 bytes, passed to setMaxCacheSize for the main disk cache in init.
     */
    private static final int    MAX_DISK_CACHE_SIZE = 80 * 1024 * 1024; // 80M

    /**
     * 15 seconds converted to 15000 ms. The read and write timeouts reuse the same value, so
     * changing this one changes all three.
     */
    private static final long CONNECT_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS);
    private static final long READ_TIMEOUT_MS    = CONNECT_TIMEOUT_MS;
    private static final long WRITE_TIMEOUT_MS   = READ_TIMEOUT_MS;

    /**
     * Stays null until setConfiguration runs. The display path checks it through
     * checkConfiguration; the bitmap and init paths read it directly.
     */
    private CtripImageLoaderConfig configuration;
    /**
     * Added to the view's id to form the tag key under which the holder is stored on the view.
     * View.setTag(int, Object) throws for keys that are not application resource ids, which is why
     * that store sits in a try.
     */
    private static final int     KEY_DRAWEE_HOLDER = 1000;
    /**
     * Chooses how a new dispatcher is wired to a view. When true, a view that implements
     * TemporaryDetachListener is also given the dispatcher, and a view that is already attached is
     * attached to the holder at once.
     */
    private static boolean       listViewFlag      = false;

    /**
     * Ties a holder's lifecycle to its view: attach and finish-temporary-detach call onAttach,
     * while detach and start-temporary-detach call onDetach. It is installed as the view's touch
     * listener, which lets displayImageInner find the holder again when the view carries no tag.
     */
    private static class DraweeHolderDispatcher implements View.OnAttachStateChangeListener, View.OnTouchListener, TemporaryDetachListener {
        private DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;
        private final View.OnTouchListener           listener;

        /**
         * The listener is whatever touch listener the view had before this dispatcher replaced it,
         * so earlier touch handling keeps running.
         */
        public DraweeHolderDispatcher(DraweeHolder<GenericDraweeHierarchy> draweeHolder, View.OnTouchListener listener) {
            this.mDraweeHolder = draweeHolder;
            this.listener = listener;
        }

        @Override
        public void onFinishTemporaryDetach(View view) {
            if (mDraweeHolder != null) {
                mDraweeHolder.onAttach();
            }
        }

        @Override
        public void onStartTemporaryDetach(View view) {
            if (mDraweeHolder != null) {
                mDraweeHolder.onDetach();
            }
        }

        /**
         * The earlier listener's return value is dropped. The result comes only from the holder's
         * controller, for example when tap to retry consumes the tap; with no holder it is false.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (listener != null) {
                listener.onTouch(v, event);
            }
            if (mDraweeHolder != null) {
                return mDraweeHolder.onTouchEvent(event);
            }
            return false;
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            if (mDraweeHolder != null) {
                mDraweeHolder.onAttach();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            if (mDraweeHolder != null) {
                mDraweeHolder.onDetach();
            }
        }

        public void setDraweeHolder(DraweeHolder<GenericDraweeHierarchy> mDraweeHolder) {
            this.mDraweeHolder = mDraweeHolder;
        }

        @Override
        public void onSaveTemporaryDetachListener(TemporaryDetachListener listener) {
        }
    }

    /**
     * Lets a view receive the dispatcher when listViewFlag is set. The dispatcher maps the start
     * and finish of a temporary detach to holder detach and attach.
     */
    public interface TemporaryDetachListener {
        void onFinishTemporaryDetach(View view);

        void onSaveTemporaryDetachListener(TemporaryDetachListener listener);

        void onStartTemporaryDetach(View view);
    }

    /**
     * Called first in displayImageInner, so a missing setConfiguration fails here with a clear
     * message rather than with a NullPointerException later.
     */
    private void checkConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException("CtripImageLoader must be init with configuration before using");
        }
    }

    /**
     * Rejects a null view, then edits its layout params in place. Missing params become 200x200
     * px, and WRAP_CONTENT on either axis becomes MATCH_PARENT; for example (WRAP_CONTENT, 120)
     * becomes (MATCH_PARENT, 120). The params are set back so the view lays itself out again.
     */
    private void checkTargetView(String imageUri, ImageView imageView) {
        if (imageView == null) {
            throw new IllegalArgumentException("Wrong arguments were passed to displayImage() method (ImageView reference must not be null)");
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(200, 200);
        }
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        imageView.setLayoutParams(params);
    }

    /**
     * Scales by the longer side: below 1664 keeps 1.0, from 1664 to 4989 gives 0.5, and 4990 or
     * more gives 0.25. For example, 3000x2000 scales by 0.5 to 1500x1000, and 6000x4000 scales by
     * 0.25 to the same 1500x1000.
     */
    private float computeScale(int w, int h) {
        float scale = 1.0f;
        int maxBmpDecodeSize = Math.max(w, h);
        if (maxBmpDecodeSize < 1664) {
            scale = 1.0f; // 不压缩,原图输出
        } else if (maxBmpDecodeSize < 4990) {
            scale = 0.50f; // 图片最大长度压缩到1/2
        } else {
            scale = 0.25f; // 图片最大长度压缩到1/4
        }
        return scale;
    }

    /**
     * Returns null only when there are no round params and no circle flag, which leaves the image
     * unrounded. The circle flag wins over any corner radii, while the border width and color
     * still apply. Radii are passed clockwise from the top left, the order setCornersRadii
     * expects.
     */
    private RoundingParams convertRoundingParams(RoundParams roundParams, boolean circleImage) {
        RoundingParams roundingParams = null;
        if (roundParams == null) {
            if (circleImage) {
                roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
            }
            return roundingParams;
        }
        roundingParams = new RoundingParams();
        roundingParams.setCornersRadii(roundParams.topLeft, roundParams.topRight, roundParams.bottomRight, roundParams.bottomLeft);
        roundingParams.setBorderWidth(roundParams.borderWidth);
        roundingParams.setBorderColor(roundParams.borderColor);
        if (circleImage) {
            roundingParams.setRoundAsCircle(true);
        }
        return roundingParams;
    }

    /**
     * targetType is the fallback, returned for any value with no case. MATRIX is mapped to
     * FOCUS_CROP. scaleType must be non-null, because a switch on null throws a
     * NullPointerException.
     */
    private ScalingUtils.ScaleType convertToFrescoScaleType(ImageView.ScaleType scaleType, ScalingUtils.ScaleType targetType) {
        switch (scaleType) {
            case CENTER:
                targetType = ScalingUtils.ScaleType.CENTER;
                break;
            case CENTER_CROP:
                targetType = ScalingUtils.ScaleType.CENTER_CROP;
                break;
            case CENTER_INSIDE:
                targetType = ScalingUtils.ScaleType.CENTER_INSIDE;
                break;
            case FIT_CENTER:
                targetType = ScalingUtils.ScaleType.FIT_CENTER;
                break;
            case FIT_START:
                targetType = ScalingUtils.ScaleType.FIT_START;
                break;
            case FIT_END:
                targetType = ScalingUtils.ScaleType.FIT_END;
                break;
            case FIT_XY:
                targetType = ScalingUtils.ScaleType.FIT_XY;
                break;
            case MATRIX:
                targetType = ScalingUtils.ScaleType.FOCUS_CROP;
                break;
            default:
                break;
        }
        return targetType;
    }

    /**
     * Without resize options from the caller, the request is sized to the screen; a 1080x2340
     * display gives ResizeOptions(1080, 2340). With downsampling enabled in init, decoded images
     * are reduced toward that size. Auto rotation turns images using their orientation data.
     */
    private ImageRequest createImageRequest(Context context, Uri uri, DisplayImageOptions options) {
        ResizeOptions resizeOptions = null;
        if (options != null && options.getResizeOptions() != null) {
            resizeOptions = new ResizeOptions(options.getResizeOptions().width, options.getResizeOptions().height);
        } else {
            resizeOptions = new ResizeOptions(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
        }
        String logReqSize = "ResizeOptions=" + resizeOptions.height + "," + resizeOptions.height;

        ImageDecodeOptionsBuilder imdob = new ImageDecodeOptionsBuilder();

        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(resizeOptions)
                .setRotationOptions(RotationOptions.autoRotate());

        String logDiskCache = "diskCache:" + Fresco.getImagePipeline().isInDiskCacheSync(uri) + "," + Fresco.getImagePipeline().isInBitmapMemoryCache(uri);
        // With null options the request keeps the disk cache and the default decode settings.
        if (options != null) {
            if (!options.isCacheOnDisk()) {
                imageRequestBuilder.disableDiskCache();
            }
            if (options.getBitmapConfig() != null) {
                imdob.setBitmapConfig(options.getBitmapConfig());
            }
            if (options.isStaticImage()) {
                // Forces a static decode, so an animated image shows a single frame.
                imdob.setForceStaticImage(true);
            }
            if (options.getUbtMapData() != null) {
                String logExternal = "ubt data=" + options.getUbtMapData().toString();
            }
        }
        // Decode options are built only after every option has been applied to the builder, so
        // both the bitmap config and the static flag take effect.
        imageRequestBuilder.setImageDecodeOptions(imdob.build());
        return imageRequestBuilder.build();
    }

    /**
     * Returns early with no listener call when options is null. The public displayImage fills in
     * defaults first, so this happens only when the defaults are null too.
     */
    private void displayImageInner(String uri, final ImageView imageView, DisplayImageOptions options,
                                   final ImageLoaderListener loadListener) {
        checkConfiguration();
        checkTargetView(uri, imageView);

        if (options == null) {
            return;
        }

        // The empty-URI image also serves as the retry image in the hierarchy below.
        final Drawable placeholderDrawable = options.getImageOnLoading(configuration.context.getResources());
        final Drawable failureDrawable = options.getImageOnFail(configuration.context.getResources());
        final Drawable retryDrawable = options.getImageForEmptyUri(configuration.context.getResources());

        // An empty URI shows the empty-URI image and reports failure with "url is null". The
        // holder and its controller are left as they were.
        if (TextUtils.isEmpty(uri)) {
            if (retryDrawable != null) {
                imageView.setImageDrawable(retryDrawable);
            }
            if (loadListener != null) {
                loadListener.onLoadingFailed(uri, imageView, new Exception("url is null"));
            }
            return;
        }

        // Every listener callback gets the caller's uri, never the rewritten realUrl.
        String realUrl = transUrl(uri);
        String logUrl = "image url=" + realUrl;
        if (options.getEnableWebp()) {
            realUrl = WebpSupportUtils.getWebpUrl(realUrl);
        }
        final Uri mUri = Uri.parse(realUrl);

        if (loadListener != null) {
            loadListener.onLoadingStarted(uri, imageView);
        }

        final DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;

        // The holder is cached on the view under id + KEY_DRAWEE_HOLDER; when the view cannot be
        // tagged, the holder is found through the dispatcher set as its touch listener.
        Object tag = imageView.getTag(imageView.getId() + KEY_DRAWEE_HOLDER);
        if (!(tag instanceof DraweeHolder<?>)) {
            View.OnTouchListener currentTouchListener = TouchListenerUtils.getOnTouchListener(imageView);
            if (currentTouchListener instanceof DraweeHolderDispatcher) {
                tag = ((DraweeHolderDispatcher) currentTouchListener).mDraweeHolder;
            }
        }

        if (tag instanceof DraweeHolder<?>) {
            mDraweeHolder = (DraweeHolder<GenericDraweeHierarchy>) tag;
            // A reused holder is detached before its controller is replaced; it is attached again
            // once the new controller is set if the view is attached, or later by the dispatcher.
            mDraweeHolder.onDetach();
        } else {
            // The new holder starts with no hierarchy, so the hasHierarchy branch below builds
            // one.
            mDraweeHolder = DraweeHolder.create(null, configuration.context);

            // Captured before setOnTouchListener replaces it, so the dispatcher can still forward
            // touches to it.
            View.OnTouchListener onTouchListener = TouchListenerUtils.getOnTouchListener(imageView);
            DraweeHolderDispatcher dispatcher = new DraweeHolderDispatcher(mDraweeHolder, onTouchListener);
            // In this branch the dispatcher is not told about a view that is already attached. The
            // attach after setController below covers that case.
            if (!listViewFlag) {
                imageView.addOnAttachStateChangeListener(dispatcher);
            } else {
                if (imageView instanceof TemporaryDetachListener) {
                    ((TemporaryDetachListener) imageView).onSaveTemporaryDetachListener(dispatcher);
                }
                if (ViewCompat.isAttachedToWindow(imageView)) {
                    dispatcher.onViewAttachedToWindow(imageView);
                }
                imageView.addOnAttachStateChangeListener(dispatcher);
            }
            imageView.setOnTouchListener(dispatcher);
            // Views with NO_ID get no tag. Later calls then find the holder only through the
            // dispatcher installed as the touch listener.
            if (imageView.getId() != View.NO_ID) {
                try {
                    imageView.setTag(imageView.getId() + KEY_DRAWEE_HOLDER, mDraweeHolder);
                } catch (Exception ignore) {
                }
            }
        }
        ImageRequest request = createImageRequest(configuration.context, mUri, options);
        // The scale type in options wins over the view's own scale type; values with no mapping
        // fall back to FIT_CENTER.
        ScalingUtils.ScaleType targetScaleType = null;
        if (imageView == null) {
            targetScaleType = ScalingUtils.ScaleType.CENTER_CROP;
        } else {
            targetScaleType = convertToFrescoScaleType(imageView.getScaleType(), ScalingUtils.ScaleType.FIT_CENTER);
        }
        if (options.getScaleType() != null) {
            targetScaleType = convertToFrescoScaleType(options.getScaleType(), ScalingUtils.ScaleType.FIT_CENTER);
        }

        // The fade duration and the actual image scale type are fixed when the hierarchy is built.
        // A reused hierarchy keeps them, and only its placeholders and rounding are updated below.
        if (!mDraweeHolder.hasHierarchy()) {
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(configuration.context.getResources())
                    .setFadeDuration(options.getFadeDuration()).setActualImageScaleType(targetScaleType).build();

            if (placeholderDrawable == null) {
                hierarchy.setPlaceholderImage(null);
            } else {
                hierarchy.setPlaceholderImage(placeholderDrawable, targetScaleType);
            }
            if (failureDrawable == null) {
                hierarchy.setFailureImage(null);
            } else {
                hierarchy.setFailureImage(failureDrawable, targetScaleType);
            }
            if (retryDrawable == null) {
                hierarchy.setRetryImage(null);
            } else {
                hierarchy.setRetryImage(retryDrawable, targetScaleType);
            }
            RoundingParams roundingParams = convertRoundingParams(options.getRoundParams(), options.isCircleImage());
            hierarchy.setRoundingParams(roundingParams);
            mDraweeHolder.setHierarchy(hierarchy);
        } else {
            // 复用的hierarchy也要重新设置各占位图,为null时同样清除
            if (mDraweeHolder.getHierarchy() != null) {
                if (placeholderDrawable == null) {
                    mDraweeHolder.getHierarchy().setPlaceholderImage(null);
                } else {
                    mDraweeHolder.getHierarchy().setPlaceholderImage(placeholderDrawable, targetScaleType);
                }

                if (failureDrawable == null) {
                    mDraweeHolder.getHierarchy().setFailureImage(null);
                } else {
                    mDraweeHolder.getHierarchy().setFailureImage(failureDrawable, targetScaleType);
                }

                if (retryDrawable == null) {
                    mDraweeHolder.getHierarchy().setRetryImage(null);
                } else {
                    mDraweeHolder.getHierarchy().setRetryImage(retryDrawable, targetScaleType);
                }

                // Null from convertRoundingParams removes any rounding left from an earlier call
                // on this view.
                mDraweeHolder.getHierarchy().setRoundingParams(convertRoundingParams(options.getRoundParams(), options.isCircleImage()));
            }
        }

        // Animated images start playing as soon as they are set. Tap to retry follows the options.
        PipelineDraweeControllerBuilder builder = Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(options.getTapToRetryEnabled())
                .setAutoPlayAnimations(true)
                .setControllerListener(new ControllerListener<ImageInfo>() {

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        String logErrMsg = "onFailure, errMsg=" + throwable.getMessage();
                        if (loadListener != null) {
                            loadListener.onLoadingFailed(uri, imageView, throwable);
                        }
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (loadListener != null) {
                            loadListener.onLoadingComplete(uri, imageView, mDraweeHolder.getTopLevelDrawable());
                            if (loadListener instanceof DrawableInfoListener) {
                                CtripImageInfo ctripImageInfo = new CtripImageInfo();
                                ctripImageInfo.setWidth(imageInfo.getWidth());
                                ctripImageInfo.setHeight(imageInfo.getHeight());
                                ((DrawableInfoListener) loadListener).onLoadingComplete(uri, imageView,
                                        mDraweeHolder.getTopLevelDrawable(), ctripImageInfo);
                            }
                        }
                        // Eviction runs even when there is no listener, so an image shown without
                        // memory caching is decoded again on its next load.
                        if (!options.isCacheInMemory()) {
                            // clear the bitmap memory cache
                            Fresco.getImagePipeline().evictFromMemoryCache(mUri);
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                        String logErrMsg = "onIntermediateImageFailed, errMsg=" + throwable.getMessage();
                    }

                    @Override
                    public void onRelease(String id) {
                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {
                    }
                });

        // Passing the old controller lets the builder reuse it with the new request where it can,
        // instead of creating another one.
        AbstractDraweeController controller = builder.setOldController(mDraweeHolder.getController()).build();
        mDraweeHolder.setController(controller);
        // A detached view is attached later, when the dispatcher sees onViewAttachedToWindow.
        if (ViewCompat.isAttachedToWindow(imageView)) {
            mDraweeHolder.onAttach();
        }

        // The same top-level drawable comes back for a reused hierarchy, so setting it again keeps
        // the view bound to this holder.
        imageView.setImageDrawable(mDraweeHolder.getTopLevelDrawable());
    }

    /**
     * Timeouts of 15 s each. The pool keeps up to 5 idle connections, each for up to 60 s.
     */
    private OkHttpClient getOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder builder = okHttpClient.newBuilder()
                .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(5, 60000, TimeUnit.MILLISECONDS));
        return builder.build();
    }

    /**
     * The options the caller passed are kept apart from the defaults substituted below, because
     * only those decide whether the memory cache is cleared. configuration must already be set,
     * since its defaults and context are read here.
     */
    private void loadBitmapInner(String uri, DisplayImageOptions options, final BitmapLoaderListener imageLoadListener) {
        final DisplayImageOptions originalOptions = options;
        if (options == null) {
            options = configuration.defaultDisplayImageOptions;
        }

        // An empty URI fails at once with a null view. onLoadingStarted is never called in that
        // case.
        if (TextUtils.isEmpty(uri)) {
            if (imageLoadListener != null) {
                imageLoadListener.onLoadingFailed(uri, null, new Exception("url is null"));
            }
            return;
        }
        String realUrl = transUrl(uri);

        if (options.getEnableWebp()) {
            realUrl = WebpSupportUtils.getWebpUrl(realUrl);
        }
        final Uri mUri = Uri.parse(realUrl);

        final ImageRequest request = createImageRequest(configuration.context, mUri, options);

        if (imageLoadListener != null) {
            imageLoadListener.onLoadingStarted(uri, null);
        }

        final ImagePipeline imagePipeline = Fresco.getImagePipeline();

        // 加载完成，尝试清除内存缓存
        final Runnable clearMemCacheRunnable = () -> {
            // The cache is cleared only when the caller passed options that turn memory caching
            // off. With null options the defaults drive the request, but the cache is always kept.
            if (originalOptions == null || originalOptions.isCacheInMemory()) {
                return;
            }
            imagePipeline.evictFromMemoryCache(mUri);
        };

        // With the UI-thread immediate executor, the callbacks below run on the main thread.
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, configuration.context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(final Bitmap bitmap) {
                // Only a finished result is turned into a bitmap. Results that arrive before the
                // end are skipped, though each still runs the eviction step.
                if (dataSource.isFinished() && bitmap != null) {
                    Matrix matrix = null;
                    // Local images are shrunk with computeScale. Network images get a null matrix
                    // and are copied at full size. For example, a local 4000x3000 file comes back
                    // as 2000x1500.
                    if (!(uri.startsWith("http") || uri.startsWith("https"))) { // 本地大图需要处理
                        matrix = new Matrix();
                        float scale = computeScale(bitmap.getWidth(), bitmap.getHeight());
                        matrix.setScale(scale, scale);
                    }
                    String logMatrix = "matrix=" + matrix;
                    String logSize = " width:" + bitmap.getWidth() + "," + bitmap.getHeight() + "," + bitmap.getByteCount();
                    // Copies the whole bitmap through the matrix, with filtering on so scaled
                    // pixels are smoothed.
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    String logUrl = "url=" + uri;
                    logSize = " width:" + scaledBitmap.getWidth() + "," + scaledBitmap.getHeight() + "," + scaledBitmap.getByteCount();

                    if (imageLoadListener != null) {
                        imageLoadListener.onLoadingComplete(uri, null, scaledBitmap);
                    }
                    // Closed only after the listener returns, so the decoded image stays held
                    // while the listener runs.
                    dataSource.close();
                }
                clearMemCacheRunnable.run();
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (imageLoadListener != null) {
                    imageLoadListener.onLoadingFailed(uri, null, dataSource.getFailureCause());
                }
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    private String transUrl(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        uri = uri.trim();
        if (uri.startsWith("//")) {
            if (configuration.httpsMode) {
                uri = "https:" + uri;
            } else {
                uri = "http:" + uri;
            }
            String logMsg = "trans \\/\\/ urls :" + uri;
        }
        if (configuration.httpsMode && uri.startsWith("http://") && StringUtil.isCtripURL(uri)) {
            uri = "https://" + uri.substring(7);
        }
        // Any value without a known scheme is treated as a local file path.
        if (!(uri.startsWith("http") || uri.startsWith("https") || uri.startsWith("file://") || uri.startsWith("content://"))) {
            uri = "file://" + uri;
        }

        if (IMPlusEnvUtils.getEnvType() == IMPlusEnv.FAT && uri.startsWith("https")) {
            uri = uri.replace("https://", "http://");
        }
        return uri;
    }

    @Override
    public void displayImage(String uri, @NonNull ImageView imageView) {
        displayImage(uri, imageView, null, null);
    }

    @Override
    public File getDiskCache(String uri) {
        BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(Uri.parse((uri)).toString()));
        if (resource != null) {
            return ((FileBinaryResource) resource).getFile();
        }
        return null;
    }

    @Override
    public void init(Context context, ImageLoaderOptions imageLoaderOption) {
        OkHttpClient okkHttpClient = getOkHttpClient();
        OkHttpNetworkFetcher frescoOkhttpNetworkFetch = new OkHttpNetworkFetcher(okkHttpClient);
        // Argument order is max cache size, max entries, eviction queue size, eviction queue
        // entries and max entry size. Only the two byte limits are bounded, each to one seventh of
        // the heap.
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(MAX_MEMORY_CACHE,
                Integer.MAX_VALUE, MAX_MEMORY_CACHE, Integer.MAX_VALUE, Integer.MAX_VALUE);

        // Files go under the app's cache directory in fresco_cache, capped at 80 MB.
        final DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(configuration.context)
                .setBaseDirectoryPath(configuration.context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName("fresco_cache")
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .build();

        final MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                // Trim types are matched by their suggested ratio, so any type whose ratio equals
                // one of these three also clears every memory cache.
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio ||
                        MemoryTrimType.OnSystemLowMemoryWhileAppInBackgroundLowSeverity.getSuggestedTrimRatio() == suggestedTrimRatio ||
                        MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    Fresco.getImagePipeline().clearMemoryCaches();
                }
            }
        });

        Set<RequestListener> requestListeners = new HashSet<>();
        // The listener set is given to the pipeline, so this one listener sees every request.
        requestListeners.add(new CtripImageRequestListener());

        // Downsampling lets the ResizeOptions from createImageRequest reduce non-JPEG images as
        // well. RGB_565 uses 2 bytes per pixel, so a 1080x1920 bitmap takes about 4.1 MB instead
        // of 8.3 MB, unless a request sets its own bitmap config.
        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(configuration.context)
                .setDownsampleEnabled(true).setNetworkFetcher(frescoOkhttpNetworkFetch)
                // encoded images in Java buffers: Fresco's native memory library is not on every host (the JVM)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setBitmapsConfig(Bitmap.Config.RGB_565).setRequestListeners(requestListeners)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return bitmapCacheParams;
                    }
                }).setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry);
        // Turns on Fresco's own WebP handling, which backs the URLs produced by the WebP rewrite.
        configBuilder.experiment().setWebpSupportEnabled(true);
        ImagePipelineConfig config = configBuilder.build();
        // Sets up Fresco for the whole process. Every Fresco.getImagePipeline call in the load
        // paths depends on this having run.
        Fresco.initialize(configuration.context, config);
    }

    @Override
    public void loadBitmap(String uri, BitmapLoaderListener imageLoadListener) {
        // Passing the defaults as non-null options means eviction follows the defaults'
        // cacheInMemory flag, unlike passing null to the three-argument form.
        loadBitmap(uri, configuration.defaultDisplayImageOptions, imageLoadListener);
    }

    public void setConfiguration(CtripImageLoaderConfig configuration) {
        this.configuration = configuration;
    }

    @Override
    public void displayImage(String uri, @NonNull ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, null);
    }

    @Override
    public void loadBitmap(String uri, DisplayImageOptions options, BitmapLoaderListener imageLoadListener) {
        loadBitmapInner(uri, options, imageLoadListener);
    }

    @Override
    public void displayImage(String uri, @NonNull final ImageView imageView, DisplayImageOptions options, final ImageLoaderListener loadListener) {
        if (options == null) {
            options = configuration.defaultDisplayImageOptions;
        }

        displayImageInner(uri, imageView, options, loadListener);
    }
}
