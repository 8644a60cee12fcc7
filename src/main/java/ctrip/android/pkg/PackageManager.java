/*
 * Picks which packages to fetch and install, then hands them to PackageDownloader. A shared map
 * keyed by product code holds the latest server descriptions. It is loaded from disk when empty,
 * replaced by the full list requested at start and every five minutes, and merged with
 * single-product results; the whole map is saved through PackageStorageUtil after each change.
 * Per-product entry points check that map, the download database and the work directories before
 * asking the server or falling back to the package built into the app. Timeout wrappers,
 * page-driven pre-download, preview, pre-install from assets and build-id cleanup of work
 * directories are built around that core.
 */
package ctrip.android.pkg;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.ctrip.ubt.mobile.UBTBusinessManager;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pkg.util.PackageCacheUtil;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageStorageUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.pkg.util.Un7zUtil;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager.CtripMobileConfigModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * 工作流程：
 * 增量包管理器
 * 每5min向服务器请求最新的增量包列表
 * 根据返回的增量包列表，
 * 1：下载增量包
 */
public class PackageManager {
    /**
     * priorityLeve 小于该值的包，会在应用启动时加入下载队列
     */
    public static final int kMaxMustDownloadPriporty = 10;
    public static final String CUSTOM_PKG_DOWNLOAD_SUCCESS_NOTIFICATION = "CUSTOM_PKG_DOWNLOAD_SUCCESS_NOTIFICATION";
    /**
     * Product code that filterDownloadList drops from the start-up download list when DeviceUtil
     * reports an ARM CPU; on other CPUs it is queued like any other package.
     */
    public static final String SO_X86_REACTNATIVE_PACKAGE = "so_x86_reactnative";

    /**
     * g_ResponsePackagesDict 存储了，最近一次请求到的增量信息
     * key是 productCode名，
     * value是 对应的PackageModel
     */
    private static Map<String, PackageModel> g_ResponsePackagesDict = new ConcurrentHashMap<>();
    /**
     * Names of products whose timed wrapper is still waiting for a result. In
     * downloadNewestPackageForDynamicSo both the timeout and the completion path test and remove
     * the name, so whichever comes first reports. In downloadNewestPackageWithTimeoutForProduct
     * only the timeout path tests it. Adding the same name twice leaves two entries, and each
     * remove drops one.
     */
    private static ArrayList<String> g_downloadingProductList = new ArrayList<>();
    /**
     * Counts calls to requestAndDownloadNewestPackagesIfNeed, including calls that return early;
     * saveResponsePackageListToCacheDict applies its dirty-product check only while this is at
     * most 1.
     */
    private static int g_requestCount = 0;
    /**
     * Products whose work directory cleanWorkWhenAppUpgradeForProduct deleted for a build-id
     * mismatch; while g_requestCount is at most 1, server entries for these codes that arrive
     * without a queue priority are not stored.
     */
    private static List<String> g_DirtyResponseDict = new LinkedList<>();
    /**
     * Set from the PackageDownload config's disableAutoPreDownload key in startPreLoadWhenNeed;
     * when true, doPreLoad returns at once.
     */
    private static boolean disableAutoPreDownload = false;
    /**
     * True from sending the start-up list request until its callback runs; calls made meanwhile
     * return without sending another request.
     */
    private static boolean isInProgress = false;
    /**
     * Posted on the main handler by schedulePackageListRequestLoop; each run repeats the full
     * request, which posts this runnable again, giving a five-minute loop.
     */
    private static Runnable delayTaskRunnable = new Runnable()  {
        @Override
        public void run() {
            requestAndDownloadNewestPackagesIfNeed();
        }
    };

    /**
     * Requests the full package list, stores it and queues the packages that must download. It is
     * synchronized, so the in-progress check and the setting of the flag cannot interleave with
     * another caller.
     */
    public static synchronized void requestAndDownloadNewestPackagesIfNeed() {
        // Incremented before the in-progress check, so skipped calls count too; once a second call
        // arrives the count exceeds 1 and the dirty-product check in
        // saveResponsePackageListToCacheDict stops applying.
        g_requestCount++;
        // 在列表还没有得到返回之前，新的请求列表过来，就不去请求
        if (isInProgress) {
            return;
        }

        // Starts an asynchronous disk load only when the map is empty; because it runs on a
        // background thread, it may still be running when the list response arrives.
        initResponsePackageDict();

        /* 处理定时循环任务 */
        schedulePackageListRequestLoop();

        isInProgress = true;
        // Sent with High queue priority, Frame type and no product name; the per-product requests
        // elsewhere in the class pass a name.
        PackageListRequest.internalSendNewestRequestWithPackages(
                PackageModel.QueuePriority.High,
                PackageModel.Type.Frame,
                null,
                new PackageRequestListener() {
                    @Override
                    public void onPackageRequestCallback(ArrayList<PackageModel> packageList, Error error) {
                        // Cleared before anything else in the callback, so a later timed or manual
                        // call can send a new request even if handling this list throws.
                        isInProgress = false;
                        // A null list is treated as empty and goes to the error branch; a
                        // non-empty list is handled even when an error is also given.
                        if (packageList == null) {
                            packageList = new ArrayList<>();
                        }

                        //handle packageList
                        if (packageList.size() > 0) {
                            /*
                            * 收到应用启动时的全量列表之后：
                            * 1、更新 g_ResponsePackagesDict
                            * 2、过滤出需要下载的增量包
                            * 3、把需要下载的增量包，add到下载队列
                            * */
                            handleResponsePackageListForAppStartV3(packageList);


                            // 开始请求推荐包数据表
                            PackagePreLoadManager.INSTANCE().requestRecommendPackagesIfNeed();
                        } else {
                            // A failure metric is logged only for an error whose desc is not
                            // NO_NEW_HYBRID_PACKAGE (case-insensitive); an empty list with no
                            // error only writes the trace below.
                            if (error != null && !StringUtil.equalsIgnoreCase(error.desc, "NO_NEW_HYBRID_PACKAGE")) {
                                Map<String, Object> metric = new HashMap<>();
                                metric.put("error", error.toString());
                                metric.put("code", error.code + "");
                                UBTLogUtil.logMetric("o_h5_package_list_failed", 1, metric);
                            }
                            PackageLogUtil.xlgLog("开始下载增量--总共0条");

                        }
                    }
                }
        );
    }

    /**
     * 每五分钟，向服务器发送最新的请求，得到最新的
     */
    private static void schedulePackageListRequestLoop() {
        // Removing any pending run before posting keeps a single one pending. Two calls within
        // five minutes move the next run to 5 * 60 * 1000 = 300000 ms after the later call.
        try {
            ThreadUtils.getMainHandler().removeCallbacks(delayTaskRunnable);
            ThreadUtils.getMainHandler().postDelayed(delayTaskRunnable, 5 * 60 * 1000);
        } catch (Exception e) {
            LogUtil.d("error when schedulePackageListRequestLoop", e);
        }
    }

    /**
     * Passes one product's list response straight to the caller without storing it in the map or
     * starting a download; an empty name returns without any callback.
     */
    public static synchronized void requestNewestPackageForProduct(final PackageModel.QueuePriority queuePriority, final String productName, final PackageRequestListener callback) {
        if (StringUtil.emptyOrNull(productName)) return;
        PackageListRequest.internalSendNewestRequestWithPackages(queuePriority, PackageModel.Type.Frame, productName, new PackageRequestListener() {
            @Override
            public void onPackageRequestCallback(final ArrayList<PackageModel> packageList, final Error error) {
                if (callback != null) {
                    callback.onPackageRequestCallback(packageList, error);
                }
            }
        });
    }

    /**
     * Downloads the newest dynamic so package for one product and reports once to the listener,
     * either with the result or with a timeout. A timeout of -1 means 15 seconds. If a
     * VeryHigh-priority download of the product is already running, the call joins it; otherwise
     * it goes through the private overload with fetchFromServer true and isPreLoad false. An empty
     * name returns without a callback.
     */
    public static void downloadNewestPackageForDynamicSo(final String productName, int timeout, final PackageDownloadListener listener) {
        if (StringUtil.emptyOrNull(productName)) {
            return;
        }
        /**
         * 这里重新实现了 PackageDownloadListener 的方法，加了超时处理，
         * 超时后会从 g_downloadingProductList 中移除，
         * 之后下载完成的回调不会再传给参数中的 listener
         */
        final PackageDownloadListener innerListener = new PackageDownloadListener() {
            @Override
            public void onPackageDownloadCallback(PackageModel packageModel, Error error) {

                // Results that arrive after isInvoked() reports true are dropped here; together
                // with the list membership checks, the caller's listener hears either the timeout
                // or the download result.
                if (isInvoked())
                    return;
                super.onPackageDownloadCallback(packageModel, error);
                if (listener != null) {
                    listener.onPackageDownloadCallback(packageModel, error);
                }
            }
        };
        // Runs when the delay ends. If the name is still in g_downloadingProductList, it removes
        // the name and reports error -401 with a null model, and a later download result then
        // finds the name gone and is not forwarded.
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (g_downloadingProductList.contains(productName)) {
                    ThreadUtils.getMainHandler().removeCallbacks(this);
                    g_downloadingProductList.remove(productName);
                    Error error = new Error(-401, "Package_Request_Timeout", "请求最新包超时");
                    innerListener.onPackageDownloadCallback(null, error);
                }
            }
        };

        // 设置超时时间
        g_downloadingProductList.add(productName);
        // Example: a timeout of -1 gives 15000 ms, and 3000 is used as given. A value of 0 posts
        // the timeout with no delay.
        int timeoutValue;
        if (timeout == -1) {
            timeoutValue = 15 * 1000;
        } else {
            timeoutValue = timeout;
        }
        ThreadUtils.getMainHandler().postDelayed(timeoutRunnable, timeoutValue);

        PackageDownloader sharedDownloader = PackageDownloader.getInstance();
        PackageModel.QueuePriority priority = PackageModel.QueuePriority.VeryHigh;
        // When this product is already downloading at VeryHigh priority, a callback is attached to
        // that download instead of starting a second one.
        if (sharedDownloader.isInDownloadingForProduct(productName, priority)) {
            PackageDownloader.getInstance().addDownloadCallback(productName,
                    new PackageDownloadListener() {
                        @Override
                        public void onPackageDownloadCallback(final PackageModel packageModel, final Error error) {
                            if (isInvoked()) {
                                return;
                            }
                            super.onPackageDownloadCallback(packageModel, error);
                            ThreadUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any error from the joined download is rewrapped as -201,
                                    // keeping only its desc. This runs on the main handler, the
                                    // same one that runs the timeout runnable, so the membership
                                    // check and the removal cannot interleave with it.
                                    Error realError = null;
                                    if (error != null) {
                                        realError = new Error(-201, "增量文件下载失败", error.desc);
                                    }
                                    if (g_downloadingProductList.contains(productName)) {
                                        g_downloadingProductList.remove(productName);
                                        ThreadUtils.getMainHandler().removeCallbacks(timeoutRunnable);
                                        innerListener.onPackageDownloadCallback(packageModel, realError);
                                    }
                                }
                            });
                        }
                    }
            );
        } else {
            // A fresh download goes through the private dynamic so path; its result is also posted
            // to the main handler before it is checked against the timeout.
            downloadNewestPackageForDynamicSo(priority, productName, true, false, new PackageDownloadListener() {
                @Override
                public void onPackageDownloadCallback(final PackageModel packageModel,
                                                      final Error error) {
                    if (isInvoked()) {
                        return;
                    }
                    super.onPackageDownloadCallback(packageModel, error);
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Error realError = null;
                            if (error != null) {
                                // An error whose domain is NO_NEW_HYBRID_PACKAGE becomes -301;
                                // other errors pass through unchanged, and a null error stays
                                // null.
                                if ("NO_NEW_HYBRID_PACKAGE".equalsIgnoreCase(error.domain)) {
                                    realError = new Error(-301, "增量包地址请求失败");
                                } else {
                                    realError = error;
                                }
                            }
                            // The timeout is cancelled and the name removed before notifying, so a
                            // late timeout run finds nothing to report.
                            if (g_downloadingProductList.contains(productName)) {
                                ThreadUtils.getMainHandler().removeCallbacks(timeoutRunnable);
                                g_downloadingProductList.remove(productName);
                                innerListener.onPackageDownloadCallback(packageModel, realError);
                            }
                        }
                    });
                }
            });
        }
    }

    /*
    下载列表里面所有产品最新版本包，全部下载完毕之后回调，
    package 里面包含所有下载完成（包括下载失败）的产品最新版本包，
    error为失败的产品最新包的Error
    */
    public static void downloadNewestPackageForProducts(final List<String> productNames, final boolean useCachedResponse, final PackageDownloadListener listener) {
        // Downloads several products and reports all results together. A null or empty list
        // returns without calling the listener.
        if (productNames == null || productNames.size() <= 0) return;

        // Runs on a background thread because the latch wait below blocks until every product has
        // reported.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // There is one count per product. Each callback adds its model and its error to
                // the lists when they are non-null, then counts down once. Example: with three
                // products where one fails without a model, the lists hold two models and one
                // error, and the wait ends.
                final CountDownLatch countDownLatch = new CountDownLatch(productNames.size());
                final List<PackageModel> models = new ArrayList<>();
                final List<Error> errors = new ArrayList<>();
                for (String productName : productNames) {
                    // Passes useCachedResponse and a minimum package id of 0, so a cached entry
                    // qualifies whenever its integer package id is at least 0.
                    internalDownloadNewestPackageForProduct(productName, useCachedResponse, 0, new PackageDownloadListener() {
                        @Override
                        public void onPackageDownloadCallback(PackageModel packageModel, Error error) {
                            super.onPackageDownloadCallback(packageModel, error);

                            if (packageModel != null) {
                                models.add(packageModel);
                            }

                            if (error != null) {
                                errors.add(error);
                            }

                            countDownLatch.countDown();
                        }
                    });
                }

                try {
                    // Waits without a timeout. An interrupt ends the wait early, and the listener
                    // is then called with whatever results have arrived.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The combined result goes to onPackagesDownloadCallback on the UI thread, not to
                // the single-package callback.
                if (listener != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPackagesDownloadCallback(models, errors);
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts or joins a download of one product and posts the result to the main thread. Unlike
     * the timed variants, it arms no timeout and adds no entry to g_downloadingProductList.
     * fetchFromServer is passed on as useCachedResponse. minPkgId is checked only when a new
     * download starts, not when joining one already running.
     */
    public static void downloadNewestPackageForProduct(final String productName, boolean fetchFromServer, int minPkgId, final PackageDownloadListener listener) {
        if (TextUtils.isEmpty(productName)) {
            return;
        }

        PackageDownloader sharedDownloader = PackageDownloader.getInstance();
        if (sharedDownloader.isInDownloadingForProduct(productName, PackageModel.QueuePriority.VeryHigh)) {
            PackageDownloader.getInstance().addDownloadCallback(productName,
                    new PackageDownloadListener() {
                        @Override
                        public void onPackageDownloadCallback(final PackageModel packageModel, final Error error) {
                            if (isInvoked()) {
                                return;
                            }
                            super.onPackageDownloadCallback(packageModel, error);
                            ThreadUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Error realError = null;
                                    // An error from a joined download becomes -201 with the
                                    // original desc; with a null listener the posted runnable
                                    // still runs but reports to nobody.
                                    if (error != null) {
                                        realError = new Error(-201, "增量文件下载失败", error.desc);
                                    }
                                    if (listener != null) {
                                        listener.onPackageDownloadCallback(packageModel, realError);
                                    }
                                }
                            });
                        }
                    }
            );
        } else {
            internalDownloadNewestPackageForProduct(productName, fetchFromServer, minPkgId, new PackageDownloadListener() {
                @Override
                public void onPackageDownloadCallback(final PackageModel packageModel, final Error error) {
                    if (isInvoked()) {
                        return;
                    }
                    super.onPackageDownloadCallback(packageModel, error);
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Error realError = null;
                            if (error != null) {
                                // NO_NEW_HYBRID_PACKAGE errors, matched on domain ignoring case,
                                // become -301. Errors such as -30002 or -10019 from
                                // internalDownloadNewestPackageForProduct pass through unchanged.
                                if ("NO_NEW_HYBRID_PACKAGE".equalsIgnoreCase(error.domain)) {
                                    realError = new Error(-301, "增量包地址请求失败");
                                } else {
                                    realError = error;
                                }
                            }
                            if (listener != null) {
                                listener.onPackageDownloadCallback(packageModel, realError);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 请求并下载productName对应的最新包，
     * 超时时间按本地是否已有工作目录及网络类型决定，
     * 超时或完成后通过回调通知调用者
     */
    public static void downloadNewestPackageWithTimeoutForProduct(final String productName, boolean fetchFromServer, final PackageDownloadListener listener) {
        // Passes -1, so the timeout comes from getTimeoutIntervalForProduct.
        downloadNewestPackageWithTimeoutForProduct(productName, fetchFromServer, -1, listener);
    }

    /**
     * 请求并下载productName对应的最新包，
     * timeout 为超时毫秒数，传 -1 时按本地是否已有工作目录及网络类型决定，
     * 超时或完成后通过回调通知调用者
     */
    public static void downloadNewestPackageWithTimeoutForProduct(final String productName, boolean fetchFromServer, int timeout, final PackageDownloadListener listener) {
        // An empty name returns without calling the listener. The name is listed and the timeout
        // posted before the download starts, so the timeout is armed before any result is
        // reported.
        if (StringUtil.emptyOrNull(productName)) {
            return;
        }

        /**
         * 这里重新实现了 PackageDownloadListener 的方法，加了超时处理，
         * 超时后会从 g_downloadingProductList 中移除，
         * 之后下载完成的回调不会再传给参数中的 listener
         */
        final PackageDownloadListener innerListener = new PackageDownloadListener() {
            @Override
            public void onPackageDownloadCallback(PackageModel packageModel, Error error) {
                if (isInvoked())
                    return;
                super.onPackageDownloadCallback(packageModel, error);
                if (listener != null) {
                    listener.onPackageDownloadCallback(packageModel, error);
                }
            }
        };
        // If the name is still listed when the delay ends, this removes it and reports -401 with a
        // null model. The completion paths below test innerListener.isInvoked() rather than list
        // membership.
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                /* 如果还在"正在下载队列"里面，就移除，并调用上面的实现的 onPackageDownloadCallback*/
                if (g_downloadingProductList.contains(productName)) {
                    ThreadUtils.getMainHandler().removeCallbacks(this);
                    g_downloadingProductList.remove(productName);
                    Error error = new Error(-401, "Package_Request_Timeout", "请求最新包超时");
                    innerListener.onPackageDownloadCallback(null, error);
                }
            }
        };

        // 设置超时时间
        g_downloadingProductList.add(productName);
        // Example with -1: no work directory gives 15000 ms; a work directory on WIFI, 5G or 4G
        // gives 2000 ms; a work directory on any other network gives 5000 ms.
        int timeoutValue;
        if (timeout == -1) {
            timeoutValue = PackageManager.getTimeoutIntervalForProduct(productName);
        } else {
            timeoutValue = timeout;
        }
        ThreadUtils.getMainHandler().postDelayed(timeoutRunnable, timeoutValue);

        PackageDownloader sharedDownloader = PackageDownloader.getInstance();
        PackageModel.QueuePriority priority = PackageModel.QueuePriority.VeryHigh;
        // Joins a VeryHigh-priority download already running for this product rather than queueing
        // another.
        if (sharedDownloader.isInDownloadingForProduct(productName, priority)) {
            PackageDownloader.getInstance().addDownloadCallback(
                    productName,
                    new PackageDownloadListener() {
                        @Override
                        public void onPackageDownloadCallback(final PackageModel packageModel, final Error error) {
                            if (isInvoked()) {
                                return;
                            }
                            super.onPackageDownloadCallback(packageModel, error);
                            ThreadUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Error realError = null;
                                    if (error != null) {
                                        realError = new Error(-201, "增量文件下载失败", error.desc);
                                    }
                                    /** 如果没有超时 */
                                    if (!innerListener.isInvoked()) {
                                        // Cancels the pending timeout and removes the name before
                                        // forwarding. This runs on the main handler like the
                                        // timeout runnable, so the two cannot interleave.
                                        g_downloadingProductList.remove(productName);
                                        ThreadUtils.getMainHandler().removeCallbacks(timeoutRunnable);
                                        innerListener.onPackageDownloadCallback(packageModel, realError);
                                    }
                                }
                            });
                        }
                    }
            );
        } else {
            // New downloads use the private downloadNewestPackageForProduct with VeryHigh priority
            // and isPreLoad false, so a map entry is used when fetchFromServer is true.
            downloadNewestPackageForProduct(priority, productName, fetchFromServer, false, new PackageDownloadListener() {
                @Override
                public void onPackageDownloadCallback(final PackageModel packageModel,
                                                      final Error error) {
                    if (isInvoked()) {
                        return;
                    }
                    super.onPackageDownloadCallback(packageModel, error);
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Error realError = null;
                            if (error != null) {
                                if ("NO_NEW_HYBRID_PACKAGE".equalsIgnoreCase(error.domain)) {
                                    realError = new Error(-301, "增量包地址请求失败");
                                } else {
                                    realError = error;
                                }
                            }
                            if (!innerListener.isInvoked()) {
                                ThreadUtils.getMainHandler().removeCallbacks(timeoutRunnable);
                                g_downloadingProductList.remove(productName);
                                innerListener.onPackageDownloadCallback(packageModel, realError);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Pre-downloads with an empty page id and a listener that does nothing beyond the base
     * callback.
     */
    public static void preDownloadPackageForProduct(String productName) {
        preDownloadPackageForProduct("", productName);
    }

    public static void preDownloadPackageForProduct(String pageID, String productName) {
        preDownloadPackageForProduct(pageID, productName, new PackageDownloadListener() {
            @Override
            public void onPackageDownloadCallback(final PackageModel packageModel,
                                                  final Error error) {
                if (isInvoked()) {
                    return;
                }
                super.onPackageDownloadCallback(packageModel, error);
            }
        });
    }

    /**
     * 申请预下载，先申请列表，再下载文件
     * @param pageID
     * @param productName
     * @param packageDownloadListener
     */
    public static void preDownloadPackageForProduct(String pageID, String productName, PackageDownloadListener packageDownloadListener) {
        // The whole decision runs on a background thread, so the -104 results below reach the
        // listener on that thread.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                /* 包名为空，或配置文件里面禁止了预下载 */
                if (TextUtils.isEmpty(productName) || isPreDownloadDisable()) {
                    // An empty name, or the PackageDownload config's disablePreDownload key set to
                    // true, reports -104 with a null model and starts nothing.
                    packageDownloadListener.onPackageDownloadCallback(null, new Error(-104, "NO_NEW_HYBRID_PACKAGE"));
                    return;
                }
                // A product already downloading at Normal priority also gets -104; otherwise only
                // names starting with rn_ are pre-downloaded.
                if (!PackageDownloader.getInstance().isInDownloadingForProduct(productName, PackageModel.QueuePriority.Normal)) {
                    // rn_ products take the private path with Normal priority, fetchFromServer
                    // true and isPreLoad true. A map entry is downloaded if present; without one,
                    // the built-in full package is used unless a work, backup or download
                    // directory already exists.
                    if (productName.startsWith("rn_")) {
                        // rn预下载支持
                        downloadNewestPackageForProduct(PackageModel.QueuePriority.Normal, productName, true, true, packageDownloadListener);
                    } else {
                        // Other products are only traced together with the page id, and the
                        // listener is not called on this path.
                        Map<String, Object> metric = new HashMap<>();
                        metric.put("productName", productName);
                        metric.put("pageID", pageID);
                        UBTLogUtil.logDevTrace("o_package_preload_intercept", metric);
                    }
                } else {
                    packageDownloadListener.onPackageDownloadCallback(null, new Error(-104, "NO_NEW_HYBRID_PACKAGE"));
                }
            }
        });
    }

    public static void reportPackageUsage(String productName) {
        // 上报包的使用情况
        PackageUsageReportRequest.reportPackageUsage(productName, false);
    }

    /**
     * forceReport is passed on to PackageUsageReportRequest; the one-argument overload passes
     * false.
     */
    public static void reportPackageUsage(String productName, boolean forceReport) {
        // 上报包的使用情况
        PackageUsageReportRequest.reportPackageUsage(productName, forceReport);
    }

    /*
    根据productName获取对应的增量缓存包
    只会获取增量dict缓存中是否有该包，不会去尝试刷新拉取网络包
    一般使用在用户进入页面加载package的时候
    */
    public static PackageModel packageModelFromServerResponse(final String productName) {
        // Reads the in-memory map only. It returns null for an empty name or a product with no
        // stored response, including while the disk load from initResponsePackageDict is still
        // running.
        if (StringUtil.emptyOrNull(productName)) return null;
        return g_ResponsePackagesDict.get(productName);
    }

    /**
     * Builds the start-up download order from the full response. Plugin packages are dropped, and
     * so is the so_x86_reactnative package on ARM. Hotfix and Bundle packages go first in
     * ascending dataVersion, then the rest in descending dataVersion. Example: Hotfix versions 3
     * and 1 with other packages at 5 and 9 give 1, 3, 9, 5. It returns null only for null input.
     */
    private static ArrayList<PackageModel> filterDownloadList(
            final ArrayList<PackageModel> responsePackages
    ) {
        if (responsePackages == null) {
            return null;
        }

        boolean isARMCPU = DeviceUtil.isARMCPU(FoundationContextHolder.context);
        /*
        * Hotfix/Bundle 列表：按 dataVersion 升序，排在最前
        * 其余包列表：按 dataVersion 降序，拼接在后面
        * */
        ArrayList<PackageModel> soList = new ArrayList<>();
        ArrayList<PackageModel> pkgList = new ArrayList<>();
        for (PackageModel packageModel : responsePackages) {
            if ((isARMCPU && SO_X86_REACTNATIVE_PACKAGE.equalsIgnoreCase(packageModel.productCode)) ||
                    "Plugin".equalsIgnoreCase(packageModel.packageType)) {
                continue;
            } else if ("Hotfix".equalsIgnoreCase(packageModel.packageType)
                    || "Bundle".equalsIgnoreCase(packageModel.packageType)) {
                soList.add(packageModel);
            } else {
                pkgList.add(packageModel);
            }
        }

        if (pkgList.size() > 1) {
            Collections.sort(pkgList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    PackageModel p1 = (PackageModel) o1;
                    PackageModel p2 = (PackageModel) o2;
                    // Returns -1 when p1 has the larger dataVersion, so newer versions come first;
                    // Collections.sort is stable, so equal versions keep their response order.
                    if (p1.dataVersion > p2.dataVersion) {
                        return -1;
                    } else if (p1.dataVersion == p2.dataVersion) {
                        return 0;
                    }
                    return 1;
                }
            });
        }

        if (soList.size() > 1) {
            Collections.sort(soList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    PackageModel p1 = (PackageModel) o1;
                    PackageModel p2 = (PackageModel) o2;
                    // Here a larger dataVersion returns 1, so Hotfix and Bundle packages run from
                    // the smallest version up.
                    if (p1.dataVersion > p2.dataVersion) {
                        return 1;
                    } else if (p1.dataVersion == p2.dataVersion) {
                        return 0;
                    }
                    return -1;
                }
            });
        }

        // pkgList is appended after soList, so every Hotfix or Bundle package comes before the
        // other packages in the result.
        soList.addAll(pkgList);
        return soList;
    }

    /**
     * Narrows the ordered list to the packages downloaded at start-up and marks them as pre-loads;
     * null or empty input is returned unchanged.
     */
    private static ArrayList<PackageModel> filterDownloadListForMaxRequestCountV3(ArrayList<PackageModel> filterList) {
        if (filterList == null || filterList.size() == 0) {
            return filterList;
        }
        /** 有些包需要排序 */
        ArrayList<PackageModel> sortList = new ArrayList<>();
        ArrayList<PackageModel> needList = new ArrayList<>();
        for (PackageModel packageModel : filterList) {
            // A package is kept when it is Hotfix or Bundle, a So package with priorityLeve above
            // 100, any package with priorityLeve below kMaxMustDownloadPriporty (10), or a common
            // package according to PackageInstallManager. Example: a non-common So package at
            // priorityLeve 50 is dropped, and one at 150 is kept.
            if (!("Hotfix".equalsIgnoreCase(packageModel.packageType)
                    || "Bundle".equalsIgnoreCase(packageModel.packageType)
                    || ("So".equalsIgnoreCase(packageModel.packageType) && packageModel.priorityLeve > 100)
                    || packageModel.priorityLeve < kMaxMustDownloadPriporty)
                    && !PackageInstallManager.isCommonPackageForProductName(packageModel.productName)) {
                continue;
            }

            // Kept packages without a queue priority get High; packages that already have one keep
            // it.
            if (packageModel != null && packageModel.queuePriority == null) {
                packageModel.queuePriority = PackageModel.QueuePriority.High;
            }
            // Every kept package is marked as a pre-load before being queued.
            packageModel.isPreLoad = true;
            needList.add(packageModel);
        }


        /* So 包移到排序列表，按优先级降序后追加到最后 */
        Iterator<PackageModel> it = needList.iterator();
        // So packages are removed here and re-appended after sorting, so they follow all Hotfix,
        // Bundle and other kept packages whatever their earlier position.
        while (it.hasNext()) {
            PackageModel packageModel = it.next();
            if ("So".equalsIgnoreCase(packageModel.packageType)) {
                sortList.add(packageModel);
                it.remove();
            }
        }

        if (sortList.size() > 0) {
            Collections.sort(sortList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    PackageModel p1 = (PackageModel) o1;
                    PackageModel p2 = (PackageModel) o2;
                    // Higher priorityLeve comes first. Example: So packages at 120 and 150 end as
                    // 150 then 120 at the tail of the list.
                    if (p1.priorityLeve > p2.priorityLeve) {
                        return -1;
                    }
                    if (p1.priorityLeve == p2.priorityLeve) {
                        return 0;
                    }
                    return 1;
                }
            });
            needList.addAll(sortList);
        }

        return needList;
    }

    /*
     * 从服务器请求到，增量列表的入口
     * 请求到全部增量信息之后，
     * */
    private static void handleResponsePackageListForAppStartV3(ArrayList<PackageModel> packageList) {
        // Handles the full start-up list. It replaces and saves the map, orders and narrows the
        // list, traces it, and hands it to PackageDownloader. An empty list leaves the map
        // untouched.
        if (packageList == null || packageList.size() == 0) {
            return;
        }
        /*
        * 收到应用启动时的全量列表之后：
        * 1、更新 g_ResponsePackagesDict
        * 再过滤出需要下载的增量包
        * */
        saveResponsePackageListToCacheDict(packageList, true);
        // Filtering happens after the map is saved, so packages left out of the download list are
        // still in the map for later per-product calls.
        ArrayList<PackageModel> filterList = filterDownloadList(packageList);
        filterList = filterDownloadListForMaxRequestCountV3(filterList);
        if (filterList != null) {
            Map<String, Object> metric = new HashMap();
            metric.put("downloadList", filterList.toString());
            metric.put("from", "appStart");
            UBTLogUtil.logDevTrace("o_package_download_list", metric);
        }

        /* 过滤之后的增量信息，添加到队列中 */
        PackageDownloader.getInstance().startDownloadHybridPackagesV2(
                filterList
        );
    }

    /*
     * 从服务器请求单个接口返回增量信息，进入开始安装流程
     * 服务器返回的增量信息，KV 存入 g_ResponsePackagesDict
     * */
    private static void handleResponsePackageListForBusiness(ArrayList<PackageModel> packageList, boolean saveFromCache) {
        // Queues the packages chosen for one product. Unless saveFromCache is true, it also merges
        // them into the map without clearing other entries. Callers pass true when the model
        // already came from the map, and in one built-in-package fallback, so that model is not
        // stored.
        if (packageList == null || packageList.size() == 0) {
            return;
        }

        /*
        * 收到 packageJson 文件不存在，且最终判定需要下载的数据之后：
        * 1、更新 g_ResponsePackagesDict
        * */
        if (!saveFromCache) {
            saveResponsePackageListToCacheDict(packageList, false);
            // The full list goes to the xlg log only outside the product environment or when xlg
            // logging is enabled.
            if (!Env.isProductEnv() || LogUtil.xlgEnabled()){
                PackageLogUtil.xlgLog("[For Business]请求到最新增量"+packageList.size()+"条, list="+packageList.toString());
            }
        }

        if (packageList != null) {
            Map<String, Object> metric = new HashMap();
            metric.put("downloadList", packageList.toString());
            metric.put("from", "Business");
            UBTLogUtil.logDevTrace("o_package_download_list", metric);
        }

        // 真正开始下载
        PackageDownloader.getInstance().startDownloadHybridPackagesV2(packageList);
    }

    /**
     * Stores the flag under stopDownloadPackage with a synchronous commit;
     * getDownloadPackageSwitch returns the stored value, or false when it is unset.
     */
    public static void stopDownloadPackage(boolean shouldStopAllProcess) {
        SharedPreferences.Editor editor = PackageCacheUtil.getPackageDownloaderSP().edit();
        editor.putBoolean("stopDownloadPackage", shouldStopAllProcess);
        editor.commit();
    }

    public static boolean getDownloadPackageSwitch(){
        SharedPreferences pref = PackageCacheUtil.getPackageDownloaderSP();
        return pref.getBoolean("stopDownloadPackage",false);
    }

    /**
     * Clears the H5 history through PackageDBUtil first. It then either stores the flag with the
     * environment name or removes both keys, which getForceUpdateSettings reads back.
     */
    public static void forceUpdatePackagesSwitch(Env.eNetworkEnvType env, boolean openSwitch) {
        PackageDBUtil.deleteH5History();
        SharedPreferences.Editor editor = PackageCacheUtil.getPackageDownloaderSP().edit();
        if (openSwitch) {
            editor.putBoolean("forceUpdatePackagesOpen", openSwitch);
            editor.putString("forceUpdatePackagesEnv", env.getName());
        } else {
            editor.remove("forceUpdatePackagesOpen");
            editor.remove("forceUpdatePackagesEnv");
        }

        editor.commit();
    }

    /**
     * 是否开启强制刷新最新h5增量包的开关
     */
    public static Pair<String, Boolean> getForceUpdateSettings() {
        // When the keys are unset, the flag reads false and the environment defaults to the
        // current network environment's name.
        SharedPreferences prefs = PackageCacheUtil.getPackageDownloaderSP();
        boolean value = prefs.getBoolean("forceUpdatePackagesOpen", false);
        String env = prefs.getString("forceUpdatePackagesEnv", Env.getNetworkEnvType().getName());
        return new Pair<String, Boolean>(env, value);
    }

    /**
     * Reads enable from the CRNCleanInvalidWork config category; a missing category or JSON gives
     * false.
     */
    public static synchronized boolean isEnableClean() {
        Boolean ret = false;
        CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNCleanInvalidWork");
        if (configModel != null) {
            JSONObject configJSON = configModel.configJSON();
            if (configJSON != null) {
                ret = configJSON.optBoolean("enable", false);
            }
        }
        return ret;
    }

    /**
     * Reads disableMinPkg from the PackageDownload category, or false when it is absent.
     */
    public static boolean isMinPkgDisable() {
        CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("PackageDownload");
        if (configModel != null && configModel.configJSON() != null) {
            return configModel.configJSON().optBoolean("disableMinPkg", false);
        }
        return false;
    }

    /**
     * Reads disablePreDownload from the PackageDownload category; preDownloadPackageForProduct
     * reports -104 when it is true.
     */
    public static boolean isPreDownloadDisable() {
        CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("PackageDownload");
        if (configModel != null && configModel.configJSON() != null) {
            return configModel.configJSON().optBoolean("disablePreDownload", false);
        }
        return false;
    }

    /**
     * 更新缓存字典内容
     */
    private static synchronized void saveResponsePackageListToCacheDict(ArrayList<PackageModel> packageList, boolean isClear) {
        // Empty input leaves the map and its saved copy untouched. With isClear the map is emptied
        // first, so the start-up list replaces everything; otherwise entries are added or
        // overwritten by productCode.
        if (packageList == null || packageList.size() == 0)
            return;
        if (isClear) {
            g_ResponsePackagesDict.clear();
        }
        for (PackageModel p : packageList) {
            // Only models arriving without a queue priority get Normal here, and only those go
            // through the dirty-product check; models whose priority a caller already set are
            // stored regardless of the dirty list.
            if (p != null && p.queuePriority == null) {
                p.queuePriority = PackageModel.QueuePriority.Normal;

                // On the first request only, a product in g_DirtyResponseDict is left out of the
                // map. Example: if its work directory was just deleted for a build-id mismatch,
                // its entry from that first list is not kept.
                if (g_requestCount <= 1 &&
                        g_DirtyResponseDict != null && g_DirtyResponseDict.size() > 0 &&
                        g_DirtyResponseDict.contains(p.productCode)
                ) {
                    continue;
                }
            }
            g_ResponsePackagesDict.put(p.productCode, p);
        }

        // The whole map is saved after each update, not just this list.
        PackageStorageUtil.savePackages(g_ResponsePackagesDict);
    }

    /**
     * 请求最新包，下载
     */
    private static void downloadNewestPackageForProduct(final PackageModel.QueuePriority queuePriority, final String productName, final boolean fetchFromServer, final boolean isPreLoad, final PackageDownloadListener callback) {
        // Chooses where one product's package comes from and queues it. With fetchFromServer true
        // and a map entry, the entry is used. With fetchFromServer true, no entry and isPreLoad,
        // the built-in full package is used. Otherwise the server is asked, unless a work
        // directory exists or this is a pre-load. Paths with nothing to do call back with a null
        // model and a null error.
        if (StringUtil.emptyOrNull(productName)) return;

        // 先取缓存字典中的服务器返回
        final PackageModel cachedResponse = g_ResponsePackagesDict.get(productName);

        // 允许使用缓存，且缓存中有服务器返回
        if (fetchFromServer && cachedResponse != null) {
            // The shared map entry is changed in place, so these flags and the priority stay on it
            // for later callers.
            cachedResponse.isDownloadedFromServer = false;
            cachedResponse.isPreLoad = isPreLoad;
            cachedResponse.queuePriority = queuePriority;

            PackageModel downloadedModel = PackageDBUtil.getLastDownloadPackageModelForProduct(productName);
            boolean isWorkDirExist = PackageUtil.isExistWorkDirForProduct(productName);
            boolean isWorkBakDirExist = PackageUtil.isExistWorkBakDirForProduct(productName);
            // No download is needed when the database's last download for this product has the
            // same pkgURL (case-insensitive) and a work or backup directory exists; the caller
            // then gets the cached model with no error.
            if (downloadedModel != null && downloadedModel.pkgURL != null && downloadedModel.pkgURL.equalsIgnoreCase(cachedResponse.pkgURL) && (isWorkDirExist || isWorkBakDirExist)) {
                if (callback != null) {
                    callback.onPackageDownloadCallback(cachedResponse, null);
                }
                return;
            }

            // A callback left on the shared entry by an earlier call is chained, not replaced. The
            // new callback runs first and the old one second; an exception from either is caught
            // and logged, and an exception from the first skips the second.
            final PackageDownloadListener oldCallback = cachedResponse.downloadCallback;
            if (oldCallback != null) {
                cachedResponse.downloadCallback = new PackageDownloadListener() {
                    @Override
                    public void onPackageDownloadCallback(final PackageModel packageModel, final Error error) {
                        if (isInvoked())
                            return;
                        super.onPackageDownloadCallback(packageModel, error);
                        try {
                            if (callback != null) {
                                callback.onPackageDownloadCallback(packageModel, error);
                            }
                            if (oldCallback != null) {
                                oldCallback.onPackageDownloadCallback(packageModel, error);
                            }

                        } catch (Exception e) {
                            LogUtil.e("error when onPackageDownloadCallback", e);
                        }
                    }
                };
            } else {
                cachedResponse.downloadCallback = callback;
            }

            Map<String, Object> metric = new HashMap();
            metric.put("productName", productName);
            metric.put("cachedResponse", cachedResponse);
            metric.put("isWorkDirExist", isWorkDirExist);
            metric.put("isWorkBakDirExist", isWorkBakDirExist);
            metric.put("downloadedModel", downloadedModel);
            LogUtil.e("downloadNewestPackageForProduct....%@", metric.toString());
            UBTLogUtil.logMetric("o_package_predownload_from_server", 1, metric);


            // saveFromCache is true because this model already sits in the map.
            ArrayList<PackageModel> packageList = new ArrayList<>();
            packageList.add(cachedResponse);
            PackageManager.handleResponsePackageListForBusiness(packageList,true);

        } else if (fetchFromServer && cachedResponse == null && isPreLoad) {/**      对于预下载，未拉取到增量，从包包中获取*/
            // 如果文件存在，不请求，直接返回成功
            boolean isWorkDirExist = PackageUtil.isExistWorkDirForProduct(productName);
            // For a pre-load without a map entry, an existing work, backup or download directory
            // (a non-empty in-download package id) counts as done, and nothing is fetched.
            boolean isWorkBakDirExist = PackageUtil.isExistWorkBakDirForProduct(productName);
            String inDownloadPkgId = PackageUtil.inDownloadDirFullPkgIdForProduct(productName);
            boolean isDownloadDirExist = StringUtil.isNotEmpty(inDownloadPkgId);
            if (isWorkDirExist || isWorkBakDirExist || isDownloadDirExist) {
                if (callback != null) {
                    callback.onPackageDownloadCallback(null, null);
                }
                return;
            }
            // 使用 App 内置的全量包信息
            PackageModel inappPackageModel = PackageUtil.getinAppFullPackageModelForProduct(productName);
            // When the product has no built-in full package, the call also ends with a null result
            // and no error.
            if (inappPackageModel == null) {
                if (callback != null) {
                    callback.onPackageDownloadCallback(null, null);
                }
                return;
            }
            inappPackageModel.downloadCallback = callback;
            inappPackageModel.isPreLoad = isPreLoad;
            inappPackageModel.queuePriority = queuePriority;
            // 使用全量包
            ArrayList<PackageModel> packageList = new ArrayList<>();
            packageList.add(inappPackageModel);
            // saveFromCache is false here, so the built-in model is stored in the map under its
            // productCode and saved.
            PackageManager.handleResponsePackageListForBusiness(packageList,false);
            Map<String, Object> metric = new HashMap();
            metric.put("info", inappPackageModel.toLogMetaInfo().toString());
            metric.put("productName", productName);
            metric.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(productName));
            UBTLogUtil.logMetric("o_package_predownload_from_pkgjson", 1, metric);

        } else {

            /**
             * 工作目录存在或为预下载时，不请求不下载；
             * 否则请求最新包，若失败，取本地全量包，下载
             */
            boolean isWorkDirExist = PackageUtil.isExistWorkDirForProduct(productName);
            // Reached when fetchFromServer is false, or when there is no map entry and this is not
            // a pre-load. An existing work directory ends the call. So does isPreLoad, which on
            // this branch implies fetchFromServer was false.
            if (isWorkDirExist || isPreLoad) {
                if (callback != null) {
                    callback.onPackageDownloadCallback(null, null);
                }
                return;
            }
            // Only the first model of a successful, non-empty response is queued, and it is saved
            // into the map.
            PackageListRequest.internalSendNewestRequestWithPackages(queuePriority,PackageModel.Type.Frame, productName, new PackageRequestListener() {
                @Override
                public void onPackageRequestCallback(final ArrayList<PackageModel> packageList, Error error) {
                    //handle packageList
                    if (error == null && packageList != null && packageList.size() > 0) {
                        PackageModel packageModel = packageList.get(0);
                        packageModel.downloadCallback = callback;
                        packageModel.isPreLoad = isPreLoad;
                        packageModel.queuePriority = queuePriority;
                        ArrayList<PackageModel> list = new ArrayList<>();
                        list.add(packageModel);
                        PackageManager.handleResponsePackageListForBusiness(list, false);
                    } else {
                        /* 请求失败，采用inApp全量包 */
                        PackageModel inappPackageModel = PackageUtil.getinAppFullPackageModelForProduct(productName);
                        // On a failed request or an empty list, the built-in full package is
                        // queued if it exists, marked as a pre-load and not saved to the map;
                        // otherwise the caller gets -10018.
                        if (inappPackageModel == null) {
                            Error callbackError = new Error(-10018, "Package-Request-Error");
                            if (callback != null) {
                                callback.onPackageDownloadCallback(null, callbackError);
                            }
                        } else {
                            ArrayList<PackageModel> list = new ArrayList<>();
                            inappPackageModel.downloadCallback = callback;
                            inappPackageModel.isPreLoad = true;
                            inappPackageModel.queuePriority = queuePriority;
                            list.add(inappPackageModel);
                            PackageManager.handleResponsePackageListForBusiness(list, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * 下载动态 so 的最新包
     */
    private static void downloadNewestPackageForDynamicSo(final PackageModel.QueuePriority queuePriority, final String productName, final boolean fetchFromServer, final boolean isPreLoad, final PackageDownloadListener callback) {

        // Dynamic so counterpart of downloadNewestPackageForProduct. The cached-entry branch is
        // the same, but it is checked against the package info in the dynamic so work directory.
        // The other branch sends a Business-type request, and there is no built-in fallback.
        if (StringUtil.emptyOrNull(productName)) return;

        // 先取缓存字典中的服务器返回
        final PackageModel cachedResponse = g_ResponsePackagesDict.get(productName);

        // 允许使用缓存，且缓存中有服务器返回
        if (fetchFromServer && cachedResponse != null) {
            cachedResponse.isDownloadedFromServer = false;
            cachedResponse.isPreLoad = isPreLoad;

            // 读取工作目录中的包信息，判断是否需要下载

            String workDir = PackageUtil.getDynamicSoWorkDirName(productName);
            boolean isWorkDirExist = PackageUtil.isExistWorkDirForDynamicSo(productName);
            PackageModel packageModel = PackageUtil.getPackageInfoFormPath(workDir);
            // No download is needed when the info read from the work directory has the cached
            // pkgURL (case-insensitive) and the work directory exists; the cached model is
            // returned with no error.
            if (packageModel != null && packageModel.pkgURL != null && packageModel.pkgURL.equalsIgnoreCase(cachedResponse.pkgURL) && isWorkDirExist) {
                if (callback != null) {
                    callback.onPackageDownloadCallback(cachedResponse, null);
                }
                return;
            }

            // Chains any callback already on the shared entry after the new one, as in
            // downloadNewestPackageForProduct.
            final PackageDownloadListener oldCallback = cachedResponse.downloadCallback;
            if (oldCallback != null) {
                cachedResponse.downloadCallback = new PackageDownloadListener() {
                    @Override
                    public void onPackageDownloadCallback(final PackageModel packageModel, final Error error) {
                        if (isInvoked())
                            return;
                        super.onPackageDownloadCallback(packageModel, error);
                        try {
                            if (callback != null) {
                                callback.onPackageDownloadCallback(packageModel, error);
                            }
                            if (oldCallback != null) {
                                oldCallback.onPackageDownloadCallback(packageModel, error);
                            }

                        } catch (Exception e) {
                            LogUtil.e("error when onPackageDownloadCallback", e);
                        }
                    }
                };
            } else {
                cachedResponse.downloadCallback = callback;
            }

            ArrayList<PackageModel> packageList = new ArrayList<>();
            packageList.add(cachedResponse);
            PackageManager.handleResponsePackageListForBusiness(packageList,true);

        } else {

            // With no map entry, or with fetchFromServer false, a Business-type request is sent.
            // The first model of a successful response is queued and saved into the map; any
            // failure or empty list gives -10018.
            PackageListRequest.internalSendNewestRequestWithPackages(queuePriority,PackageModel.Type.Business, productName, new PackageRequestListener() {
                @Override
                public void onPackageRequestCallback(final ArrayList<PackageModel> packageList, Error error) {
                    //handle packageList
                    if (error == null && packageList != null && packageList.size() > 0) {
                        PackageModel packageModel = packageList.get(0);
                        packageModel.downloadCallback = callback;
                        packageModel.isPreLoad = isPreLoad;

                        ArrayList<PackageModel> list = new ArrayList<>();
                        list.add(packageModel);

                        PackageManager.handleResponsePackageListForBusiness(list,false);
                    } else {
                        Error callbackError = new Error(-10018, "Package-Request-Error");
                        if (callback != null) {
                            callback.onPackageDownloadCallback(null, callbackError);
                        }
                    }
                }
            });
        }
    }

    /*
     * 从cache字典获取对应的缓存包
     * */
    public static boolean hasCachedResponsePackageModelFroProductName(String productName) {
        // True when the map holds an entry that the database's last download does not match.
        // Example: cached URL A gives false when A was downloaded, and true when B was downloaded
        // or no download record exists. A cached entry with a null pkgURL and a download record
        // gives false. An empty name or a missing entry gives false.
        if (StringUtil.emptyOrNull(productName)) return false;
        PackageModel cachedResponse = g_ResponsePackagesDict.get(productName);
        if (cachedResponse != null) {
            PackageModel downloadedModel = PackageDBUtil.getLastDownloadPackageModelForProduct(productName);
            if (downloadedModel != null && (cachedResponse.pkgURL == null || cachedResponse.pkgURL.equalsIgnoreCase(downloadedModel.pkgURL))) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化缓存字典
     */
    public static void initResponsePackageDict() {
        // Returns at once when the map has entries; the emptiness check is repeated on the
        // background thread because entries may arrive in between.
        if (g_ResponsePackagesDict != null && !g_ResponsePackagesDict.isEmpty()) {
            return;
        }

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (g_ResponsePackagesDict != null && g_ResponsePackagesDict.isEmpty()) {
                    try {
                        HashMap<String, PackageModel> data = PackageStorageUtil.loadPackages();
                        if (data != null) {
                            // Loaded entries are added with putAll, so nothing already stored is
                            // removed; a load failure is logged and not rethrown.
                            g_ResponsePackagesDict.putAll(data);
                        }
                    } catch (Exception e) {
                        LogUtil.e("error when parse loadPackages", e);
                    }
                }
            }
        });
    }

    /**
     * 工作流程：
     * 1、允许使用缓存且缓存包满足 minPkgId 时，直接使用缓存字典中的数据
     * 2、否则向服务器请求最新包，请求失败时使用inApp全量包
     * 3、包号低于 minPkgId 时回调错误
     */
    public static void internalDownloadNewestPackageForProduct(final String productName, final boolean useCachedResponse, final int minPkgId, final PackageDownloadListener callback) {
        // 1、先看看 产品的g_ResponsePackagesDict字典中，是否有内容
        final PackageModel cachedResponse = g_ResponsePackagesDict.get(productName);

        // 直接采用缓存字典g_ResponsePackagesDict中的数据
        if (useCachedResponse && cachedResponse != null && cachedResponse.getPkgIdAsInter() >= minPkgId) {
            // Example: with minPkgId 120 and a cached package id of 118, the cache is skipped and
            // the server is asked; an answer of 125 is queued, and 119 gives -30002. With
            // useCachedResponse false, the server is asked in every case.
            cachedResponse.isDownloadedFromServer = false;

            // 数据库中获取最新一条数据来校验时候请求最新包
            PackageModel downloadedModel = PackageDBUtil.getLastDownloadPackageModelForProduct(productName);
            boolean isWorkDirExist = PackageUtil.isExistWorkDirForProduct(productName);
            // Only the work directory counts here, not the backup. A database record with a
            // matching pkgURL plus a work directory returns the cached model without downloading.
            if (downloadedModel != null && StringUtil.equalsIgnoreCase(downloadedModel.pkgURL, cachedResponse.pkgURL) && isWorkDirExist) {
                if (callback != null) {
                    callback.onPackageDownloadCallback(cachedResponse, null);
                }
            } else {
                // Otherwise the cached entry gets this callback, replacing any earlier one, and is
                // queued and saved back into the map.
                ArrayList<PackageModel> list = new ArrayList<>();
                list.add(cachedResponse);
                cachedResponse.downloadCallback = callback;
                // 2、采用缓存的数据，就会进入开始安装
                PackageManager.handleResponsePackageListForBusiness(list,false);
            }
        } else {
            /*
             * 普通情况的网络请求入口
             * 请求到列表之后，就会进入开始安装流程
             * */
            PackageListRequest.internalSendNewestRequestWithPackages(PackageModel.QueuePriority.VeryHigh,PackageModel.Type.Frame, productName, new PackageRequestListener() {
                @Override
                public void onPackageRequestCallback(final ArrayList<PackageModel> packageList, Error error) {
                    //handle packageList
                    if (error == null && packageList != null && !packageList.isEmpty()) {
                        // The request uses VeryHigh priority. Only the first model is checked
                        // against minPkgId and given the callback, but the whole list is queued
                        // and saved.
                        PackageModel packageModel = packageList.get(0);
                        if (packageModel.getPkgIdAsInter() >= minPkgId) {
                            packageModel.downloadCallback = callback;
                            PackageManager.handleResponsePackageListForBusiness(packageList,false);
                        } else {
                            Error callbackError = new Error(-30002, "Package-Lower-Than-MinPkgId");
                            if (callback != null) {
                                callback.onPackageDownloadCallback(null, callbackError);
                            }
                        }
                    } else {
                        /* 如果请求的增量为空 */
                        PackageModel inappPackageModel = PackageUtil.getinAppFullPackageModelForProduct(productName);
                        // On failure or an empty list, the built-in full package is the fallback.
                        // A missing package gives -10019, and a package id below minPkgId gives
                        // -30003; otherwise it is queued and saved into the map.
                        if (inappPackageModel == null) {
                            Error callbackError = new Error(-10019, "Package-Request-Error-MinPkgId");
                            if (callback != null) {
                                callback.onPackageDownloadCallback(null, callbackError);
                            }
                        } else {
                            if (inappPackageModel.getPkgIdAsInter() >= minPkgId) {
                                inappPackageModel.downloadCallback = callback;
                                ArrayList<PackageModel> list = new ArrayList<>();
                                list.add(inappPackageModel);
                                PackageManager.handleResponsePackageListForBusiness(list,false);
                            } else {
                                Error callbackError = new Error(-30003, "Package-Lower-Than-MinPkgId");
                                if (callback != null) {
                                    callback.onPackageDownloadCallback(null, callbackError);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets up page-view driven pre-downloading. The PackageDownload config is read when it is
     * ready; it sets disableAutoPreDownload and PackageInstallManager.asyncInstall, and
     * asyncInstall keeps its current value when the key is missing. A page-view listener then
     * calls doPreLoad for each page whose id differs from the previous page id.
     */
    public static void startPreLoadWhenNeed(final Application application) {
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("PackageDownload", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigModel configModel) {
                if (configModel != null && configModel.configJSON() != null) {
                    disableAutoPreDownload = configModel.configJSON().optBoolean("disableAutoPreDownload", false);
                    PackageInstallManager.asyncInstall = configModel.configJSON().optBoolean("asyncInstall", PackageInstallManager.asyncInstall);
                }
            }
        });

        LogUtil.addUBTPageViewListener(new UBTBusinessManager.IUBTExtraKeyDataListener() {
            @Override
            public void onResult(String curPageId, Map<String, String> extra) {
                String preViewPageId = "";
                if (extra != null && !extra.isEmpty()) {
                    // The previous page id is read from the __ubt_pre_pageID entry of the extra
                    // map; with no extras it stays empty.
                    preViewPageId = extra.get("__ubt_pre_pageID");
                }
                if (!curPageId.equals(preViewPageId)) {
                    doPreLoad(curPageId);
                }
            }
        });
    }

    /**
     * 记录已经触发过预下载的页面
     */
    static Map<Integer, Boolean> actionFlagMap = new HashMap<>();
    /**
     * Queues pre-downloads for the products related to a page. Candidates come from static
     * analysis, narrowed by getNeedDownloadListForStaticAnalyseProductList and cut to the PV
     * count. More come from config, taking only rn_ names up to the same count. The union is
     * pre-downloaded one product per second.
     */
    private static void doPreLoad(final String pageId) {
        if (disableAutoPreDownload) {
            return;
        }
        // Pages are recorded by pageId.hashCode() in actionFlagMap, so a page is skipped once its
        // hash is recorded, and two ids with the same hash share one flag.
        if (actionFlagMap.containsKey(pageId.hashCode())) {
            return;
        }

        int maxPVTopCount = getMaxPVTopCountFromMobileConfig();
        Set<String> productNameSet = new HashSet<String>();
        Set<String> relatedPackageNameFromStaticAnalyse = PackagePreLoadManager.INSTANCE().getRelatedPackageName(pageId);
        if (relatedPackageNameFromStaticAnalyse != null && relatedPackageNameFromStaticAnalyse.size() > 0) {
            relatedPackageNameFromStaticAnalyse = getNeedDownloadListForStaticAnalyseProductList(relatedPackageNameFromStaticAnalyse);
        }
        if (relatedPackageNameFromStaticAnalyse != null && relatedPackageNameFromStaticAnalyse.size() > 0) {
            // The set is copied to a list, and its first maxPVTopCount items are kept. HashSet
            // iteration order is unspecified, so which products survive is not fixed. Example:
            // five candidates with the default count of 2 leave two.
            if (relatedPackageNameFromStaticAnalyse.size() > maxPVTopCount) {
                List<String> staticList = new ArrayList<>(relatedPackageNameFromStaticAnalyse);
                relatedPackageNameFromStaticAnalyse = new HashSet<>(staticList.subList(0, maxPVTopCount));
            }
            productNameSet.addAll(relatedPackageNameFromStaticAnalyse);
        }
        Set<String> relatedPackageNameFromConfig = PackagePreLoadManager.INSTANCE().getRelatedPackageNameFromConfig(pageId);
        if (relatedPackageNameFromConfig != null && relatedPackageNameFromConfig.size() >= 1) {
            int i = 0;
            for (String productName : relatedPackageNameFromConfig) {
                // Only non-empty rn_ names count toward the limit; other config names are skipped
                // without using a slot.
                if (StringUtil.isNotEmpty(productName) && productName.startsWith("rn_")) {
                    if (i < maxPVTopCount) {
                        productNameSet.add(productName);
                        i++;
                    } else {
                        break;
                    }
                }
            }
        }
        // Each product is posted with a delay one second longer than the previous one. Example:
        // three products run at 0, 1000 and 2000 ms, each through the two-argument
        // preDownloadPackageForProduct.
        long delay = 0;
        List<String> productNameList = new ArrayList<>(productNameSet);
        for (final String productName : productNameList) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preDownloadPackageForProduct(pageId, productName);
                }
            }, delay);
            delay += 1000;
        }
        PackagePreLoadManager.INSTANCE().preLogTrace(productNameSet, pageId);
        // The page is recorded after scheduling, even when no products were found, so it is not
        // checked again.
        actionFlagMap.put(pageId.hashCode(), true);
    }

    /**
     * Reads pvCount from the RecommendAndPVPreDownloadCount config category, defaulting to 2 when
     * the category, its JSON or the key is missing.
     */
    private static int getMaxPVTopCountFromMobileConfig() {
        int maxPVTopCount = 2;
        CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("RecommendAndPVPreDownloadCount");
        if (configModel != null) {
            JSONObject jsonObject = configModel.configJSON();
            if (jsonObject != null) {
                maxPVTopCount = jsonObject.optInt("pvCount", 2);
            }
        }

        return maxPVTopCount;
    }

    /**
     * Picks the timeout used by downloadNewestPackageWithTimeoutForProduct. It is 5000 ms for an
     * empty name and 15000 ms when the product has no work directory. With a work directory it is
     * 2000 ms when the network type is WIFI, 5G or 4G (case-insensitive), and 5000 ms otherwise.
     */
    private static int getTimeoutIntervalForProduct(String productName) {
        int timeoutIntervalNoCached = 15;// 15s
        int timeoutIntervalHasCached = 5;// 5s
        int timeoutIntervalFastNetwork = 2;// 2s

        if (StringUtil.emptyOrNull(productName))
            return timeoutIntervalHasCached * 1000;

        boolean isExistWorkDir = PackageUtil.isExistWorkDirForProduct(productName);
        if (!isExistWorkDir)//没有缓存
            return timeoutIntervalNoCached * 1000;

        if (StringUtil.equalsIgnoreCase("WIFI", NetworkStateUtil.getNetworkTypeInfo())
                || StringUtil.equalsIgnoreCase("5G", NetworkStateUtil.getNetworkTypeInfo())
                || StringUtil.equalsIgnoreCase("4G", NetworkStateUtil.getNetworkTypeInfo())) {//有缓存，网络较快
            return timeoutIntervalFastNetwork * 1000;
        }
        return timeoutIntervalHasCached * 1000;
    }

    /**
     * Cleans the product's work directory only when the CRNCleanInvalidWork config enables it and
     * PackageStorageUtil reports no cached response on disk.
     */
    public static void cleanInvalidCurrentWorkIfNeed(String productName) {
        if (!isEnableClean()) {
            return;
        }
        boolean hasCached = PackageStorageUtil.hasCachedResponseFromDisk();
        if (hasCached) {
            return;
        } else {
            cleanWorkWhenAppUpgradeForProduct(productName);
        }
    }

    /**
     * Deletes the work and backup directories when their build id differs from the one shipped
     * with the app, and marks the product dirty. It returns false only for an empty name, and true
     * otherwise whether or not anything was deleted.
     */
    private static boolean cleanWorkWhenAppUpgradeForProduct(String productName) {
        if (StringUtil.isEmpty(productName)) {
            return false;
        }

        boolean ret = true;
        String workPath = PackageUtil.workPathForPackage(productName);
        String backPath = PackageUtil.toBeRenamedBackPathForPackage(productName);
        String workPkgIdStr = PackageUtil.getBuildIdByInstallPath(workPath);
        String appPkgIdStr = PackageUtil.inApkFullBuildIdForProduct(productName);

        // When the app build id is empty or parses to 0, the build id of the built-in full package
        // model is used instead, if that model exists.
        if (StringUtil.isEmpty(appPkgIdStr) || StringUtil.toInt(appPkgIdStr) == 0) {
            PackageModel inAppFullPkg = PackageUtil.getinAppFullPackageModelForProduct(productName);
            if (inAppFullPkg != null) {
                appPkgIdStr = inAppFullPkg.getBuildId();
            }
        }

        // Cleans only when the app build id is non-empty, non-zero, and different as an integer
        // from the work directory's. Example: app 205 with work 198 deletes, and app 205 with work
        // 205 keeps.
        if (StringUtil.isNotEmpty(appPkgIdStr) && StringUtil.toInt(appPkgIdStr) != 0
                && StringUtil.toInt(appPkgIdStr) != StringUtil.toInt(workPkgIdStr)) {
            // Adding the product to g_DirtyResponseDict and removing its map entry lets
            // saveResponsePackageListToCacheDict skip it on the first start-up response.
            g_DirtyResponseDict.add(productName);

            if (g_ResponsePackagesDict != null && g_ResponsePackagesDict.containsKey(productName)) {
                g_ResponsePackagesDict.remove(productName);
            }
            File workFile = new File(workPath);

            if (workFile.exists()) {
                FileUtil.deleteFolderAndFile(workFile);
            }
            File backFile = new File(backPath);
            if (backFile.exists()) {
                FileUtil.deleteFolderAndFile(backFile);
            }

            Map<String, Object> metric = new HashMap<>();
            metric.put("productName", productName);
            metric.put("appBuildId", appPkgIdStr);
            metric.put("workBuildId", workPkgIdStr);
            UBTLogUtil.logDevTrace("o_package_upgrade_delete_diff_buildId", metric);
        }


        return ret;
    }

    /**
     * 在后台线程预安装目标包
     *
     * @param productNameList 需要被安装的包
     */
    public static void preInstallPackageForProductList(final List<String> productNameList) {
        // Products are pre-installed one after another within a single background task.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                for (String name : productNameList) {
                    preInstallProductFromApp(name);
                }
            }
        });
    }

    /**
     * 从 App 内置包预安装
     *
     * @param productName 内置包名称
     */
    private static void preInstallProductFromApp(final String productName) {
        // Unpacks a product's built-in full package from the app assets into its module directory
        // when neither a work nor a backup directory exists. Extraction runs on the calling
        // thread; the rename and result logging run on the UI thread.
        boolean isWorkExist = false;
        boolean isBackExist = false;
        if (TextUtils.isEmpty(productName)) {
            return;
        }

        isWorkExist = PackageUtil.isExistWorkDirForProduct(productName);
        isBackExist = PackageUtil.isExistWorkBakDirForProduct(productName);
        //如果有全量包或者备份全量包，则不操作
        if (isWorkExist || isBackExist) {
            return;
        }

        PackageModel packageModel = new PackageModel();
        packageModel.productName = productName;
        // The model's package id and base package id are both the built-in full package id. The
        // same model locates the asset and is written as the package info after the rename.
        packageModel.setPkgId(PackageUtil.inAppFullPkgIdForProduct(productName));
        packageModel.setBasePkgId(packageModel.getPkgId());
        final String relPath = PackageUtil.packagePathInApkAssetsDir(packageModel);
        if (TextUtils.isEmpty(relPath)) {
            return;
        }

        final String toBeSavedInappTmpDir = PackageUtil.toBeSavedInappTmpPathForPackage(productName);
        final boolean unzipSucess = Un7zUtil.extractAssets(FoundationContextHolder.context,
                relPath,
                toBeSavedInappTmpDir);

        // Extraction should leave a directory named after the product inside the temporary
        // directory; if it is missing, the method returns before sending any install event.
        final File inappTmpPkgFile = new File(toBeSavedInappTmpDir + "/" + productName);

        if (!inappTmpPkgFile.exists()) {
            return;
        }

        // The install start event is sent before the UI-thread step, and the done event only after
        // a successful rename.
        PackageInstallManager.invokeInstallStart(productName,"","fromPreInstall");

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PackageError error = PackageError.None;
                if (unzipSucess) {
                    // If a work directory appeared during extraction, the temporary copy is
                    // deleted and the method returns without logging an install result or sending
                    // a done event.
                    if (PackageUtil.isExistWorkDirForProduct(productName)) {
                        FileUtil.delDir(toBeSavedInappTmpDir);
                        return;
                    } else {
                        String toBeInstallInAppPkgPath = PackageUtil.getHybridModuleDirectoryPath(productName);
                        // A failed rename leaves the temporary directory in place and records the
                        // rename error. On success, the info is written into the new directory and
                        // the temporary directory is removed.
                        boolean renameSuccess = inappTmpPkgFile.renameTo(new File(toBeInstallInAppPkgPath));
                        if (!renameSuccess) {
                            error = PackageError.PackageError_Hybrid_Rename_InApp_Tmp_Dir;
                        } else {
                            PackageUtil.writePackageInfo(packageModel, toBeInstallInAppPkgPath);
                            //delete inapp tmp dir
                            FileUtil.delDir(toBeSavedInappTmpDir);
                            error = PackageError.None;
                            PackageInstallManager.invokeInstallDone(productName,"","fromPreInstall");
                        }
                    }
                } else {
                    // This branch runs only when unzipSucess is false but the extracted directory
                    // exists, since the existence check above returns first otherwise.
                    error = PackageError.PackageError_Hybrid_Unzip_Full_Pkg;
                }

                LogUtil.e("PreInstallPackage", "预安装：" + productName + "," + error);

                // Every path that reaches here logs one install result: Success when error is
                // None, Failed otherwise.
                PackageInstallManager.PackageInstallResult result = new PackageInstallManager.PackageInstallResult();
                result.installFrom = "InApp";
                result.installPkgId = packageModel.getPkgId();
                result.productName = packageModel.productName;
                result.pkgInstallRet = error == PackageError.None
                        ? PackageInstallManager.ePackageInstallState.Package_Install_Success
                        : PackageInstallManager.ePackageInstallState.Package_Install_Failed;
                PackageInstallManager.logInstallResult(result, error);
            }
        });
    }

    /**
     * Starts a preview download when the URL contains /getRnDownloadUrl/. It returns true at once
     * and does the work on an IO thread, and returns false for an empty URL or one without that
     * path.
     */
    public static boolean previewPacakge(final String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }

        if (!url.contains("/getRnDownloadUrl/")) {
            return false;
        }
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // Appends the app inner version code, a fixed 2 and the network environment name,
                // giving url/<version code>/2?appEnv=<env name>.
                String fullUrl = String.format("%s/%s/2?appEnv=%s", url, AppInfoConfig.getAppInnerVersionCode(), Env.getNetworkEnvType().getName());
                PackageListRequest.getPreviewPackageModelByURL(fullUrl, new PackageRequestListener() {
                    @Override
                    public void onPackageRequestCallback(final ArrayList<PackageModel> packageList, final Error error) {

                        // Only the first returned model is used. Its map entry and its work and
                        // backup directories are removed first, so the preview installs from
                        // scratch.
                        if (packageList != null && packageList.size() > 0) {
                            final PackageModel packageModel = packageList.get(0);
                            removeCachedResponseForProduct(packageModel.productName);
                            String workDirPath = PackageUtil.getHybridModuleDirectoryPath(packageModel.productName);
                            if (new File(workDirPath).exists()) {
                                FileUtil.deleteFolderAndFile(new File(workDirPath));
                            }

                            String backWorkDirPath = PackageUtil.toBeRenamedBackPathForPackage(packageModel.productName);
                            if (new File(backWorkDirPath).exists()) {
                                FileUtil.deleteFolderAndFile(new File(backWorkDirPath));
                            }

                            // A database record with an empty pkgURL and pkgId is saved, and the
                            // product is added to PackageInstallManager's ignore-install list,
                            // before the download is queued.
                            PackageModel ignorePackageModel = new PackageModel();
                            ignorePackageModel.pkgURL = "";
                            ignorePackageModel.setPkgId("");
                            ignorePackageModel.productName = packageModel.productName;
                            PackageDBUtil.saveDownloadedHybridPackageModel(ignorePackageModel);
                            PackageInstallManager.addIgnoreInstallForProduct(ignorePackageModel.productName);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(String.format("预览下载成功: %s - %s", packageModel.productName, packageModel.getPkgId()));
                                }
                            });
                            ArrayList<PackageModel> list = new ArrayList<>();
                            list.add(packageModel);
                            PackageDownloader.getInstance().startDownloadHybridPackagesV2(
                                    list
                            );
                        }

                        // The error toast is posted separately, so a response that carries both a
                        // list and an error shows two toasts.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error != null) {
                                    CommonUtil.showToast(error.desc);
                                }
                            }
                        });
                    }
                });
            }
        });
        // Returns true as soon as the work is scheduled, before the request finishes.
        return true;
    }

    /**
     * Logs a metric with the path and the built-in package id, then deletes the product's module
     * directory on the thread that ThreadUtils.post uses.
     */
    public static void deleteWorkDirForProductName(final String productName) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                String path = PackageUtil.getHybridModuleDirectoryPath(productName);
                Map<String, Object> metric = new HashMap<>();
                metric.put("workpath", path);
                metric.put("productName", productName);
                metric.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(productName));
                metric.put("from", "errorBoom");
                UBTLogUtil.logMetric("o_crn_delete_package", 1, metric);
                FileUtil.delDir(path);
            }
        });
    }

    /**
     * Returns false only for an empty name and true otherwise, even when no entry existed; the
     * saved copy of the map is not rewritten here.
     */
    public static boolean removeCachedResponseForProduct(String productName) {
        if (StringUtil.emptyOrNull(productName)) return false;

        PackageModel cachedResponse = g_ResponsePackagesDict.get(productName);
        if (cachedResponse != null) {
            g_ResponsePackagesDict.remove(productName);
        }

        return true;
    }

    /**
     * 从静态分析得到的包列表中，筛选出需要预下载的包
     *
     * @return
     */
    private static Set<String> getNeedDownloadListForStaticAnalyseProductList(Set<String> productName) {
        // Keeps a product when the map has a response it has not downloaded yet. Failing that, it
        // keeps the product when a built-in full package exists and there is neither a work nor a
        // backup directory. Non-empty names that do not start with rn_ are skipped.
        Set<String> sets = new HashSet<String>();
        // 只处理 rn_ 开头的包：
        // 缓存字典中有新的服务器返回，加入下载列表；
        // 否则内置全量包存在，且本地没有WorkFile以及WorkBakFile时，加入下载列表
        for (String product : productName) {
            if (StringUtil.isEmpty(product) || product.startsWith("rn_")) {
                if (hasCachedResponsePackageModelFroProductName(product)) {
                    sets.add(product);
                } else {
                    boolean isWorkDirExist = PackageUtil.isExistWorkDirForProduct(product);
                    boolean isWorkBakDirExist = PackageUtil.isExistWorkBakDirForProduct(product);
                    if (PackageUtil.getinAppFullPackageModelForProduct(product) != null && !isWorkDirExist && !isWorkBakDirExist) {
                        sets.add(product);
                    }
                }
            }
        }
        return sets;
    }

    /**
     * Returns the pkgBuildId query value only in the test environment and only when the URL
     * mentions pkgBuildId; otherwise it returns empty. It returns null when the query parses but
     * has no such key.
     */
    public static String getPkgBuildId(String previewUrl) {
        String pkgBuildId = "";
        if (Env.isTestEnv() && !TextUtils.isEmpty(previewUrl)
                && previewUrl.contains("pkgBuildId")) {
            try {
                Map<String, String> params = getQueryMap(previewUrl);
                if (params != null && !params.isEmpty()) {
                    pkgBuildId = params.get("pkgBuildId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("PackageManager", "Test getPkgBuildId pkgBuildId:" + pkgBuildId);
        }

        return pkgBuildId;
    }

    /**
     * True only in the test environment when the URL's query has a non-empty pkgBuildId value; a
     * parse error is printed, and the result stays false.
     */
    public static boolean disablePackageDownloadAndInstall(String previewUrl) {
        boolean disable = false;
        if (Env.isTestEnv() && !TextUtils.isEmpty(previewUrl)
                && previewUrl.contains("pkgBuildId")) {
            try {
                Map<String, String> params = getQueryMap(previewUrl);
                if (params == null || params.isEmpty()) {
                    return disable;
                }

                String pkgBuildId = params.get("pkgBuildId");
                if (!TextUtils.isEmpty(pkgBuildId)) {
                    disable = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return disable;
    }

    /**
     * Splits everything after the first ? on &, splits each part at its first =, and URL-decodes
     * the value. A part with no = is stored as a null key with a null value, and an empty value
     * gives null. Example: a=1&b=&c gives a→1, b→null and null→null. Later duplicates overwrite
     * earlier ones, and any # fragment stays in the last value.
     */
    private static Map<String, String> getQueryMap(String url) {
        Map<String, String> queryMap = new HashMap<>();
        try {
            if (url != null && url.contains("?") && url.length() > 1) {
                String queryStr = url.substring((url.indexOf("?") + 1), url.length());
                String[] queryParams = queryStr.split("&");
                for (String set : queryParams) {
                    if (TextUtils.isEmpty(set)) {
                        continue;
                    }
                    String[] s = new String[]{null, null};
                    int index = set.indexOf("=");
                    if (index > 0 && index < set.length()) {
                        s[0] = set.substring(0, index);
                    }
                    if (++index > 0 && index < set.length()) {
                        s[1] = set.substring((index), set.length());
                    }
                    queryMap.put(s[0], (s[1] != null ? URLDecoder.decode(s[1]) : null));
                }
            }
        } catch (Exception e) {
            LogUtil.e("getQueryMap", e.getMessage());
            e.printStackTrace();
        }

        return queryMap;
    }
}
