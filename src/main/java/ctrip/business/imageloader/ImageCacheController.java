package ctrip.business.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheEvent;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import ctrip.business.imageloader.listener.CtripCacheEventListenerWrapper;
import ctrip.business.imageloader.util.LogDelegateUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageCacheController {
    CtripImageLoader ctripImageLoader;
    private CtripCacheEventListenerWrapper cacheEventListenerWrapper;

    /**
     * 从磁盘中判断图片
     *
     * @param url
     * @return
     */

    private boolean diskCacheContains(String url) {

        // transUrl is called with null options here, so the key is the one transUrl derives
        // without request options.
        url = CtripImageLoader.getInstance()
                .transUrl(url, null);

        return Fresco.getImagePipelineFactory()
                .getMainFileCache()
                .hasKey(new SimpleCacheKey(url));
    }


    /**
     * 预缓存图片到磁盘
     *
     * @param url
     * @param options
     */

    void fetchToDiskCache(String url,
                          DisplayImageOptions options,
                          final ImageDownloadListener
                                  imageDownloadListener) {
        // The rewritten URL is both the disk-cache key and the key the write callback is
        // registered under, so those two must stay in step.
        final String realUrl = CtripImageLoader.getInstance()
                .transUrl(url, options);

        // A file already on disk completes the request synchronously. As in the inner listener,
        // a null imageDownloadListener is allowed.
        File file = getFileFromDiskCache(realUrl, options);
        if (file != null && file.exists()) {
            if (imageDownloadListener != null) {
                imageDownloadListener.onSuccess(file);
            }
            return;
        }

        final Uri uri = Uri.parse(realUrl);
        ImageRequest imageRequest = CtripImageLoader.getInstance().createImageRequest(FoundationContextHolder.getContext(),
                uri,
                options,
                true);

        DataSource<Void> dataSource;

        if(CtripImageLoader.getInstance().isInMemoryCache(url)){
            CtripImageLoader.getInstance().clearMemorycacheByUrl(url);
        }


        // The invoked flag passes only the first outcome to the caller. onFail can arrive from
        // both the write callback and the data source, and onSuccess can come from either
        // tryToFindImageFile call, so any later call is dropped. Both outcomes unregister the
        // write callback first.
        final ImageDownloadListenerInner imageDownloadListenerInner = new ImageDownloadListenerInner(realUrl) {
            boolean invoked = false;
            @Override
            public void onSuccess(File file) {
                removeDiskCacheCallback();
                // 删除内存缓存
                Fresco.getImagePipeline().evictFromMemoryCache(uri);
                LogUtil.e("CtripImageLoader", "onSuccess real:" + url+","+cacheSuccess+","+imageFetchSuccess);
                if (imageDownloadListener != null && !invoked) {
                    imageDownloadListener.onSuccess(file);
                    invoked = true;
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                removeDiskCacheCallback();
                if (imageDownloadListener != null && !invoked) {
                    LogUtil.e("CtripImageLoader", "onFail real:" + cacheSuccess+","+imageFetchSuccess);
                    imageDownloadListener.onFail(throwable);
                    invoked = true;
                }
            }
        };


        // A failed disk write ends the fetch at once; a successful one sets cacheSuccess and
        // rechecks for the file.
        final CtripCacheEventListenerWrapper.DiskCacheCallback cacheCallback = new CtripCacheEventListenerWrapper.DiskCacheCallback() {
            @Override
            public void onCacheFail(CacheEvent cacheEvent, Exception exception) {
                imageDownloadListenerInner.onFail(exception);

            }

            @Override
            public void onCacheSuccess(CacheEvent cacheEvent) {
                imageDownloadListenerInner.onCacheSuccess();
            }
        };

        // The listener keeps this reference so it can unregister the callback. Registration
        // happens before prefetchToDiskCache, so the callback is in place before the pipeline can
        // write the entry.
        imageDownloadListenerInner.setDiskCacheCallback(cacheCallback);
        cacheEventListenerWrapper.addCacheKeyCallbacks(new SimpleCacheKey(realUrl).getUriString(), cacheCallback);

        dataSource = Fresco.getImagePipeline()
                .prefetchToDiskCache(imageRequest, null);

        // CallerThreadExecutor runs these callbacks on whichever thread completes the data source;
        // each path closes it after reporting.
        dataSource.subscribe(new BaseDataSubscriber<Void>() {
                                 @Override
                                 protected void onNewResultImpl(DataSource<Void> dataSource) {
                                     imageDownloadListenerInner.onImageFetchSuccess();
                                     dataSource.close();
                                 }

                                 @Override
                                 protected void onFailureImpl(DataSource<Void> dataSource) {
                                     imageDownloadListenerInner.onFail(dataSource.getFailureCause());
                                     dataSource.close();
                                 }

                             }
                , CallerThreadExecutor.getInstance());

    }


    /**
     * Returns a cached Bitmap or null: an empty uri gives null, and null options fall back to the
     * loader's defaults. If the memory step finds an image that is not a bitmap, it returns null
     * without trying disk. The disk step passes the original uri, because getFileFromDiskCache
     * applies transUrl itself. It then decodes the whole file with BitmapFactory, so resize
     * options play no part.
     */
    Bitmap getBitmapFromCache(String imageUri, DisplayImageOptions options) {

        if (StringUtil.isEmpty(imageUri)) {
            return null;
        }

        if (options == null) {
            options = ctripImageLoader.configuration.defaultDisplayImageOptions;
        }

        Uri uri = Uri.parse(ctripImageLoader.transUrl(imageUri, options));
        final ImageRequest imageRequest = ImageRequest.fromUri(uri);
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchImageFromBitmapCache(
                        imageRequest, CallerThreadExecutor.getInstance());

        try {
            // The result is read at once, without subscribing; a null result sends the lookup on
            // to disk.
            final CloseableReference<CloseableImage> imageReference = dataSource.getResult();

            if (imageReference != null) {

                try {

                    final CloseableImage image = imageReference.get();
                    // Only a CloseableBitmap yields a bitmap; other cached images give null.
                    Bitmap bitmap = image instanceof CloseableBitmap
                            ? ((CloseableBitmap) image).getUnderlyingBitmap() : null;
                    if (bitmap != null) {

                        LogDelegateUtil.d("CtripImageLoader", "getBitmapFromCache--memoryCache");
                        return bitmap;
                    }
                    return null;

                } finally {
                    CloseableReference.closeSafely(imageReference);
                }
            } else {
                LogDelegateUtil.d("CtripImageLoader", "imageReference is null--");
            }
        } finally {
            dataSource.close();
        }

        File file = getFileFromDiskCache(imageUri, options);
        if (file != null && file.exists()) {
            LogDelegateUtil.d("CtripImageLoader", "getBitmapFromCache--diskCache");
            return BitmapFactory.decodeFile(file.getAbsolutePath());

        }


        return null;
    }

    File getFileFromDiskCache(String url, DisplayImageOptions options) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }

        CtripImageLoader.getInstance().checkInit();
        if (options == null) {
            options = CtripImageLoader.getInstance().configuration.defaultDisplayImageOptions;
        }
        String realUrl = CtripImageLoader.getInstance().transUrl(url, options);
        // The cast expects the main file cache to hand back a FileBinaryResource; any other type
        // throws ClassCastException.
        FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                .getResource(new SimpleCacheKey(realUrl));
        LogUtil.e("CtripImageLoader-getFileFromDiskCache", url + "," + new SimpleCacheKey(realUrl).toString());

        // The local-path fallback runs only when no cache entry exists; a cache entry whose file
        // is gone yields null.
        if (resource != null) {

            File file = resource.getFile();
            if (file.exists()) {
                LogDelegateUtil.d("CtripImageLoader", "getFileFromCache--diskCache");
                return file;
            }
        } else if (url.startsWith("file://")) {
            File file = new File(url.replace("file:///", "/"));
            if (file.exists()) {

                return file;
            }
        }

        return null;
    }


    /**
     * The loader supplies transUrl and the default options; fetchToDiskCache registers its per-key
     * write callbacks on the wrapper.
     */
    public ImageCacheController(CtripImageLoader ctripImageLoader, CtripCacheEventListenerWrapper
            cacheEventListenerWrapper) {
        this.ctripImageLoader = ctripImageLoader;
        this.cacheEventListenerWrapper = cacheEventListenerWrapper;
    }


    public static interface ImageDownloadListener {
        void onSuccess(File file);

        void onFail(Throwable throwable);
    }

    /**
     * Tracks one prefetch. cacheSuccess and imageFetchSuccess record the two completion signals,
     * and url, the rewritten URL, serves both as the monitor and as the callback key.
     */
    public abstract class ImageDownloadListenerInner implements ImageDownloadListener {
        String url;

        boolean cacheSuccess;
        boolean imageFetchSuccess;


        CtripCacheEventListenerWrapper.DiskCacheCallback diskCacheCallback;

        public void setDiskCacheCallback(CtripCacheEventListenerWrapper.DiskCacheCallback diskCacheCallback) {
            this.diskCacheCallback = diskCacheCallback;
        }

        public ImageDownloadListenerInner(String url) {
            this.url = url;
        }

        /**
         * The write for this key has happened, so the callback is removed before the file is
         * looked for; Java monitors are reentrant, so the nested synchronized in
         * tryToFindImageFile does not block.
         */
        void onCacheSuccess() {
            synchronized (url) {
                cacheSuccess = true;
                LogUtil.e("CtripImageLoader", "onCacheSuccess:" + cacheSuccess + "," + imageFetchSuccess);
                removeDiskCacheCallback();
                tryToFindImageFile();
            }
        }

        void onImageFetchSuccess() {
            synchronized (url) {
                LogUtil.e("CtripImageLoader", "onImageFetchSuccess:" + cacheSuccess + "," + imageFetchSuccess);
                imageFetchSuccess = true;
                tryToFindImageFile();
            }

        }


        void removeDiskCacheCallback() {
            cacheEventListenerWrapper.removeCacheKeyCallback(new SimpleCacheKey(url).getUriString(), diskCacheCallback);
        }

        /**
         * Decides from the current state. A present file means success; no file after both signals
         * means failure with FileNotFoundException; otherwise it waits. For example, if the data
         * source finishes while the write is still pending, imageFetchSuccess is true,
         * cacheSuccess is false and nothing is reported yet.
         */
        void tryToFindImageFile() {
            synchronized (url) {
                // Both lookups pass the already rewritten url through transUrl again with default
                // options, so they find the entry only when that second pass yields the same key.
                if (diskCacheContains(url)) {
                    removeDiskCacheCallback();
                }
                File file = getFileFromDiskCache(url, null);
                if (file != null && file.exists()) {
                    LogUtil.e("CtripImageLoader", "onSuccess:" + file.getAbsolutePath());
                    onSuccess(file);

                } else if (cacheSuccess
                        && imageFetchSuccess) {
                    LogUtil.e("CtripImageLoader", "onFail:");
                    onFail(new FileNotFoundException(url + " file not found!"));
                } else {
                    LogUtil.e("CtripImageLoader", "wait:" + cacheSuccess + "," + imageFetchSuccess);
                    // don't know what happened, let's wait
                }

            }
        }
    }
}
