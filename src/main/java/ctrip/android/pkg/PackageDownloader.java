/*
 * Collects package download requests, fetches each package over HTTP, saves the response through
 * PackageInstallManager and reports the result to listeners on the main thread. When
 * PackageV3Config.isNewDownload() is true, models wait in readyListV3 in priority order and move
 * into downloadingListV3 in batches capped by DOWNLOAD_MAX_SIZE; each finished download calls
 * realDownloadForV3 to pull more. Otherwise every model is requested at once and tracked in
 * downloadingListV2. Failed requests get one delayed retry, and the retry count in errorCount
 * decides whether later V3 downloads go through the HTTP resource proxy. Non-VeryHigh V3 installs
 * run one at a time on installProcessor.
 */
package ctrip.android.pkg;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.http.SOAIOExceptionV2;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.pkg.util.PackageV3Config;
import ctrip.business.OverSeaSupportManager;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.business.proxy.IBaseServiceProxyPolicy;
import ctrip.business.proxy.IHttpResourceRequestProxy;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

public class PackageDownloader {
    /**
     * Lazily created singleton; traceDownload and every V3 path reach the shared lists through
     * getInstance().
     */
    private static PackageDownloader instance;
    /**
     * Bound to the main looper, so listener callbacks and the delayed retries posted here run on
     * the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * V2 models whose request is in flight: added before the request starts and removed in its
     * completion listener, so isInDownloadingForProduct and addDownloadCallback can find them
     * meanwhile.
     */
    private volatile ArrayList<PackageModel> downloadingListV2 = new ArrayList<>();

    /**
     * V3 models waiting for a download slot, with VeryHigh entries at the head; realDownloadForV3
     * removes from index 0. Being copy-on-write, loops over it walk a snapshot, so the remove and
     * add(0) inside the loop in isInDownloadingForProduct do not disturb that loop.
     */
    private volatile List<PackageModel> readyListV3 = new CopyOnWriteArrayList<>();
    /**
     * V3 models with a request in flight; realDownloadForV3 adds before starting and the
     * completion listener in downloadForV3 removes, and its size is compared against
     * DOWNLOAD_MAX_SIZE.
     */
    private volatile List<PackageModel> downloadingListV3 = new CopyOnWriteArrayList<>();
    /**
     * Upper bound for downloadingListV3; realDownloadForV3 returns at once when the list already
     * holds this many.
     */
    private static int DOWNLOAD_MAX_SIZE = 5;

    /**
     * One worker thread with a priority queue, so installs run one at a time and queued
     * InstallOperations are ordered by the priority ordinal they are built with. A
     * PriorityBlockingQueue needs comparable elements, and only InstallOperation instances are
     * executed here. The unbounded queue keeps the pool at one thread.
     */
    static ThreadPoolExecutor installProcessor = new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());

    /**
     * Incremented once for each retry scheduled by handleDownloadFailedV2 and folded back below
     * MAX_ERROR_COUNT by enAbleProxy.
     */
    private static volatile int errorCount = 0;
    private static int MAX_ERROR_COUNT = 3;

    /**
     * Current proxy mode shared by all V3 downloads; flipped by enAbleProxy and copied into each
     * model via setUseProxy.
     */
    private static volatile boolean useProxy = false;

    /**
     * Called once for each V3 download started. Reaching MAX_ERROR_COUNT flips the mode and the
     * modulo keeps any excess: errorCount 3 flips and becomes 0, 4 flips and becomes 1, 2 leaves
     * the mode and the count as they are.
     */
    private boolean enAbleProxy() {
        if (errorCount >= MAX_ERROR_COUNT) {
            useProxy = !useProxy;
        }
        errorCount = errorCount % MAX_ERROR_COUNT;
        return useProxy;
    }


    public static PackageDownloader getInstance() {
        if (instance == null) {
            synchronized (PackageDownloader.class) {
                instance = new PackageDownloader();
            }
        }
        return instance;
    }

    /**
     * Starts one V3 download on the path chosen by the model's proxy flag. The proxy path runs on
     * a background thread because internalProxyDownloadHybridPackagesV3 performs a blocking
     * request; the direct path uses the asynchronous client.
     */
    private void downloadForV3(final PackageModel tobeModel) {
        LogUtil.e("installProcessor ", tobeModel.productName + "开始下载 " + tobeModel.queuePriority.ordinal());
        if (tobeModel.isUseProxy()) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    internalProxyDownloadHybridPackagesV3(tobeModel, new PackageDownloadListener() {
                        @Override
                        public void onPackageDownloadCallback(PackageModel model, Error error) {
                            // Returns early when isInvoked() reports true, so the slot bookkeeping
                            // and forwarding below are skipped in that case.
                            if (isInvoked()) {
                                return;
                            }
                            super.onPackageDownloadCallback(model, error);
                            model.queueStatus = PackageModel.QueueStatus.Finished;
                            traceDownload(model);

                            LogUtil.e("Finished Download....%@", model.productName);

                            // Removing before realDownloadForV3 frees this model's slot, so the
                            // refill can start another waiting package.
                            downloadingListV3.remove(model);

                            realDownloadForV3();

                            // downloadCallback is read at completion time, so a callback attached
                            // by addDownloadCallback while the download ran is still reached;
                            // isDownloadedFromServer is set only when such a callback exists.
                            if (tobeModel.downloadCallback != null) {
                                tobeModel.isDownloadedFromServer = true;
                                tobeModel.downloadCallback.onPackageDownloadCallback(model, error);
                            }
                        }
                    });
                }
            });
        } else {
            // Same completion handling as the proxy branch; the asynchronous client returns at
            // once, so no background hop is needed.
            internalDownloadHybridPackagesV3(tobeModel, new PackageDownloadListener() {
                @Override
                public void onPackageDownloadCallback(PackageModel model, Error error) {
                    if (isInvoked()) {
                        return;
                    }
                    super.onPackageDownloadCallback(model, error);
                    model.queueStatus = PackageModel.QueueStatus.Finished;
                    traceDownload(model);

                    LogUtil.e("Finished Download....%@", model.productName);

                    downloadingListV3.remove(model);

                    realDownloadForV3();

                    if (tobeModel.downloadCallback != null) {
                        tobeModel.isDownloadedFromServer = true;
                        tobeModel.downloadCallback.onPackageDownloadCallback(model, error);
                    }
                }
            });
        }
    }

    /**
     * Attaches a listener to the queued or in-flight model whose productName matches
     * case-insensitively. The lists are searched in order ready V3, in-flight V2, in-flight V3,
     * and a later match overrides an earlier one. A model holds one callback, so a new one
     * replaces the old; with no match the callback is dropped.
     */
    public synchronized void addDownloadCallback(String productName, PackageDownloadListener callback) {
        if (callback == null || StringUtil.emptyOrNull(productName)) {
            return;
        }

        PackageModel callbackModel = null;

        synchronized (readyListV3) {
            for (PackageModel tobeModel : readyListV3) {
                if (productName.equalsIgnoreCase(tobeModel.productName)) {
                    callbackModel = tobeModel;
                    break;
                }
            }
        }

        synchronized (downloadingListV2) {
            for (PackageModel tobeModel : downloadingListV2) {
                if (productName.equalsIgnoreCase(tobeModel.productName)) {
                    callbackModel = tobeModel;
                    break;
                }
            }
        }

        synchronized (downloadingListV3) {
            for (PackageModel tobeModel : downloadingListV3) {
                if (productName.equalsIgnoreCase(tobeModel.productName)) {
                    callbackModel = tobeModel;
                    break;
                }
            }
        }

        if (callbackModel != null) {
            callbackModel.downloadCallback = callback;
        }
    }

    /**
     * Entry point for a batch of models: nothing happens for a null or empty list, and nothing is
     * downloaded when getDownloadPackageSwitch() returns true, apart from a log line.
     */
    public void startDownloadHybridPackagesV2(ArrayList<PackageModel> tobeDownloadList) {
        if (tobeDownloadList == null || tobeDownloadList.size() == 0) {
            return;
        }
        if (!PackageManager.getDownloadPackageSwitch()) {
            PackageLogUtil.xlgLog("总共有" + tobeDownloadList.size() + "个增量文件需要下载");
            //如果是新逻辑，走新逻辑
            if (startDownloadHybridPackagesV3(tobeDownloadList)) {
                return;
            }

            for (final PackageModel tobeModel : tobeDownloadList) {
                //首先需要排除正在下载中的
                //如果下在该productName正在下载，不处理
                if (isInDownloadingForProduct(tobeModel.productName, PackageModel.QueuePriority.Low)) {
                    continue;
                }
                // Added before the request starts, so a second batch with the same product is
                // skipped while this one is in flight.
                downloadingListV2.add(tobeModel);
                internalDownloadHybridPackagesV2(tobeModel, new PackageDownloadListener() {
                    @Override
                    public void onPackageDownloadCallback(PackageModel model, Error error) {
                        if (isInvoked()) {
                            return;
                        }
                        super.onPackageDownloadCallback(model, error);
                        LogUtil.e("Finished Download....%@", model.productName);
                        downloadingListV2.remove(model);
                        if (tobeModel.downloadCallback != null) {
                            tobeModel.isDownloadedFromServer = true;
                            tobeModel.downloadCallback.onPackageDownloadCallback(model, error);
                        }
                    }
                });
            }
        } else {
            PackageLogUtil.xlgLog("列表中总共有" + tobeDownloadList.size() + "个增量信息，但已关闭下载");
        }
    }

    /**
     * Returns false without touching any model when the V3 switch is off. Otherwise each model
     * gets Low when it has no priority, and a product already queued or downloading only gets its
     * priority updated. VeryHigh models go to the head and others to the tail; for example, ready
     * list [X, Y] plus A (Low) then B (VeryHigh) gives [B, X, Y, A].
     */
    private boolean startDownloadHybridPackagesV3(ArrayList<PackageModel> list) {
        if (PackageV3Config.isNewDownload()) {
            PackageLogUtil.logIsNewDownload();

            for (PackageModel tobeModel : list) {
                //没有指定优先级时默认为低优先级
                if (tobeModel != null && tobeModel.queuePriority == null) {
                    tobeModel.queuePriority = PackageModel.QueuePriority.Low;
                }

                if (isInDownloadingForProduct(tobeModel.productName, tobeModel.queuePriority)) {
                    continue;
                }

                if (tobeModel.queuePriority != null && tobeModel.queuePriority == PackageModel.QueuePriority.VeryHigh) {
                    LogUtil.e("installProcessor ", tobeModel.productName + "加入下载队列 " + tobeModel.queuePriority.ordinal());

                    readyListV3.add(0, tobeModel);
                } else {
                    LogUtil.e("installProcessor ", tobeModel.productName + "加入下载队列 " + tobeModel.queuePriority.ordinal());

                    readyListV3.add(tobeModel);
                }

                tobeModel.queueStatus = PackageModel.QueueStatus.DownloadWaiting;
                traceDownload(tobeModel);
            }
            // One refill after the whole batch is queued, so VeryHigh entries from this batch are
            // already at the head when slots are handed out.
            realDownloadForV3();

            return true;
        }
        return false;
    }

    /**
     * Moves models from the head of readyListV3 into free download slots. The bound is recomputed
     * on each pass as downloadingListV3 grows: from an empty list, i=0 (bound 5), i=1 (bound 4)
     * and i=2 (bound 3) each start one, and i=3 fails against bound 2. That gives three starts,
     * with the rest taken up by later completions. Skipped models do not grow the list.
     */
    private void realDownloadForV3() {
        if (downloadingListV3.size() >= DOWNLOAD_MAX_SIZE) {
            return;
        }

        for (int i = 0; i <= DOWNLOAD_MAX_SIZE - downloadingListV3.size(); i++) {
            // Taking the head under the readyListV3 lock keeps the remove from interleaving with
            // addDownloadCallback and isInDownloadingForProduct, which lock the same list.
            synchronized (readyListV3) {
                if (readyListV3 != null && readyListV3.size() > 0) {
                    PackageModel tobeModel = readyListV3.remove(0);

                    // A model whose product is already in flight is dropped from the queue here,
                    // and the in-flight entry takes over its priority.
                    if (isInDownloading(tobeModel.productName, tobeModel.queuePriority)) {
                        continue;
                    }

                    PackageModel downloadedModel = PackageDBUtil.getLastDownloadPackageModelForProduct(tobeModel.productName);
                    // When the last recorded download for this product has the same URL, the
                    // download is skipped if its work directory or backup directory exists. The
                    // intercept is traced whenever the URLs match, even when neither directory
                    // exists and the download goes ahead.
                    if (downloadedModel != null && downloadedModel.pkgURL != null && downloadedModel.pkgURL.equalsIgnoreCase(tobeModel.pkgURL)) {
                        boolean isWorkDirExist = PackageUtil.isExistWorkDirForProduct(tobeModel.productName);
                        boolean isWorkBakDirExist = PackageUtil.isExistWorkBakDirForProduct(tobeModel.productName);

                        Map<String, Object> oConfig = new HashMap<>();
                        oConfig.put("productName", tobeModel.productName);
                        oConfig.put("tobeModel", tobeModel);
                        oConfig.put("isWorkDirExist", isWorkDirExist);
                        oConfig.put("isWorkBakDirExist", isWorkBakDirExist);
                        oConfig.put("downloadedModel", downloadedModel);
                        LogUtil.e("o_package_download_intercept....%@", oConfig.toString());
                        UBTLogUtil.logDevTrace("o_package_download_intercept", oConfig);

                        if (isWorkDirExist || isWorkBakDirExist) {
                            continue;
                        }
                    }

                    // Status, proxy mode and list membership are set before the request starts, so
                    // the completion listener finds the model in downloadingListV3 when it removes
                    // it.
                    tobeModel.queueStatus = PackageModel.QueueStatus.Downloading;
                    tobeModel.setUseProxy(enAbleProxy());
                    traceDownload(tobeModel);
                    downloadingListV3.add(tobeModel);
                    downloadForV3(tobeModel);
                }
            }
        }
    }


    /**
     * Issues an asynchronous GET with a 15000 ms timeout and routes failures to
     * handleDownloadFailedV2 and responses to handleDownloadResponseV2. Delayed retries and the
     * debug download use it too.
     */
    private static void internalDownloadHybridPackagesV2(final PackageModel tobeModel, final PackageDownloadListener listener) {
        if (tobeModel == null) {
            return;
        }

        Env.isProductEnv();

        // getRealUrl also resets startDownloadTimestamp, so durations reported later are measured
        // from the start of this attempt.
        String pkgUrl = getRealUrl(tobeModel);

        CtripHTTPClientV2.getInstance().asyncGetWithTimeout(pkgUrl, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                handleDownloadFailedV2(tobeModel, ctripHttpFailure, listener);
            }

            @Override
            public void onResponse(CtripHttpResponse response) throws IOException {
                handleDownloadResponseV2(response.getResponse(), tobeModel, listener);
            }
        }, 15000);
    }

    /**
     * Logs the model's status together with both V3 lists, reached through the singleton so static
     * helpers can call it.
     */
    private static void traceDownload(PackageModel tobeModel) {
        PackageLogUtil.logDownStatus(tobeModel, getInstance().readyListV3, getInstance().downloadingListV3);
    }

    /**
     * Same request as the V2 variant, but a response goes to handleDownloadResponseV3, which may
     * queue the install on installProcessor instead of running it at once.
     */
    private static void internalDownloadHybridPackagesV3(final PackageModel tobeModel, final PackageDownloadListener listener) {
        if (tobeModel == null) {
            return;
        }
        Env.isProductEnv();
        String pkgUrl = getRealUrl(tobeModel);

        CtripHTTPClientV2.getInstance().asyncGetWithTimeout(pkgUrl, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                handleDownloadFailedV2(tobeModel, ctripHttpFailure, listener);
            }

            @Override
            public void onResponse(CtripHttpResponse response) throws IOException {
                handleDownloadResponseV3(response.getResponse(), tobeModel, listener);
            }
        }, 15000);
    }

    /**
     * Sends the request through the HTTP resource proxy and blocks until it returns, so it must
     * run off the main thread, as downloadForV3 arranges. A policy matching exactly this URL is
     * registered before the call so the proxy accepts the request. A null response is handed to
     * the failure path with an empty failure object.
     */
    private void internalProxyDownloadHybridPackagesV3(final PackageModel tobeModel, final PackageDownloadListener listener) {
        if (tobeModel == null) {
            return;
        }
        Env.isProductEnv();
        final String finalRealUrl = getRealUrl(tobeModel);

        HttpServiceProxyClient.getInstance().addBaseServiceProxyPolicy(new IBaseServiceProxyPolicy() {
            @Override
            public String getServiceProxyPolicyTag() {
                return finalRealUrl;
            }

            @Override
            public boolean shouldProxyServiceRequest(String url) {
                if (StringUtil.isNotEmpty(finalRealUrl) && StringUtil.isNotEmpty(url) && finalRealUrl.equals(url)) {
                    return true;
                }
                return false;
            }
        });

        // The proxy instance is fetched on the first proxied download and reused for later ones.
        if (mHttpResourceRequestProxy == null) {
            mHttpResourceRequestProxy = HttpServiceProxyClient.getInstance().getHttpResourceRequestProxy();
        }
        Request request = new Request.Builder()
                .url(finalRealUrl)
                .get()
                .build();

        Response response = mHttpResourceRequestProxy.proxyResourceRequest(request, false);
        HttpServiceProxyClient.getInstance().removeBaseServiceProxyPolicy(new IBaseServiceProxyPolicy() {
            @Override
            public String getServiceProxyPolicyTag() {
                return finalRealUrl;
            }

            @Override
            public boolean shouldProxyServiceRequest(String url) {
                if (StringUtil.isNotEmpty(finalRealUrl) && StringUtil.isNotEmpty(url) && finalRealUrl.equals(url)) {
                    return true;
                }
                return false;
            }
        });

        if (response != null) {

            handleDownloadResponseV3(response, tobeModel, listener);
        } else {
            handleDownloadFailedV2(tobeModel, new CtripHttpFailure(), listener);
        }
    }

    /**
     * Cached resource proxy, filled lazily by internalProxyDownloadHybridPackagesV3.
     */
    private IHttpResourceRequestProxy mHttpResourceRequestProxy;

    /**
     * Retries once before reporting. On the first failure downloadRetryTimes is 0, so a retry is
     * posted 3000 ms later, which raises it to 1 and bumps errorCount. A failure of that retry
     * finds 1 and takes the reporting branch. Because getRealUrl restamps the start time, the
     * reported duration covers only the last attempt.
     */
    private static void handleDownloadFailedV2(final PackageModel tobeModel, CtripHttpFailure ctripHttpFailure, final PackageDownloadListener listener) {
        if (tobeModel == null || ctripHttpFailure == null) {
            return;
        }

        if (tobeModel.downloadRetryTimes >= 1) {

            long endTime = System.currentTimeMillis();
            float timeInSeconds = (endTime - tobeModel.startDownloadTimestamp) / 1000.0f;

            Exception ctripIOException = ctripHttpFailure.getException();
            HashMap<String, String> customData = new HashMap<>();


            // For SOAIOExceptionV2 with a response, the HTTP status code and message are reported;
            // otherwise only the exception message is reported, and nothing is added when no
            // exception is present.
            if (ctripIOException != null) {
                if (ctripIOException instanceof SOAIOExceptionV2) {
                    SOAIOExceptionV2 soaioException = (SOAIOExceptionV2) ctripIOException;
                    Response response = soaioException.response;

                    if (response != null) {
                        int statusCode = response.code();
                        String err = response.message();

                        customData.put("statusCode", statusCode + "");
                        customData.put("errorDesc", err);
                    } else {
                        customData.put("errorDesc", ctripIOException.getMessage());
                    }
                } else {
                    customData.put("errorDesc", ctripIOException.getMessage());
                }
            }

            PackageError status = PackageError.Download_File;
            PackageLogUtil.logDownloadMetrics("o_h5_download_failed", timeInSeconds, tobeModel, status, customData);
            PackageStatusReportRequest.reportPackageStatus(tobeModel, status);

            //callback
            if (listener != null) {
                // The listener is called on the main thread with a Download_File error, whatever
                // the underlying cause.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Error error = new Error(PackageError.Download_File.code, PackageError.Download_File.description);
                        listener.onPackageDownloadCallback(tobeModel, error);
                    }
                });
            }
        } else {
            // The retry runs on the main thread but only starts an asynchronous request, and it is
            // sent through internalDownloadHybridPackagesV2 with the same listener.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tobeModel.downloadRetryTimes++;
                    errorCount++;
                    internalDownloadHybridPackagesV2(tobeModel, listener);
                }
            }, 3 * 1000);
        }
    }

    /**
     * Checks only the in-flight V3 list. Every match gets the given priority and a trace with
     * cancel 0, and no list order changes because the download has already begun.
     */
    private boolean isInDownloading(String productName, PackageModel.QueuePriority queuePriority) {
        if (StringUtil.emptyOrNull(productName)) {
            return false;
        }
        boolean haveDownload = false;

        synchronized (downloadingListV3) {
            for (PackageModel tobeModel : downloadingListV3) {
                if (tobeModel != null && productName.equalsIgnoreCase(tobeModel.productName)) {
                    haveDownload = true;

                    tobeModel.queuePriority = queuePriority;
                    //这里不需要修改队列所在的位置，因为已经开始下载了，所以只需要记录优先级
                    HashMap<String, Object> urgentStatus = new HashMap<>();
                    urgentStatus.put("productName", tobeModel.productName);
                    urgentStatus.put("queuePriority", tobeModel.queuePriority);
                    urgentStatus.put("cancel", 0);
                    UBTLogUtil.logDevTrace("o_package_queue_download_urgent_cancel_status", urgentStatus);
                }
            }
        }
        return haveDownload;
    }

    /**
     * Returns true when the product is queued or in flight on either path. Matches in both V3
     * lists take the given priority, even a lower one. A queued match raised to VeryHigh moves to
     * the head of readyListV3 and is traced with cancel 1. V2 matches are only counted.
     */
    public synchronized boolean isInDownloadingForProduct(String productName, PackageModel.QueuePriority queuePriority) {
        if (StringUtil.emptyOrNull(productName)) {
            return false;
        }

        boolean haveDownload = false;

        synchronized (readyListV3) {
            for (PackageModel tobeModel : readyListV3) {
                if (tobeModel != null && productName.equalsIgnoreCase(tobeModel.productName)) {
                    haveDownload = true;
                    tobeModel.queuePriority = queuePriority;
                    if (queuePriority != null && queuePriority == PackageModel.QueuePriority.VeryHigh) {

                        //因为队列中的包才需要升级，所以头部需要移动
                        HashMap<String, Object> urgentStatus = new HashMap<>();
                        urgentStatus.put("productName", tobeModel.productName);
                        urgentStatus.put("queuePriority", tobeModel.queuePriority);
                        urgentStatus.put("cancel", 1);
                        UBTLogUtil.logDevTrace("o_package_queue_download_urgent_cancel_status", urgentStatus);

                        // Safe inside the loop because the copy-on-write iterator walks the
                        // snapshot taken when the loop began.
                        readyListV3.remove(tobeModel);
                        readyListV3.add(0, tobeModel);
                    }

                }
            }
        }


        synchronized (downloadingListV2) {
            for (PackageModel tobeModel : downloadingListV2) {
                if (tobeModel != null && productName.equalsIgnoreCase(tobeModel.productName)) {
                    haveDownload = true;
                }
            }
        }


        synchronized (downloadingListV3) {
            for (PackageModel tobeModel : downloadingListV3) {
                if (tobeModel != null && productName.equalsIgnoreCase(tobeModel.productName)) {
                    haveDownload = true;

                    tobeModel.queuePriority = queuePriority;
                    //这里不需要修改队列所在的位置，因为已经开始下载了，所以只需要记录优先级
                    HashMap<String, Object> urgentStatus = new HashMap<>();
                    urgentStatus.put("productName", tobeModel.productName);
                    urgentStatus.put("queuePriority", tobeModel.queuePriority);
                    urgentStatus.put("cancel", 0);
                    UBTLogUtil.logDevTrace("o_package_queue_download_urgent_cancel_status", urgentStatus);

                }
            }
        }

        return haveDownload;
    }

    /**
     * Calling run() on the new Thread executes the body on the current thread, so saving happens
     * on the HTTP callback thread before this method returns. Only the listener call is posted to
     * the main thread.
     */
    private static void handleDownloadResponseV2(final Response response, final PackageModel tobeModel, final PackageDownloadListener listener) {
        if (tobeModel == null || response == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                tobeModel.queueStatus = PackageModel.QueueStatus.Installing;
                traceDownload(tobeModel);

                // Any PackageError other than None becomes an Error for the listener; the success
                // metric is logged with whatever status came back.
                final PackageError status = PackageInstallManager.saveDownloadedPackageV2(tobeModel, response);
                long endTime = System.currentTimeMillis();
                float timeInSeconds = (endTime - tobeModel.startDownloadTimestamp) / 1000.0f;

                PackageLogUtil.logDownloadMetrics("o_h5_download_success", timeInSeconds, tobeModel, status, null);
                PackageStatusReportRequest.reportPackageStatus(tobeModel, status);

                //callback

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == PackageError.None) {
                            listener.onPackageDownloadCallback(tobeModel, null);
                        } else {
                            Error error = new Error(status.code, status.description);
                            listener.onPackageDownloadCallback(tobeModel, error);
                        }
                    }
                });
            }
        }).run();
    }

    /**
     * VeryHigh responses are installed at once on the current thread; all others wait on
     * installProcessor, ordered by their priority ordinal. The response object is held in the
     * queued operation until its turn comes.
     */
    private static void handleDownloadResponseV3(final Response response, final PackageModel tobeModel, final PackageDownloadListener listener) {
        if (tobeModel == null || response == null) {
            return;
        }

        if (tobeModel.queuePriority != null && tobeModel.queuePriority.equals(PackageModel.QueuePriority.VeryHigh)) {
            installForV3(tobeModel, response, listener);
        } else {
            InstallOperation installOperation = new InstallOperation(tobeModel.queuePriority.ordinal()) {
                @Override
                public void install() {
                    installForV3(tobeModel, response, listener);
                }
            };

            LogUtil.e("installProcessor ", tobeModel.productName + "加入队列 " + tobeModel.queuePriority.ordinal());

            installProcessor.execute(installOperation);
        }
    }

    /**
     * Shared install step for both V3 branches: marks the model Installing, saves the package,
     * logs the duration since startDownloadTimestamp, reports the status, and posts the listener
     * call to the main thread with null for PackageError.None.
     */
    private static void installForV3(final PackageModel tobeModel, final Response response, final PackageDownloadListener listener) {
        LogUtil.e("installProcessor ", tobeModel.productName + "在安装 " + tobeModel.queuePriority.ordinal());

        tobeModel.queueStatus = PackageModel.QueueStatus.Installing;
        traceDownload(tobeModel);

        final PackageError status = PackageInstallManager.saveDownloadedPackageV2(tobeModel, response);
        long endTime = System.currentTimeMillis();
        float timeInSeconds = (endTime - tobeModel.startDownloadTimestamp) / 1000.0f;

        PackageLogUtil.logDownloadMetrics("o_h5_download_success", timeInSeconds, tobeModel, status, null);
        PackageStatusReportRequest.reportPackageStatus(tobeModel, status);

        //callback
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == PackageError.None) {
                    listener.onPackageDownloadCallback(tobeModel, null);
                } else {
                    Error error = new Error(status.code, status.description);
                    listener.onPackageDownloadCallback(tobeModel, error);
                }
            }
        });
    }


    /**
     * Debug helper that looks up one product by id, takes the first element of the returned data
     * array as a PackageModel and downloads it through the V2 request path with toast feedback. An
     * empty or missing data array throws inside the try and ends in a failure toast.
     * httpCallback.onSuccess is still called in that case because the call sits outside the try.
     */
    public static void downloadFullPacakgeForDebug(final String productName, final SOAHTTPHelperV2.HttpCallback httpCallback) {

        HashMap<String, Object> request = new HashMap<>();
        request.put("idList", Arrays.asList(productName));

        BaseHTTPRequest bbzRequest = BaseHTTPRequest.buildReqeust("/12378/getByIds", request);
        SOAHTTPHelperV2.getInstance().sendRequest(bbzRequest, new SOAHTTPHelperV2.HttpCallback<JSONObject>() {
            @Override
            public void onFailed(BaseHTTPRequest request, Exception exception) {
                CommonUtil.showToast("下载失败:" + exception);
                if (httpCallback != null) {
                    httpCallback.onFailed(request, exception);
                }
            }

            @Override
            public void onSuccess(JSONObject responseJSON) {
                try {
                    JSONArray datas = JSON.parseArray(responseJSON.getString("data"));
                    PackageModel downloadable = JSON.toJavaObject(datas.getJSONObject(0), PackageModel.class);
                    // The lookup result carries productCode, and the download and logging code key
                    // on productName, so it is copied across.
                    downloadable.productName = downloadable.productCode;


                    internalDownloadHybridPackagesV2(downloadable, new PackageDownloadListener() {
                        @Override
                        public void onPackageDownloadCallback(PackageModel packageModel, Error error) {
                            if (isInvoked()) {
                                return;
                            }
                            super.onPackageDownloadCallback(packageModel, error);
                            if (error == null) {
                                CommonUtil.showToast("下载成功");
                            } else {
                                CommonUtil.showToast("下载失败:" + error);
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast("下载失败:" + e.getMessage());
                }

                if (httpCallback != null) {
                    httpCallback.onSuccess(responseJSON);
                }
            }
        });
    }


    /**
     * 需要过滤测试空间url
     *
     * @param tobeModel
     * @return
     */
    private static String getRealUrl(PackageModel tobeModel) {
        String pkgUrl = tobeModel.pkgURL;
        //pkgUrl包正式化,测试修改正式的过来
        if (USE_PROD_URL && !TextUtils.isEmpty(pkgUrl)) {
            pkgUrl = pkgUrl.replaceFirst("corp-internal\\.example", "prod-host.example");
        }

        if (USE_HTTPS && !TextUtils.isEmpty(pkgUrl)) {
            if (pkgUrl.startsWith("http") && !pkgUrl.startsWith("https")) {
                pkgUrl = pkgUrl.replaceFirst("http", "https");
            }
        }

        if (OverSeaSupportManager.getInstance().isUsingOverSeaUrl()) {
            pkgUrl = pkgUrl.replaceFirst("download2.prod-host.example", "download.global-host.example");
        }

        PackageLogUtil.xlgLog("开始下载[" + tobeModel.productName + "],URL:" + pkgUrl);

        //记录下载开始时间
        tobeModel.startDownloadTimestamp = System.currentTimeMillis();

        HashMap<String, String> customData = new HashMap<>();
        customData.put("url", pkgUrl);
        customData.put("productName", tobeModel.productName);
        customData.put("isPreDownload", tobeModel.isPreLoad ? "1" : "0");
        customData.put("increFlag", String.valueOf(tobeModel.increFlag));
        UBTLogUtil.logMetric("o_h5_start_download_pkg", 1, customData);

        return pkgUrl;
    }

    /**
     * When true, getRealUrl swaps the test host in package URLs for the production host.
     */
    public static boolean USE_PROD_URL = false;


    /**
     * When true, getRealUrl upgrades plain http package URLs to https.
     */
    public static boolean USE_HTTPS = false;
}
