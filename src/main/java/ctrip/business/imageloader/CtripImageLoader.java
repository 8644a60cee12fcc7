/*
 * Loads images through Fresco on Android from one shared instance. init builds an OkHttp client
 * with a proxy interceptor, request logging and user-agent and vid headers, sizes the bitmap
 * memory cache and the disk cache, and initializes Fresco once; checkInit runs init on demand from
 * whatever configuration init or lazyInit stored. Every entry point rewrites the URL with transUrl
 * and builds its request with createImageRequest, which picks resize bounds and records
 * per-request UBT data in a weak map. displayImage drives a DraweeHolder kept on a plain
 * ImageView, loadBitmap delivers decoded bitmaps asynchronously or by blocking, and
 * saveOriginImage writes the encoded bytes to a file. Loading before any configuration is set
 * throws IllegalStateException from checkInit.
 */
package ctrip.business.imageloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Predicate;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.transcoder.SimpleImageTranscoderFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import ctrip.android.http.SSLPinningFactory;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager.CtripMobileConfigModel;
import ctrip.business.OverSeaSupportManager;
import ctrip.business.imageloader.listener.CtripCacheEventListenerWrapper;
import ctrip.business.imageloader.listener.CtripImageRequestListener;
import ctrip.business.imageloader.listener.DrawableInfoListener;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.business.imageloader.listener.ImageSaveListener;
import ctrip.business.imageloader.util.LogDelegateUtil;
import android.common.lib.imageloader.fresco.TouchListenerUtils;
import ctrip.business.imageloader.util.WebpSupportUtils;
import ctrip.business.imageloader.view.CtripImageInfo;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.business.proxy.IHttpResourceRequestProxy;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.filestorage.inner.CTCacheStorageUtil;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 携程图片加载器类[单例基于Fresco]
 * 四种加载图片方式
 * 1. displayImage(String imageUrl, ImageView targetView),用于直接显示图片
 * 2. loadBitmap(String imageUrl, ImageLoadListener imageLoadListener),用于异步下载图片，不显示图片
 * 3. Bitmap loadBitmapSync(String imageUrl, DisplayImageOptions options),用于同步下载图片，不显示图片
 * 4. saveOriginImage(String url, String savePath, DisplayImageOptions options, ImageSaveListener saveListener),用于保存图片
 */

public class CtripImageLoader {

    static final String TAG = "CtripImageLoader";

    private static final String FRESCO_CACHE_DIR = "fresco_cache";
    /**
     * Written once under the class lock in getInstance; volatile so a thread that sees it non-null
     * also sees the finished construction.
     */
    private static volatile CtripImageLoader instance;
    /**
     * Runtime.maxMemory() returns a long, so it is clamped to Integer.MAX_VALUE before the int
     * cast. With a 512 MB heap this is 536870912, and the default memory cache below becomes
     * 536870912 / 7 = 76695844 bytes.
     */
    private static final int MAX_HEAP_SIZE = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
    //最大内存缓存 1/7
    private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 7;
    //最大硬盘缓存 80M
    private static final int MAX_DISK_CACHE_SIZE = 80 * 1024 * 1024;

    /**
     * Chooses how displayImageInner ties a newly created holder to its view; it starts false, and
     * in that branch only the attach-state listener is registered.
     */
    private static boolean listViewFlag = false;
    /**
     * Offset added to the view's id to form the tag key under which displayImageInner caches a
     * DraweeHolder on the view.
     */
    private static final int KEY_DRAWEEHOLDER = 1000;
    private static final int KEY_HIERARCHY = KEY_DRAWEEHOLDER + 22;
    //connect超时时间
    private static final int CONNECT_TIMEOUT = 15000;
    //read超时时间
    private static final int READ_TIMEOUT = 15000;
    //write超时时间
    private static final int WRITE_TIMEOUT = 15000;
    /**
     * Fallback for the "ratio" key of the ImageInspect config: a loaded image is flagged when its
     * pixel area exceeds the view's pixel area by more than this factor.
     */
    private static final double IMAGE_INSPECT_RATIO_DEFAULT = 3f;

    private static final String ERROR_INIT_CONFIG_WITH_NULL = "CtripImageLoader configuration can not be initialized with null";
    private static final String ERROR_NOT_INIT = "CtripImageLoader must be init with configuration before using";
    /**
     * UBT data of the requests this loader builds (Fresco's ImageRequest carries none); a request
     * absent here came from elsewhere, e.g. a React-Native image.
     */
    private static final Map<ImageRequest, Map<String, String>> REQUEST_UBT_DATA = Collections.synchronizedMap(new WeakHashMap<ImageRequest, Map<String, String>>());

    /**
     * Returns the map that createImageRequest recorded, or null for a request built elsewhere;
     * because the keys are weak, an entry vanishes once its request is garbage collected.
     */
    public static Map<String, String> getUbtData(ImageRequest request) {
        return REQUEST_UBT_DATA.get(request);
    }

    /**
     * True when createImageRequest never recorded this request; a recorded request stays a key
     * even when its value is null.
     */
    public static boolean isFromRN(ImageRequest request) {
        return !REQUEST_UBT_DATA.containsKey(request);
    }
    private static final String ERROR_WRONG_ARGUMENTS = "Wrong arguments were passed to displayImage() method (ImageView reference must not be null)";
    /**
     * Filled from DeviceUtil in init while still empty; init copies it into the header
     * interceptor, so setImageRequestUserAgent only changes the sent header if it runs before
     * init.
     */
    private String userAgent = "";

    /**
     * Set by init or lazyInit; checkInit throws while it is null and otherwise uses it to run init
     * on first use.
     */
    CtripImageLoaderConfig configuration;
    /**
     * Created in init around the same cache event listener the disk cache uses; null until init
     * has run.
     */
    ImageCacheController imageCacheController;
    /**
     * Becomes true only at the very end of init, after Fresco.initialize, and is read outside the
     * lock in checkInit, hence volatile.
     */
    private volatile boolean initialized = false;
    /**
     * Fetched lazily by the network interceptor on the first request and reused for all later
     * ones.
     */
    private IHttpResourceRequestProxy mHttpResourceRequestProxy;
    /**
     * When non-null at the time init runs, its socket factory, trust manager and interceptor are
     * added to the OkHttp client.
     */
    private SSLPinningFactory mSSLPinningFactory;
    /**
     * Private so that getInstance is the only way to obtain the loader.
     */
    private CtripImageLoader(){

    }

    /**
     * Maps the loader's corner and border settings onto Fresco's RoundingParams; a null input
     * yields null, which clears rounding on the hierarchy. Radii go in Fresco's clockwise order:
     * top-left, top-right, bottom-right, bottom-left.
     */
    private RoundingParams convertRoundingParams(RoundParams roundParams) {
        if (null == roundParams) {
            return null;
        }
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadii(roundParams.topLeft, roundParams.topRight, roundParams.bottomRight, roundParams.bottomLeft);
        roundingParams.setBorderWidth(roundParams.borderWidth);
        roundingParams.setBorderColor(roundParams.borderColor);
        return roundingParams;
    }

    /**
     * The extended scale type wins when it is one of the four custom crops; otherwise the platform
     * scale type is mapped one to one, with MATRIX becoming FOCUS_CROP. The platform scaleType
     * must be non-null, since a switch on a null enum throws NullPointerException;
     * defaultScaleType only covers values not listed.
     */
    private ScalingUtils.ScaleType convertToFrescoScaleType(ImageView.ScaleType scaleType, DisplayImageOptions.ScaleTypeExt scaleExt, ScalingUtils.ScaleType defaultScaleType) {
        if (scaleExt != null) {
            switch (scaleExt) {
                case CENTER_CROP_FIT_HEIGHT:
                    return FitHeightScaleType.INSTANCE;
                case CENTER_CROP_FIT_WIDTH:
                    return FitWidthScaleType.INSTANCE;
                case TOP_CROP:
                    return TopCropScaleType.INSTANCE;
                case BOTTOM_CROP:
                    return BottomCropScaleType.INSTANCE;
                // Any other extended value falls through to the mapping of the platform scale
                // type.
                default:
                    break;
            }
        }
        switch (scaleType) {
            case CENTER:
                return ScalingUtils.ScaleType.CENTER;
            case CENTER_CROP:
                return ScalingUtils.ScaleType.CENTER_CROP;
            case CENTER_INSIDE:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            case FIT_CENTER:
                return ScalingUtils.ScaleType.FIT_CENTER;
            case FIT_START:
                return ScalingUtils.ScaleType.FIT_START;
            case FIT_END:
                return ScalingUtils.ScaleType.FIT_END;
            case FIT_XY:
                return ScalingUtils.ScaleType.FIT_XY;
            case MATRIX:
                return ScalingUtils.ScaleType.FOCUS_CROP;
            default:
                return defaultScaleType;
        }
    }

    /**
     * Binds a Fresco DraweeHolder to a plain ImageView: it finds or creates the holder, builds or
     * reuses its hierarchy, swaps in a controller for the new request and then shows the holder's
     * top-level drawable in the view. The listener hears started, then complete or failed; options
     * must be non-null, which displayImage ensures by falling back to the defaults.
     */
    private void displayImageInner(final String url, final ImageView targetView, final DisplayImageOptions options, final DrawableLoadListener loadListener) {
        checkInit();
        if (targetView == null) {
            throw new IllegalArgumentException(ERROR_WRONG_ARGUMENTS);
        }
        // All three drawables are resolved up front from the application context's resources, so
        // both the empty-URL branch and the hierarchy built below can use them.
        final Drawable imageOnLoading = options.getImageOnLoading(configuration.context.getResources());
        final Drawable imageOnFail = options.getImageOnFail(configuration.context.getResources());
        final Drawable imageForEmptyUri = options.getImageForEmptyUri(configuration.context.getResources());

        if (!StringUtil.isEmpty(url) && !url.startsWith("http")) {
        }
        // An empty URL never creates a holder or a request: the empty-URI drawable is set directly
        // if present, and the listener gets onLoadingFailed without a prior onLoadingStarted.
        if (StringUtil.isEmpty(url)) {
            if (imageForEmptyUri != null) {
                targetView.setImageDrawable(imageForEmptyUri);
            }
            if (loadListener != null) {
                loadListener.onLoadingFailed(url, targetView, new Exception("url is null"));
            }
            return;
        }

        // The same rewritten URI feeds the request and the memory eviction in onFinalImageSet, so
        // both act on one cache key source.
        final Uri uri = Uri.parse(transUrl(url, options));

        // Started is reported only once the URL is known to be non-empty.
        if (loadListener != null) {
            loadListener.onLoadingStarted(url, targetView);
        }

        DraweeHolder draweeHolder;
        // The holder is cached in a view tag keyed by the view id plus KEY_DRAWEEHOLDER; a view
        // that cannot be tagged so (no id, or a generated one) has its holder found through the
        // dispatcher set as its touch listener.
        Object oldDraweeHolder = targetView.getTag(targetView.getId() + KEY_DRAWEEHOLDER);
        // No tagged holder was found, for example because the view has no id; the dispatcher
        // installed as touch listener on an earlier call still carries the holder.
        if (!(oldDraweeHolder instanceof DraweeHolder)) {
            View.OnTouchListener currentListener = TouchListenerUtils.getOnTouchListener(targetView);
            if (currentListener instanceof DraweeHolderDispatcher) {
                oldDraweeHolder = ((DraweeHolderDispatcher) currentListener).mDraweeHolder;
            }
        }
        if (oldDraweeHolder != null && oldDraweeHolder instanceof DraweeHolder) {
            draweeHolder = (DraweeHolder) oldDraweeHolder;
            // A reused holder is detached before its controller is swapped, so the old request is
            // released; it is attached again once the new controller is set if the view is on a
            // window, and otherwise through the dispatcher's attach callbacks.
            draweeHolder.onDetach();
            LogDelegateUtil.d(TAG, "get DraweeHolder from targetView tag");
        } else {
            // Created without a hierarchy; one is always set below, because hasHierarchy() is
            // false for a fresh holder.
            draweeHolder = DraweeHolder.create(null, configuration.context);
            LogDelegateUtil.d(TAG, "create a new DraweeHolder");
            // The view's current touch listener is captured so the dispatcher can forward events
            // to it after replacing it.
            final View.OnTouchListener oldListener = TouchListenerUtils.getOnTouchListener(targetView);
            DraweeHolderDispatcher mDraweeHolderDispatcher = new DraweeHolderDispatcher(draweeHolder, oldListener);
            // Here attachment relies on the attach-state listener plus the explicit onAttach after
            // the controller is set; the other branch also hands the dispatcher to views
            // implementing TemporaryDetachListener and attaches at once when the view is already
            // on a window.
            if (!listViewFlag) {
                targetView.addOnAttachStateChangeListener(mDraweeHolderDispatcher);
            } else {
                if (targetView instanceof TemporaryDetachListener) {
                    ((TemporaryDetachListener) targetView).onSaveTemporaryDetachListener(mDraweeHolderDispatcher);
                }
                //是否绑定到窗口
                if (ViewCompat.isAttachedToWindow(targetView)) {
                    // addOnAttachStateChangeListener does not fire for a view that is already
                    // attached, so the attach is issued by hand.
                    mDraweeHolderDispatcher.onViewAttachedToWindow(targetView);
                }
                targetView.addOnAttachStateChangeListener(mDraweeHolderDispatcher);
            }
            // Replaces any previous touch listener; the dispatcher calls the captured one first
            // and then feeds the event to the holder for tap-to-retry.
            targetView.setOnTouchListener(mDraweeHolderDispatcher);

            // View.setTag(int, Object) throws IllegalArgumentException for keys that are not
            // application resource ids, so the derived key can be rejected; the holder is then
            // found again through the dispatcher.
            if (targetView.getId() != View.NO_ID) {
                try {
                    targetView.setTag(targetView.getId() + KEY_DRAWEEHOLDER, draweeHolder);
                } catch (Exception e) {
                    LogDelegateUtil.e(TAG, "error when targetView setTag");
                }
            }
        }
        // Final copy so the controller listener and its helper methods can reach the holder.
        final DraweeHolder mDraweeHolder = draweeHolder;

        // Passing the view lets createImageRequest bound the decode by the view's size once it has
        // been laid out.
        final ImageRequest imageRequest = createImageRequest(configuration.context, targetView, uri, options);
        // Each scale type starts from the view's own scale type and is replaced by the matching
        // option when that is set; only the actual-image type takes the extended scale type into
        // account.
        ScalingUtils.ScaleType actualImageScaleTypeFinal, placeholderImageScaleTypeFinal, failureImageScaleTypeFinal;

        //set actual image scale type
        actualImageScaleTypeFinal = targetView == null ? ScalingUtils.ScaleType.CENTER_CROP : convertToFrescoScaleType(targetView.getScaleType(), options.getScaleTypeExt(), ScalingUtils.ScaleType.FIT_CENTER);
        if (options.getScaleType() != null) {
            actualImageScaleTypeFinal = convertToFrescoScaleType(options.getScaleType(), options.getScaleTypeExt(), ScalingUtils.ScaleType.FIT_CENTER);
        }

        //set placeholder image scale type
        placeholderImageScaleTypeFinal = targetView == null ? ScalingUtils.ScaleType.CENTER_CROP : convertToFrescoScaleType(targetView.getScaleType(), null, ScalingUtils.ScaleType.FIT_CENTER);
        if (options.getEmptyScaleType() != null) {
            placeholderImageScaleTypeFinal = convertToFrescoScaleType(options.getEmptyScaleType(), null, ScalingUtils.ScaleType.FIT_CENTER);
        }

        //set failure image scale type
        failureImageScaleTypeFinal = targetView == null ? ScalingUtils.ScaleType.CENTER_CROP : convertToFrescoScaleType(targetView.getScaleType(), null, ScalingUtils.ScaleType.FIT_CENTER);
        if (options.getFailScaleType() != null) {
            failureImageScaleTypeFinal = convertToFrescoScaleType(options.getFailScaleType(), null, ScalingUtils.ScaleType.FIT_CENTER);
        }

        // With cacheHierarchy on, an existing hierarchy is kept as it is, so the placeholder,
        // failure image, fade duration and rounding from the earlier call stay in effect and the
        // scale types computed above go unused.
        if (options.isCacheHierarchy() && mDraweeHolder.hasHierarchy()) {
            LogDelegateUtil.d(TAG, "mDraweeHolder hasHierarchy,reuse!");
        } else {

            // Fade duration and the actual-image scale type are fixed at build time; placeholder,
            // failure and retry images are set afterwards.
            final GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(configuration.context.getResources());
            final GenericDraweeHierarchy hierarchy = builder
                    .setFadeDuration(options.getFadeDuration())
                    .setActualImageScaleType(actualImageScaleTypeFinal).build();
            LogDelegateUtil.d(TAG, "create a new GenericDraweeHierarchy");

            // A null drawable explicitly clears that layer instead of leaving a builder default.
            if (imageOnLoading == null) {
                hierarchy.setPlaceholderImage(null);
            } else {
                hierarchy.setPlaceholderImage(imageOnLoading, placeholderImageScaleTypeFinal == null ? actualImageScaleTypeFinal : placeholderImageScaleTypeFinal);
            }

            if (imageOnFail == null) {
                hierarchy.setFailureImage(null);
            } else {
                hierarchy.setFailureImage(imageOnFail, failureImageScaleTypeFinal == null ? actualImageScaleTypeFinal : failureImageScaleTypeFinal);
            }

            // The empty-URI drawable serves as Fresco's retry image, which shows after a failure
            // when tap-to-retry is enabled.
            if (imageForEmptyUri == null) {
                hierarchy.setRetryImage(null);
            } else {
                hierarchy.setRetryImage(imageForEmptyUri, actualImageScaleTypeFinal);
            }

            boolean ignoreRoundFade = options.getRoundParams() == null ? false : options.getRoundParams().ignoreFade;
            RoundingParams roundingParams = convertRoundingParams(options.getRoundParams());
            if (roundingParams == null) {
                hierarchy.setRoundingParams(roundingParams);
            } else {
                hierarchy.setRoundingParams(roundingParams);
            }
            // From here on hasHierarchy() is true for this holder, which is what the
            // cacheHierarchy reuse above checks on later calls.
            mDraweeHolder.setHierarchy(hierarchy);
            LogDelegateUtil.d(TAG, "mDraweeHolder.getHierarchy()is null setHierarchy");
        }


        // The full ImageRequest from createImageRequest carries the resize bounds, cache flags and
        // decode options; animations start on their own once loaded.
        final PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest).setTapToRetryEnabled(options.getTapToRetryEnabled()).setAutoPlayAnimations(true);
        // Of these callbacks only onFinalImageSet and onFailure reach the caller's listener; the
        // others only log.
        draweeControllerBuilder.setControllerListener(new ControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                LogDelegateUtil.d(TAG, "onSubmit");
            }

            // Reports completion with the holder's top-level drawable, evicts the decoded image
            // when memory caching is off, and then checks whether the image is far larger than the
            // view.
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                LogDelegateUtil.d(TAG, "onFinalImageSet");
                if (loadListener != null) {

                    loadListener.onLoadingComplete(url, targetView, mDraweeHolder.getTopLevelDrawable());
                    // A DrawableInfoListener is called twice: first through the plain
                    // onLoadingComplete, then through the overload that adds width, height and the
                    // animatable.
                    if (loadListener instanceof DrawableInfoListener) {
                        CtripImageInfo ctripImageInfo = new CtripImageInfo();
                        ctripImageInfo.setWidth(imageInfo.getWidth());
                        ctripImageInfo.setHeight(imageInfo.getHeight());
                        // Only AnimatedDrawable2 exposes a loop duration; for static images or
                        // other animatables the duration stays unset.
                        if (anim instanceof AnimatedDrawable2) {
                            ctripImageInfo.setGifDurationMs((int) ((AnimatedDrawable2) anim).getLoopDurationMs());
                        }
                        ctripImageInfo.setAnimatable(anim);
                        ((DrawableInfoListener) loadListener).onLoadingComplete(url, targetView, mDraweeHolder.getTopLevelDrawable(), ctripImageInfo);
                    }
                }

                // Eviction happens after the drawable has gone to the view, so the current display
                // keeps its image while later requests for this URI decode again.
                if (options != null && !options.isCacheInMemory()) {
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.evictFromMemoryCache(uri);
                }
                inspectImage(imageInfo);
            }

            // Compares the image's pixel area with the view's against the remote ImageInspect
            // threshold; a missing category or config JSON turns the check off. When the view has
            // no size yet, the check waits for the first frame in which it has one.
            private void inspectImage(final ImageInfo imageInfo) {
                CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("ImageInspect");
                if (config == null) {
                    return;
                }
                final JSONObject imageInspectConfig = config.configJSON();
                if (imageInspectConfig == null) {
                    return;
                }
                // Example: with the default 3.0, a 1080x1920 image in a 360x640 view gives 2073600
                // / 230400 = 9.0, which is over the threshold and is reported.
                double configRation = imageInspectConfig.optDouble("ratio", IMAGE_INSPECT_RATIO_DEFAULT);
                String fromPageId = "";
                // The page id comes from the UBT map stored by createImageRequest for this very
                // request, with an empty string when it is absent.
                Map<String, String> luaPageInfo = imageRequest == null ? null : getUbtData(imageRequest);
                if (luaPageInfo != null && luaPageInfo.containsKey("_ubt_start_pageid")) {
                    fromPageId = luaPageInfo.get("_ubt_start_pageid");
                }
                final String from = fromPageId;
                final int imageWidth = imageInfo.getWidth();
                final int imageHeight = imageInfo.getHeight();
                int axW = 0;
                int axH = 0;
                axW = targetView.getWidth();
                axH = targetView.getHeight();
                if (axW > 0 && axH > 0) {
                    // Example: a 200x200 image in a 100x100 view gives 40000 / 10000 = 4.0, above
                    // the default 3.0.
                    float ratio = (float) (imageWidth * imageHeight) / (float) (axW * axH);
                    if (ratio > configRation) {

                        LogUtil.d(TAG, "1>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        LogUtil.d(TAG, "from>" + from + "url> " + url + " imageInspectConfig configRation> " + configRation);
                        LogUtil.d(TAG, "inspectImage image: w > " + imageWidth + " h >" + imageHeight
                                + " targetView: w > " + axW + " h >" + axH + " realRatio > " + ratio);
                        LogUtil.d(TAG, "Biggggggggggg!!!!!!");

                        sendInspectUbt(url, ratio, from, imageWidth, imageHeight, axW, axH);
                        showBigImageLayer(imageWidth, imageHeight, axW, axH, ratio);
                    }

                } else {
                    //加图片标黄不能立刻获取View尺寸的情况
                    targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        // Runs before each frame until the view has a positive area; a zero area
                        // returns true and keeps the listener for the next frame.
                        @Override
                        public boolean onPreDraw() {
                            int axW = targetView.getWidth();
                            int axH = targetView.getHeight();
                            float outViewMaxSize = axW * axH;
                            if (outViewMaxSize <= 0) {
                                return true;
                            }
                            float ratio = (imageWidth * imageHeight) / outViewMaxSize;
                            if (ratio > configRation) {
                                LogUtil.d(TAG, "2>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                                LogUtil.d(TAG, "from>" + from + "url> " + url + " imageInspectConfig configRation> " + configRation);
                                LogUtil.d(TAG, "inspectImage image: w > " + imageWidth + " h >" + imageHeight
                                        + " targetView: w > " + axW + " h >" + axH + " realRatio > " + ratio);
                                LogUtil.d(TAG, "Biggggggggggg!!!!!!");
                                sendInspectUbt(url, ratio, from, imageWidth, imageHeight, axW, axH);
                                showBigImageLayer(imageWidth, imageHeight, axW, axH, ratio);
                            }
                            // Removed after the first measured frame, so the check runs at most
                            // once per load.
                            targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                }
            }

            // Rounds the ratio to one decimal with HALF_UP through BigDecimal, so 2.25 becomes
            // 2.3, and sends it as the metric value with the URL, page id and both sizes as tags.
            private void sendInspectUbt(String url, float ratio, String from, final int imageWidth, final int imageHeight, final int axW, final int axH) {

                BigDecimal b = new BigDecimal(ratio);
                final float ratioFinal = b.setScale(1, RoundingMode.HALF_UP).floatValue();
                final String imageUrl = url;
                final String pageid = from;
                HashMap<String, Object> mapUBT = new HashMap<String, Object>() {
                    {
                        put("url", imageUrl);
                        put("ratio", ratioFinal);
                        put("pageid", pageid);
                        put("imageWidth", imageWidth);
                        put("imageHeight", imageHeight);
                        put("viewWidth", axW);
                        put("viewHeight", axH);
                        put("from", "Android");
                    }
                };

                UBTLogUtil.logMetric("o_image_inspect_v2", ratioFinal, mapUBT);

            }

            // Marks an oversized image on screen; skipped when Package.isMCDReleasePackage() is
            // true or when the "imageInspect" preference in ConfigSetting is false, which it is
            // not by default.
            private void showBigImageLayer(int imageWidth, int imageHeight, int axW, int axH, float ratio) {
                if (ctrip.android.basebusiness.env.Package.isMCDReleasePackage()) { // mcd 渠道不接入
                    return;
                }

                SharedPreferences preferences = FoundationContextHolder.getApplication().getSharedPreferences("ConfigSetting",
                        Context.MODE_PRIVATE);
                boolean imageInspect = preferences.getBoolean("imageInspect", true);
                if (!imageInspect) {
                    return;
                }
                // Guards against a view whose width or height is zero or less at this point.
                if (axW <= 0 || axH <= 0) {
                    LogDelegateUtil.d(TAG, "view size illegal w>" + axW + " h >" + axH);
                    return;
                }
                DraweeHierarchy draweeHierarchy = mDraweeHolder.getHierarchy();
                // With a GenericDraweeHierarchy the marker goes on Fresco's overlay layer and
                // stays with the holder; otherwise the current top-level drawable and the marker
                // are stacked in a LayerDrawable set directly on the view.
                if (draweeHierarchy instanceof GenericDraweeHierarchy) {
                    GenericDraweeHierarchy genericDraweeHierarchy = (GenericDraweeHierarchy) draweeHierarchy;
                    BadImageDrawable draweeSize = new BadImageDrawable(axW, axH, imageWidth, imageHeight, ratio);
                    genericDraweeHierarchy.setOverlayImage(draweeSize);
                } else {
                    Drawable mDrawable = mDraweeHolder.getTopLevelDrawable();
                    BadImageDrawable draweeSize = new BadImageDrawable(axW, axH, imageWidth, imageHeight, ratio);
                    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{mDrawable, draweeSize});
                    targetView.setImageDrawable(layerDrawable);
                }

            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                LogDelegateUtil.d(TAG, "onIntermediateImageSet");
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                LogDelegateUtil.d(TAG, "onIntermediateImageFailed");
            }

            // Fresco reports the final failure here; intermediate failures above only log.
            @Override
            public void onFailure(String id, Throwable throwable) {
                LogDelegateUtil.d(TAG, "onFailure");
                if (loadListener != null) {
                    loadListener.onLoadingFailed(url, targetView, throwable);
                }
            }

            @Override
            public void onRelease(String id) {
                LogDelegateUtil.d(TAG, "onRelease");
            }
        });
        // Passing the old controller lets Fresco reuse it where it can instead of allocating a new
        // one for each request.
        draweeControllerBuilder.setOldController(mDraweeHolder.getController());
        mDraweeHolder.setController(draweeControllerBuilder.build());
        // For a detached view the attach comes later from the dispatcher's onViewAttachedToWindow.
        if (ViewCompat.isAttachedToWindow(targetView)) {
            mDraweeHolder.onAttach();
        }
        // The top-level drawable belongs to the current hierarchy and switches between
        // placeholder, image and failure layers by itself, so setting it once per call is enough.
        targetView.setImageDrawable(mDraweeHolder.getTopLevelDrawable());
    }

    /**
     * 获取单例对象
     *
     * @return CtripImageLoader
     */
    public static CtripImageLoader getInstance() {
        // Double-checked locking: the unsynchronized read skips the lock once the instance exists,
        // and the second read under the lock stops two threads from each constructing one.
        if (instance == null) {
            synchronized (CtripImageLoader.class) {
                if (instance == null) {
                    instance = new CtripImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Hosts that updateOverSeaImageHost rewrites to the overseas CDN host; a new list is built on
     * every call.
     */
    private List<String> getOldImageHostList() {
        List<String> list = new ArrayList();
        list.add("dimg01.img-legacy.example");
        list.add("dimg02.img-legacy.example");
        list.add("dimg03.img-legacy.example");
        list.add("dimg04.img-legacy.example");
        list.add("dimg05.img-legacy.example");
        list.add("dimg06.img-legacy.example");
        list.add("dimg07.img-legacy.example");
        list.add("dimg08.img-legacy.example");
        list.add("dimg09.img-legacy.example");
        list.add("dimg10.img-legacy.example");
        list.add("dimg11.img-legacy.example");
        list.add("dimg12.img-legacy.example");
        list.add("dimg13.img-legacy.example");
        list.add("dimg14.img-legacy.example");
        list.add("dimg15.img-legacy.example");
        list.add("dimg16.img-legacy.example");
        list.add("dimg17.img-legacy.example");
        list.add("dimg18.img-legacy.example");
        list.add("dimg19.img-legacy.example");
        list.add("dimg20.img-legacy.example");
        list.add("images4.img-legacy.example");
        list.add("images5.img-legacy.example");
        list.add("images6.img-legacy.example");
        list.add("images7.img-legacy.example");
        list.add("images8.img-legacy.example");
        list.add("image.img-partner.example");
        return list;
    }


    /**
     * Returns the "page" entry of the current UBT page info, or an empty string when that info is
     * null or empty; a map without a "page" key yields null.
     */
    private String getPageID() {
        Map<String, String> pageInfoMap = UBTLogPrivateUtil.getCurrentPageInfo();
        String pageId = "";
        if (pageInfoMap == null || pageInfoMap.isEmpty()) {
            return pageId;
        } else {
            pageId = pageInfoMap.get("page");
        }
        return pageId;
    }

    /**
     * Asks the encoded memory cache whether any of its keys refers to this URI; a null URI is
     * simply not cached.
     */
    private boolean isInEncodedMemoryCache(final Uri uri) {
        if (uri == null) {
            return false;
        }
        Predicate<CacheKey> cacheKeyPredicate = new Predicate<CacheKey>() {
            @Override
            public boolean apply(CacheKey cacheKey) {
                return cacheKey.containsUri(uri);
            }
        };
        return Fresco.getImagePipelineFactory().getEncodedMemoryCache().contains(cacheKeyPredicate);
    }

    /**
     * Fetches a decoded bitmap without a view. In sync mode it blocks in waitForFinalResult and
     * returns a private copy, or null after printing any failure; in async mode it returns null at
     * once and reports through the listener on the main thread.
     */
    private Bitmap loadBitmapInner(final String url, DisplayImageOptions options, final ImageLoadListener imageLoadListener, boolean isSync) {
        checkInit();
        // The defaults drive URL rewriting and the request, while the eviction below still looks
        // at the caller's own options, which may be null.
        DisplayImageOptions displayOptions = options;
        if (displayOptions == null) {
            displayOptions = configuration.defaultDisplayImageOptions;
        }
        if (StringUtil.isEmpty(url)) {
            if (imageLoadListener != null) {
                imageLoadListener.onLoadingFailed(url, null, new Exception("url is null"));
            }
            return null;
        }

        final Uri uri = Uri.parse(transUrl(url, displayOptions));

        // No view is passed, so the decode is bounded by the caller's resize options or else by
        // the screen size.
        final ImageRequest imageRequest = createImageRequest(configuration.context, uri, displayOptions);

        if (imageLoadListener != null) {
            imageLoadListener.onLoadingStarted(url, null);
        }
        final ImagePipeline imagePipeline = Fresco.getImagePipeline();

        // eviction depends on the caller's options, not the defaults
        final DisplayImageOptions finalOptions = options;
        // Drops the decoded image from the memory cache after delivery when the caller turned
        // memory caching off; null options never evict.
        final Runnable getRunnable = new Runnable() {
            @Override
            public void run() {
                if (finalOptions != null && !finalOptions.isCacheInMemory()) {
                    imagePipeline.evictFromMemoryCache(uri);
                }
            }
        };
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest,
                configuration.context);
        if (isSync) {
            try {
                // Blocks the calling thread with no timeout until the source finishes or fails.
                Bitmap bitmap = waitForFinalResult(dataSource);
                getRunnable.run();
                return bitmap;
            } catch (Throwable throwable) {
                // A failure rethrown by waitForFinalResult is only printed, and the method falls
                // through to return null.
                throwable.printStackTrace();
            }
        } else {

            BaseBitmapDataSubscriber bitmapDataSubscriber = new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    // BaseBitmapDataSubscriber only guarantees the bitmap during this callback, so
                    // a listener that keeps it must copy it.
                    if (dataSource.isFinished() && bitmap != null) {
                        if (imageLoadListener != null) {
                            imageLoadListener.onLoadingComplete(url, null, bitmap);
                        }
                        dataSource.close();
                    } else {
                        // An unfinished or empty result is only logged; the listener hears of a
                        // failure only when the source has finished with no bitmap.
                        if (dataSource.isFinished() && bitmap == null && imageLoadListener != null) {
                            imageLoadListener.onLoadingFailed(url, null, new Exception("bitmap is empty"));
                        }
                        LogDelegateUtil.e(TAG, "bitmap is empty");
                    }
                    // Runs for intermediate results as well as the final one.
                    getRunnable.run();
                }

                // Reports the failure cause to the listener, then closes the source.
                @Override
                public void onFailureImpl(DataSource dataSource) {
                    if (imageLoadListener != null) {
                        imageLoadListener.onLoadingFailed(url, null, dataSource.getFailureCause());
                    }
                    if (dataSource != null) {
                        dataSource.close();
                    }
                }
            };
            // UiThreadImmediateExecutorService runs the callbacks on the main thread, inline when
            // the result is already delivered there.
            dataSource.subscribe(bitmapDataSubscriber, UiThreadImmediateExecutorService.getInstance());
        }
        return null;
    }

    /**
     * Loads a bitmap for an optional view. A URL ending in "gif" shown in a SimpleDraweeView goes
     * through a Drawee controller so it can animate; anything else is decoded through the
     * pipeline, and a copy of the bitmap is set on the view on the main thread.
     */
    private void loadBitmapInnerV2(final String url, final ImageView targetView, DisplayImageOptions options, final ImageLoadListener imageLoadListener) {
        checkInit();
        DisplayImageOptions displayOptions = options;
        if (displayOptions == null) {
            displayOptions = configuration.defaultDisplayImageOptions;
        }

        if (StringUtil.isEmpty(url)) {
            if (imageLoadListener != null) {
                imageLoadListener.onLoadingFailed(url, null, new Exception("url is null"));
            }
            return;
        }


        final Uri uri = Uri.parse(transUrl(url, displayOptions));

        final ImageRequest imageRequest = createImageRequest(configuration.context, targetView, uri, displayOptions);

        if (imageLoadListener != null) {
            imageLoadListener.onLoadingStarted(url, null);
        }
        // The check is a plain suffix test on the original URL, so a gif URL followed by a query
        // string takes the bitmap path.
        if ((url.endsWith("gif")) && targetView instanceof SimpleDraweeView) {
            BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    if (imageLoadListener != null) {
                        imageLoadListener.onLoadingFailed(url, targetView, throwable);
                    }
                    LogDelegateUtil.e(TAG, throwable.getMessage());
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (imageLoadListener != null) {
                        // The animated path never hands a bitmap to the listener; completion is
                        // reported with null.
                        imageLoadListener.onLoadingComplete(url, targetView, null);
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }

            };
            // The later setImageRequest replaces the request built from setUri, so the view gets
            // the resized request from createImageRequest.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setUri(uri).setTapToRetryEnabled(true);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) targetView;
            builder.setOldController(simpleDraweeView.getController());
            builder.setAutoPlayAnimations(true);
            builder.setImageRequest(imageRequest);
            builder.setControllerListener(baseControllerListener);
            DraweeController controller = builder.build();
            simpleDraweeView.setController(controller);
        } else {
            // As in loadBitmapInner, eviction follows the caller's own options rather than the
            // defaults.
            final ImagePipeline imagePipeline = Fresco.getImagePipeline();

            final DisplayImageOptions finalOptions = options;
            final Runnable getRunnable = new Runnable() {
                @Override
                public void run() {
                    if (finalOptions != null && !finalOptions.isCacheInMemory()) {
                        imagePipeline.evictFromMemoryCache(uri);
                    }
                }
            };
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest,
                    configuration.context);

            // Handles only the finished result: the bitmap is copied for the view, the original
            // goes to the listener, and every reference is closed before returning. A finished
            // source with no result reaches no listener callback.
            BaseDataSubscriber<CloseableReference<CloseableImage>> dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    if (!dataSource.isFinished()) {
                        return;
                    }

                    // getResult returns a new reference owned by the caller, so each branch below
                    // closes it.
                    CloseableReference<CloseableImage> image = dataSource.getResult();
                    if (image != null) {
                        CloseableImage closeableImage = image.get();
                        // Animated and other non-bitmap images yield a null bitmap and take the
                        // failure branch.
                        Bitmap bitmap = closeableImage instanceof CloseableBitmap ? ((CloseableBitmap) closeableImage).getUnderlyingBitmap() : null;
                        if (bitmap != null) {
                            try {
                                if (targetView != null) {
                                    // Copied as immutable because the pipeline bitmap is released
                                    // when the reference is closed in the finally block.
                                    targetView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                                }
                                if (imageLoadListener != null) {
                                    // The listener receives the pipeline bitmap itself, which
                                    // stays valid only until the reference is closed right after
                                    // this call.
                                    imageLoadListener.onLoadingComplete(url, null, bitmap);
                                }
                            } finally {//finally必走
                                // The image reference and data source are closed right after
                                // the bitmap is set on the view; the view shows its own copy,
                                // so it does not depend on the released pipeline bitmap.
                                CloseableReference.closeSafely(image);
                                dataSource.close();
                                getRunnable.run();
                            }
                        } else {
                            String error = closeableImage instanceof CloseableBitmap ? "bitmap is empty" : "image is not bitmap";
                            LogDelegateUtil.e(TAG, error);
                            CloseableReference.closeSafely(image);
                            dataSource.close();
                            if (imageLoadListener != null) {
                                imageLoadListener.onLoadingFailed(url, null, new Exception(error));
                            }
                        }
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // The listener is told about the failure, then the data source is closed.
                    if (imageLoadListener != null) {
                        imageLoadListener.onLoadingFailed(url, null, dataSource.getFailureCause());
                    }
                    if (dataSource != null) {
                        dataSource.close();
                    }
                }
            };
            // Callbacks run on the main thread, where the view is updated.
            dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
        }
    }

    /**
     * Reads the "enable" flag of the CTQUICConfig category; false when the category, its content
     * or the flag is absent, or when parsing throws.
     */
    private boolean quicEnableConfig() {
        CtripMobileConfigModel mMobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CTQUICConfig");
        boolean quicEnable = false;
        if (mMobileConfigModel != null && !StringUtil.emptyOrNull(mMobileConfigModel.configContent)) {
            try {
                JSONObject configInfos = mMobileConfigModel.configJSON();
                quicEnable = configInfos.optBoolean("enable", false);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
        return quicEnable;
    }

    /**
     * Collects trimmed, non-empty host names from EnableHostForAndroid in CTQUICConfig. Content
     * that does not parse, or has no such array, ends in the catch, which logs and returns what
     * was gathered so far, usually nothing.
     */
    private static List<String> quicEnableHostConfig() {
        List<String> result = new ArrayList();
        CtripMobileConfigModel mMobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CTQUICConfig");
        if (mMobileConfigModel != null) {
            try {
                JSONObject configInfos = new JSONObject(mMobileConfigModel.configContent);
                JSONArray jsonArray = configInfos.optJSONArray("EnableHostForAndroid");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    String host = jsonArray.optString(i, "").trim();
                    if (!TextUtils.isEmpty(host)) {
                        result.add(host);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "error when parse EnableHostForAndroid", e);
            }
        }
        return result;
    }

    /**
     * Swaps the host for the overseas CDN host when it appears in getOldImageHostList; the URL
     * comes back unchanged when it is empty, does not parse or has another host.
     */
    private String updateOverSeaImageHost(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return imgUrl;
        }
        String host = "";
        try {
            URI uri = new URI(imgUrl);
            host = uri.getHost();
        } catch (Exception e) {
            LogUtil.d(TAG, "uri get host error");
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(host)) {
            List<String> oldImageDomainList = getOldImageHostList();
            if (oldImageDomainList != null && oldImageDomainList.contains(host)) {
                // replaceFirst treats the host as a regular expression and replaces its first
                // match in the whole string, which for an absolute URL is the host itself.
                imgUrl = imgUrl.replaceFirst(host, "ak-d.img-cdn.example");
            }
        }
        return imgUrl;
    }

    /**
     * Turns an asynchronous pipeline fetch into a blocking call. The subscriber runs on the
     * delivering thread, stores a copy of the final bitmap or the failure cause and releases the
     * latch; the caller then rethrows the failure or returns the copy.
     */
    private static Bitmap waitForFinalResult(DataSource<CloseableReference<CloseableImage>> dataSource)
            throws Throwable {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final ValueHolder<Bitmap> holder = new ValueHolder<>();
        final ValueHolder<Throwable> waitForHolder = new ValueHolder<>();
        dataSource.subscribe(
                new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (dataSource.isFinished() && bitmap != null) {
                            try {
                                // Bitmap.createBitmap copies the pipeline bitmap so it stays
                                // usable after the source is closed; the finally block closes and
                                // counts down even if the copy throws.
                                holder.value = Bitmap.createBitmap(bitmap);
                            } finally {
                                dataSource.close();
                                countDownLatch.countDown();
                            }
                        } else {
                            // Any other result, unfinished or with a null bitmap, also closes the
                            // source and releases the wait, so the method returns null.
                            dataSource.close();
                            countDownLatch.countDown();
                        }
                    }

                    @Override
                    protected void onFailureImpl(
                            DataSource<CloseableReference<CloseableImage>> dataSource) {
                        try {
                            // The cause is stored before the count-down, so the waiting thread
                            // sees it once await returns.
                            waitForHolder.value = dataSource.getFailureCause();
                        } finally {
                            countDownLatch.countDown();
                        }
                    }
                },
                new Executor() {
                    // Runs callbacks inline on the thread that delivers them, so releasing the
                    // latch does not depend on any other thread, such as a main thread that may be
                    // the one blocked.
                    @Override
                    public void execute(Runnable command) {
                        command.run();
                    }
                });

        // Waits with no timeout.
        countDownLatch.await();
        if (waitForHolder.value != null) {
            throw waitForHolder.value;
        }

        return holder.value;
    }

    /**
     * Mutable box through which the anonymous subscriber hands values back to the waiting method.
     */
    private static class ValueHolder<T> {
        public T value = null;
    }

    /**
     * Feeds a view's attach, detach and touch events into the DraweeHolder it carries, and
     * forwards touches to the listener the view had before.
     */
    private class DraweeHolderDispatcher implements View.OnAttachStateChangeListener, View.OnTouchListener, TemporaryDetachListener {
        /**
         * Also read directly by displayImageInner to recover the holder of a view that could not
         * be tagged.
         */
        private DraweeHolder mDraweeHolder;
        private View.OnTouchListener listener;

        public DraweeHolderDispatcher(DraweeHolder mDraweeHolder, View.OnTouchListener listener) {
            this.mDraweeHolder = mDraweeHolder;
            this.listener = listener;
        }

        /**
         * The holder is driven only from the main thread; events arriving on other threads are
         * ignored.
         */
        private boolean isMainThread() {
            return Looper.getMainLooper().getThread() == Thread.currentThread();
        }

        /**
         * Temporary detach and reattach mirror the window callbacks for views that report them
         * through TemporaryDetachListener.
         */
        @Override
        public void onFinishTemporaryDetach(View v) {
            if (mDraweeHolder != null && isMainThread()) {
                mDraweeHolder.onAttach();
            }
        }

        @Override
        public void onStartTemporaryDetach(View v) {
            if (mDraweeHolder != null && isMainThread()) {
                mDraweeHolder.onDetach();
            }
        }

        @Override
        public void onSaveTemporaryDetachListener(TemporaryDetachListener listener) {

        }

        /**
         * The previous listener is always called first and its return value is ignored; the result
         * is the holder's own touch handling, which covers tap-to-retry.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (listener != null) {
                listener.onTouch(v, event);
            }

            if (mDraweeHolder != null && isMainThread()) {
                return mDraweeHolder.onTouchEvent(event);
            }
            return false;
        }

        /**
         * Attaching lets the holder's controller submit its request and show the image; detaching
         * releases it until the next attach.
         */
        @Override
        public void onViewAttachedToWindow(View v) {
            if (mDraweeHolder != null && isMainThread()) {
                mDraweeHolder.onAttach();
                LogDelegateUtil.d(TAG, "---onViewAttachedToWindow");
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (mDraweeHolder != null && isMainThread()) {
                mDraweeHolder.onDetach();
                LogDelegateUtil.d(TAG, "---onViewDetachedFromWindow");
            }
        }

        public void setDraweeHolder(DraweeHolder draweeHolder) {
            this.mDraweeHolder = draweeHolder;
        }
    }

    /**
     * Returns a fresh builder cloned from the configured default, so changes the caller makes do
     * not alter the shared default; with no default an empty builder is returned.
     */
    public DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
        return this.configuration.defaultDisplayImageOptionsBuilder != null ?
                new DisplayImageOptions.Builder().cloneFrom(this.configuration.defaultDisplayImageOptionsBuilder) :
                new DisplayImageOptions.Builder();
    }

    /**
     * Throws until a configuration has been set, then runs init once under the class lock; the
     * inner re-check stops a second thread from initializing Fresco again.
     */
    void checkInit() {
        if (configuration == null) {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }
        if (!initialized) {
            synchronized (CtripImageLoader.class) {
                if (!initialized) {
                    init(configuration);
                }
            }
        }
    }

    /**
     * destroy image in disk cache by url
     *
     * @param url source url
     */
    public void clearDiskCacheByUrl(String url) {
        // An empty or blank URL returns before checkInit, so it never throws even when nothing has
        // been configured.
        if (StringUtil.isEmpty(url)) { // url is null or "" or " " .
            return;
        }

        checkInit();
        // transUrl with null options uses the defaults, so the WebP rewrite follows the default
        // setting.
        Uri uri = Uri.parse(transUrl(url, null));
        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
        ImagePipeline imagePipeline = imagePipelineFactory.getImagePipeline();
        imagePipeline.evictFromDiskCache(uri);
        uri = Uri.parse(url); // 同时删除原图
        imagePipeline.evictFromDiskCache(uri);
    }

    /**
     * destroy all data in disk cache
     */
    public void clearDiskCaches() {
        // Clears the pipeline's disk caches for every URL.
        checkInit();
        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
        imagePipelineFactory.getImagePipeline().clearDiskCaches();
    }

    /**
     * destroy image in memory cache by url
     *
     * @param url source url
     */
    public void clearMemorycacheByUrl(String url) {
        // Same guard as for the disk cache: blank URLs return before checkInit.
        if (StringUtil.isEmpty(url)) { // url is null or "" or " " .
            return;
        }

        checkInit();
        // The rewritten URL is evicted first, then the raw one, since a request may have used
        // either as its key.
        Uri uri = Uri.parse(transUrl(url, null));
        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
        ImagePipeline imagePipeline = imagePipelineFactory.getImagePipeline();
        imagePipeline.evictFromMemoryCache(uri);
        uri = Uri.parse(url); // 同时删除原图
        imagePipeline.evictFromMemoryCache(uri);
    }

    //destory all data in memory cache
    public void clearMemorycaches() {
        checkInit();
        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
        imagePipelineFactory.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Without a view, the decode is bounded by the options' resize or else by the screen size.
     */
    ImageRequest createImageRequest(Context context, Uri imageUri, DisplayImageOptions options) {
        return createImageRequest(context, null, imageUri, options);
    }

    /**
     * @param url        图片url
     * @param targetView target view
     */
    public void displayImage(String url, ImageView targetView) {
        // Uses the default options and no listener.
        displayImage(url, targetView, null, (DrawableLoadListener) null);
    }

    /**
     * useCase: 下载远程图片
     * usage: fetch remote image to disk cache, don't show image
     *
     * @param imageUrl source url
     * @param listener listener
     */
    public void fetchToDiskCache(String imageUrl, final ImageCacheController.ImageDownloadListener listener) {
        // Memory caching is turned off, so the fetched image only lands in the disk cache.
        checkInit();
        DisplayImageOptions imageOptions = CtripImageLoader.getInstance().getDefaultDisplayImageOptionsBuilder()
                .cacheInMemory(false).build();
        imageCacheController.fetchToDiskCache(imageUrl, imageOptions, listener);
    }

    /**
     * useCase: 获取缓存文件
     * usage:get file from memory cache by image url
     *
     * @param sourceUrl source url
     * @param options   options
     * @return Bitmap
     */
    public Bitmap getBitmapFromCache(String sourceUrl, DisplayImageOptions options) {
        // Requires init; the lookup itself lives in ImageCacheController.
        checkInit();
        return imageCacheController.getBitmapFromCache(sourceUrl, options);
    }


    /**
     * useCase：获取缓存文件
     * usage：get file from disk cache by image url
     *
     * @param imageUrl source url
     * @param options  options
     */
    public File getFileFromDiskCache(String imageUrl, DisplayImageOptions options) {
        checkInit();
        return imageCacheController.getFileFromDiskCache(imageUrl, options);
    }

    /**
     * checkInit makes sure Fresco has been initialized before its pipeline is returned.
     */
    public ImagePipeline getImagePipeline() {
        checkInit();
        return Fresco.getImagePipeline();
    }

    /**
     * CtripImageLoader  设置要在此实例中使用的配置
     *
     * @param configuration {@link CtripImageLoaderConfig}
     */
    public void init(CtripImageLoaderConfig configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        } else {
            // A second call returns without touching the stored configuration or Fresco, even when
            // given a different configuration.
            if (initialized) {
                return;
            }
            this.configuration = configuration;
        }

        // The pool keeps up to maxImagePoolSize idle connections, or 5 when that is zero or less,
        // each for 10 seconds; connect, read and write each time out after 15 seconds.
        OkHttpClient.Builder okBuilder = OkHttpClientProvider.createClient().newBuilder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(configuration.maxImagePoolSize <= 0 ? 5 : configuration.maxImagePoolSize, 10000, TimeUnit.MILLISECONDS))
                .addInterceptor(new Interceptor() {
                    // Offers each request to the resource proxy first and returns its response
                    // when there is one; otherwise the request goes over the network and its
                    // outcome is reported to the proxy, success or not.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Get HttpResourceRequestProxy
                        if (mHttpResourceRequestProxy == null) {
                            mHttpResourceRequestProxy = HttpServiceProxyClient.getInstance().getHttpResourceRequestProxy();
                        }
                        if (request != null) {
                            try {
                                // The proxy gets a rebuilt copy; when it returns null, that copy
                                // is what goes to the network.
                                Request newRequest = request.newBuilder().build();
                                Response response = mHttpResourceRequestProxy.proxyResourceRequest(newRequest, true);
                                if (response != null) {
                                    return response;
                                }
                                request = newRequest;
                            } catch (Exception ignored) {
                                // can't proxy, pass origin request
                            }
                        }
                        // record http request
                        Response response = null;
                        // statusCode stays 0 and statusMessage empty when the call throws, and
                        // those are the values the proxy is told in the finally block.
                        IOException exception = null;
                        boolean post = false;
                        String url = "";
                        int statusCode = 0;
                        String statusMessage = "";
                        try {
                            post = "post".equalsIgnoreCase(request.method());
                            url = request.url().toString();
                            response = chain.proceed(request);
                            statusCode = response.code();
                            statusMessage = response.message();
                        } catch (IOException e) {
                            exception = e;
                        } catch (Throwable throwable) {
                            // Wrapping other throwables as IOException keeps the interceptor
                            // within its declared exception type; only the message of the original
                            // survives.
                            exception = new IOException("load image error: " + throwable.getMessage());
                        } finally {
                            // no proxy http
                            if (mHttpResourceRequestProxy != null)
                                mHttpResourceRequestProxy.markNoProxyHttpResourceResponse(url, post, true, statusCode, statusMessage, System.currentTimeMillis());
                        }

                        // Rethrown only after the proxy has been told about the failed request.
                        if (exception != null) {
                            throw exception;
                        }
                        return response;
                    }
                });
        // The pinning interceptor is added after the proxy interceptor, so it runs later in the
        // chain.
        if (mSSLPinningFactory != null) {
            okBuilder.sslSocketFactory(mSSLPinningFactory.provideSSLSocketFactory(),
                    mSSLPinningFactory.provideTrustManager());
            okBuilder.addInterceptor(mSSLPinningFactory.provideInterceptor());
        }
        OkHttpClient okHttpClient = okBuilder.build();

        //set okhttp network client
        if (TextUtils.isEmpty(userAgent)) {
            // Resolved once here; the value is captured below, so later setImageRequestUserAgent
            // calls do not reach this client.
            userAgent = DeviceUtil.getUserAgent();
        }
        final String agent = userAgent;
        // The header interceptor is added to a client derived from the one above, so it runs after
        // the proxy and logging interceptors; the vid header is read afresh on every request.
        OkHttpNetworkFetcher okNetworkFetcher = new OkHttpNetworkFetcher(okHttpClient.newBuilder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("User-Agent", agent).header("vid", String.valueOf(UBTLogPrivateUtil.getUBTVid())).build())).build());
        // Example: with maxMemCacheSize unset and a 512 MB heap, the cap is 76695844 bytes.
        int memCacheSize = (configuration.maxMemCacheSize <= 0) ? MAX_MEMORY_CACHE_SIZE : configuration.maxMemCacheSize;

        // One byte cap bounds both the cache and its eviction queue; the entry count defaults to
        // 125, while queue entries and single-entry size are unbounded.
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                memCacheSize, // Max total size of elements in the cache
                configuration.maxMemEntrySize <= 0 ? 125 : configuration.maxMemEntrySize,          //Max entries in the cache
                memCacheSize, // Max total size of elements in the eviction queue
                Integer.MAX_VALUE,  // Max number of entries in the eviction queue
                Integer.MAX_VALUE); // Max cache entry size

        // The same listener instance goes to ImageCacheController and to the disk cache config.
        CtripCacheEventListenerWrapper ctripCacheEventListener = new CtripCacheEventListenerWrapper();
        imageCacheController = new ImageCacheController(this, ctripCacheEventListener);

        // The disk cache lives in CTPictureCache under the storage utility's cache parent folder;
        // its size is the configured one when positive, otherwise the storage utility's picture
        // limit.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(configuration.context)
                .setBaseDirectoryPath(CTCacheStorageUtil.getInstance().getCacheParentFolder(configuration.context))
                .setBaseDirectoryName("CTPictureCache")
                .setMaxCacheSize(configuration.maxDiskCacheSize > 0 ? configuration.maxDiskCacheSize : CTCacheStorageUtil.getInstance().getPictureMaxCacheSize())
                .setCacheEventListener(ctripCacheEventListener)
                .build();

        MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        // Clears every memory cache when the trim type's suggested ratio equals that of
        // heap-limit, background low-memory or foreground low-memory pressure; other trim types
        // leave the caches alone.
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackgroundLowSeverity.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    Fresco.getImagePipeline().clearMemoryCaches();
                    LogDelegateUtil.d(TAG, "Frecso clearMemoryCaches");
                }
            }
        });

        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new CtripImageRequestListener());
        // Downsampling lets the resize options shrink images while they decode; RGB_565 takes 2
        // bytes per pixel instead of 4 for ARGB_8888 and has no alpha channel.
        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(configuration.context)
                .setDownsampleEnabled(true)
                // encoded images in Java buffers: Fresco's native memory library is not on every host (the JVM)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setNetworkFetcher(okNetworkFetcher)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setRequestListeners(requestListeners)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return bitmapCacheParams;
                    }
                }) // 设置可用的最大内存
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                .setImageTranscoderFactory(new SimpleImageTranscoderFactory(2048));
        // Turns on WebP support and decoding of animated frames at the size of their drawable.
        configBuilder.experiment().setWebpSupportEnabled(true).setShouldDownscaleFrameToDrawableDimensions(true);
        ImagePipelineConfig config = configBuilder.build();
        Fresco.initialize(configuration.context, config);
        // Set only after Fresco.initialize returns, so an exception thrown during init leaves it
        // false and checkInit tries again on the next call.
        initialized = true;
    }

    /**
     * Reads a persisted flag from the ImageQUICConfig key-value storage, false by default;
     * setCronet writes it.
     */
    public boolean isCronet() {
        return CTKVStorage.getInstance().getBoolean("ImageQUICConfig", "useCronet", false);
    }

    /**
     * useCase：获取缓存状态
     * usage：check file exists in disk cache or not.
     *
     * @param imageUrl source url
     * @return if file is exist in disk cache ,return true,otherwise return false
     */
    public boolean isInDiskCache(String imageUrl) {
        // Either the raw or the rewritten URL counts. isInDiskCacheSync blocks on disk I/O, and
        // any exception yields false.
        checkInit();
        boolean result = false;
        try {
            String newUrl = transUrl(imageUrl, null);
            ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
            ImagePipeline imagePipeline = imagePipelineFactory.getImagePipeline();
            result = imagePipeline.isInDiskCacheSync(Uri.parse(imageUrl)) || imagePipeline.isInDiskCacheSync(Uri.parse(newUrl));
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * useCase：获取缓存文件
     * usage：check if file is exist in memory range query
     * 该方法可以判断解码态缓存以及编码态缓存
     *
     * @param imageUrl source url
     * @return if file is exist in memory cache ,return true,otherwise return false
     */
    public boolean isInMemoryCache(String imageUrl) {
        checkInit();
        boolean result = false;
        try {
            String newUrl = transUrl(imageUrl, null);
            // Checks the raw URL in the decoded bitmap cache and the rewritten URL in the encoded
            // cache; true if either matches.
            result = Fresco.getImagePipelineFactory().getImagePipeline()
                    .isInBitmapMemoryCache(Uri.parse(imageUrl))
                    || isInEncodedMemoryCache(Uri.parse(newUrl));
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 懒加载，仅初始化未初始化的内容。
     * 只在第一次调用时初始化{@link this.configuration}
     *
     * @param configuration {@link CtripImageLoaderConfig}
     */
    public void lazyInit(CtripImageLoaderConfig configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // Only the first configuration is kept; Fresco itself is set up later, by checkInit on the
        // first loader call.
        if (this.configuration == null) {
            this.configuration = configuration;
        }

    }

    //Image loading for Cache files
    public void loadBitmap(String url, ImageLoadListener imageLoadListener) {
        // Asynchronous with default options; the result reaches the listener on the main thread.
        loadBitmapInner(url, null, imageLoadListener, false);
    }

    //同步加载图片流程
    public Bitmap loadBitmapSync(String url, DisplayImageOptions options) {
        // Returns a copy detached from the pipeline, or null for an empty URL or any failure.
        Bitmap bitmap = loadBitmapInner(url, options, null, true);
        return bitmap;
    }

    //save image to download folder
    public void saveOriginImage(String url, final String savePath, DisplayImageOptions options, final ImageSaveListener saveListener) {
        // An empty URL or path fails through the listener before checkInit, so neither throws for
        // lack of configuration.
        if (StringUtil.isEmpty(url)) {
            if (saveListener != null) {
                saveListener.onSaveFailed("url is empty");
            }
            return;
        }
        if (StringUtil.isEmpty(savePath)) {
            if (saveListener != null) {
                saveListener.onSaveFailed("save path is empty");
            }
            return;
        }
        checkInit();
        DisplayImageOptions displayOptions = options;
        if (displayOptions == null) {
            displayOptions = configuration.defaultDisplayImageOptions;
        }
        // URL rewrite and request follow the defaults when options are null, while eviction below
        // follows the caller's options only.
        final Uri uri = Uri.parse(transUrl(url, displayOptions));
        final ImageRequest imageRequest = createImageRequest(configuration.context, null, uri, displayOptions);
        if (saveListener != null) {
            saveListener.onSaveStarted();
        }

        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DisplayImageOptions finalOptions = options;
        final Runnable getRunnable = new Runnable() {
            @Override
            public void run() {
                if (finalOptions != null && !finalOptions.isCacheInMemory()) {
                    imagePipeline.evictFromMemoryCache(uri);
                }
            }
        };
        // The encoded fetch yields the downloaded bytes without decoding, so the file holds the
        // image as served, in its own format.
        DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                imagePipeline.fetchEncodedImage(imageRequest, configuration.context);
        DataSubscriber<CloseableReference<PooledByteBuffer>> dataSubscriber =
                new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                    @Override
                    protected void onNewResultImpl(
                            DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                        // Intermediate results are ignored; only the finished one is written.
                        if (!dataSource.isFinished()) {
                            // Data source not yet finished.
                            return;
                        }
                        CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                        if (ref != null) {
                            InputStream inputStream = null;
                            FileOutputStream fileOutputStream = null;
                            File targetFile = null;
                            try {
                                targetFile = new File(savePath);
                                // Any file already at the path is replaced; if createNewFile
                                // fails, for example because the directory is missing, the
                                // IOException goes to onSaveFailed.
                                if (targetFile.exists()) {
                                    targetFile.delete();
                                }
                                targetFile.createNewFile();
                                inputStream = new PooledByteBufferInputStream(ref.get());
                                fileOutputStream = new FileOutputStream(targetFile);
                                // The detected format is only logged.
                                ImageFormat imageFormat = ImageFormatChecker.getImageFormat(inputStream);
                                if (imageFormat != null) {
                                    LogDelegateUtil.d(TAG, "image format:" + imageFormat.getName());
                                }
                                //向buf写入读取数据
                                byte[] buffer = new byte[1024];
                                int byteCount = 0;
                                // Copies the bytes in 1024-byte chunks until read returns -1.
                                while ((byteCount = inputStream.read(buffer)) != -1) {
                                    fileOutputStream.write(buffer, 0, byteCount);
                                }
                                if (saveListener != null) {
                                    saveListener.onSaveSuccess();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (saveListener != null) {
                                    saveListener.onSaveFailed(e.getMessage());
                                }
                            } finally {
                                // Streams, the byte reference and the source are all released
                                // whether the write succeeded or not.
                                try {
                                    if (inputStream != null)
                                        inputStream.close();
                                    if (fileOutputStream != null)
                                        fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                CloseableReference.closeSafely(ref);
                                dataSource.close();
                                getRunnable.run();
                            }
                        }
                    }

                    @Override
                    protected void onFailureImpl(
                            DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                        // The source is closed before the listener hears of the failure; the cause
                        // is still read from it afterwards.
                        if (dataSource != null) {
                            dataSource.close();
                            if (saveListener != null) {
                                saveListener.onSaveFailed(dataSource.getFailureCause() != null ? dataSource.getFailureCause().getMessage() : "unknown error");
                            }
                        }
                    }
                };
        // Callbacks, and with them the file write, run on the main thread.
        dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
    }

    public void setCronet(boolean isCronet) {
        CTKVStorage.getInstance().setBoolean("ImageQUICConfig", "useCronet", isCronet);
    }

    /**
     * Empty values are ignored and leave the current agent in place.
     */
    public void setImageRequestUserAgent(String userAgent) {
        if (!TextUtils.isEmpty(userAgent))
            this.userAgent = userAgent;
    }

    //url统一处理，如https处理、海外域名处理、webp处理
    String transUrl(String url, DisplayImageOptions options) {
        // Normalizes in a fixed order: protocol-relative URLs get a scheme, http becomes https in
        // httpsMode for URLs StringUtil.isCtripURL accepts, hosts are rewritten in overseas mode,
        // and the WebP variant is chosen when the options ask for it. Empty input returns ""
        // without touching the configuration.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();

        if (url.startsWith("//")) {
            url = configuration.httpsMode ? "https:" + url : "http:" + url;
            LogDelegateUtil.d(TAG, "trans \\/\\/ urls :" + url);
        }
        if (configuration.httpsMode && url.startsWith("http://") && StringUtil.isCtripURL(url)) {
            url = "https://" + url.substring("http://".length());
        }

        if (OverSeaSupportManager.getInstance().isUsingOverSeaUrl()) {
            url = updateOverSeaImageHost(url);
        }

        // Null options mean the defaults, so the WebP choice always comes from some options
        // object.
        if (options == null) {
            options = configuration.defaultDisplayImageOptions;
        }
        if (options.getEnableWebp()) {
            url = WebpSupportUtils.getWebpUrl(url);
        }

        return url;
    }

    /**
     * isUserAgain true keeps the UBT query parameters in the request URL; they are still copied
     * into the UBT map.
     */
    ImageRequest createImageRequest(Context context, Uri imageUri, final DisplayImageOptions options, boolean isUserAgain) {
        return createImageRequest(context, null, imageUri, options, isUserAgain);
    }

    public void displayImage(final String url, final ImageView target, DrawableLoadListener drawableLoadListener) {
        displayImage(url, target, null, drawableLoadListener);
    }

    /**
     * Image loading for Cache files
     *
     * @param url                 image url
     * @param options             options
     * @param imageLoadListener   imageLoadListener
     */
    public void loadBitmap(String url, DisplayImageOptions options, ImageLoadListener imageLoadListener) {
        loadBitmapInner(url, options, imageLoadListener, false);
    }

    private ImageRequest createImageRequest(Context context, ImageView targetView, final Uri imageUri, final DisplayImageOptions options) {
        return createImageRequest(context, targetView, imageUri, options, false);
    }

    /**
     * @param url     图片url
     * @param target  target view
     * @param options  options {@link DisplayImageOptions}
     */
    public void displayImage(String url, ImageView target, DisplayImageOptions options) {
        displayImage(url, target, options, null);
    }

    public Bitmap getBitmapFromCache(String sourceUrl) {
        return getBitmapFromCache(sourceUrl, null);
    }

    public File getFileFromDiskCache(String imageUrl) {
        return getFileFromDiskCache(imageUrl, null);
    }

    /**
     * @param url             图片url
     * @param targetView      target view
     * @param options          options {@link DisplayImageOptions}
     * @param imageLoadListener imageLoadListener
     */
    public void loadBitmap(String url, final ImageView targetView, DisplayImageOptions options, final ImageLoadListener imageLoadListener) {
        loadBitmapInnerV2(url, targetView, options, imageLoadListener);
    }

    /**
     * Picks resize bounds in priority order: explicit options, then the laid-out view size, then
     * the screen size, each with a max bitmap size of at least 1024. It also applies cache and
     * decode settings from the options, strips UBT query parameters from the source unless
     * isUserAgain, and records the UBT map against the built request.
     */
    private ImageRequest createImageRequest(Context context, ImageView targetView, final Uri imageUri, final DisplayImageOptions options, boolean isUserAgain) {
        ResizeOptions t_resizeOptions = null, v_resizeOptions = null, d_resizeOptions = null, resizeOptions = null;

        //Target resize
        if (options.getResizeOptions() != null && options.getResizeOptions().getWidth() > 0 && options.getResizeOptions().getHeight() > 0) {
            // Example: a 300x200 resize gives ResizeOptions(300, 200, 1024), since the larger side
            // is under 1024; only a positive width and height count.
            t_resizeOptions = new ResizeOptions(options.getResizeOptions().width, options.getResizeOptions().height
                    , Math.max(1024, Math.max(options.getResizeOptions().width, options.getResizeOptions().height)));
        }
        Resources rs = context.getResources();
        int widthPixels = rs.getDisplayMetrics().widthPixels;
        int heightPixels = rs.getDisplayMetrics().heightPixels;

        //view layout监测
        if (targetView != null && ViewCompat.isLaidOut(targetView) && targetView.getWidth() > 0 && targetView.getHeight() > 0) {
            // Example: a 540x360 view on a 1080x2340 screen gives ResizeOptions(540, 360, 2340).
            v_resizeOptions = new ResizeOptions(targetView.getWidth(), targetView.getHeight(),
                    Math.max(1024, Math.max(widthPixels, heightPixels)));
        }

        if (t_resizeOptions != null) {
            resizeOptions = t_resizeOptions;
        } else if (v_resizeOptions != null && v_resizeOptions.width > 0 && v_resizeOptions.height > 0) {
            resizeOptions = v_resizeOptions;
        } else {
            // Device screen
            d_resizeOptions = new ResizeOptions(widthPixels, heightPixels, Math.max(Math.max(widthPixels, heightPixels), 1024));
            // Example: with no usable options or view, a 1080x2340 screen gives
            // ResizeOptions(1080, 2340, 2340).
            resizeOptions = d_resizeOptions;
        }

        LogDelegateUtil.d(TAG, "ResizeOptions=" + resizeOptions.width + "," + resizeOptions.height);
        ImageDecodeOptionsBuilder imageDecodeOptionsBuilder = new ImageDecodeOptionsBuilder();

        // The remote ImageLoderDecode flag can switch decoding to RGB_565; a bitmap config in the
        // options is applied later and takes precedence.
        boolean isUse565 = false;
        CtripMobileConfigModel mMobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("ImageLoderDecode");
        if (mMobileConfigModel != null) {
            JSONObject configJSON = mMobileConfigModel.configJSON();
            if (configJSON != null) {
                isUse565 = configJSON.optBoolean("use565", false);
                LogUtil.d(TAG, "isUse565>" + isUse565);
            }
        }
        if (isUse565) {
            imageDecodeOptionsBuilder.setBitmapConfig(Bitmap.Config.RGB_565);
        }

        Map<String, String> ubtData = null;
        // Auto-rotation follows the orientation stored in the image.
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setRotationOptions(RotationOptions.autoRotate())
                .setResizeOptions(resizeOptions);
        if (options != null) {
            // Turning off either cache affects only this request.
            if (!options.isCacheInMemory()) {
                imageRequestBuilder.disableMemoryCache();
            }

            if (!options.isCacheOnDisk()) {
                imageRequestBuilder.disableDiskCache();
            }

            if (options.getBitmapConfig() != null) {
                imageDecodeOptionsBuilder.setBitmapConfig(options.getBitmapConfig());
            }

            // Forces animated formats to decode as a single static frame.
            if (options.isStaticImage()) {
                imageDecodeOptionsBuilder.setForceStaticImage(true);
            }

            Map<String, String> params = options.getUbtMapData();
            params = params == null ? new HashMap<String, String>() : params;

            String imageUrl = imageUri == null ? "" : imageUri.toString();
            // Query parameters returned by convertUrlQueryToHashMap are merged into the UBT map;
            // unless isUserAgain, deleteUBTQueryParamsInImageUrl removes them from the request
            // source, and an empty result keeps the original source.
            Map<String, String> map = CtripImageUrlHandle.convertUrlQueryToHashMap(imageUrl);
            if (map != null && !map.isEmpty()) {
                params.putAll(map);
                if (!isUserAgain) { //url中的UBT参数在请求前去除
                    String url = CtripImageUrlHandle.deleteUBTQueryParamsInImageUrl(imageUrl, map);
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        imageRequestBuilder.setSource(uri);
                    }
                }
            }
            // The page id of the current page, read when the request is built, is what
            // inspectImage later reports.
            params.put("_ubt_start_pageid", getPageID());
            ubtData = params;

            if (options.getPostprocessor() != null) {
                imageRequestBuilder.setPostprocessor(options.getPostprocessor());
            }

        }

        imageRequestBuilder.setImageDecodeOptions(imageDecodeOptionsBuilder.build());
        ImageRequest request = imageRequestBuilder.build();
        // Stored even when ubtData is null, so isFromRN is false for every request built here.
        REQUEST_UBT_DATA.put(request, ubtData);
        return request;
    }

    /**
     * @param url               图片url
     * @param targetView        target view
     * @param options             options{@link DisplayImageOptions}
     * @param drawableLoadListener drawableLoadListener
     */
    public void displayImage(final String url, final ImageView targetView, DisplayImageOptions options, DrawableLoadListener drawableLoadListener) {
        // Null options fall back to the configured defaults before displayImageInner runs
        // checkInit.
        if (options == null) {
            options = configuration.defaultDisplayImageOptions;
        }
        displayImageInner(url, targetView, options, drawableLoadListener);

    }

    /**
     * Implemented by views that report temporary detach; displayImageInner hands the dispatcher to
     * such a view through onSaveTemporaryDetachListener so the view can forward those events.
     */
    public interface TemporaryDetachListener {
        void onSaveTemporaryDetachListener(TemporaryDetachListener listener);

        void onFinishTemporaryDetach(View v);

        void onStartTemporaryDetach(View v);
    }

}
