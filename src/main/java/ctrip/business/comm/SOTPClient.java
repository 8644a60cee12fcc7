/*
 * Entry point for SOTP requests, covering the cache lookup, the service timeout, in-flight sharing
 * and a one-time answer to the caller. sendSOTPRequest either parks a request in
 * SOTPRequestBlockQueue or calls sendSOTPRequestInner. That method gives the request a token,
 * marks its thread state active and queues the work on sendService. There a Task is built: a cache
 * hit is answered at once; otherwise a timeout is scheduled, the on-load handler may take over the
 * request, and if it does not, AsyncExecutors sends it and its finish callback cancels the
 * timeout. The timeout path and the finish path both end in WrapSOTPCallback.invokeCallback, whose
 * flag lets only the first one reach the caller, and SOTPEventManager hears about start, execution
 * start and finish.
 */
package ctrip.business.comm;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ErrorCodeFromServerEnum;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.cache.CacheConfig;
import ctrip.business.handle.ObjectSerializer;
import ctrip.business.ipstrategyv2.IPStrategyDispatcher;
import ctrip.business.ipstrategyv2.TimeZoneIPManager;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SOTP协议网络请求入口
 *
 * 这里处理SOTP协议模式的请求。 包含以下功能： <br>
 * 1. 通过缓存策略，判断是直接使用缓存，还是继续请求服务。 <br>
 * 2. 对服务的超时进行处理。 <br>
 *
 */
public class SOTPClient {

    /**
     * One wrapper is made per request run and is shared by the cache, timeout, finish and on-load
     * paths, so whichever path calls first decides what the caller receives.
     */
    public static class WrapSOTPCallback {

        /**
         * Set by the first invokeCallback call. It is volatile because the paths that call it run
         * on different pool threads.
         */
        volatile boolean invokedCallback;

        private SOTPCallback sotpCallback;

        public WrapSOTPCallback(SOTPCallback sotpCallback) {
            this.sotpCallback = sotpCallback;
        }

        public void invokeCallback(final Task task,
                final BusinessResponseEntity responseEntity,
                final BusinessRequestEntity requestEntity) {
            if (invokedCallback) {
                return;
            }
            invokedCallback = true;
            // A task with serialized body data has the task attached to its response. Any other
            // task is logged here, and only such tasks have their thread state removed once the
            // response has been delivered.
            if (task.getSerializedRequestBodyData() != null) {
                responseEntity.setTask(task);
            } else {
                Executors.logTask(task, requestEntity, responseEntity);
            }
            // A canceled task ends here: its thread state is removed, and neither the caller's
            // callback nor the finish event is called.
            if (task.isCanceled()) {
                ThreadStateManager.removeThreadState(task.getToken());
                return;
            }
            // Success needs the task to have succeeded and a response state of "0". For example, a
            // task that succeeded with response state "1" is reported as an error carrying the
            // response's error code and info.
            boolean isBusinessSuccess = task.isSuccess()
                    && !task.isCanceled() && responseEntity != null
                    && "0".equals(responseEntity.getResponseState());
            if (isBusinessSuccess) {
                responseEntity.setFromRoad(task.isOnLoad());
            }
            HttpServiceProxyClient.getInstance().markSotpRequestStatus(isBusinessSuccess, System.currentTimeMillis());
            final boolean businessSuccessTmp = isBusinessSuccess;
            Runnable responseOnMainThread = new Runnable() {
                @Override
                public void run() {

                    // sotpError stays null only when business success was computed above, and that
                    // is how the caller tells success from failure.
                    SOTPError sotpError = null;
                    if (responseEntity == null) {
                        sotpError = new SOTPError(
                                SOTPError.CREATE_RESPONSE_ERROR, "创建 Response 失败");
                    } else if (!businessSuccessTmp) {
                        sotpError = new SOTPError(
                                responseEntity.getErrorCode(),
                                responseEntity.getErrorInfo());
                    }

                    if (responseEntity != null && sotpError != null) {
                        sotpError.failDetail = responseEntity
                                .getFailType();
                    }

                    logResponse(task, requestEntity.getRequestBean(),
                            responseEntity, requestEntity);
                    SOTPEventManager.INSTANCE().performRequestFinish(requestEntity, responseEntity, sotpError);
                    if (sotpCallback != null) {
                        sotpCallback.onResponse(responseEntity, sotpError);
                    }
                    if (task.getSerializedRequestBodyData() == null) {
                        ThreadStateManager.removeThreadState(task
                                .getToken());
                    }
                }
            };
            // When callbackToMainThread is set, logging, the finish event and the callback are
            // posted to the UI thread; otherwise they run on the current pool thread before
            // invokeCallback returns.
            if (requestEntity.callbackToMainThread) {
                ThreadUtils.runOnUiThread(responseOnMainThread);
            } else {
                responseOnMainThread.run();
            }
        }
    }

    public interface SOTPCallback {

        public void onResponse(BusinessResponseEntity response, SOTPError error);

    }

    @ProguardKeep
    public static class SOTPError {

        /**
         * Used when no response entity could be built, with the error info "创建 Response 失败".
         */
        public static final int CREATE_RESPONSE_ERROR = 2300001;

        public static final int PARSE_RESPONSE_ERROR = 2300002;

        public int errorCode;

        public String errorInfo;

        public ErrorCodeFromServerEnum errorCodeFromServer = ErrorCodeFromServerEnum.NULL;

        /**
         * Filled from the response's fail type only when there is both an error and a response.
         */
        public TaskFailEnum failDetail;

        public SOTPError(int erroCode, String errorInfo) {
            this.errorCode = erroCode;
            this.errorInfo = errorInfo;
        }

        @Override
        public String toString() {
            return "SOTPError{" + "errorCode=" + errorCode + ", errorInfo='"
                    + errorInfo + '\'' + ", errorCodeFromServer="
                    + errorCodeFromServer + ", failDetail=" + failDetail + '}';
        }
    }

    /**
     * The LinkedBlockingQueue has no bound, so ThreadPoolExecutor never needs more than its one
     * core thread: queued work, including the cache lookup, timeout handling and finish handling,
     * runs one item at a time in submission order.
     */
    ExecutorService sendService = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 3,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "SOTPClient sendService:" + SOTPClient.this);
        }
    });

    /**
     * Its tasks only check for cancellation and hand the timeout work back to sendService, so the
     * two threads are not held for long.
     */
    ScheduledExecutorService timeoutService = java.util.concurrent.Executors.newScheduledThreadPool(2,
            new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "SOTPClient ScheduledExecutorService:" + SOTPClient.this);
        }
    });

    /**
     * Holder class: the single SOTPClient is created by class initialization the first time
     * getInstance is called.
     */
    private static class InstanceHolder {

        public static final SOTPClient instance = new SOTPClient();

    }

    /**
     * Read on the sendService thread at the start of each request, and set through
     * enableRefreshClientId.
     */
    boolean refreshClientId = false;

    private SOTPClient() {
    }

    public static SOTPClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 根据任务结果组装返回实体
     */
    final BusinessResponseEntity assembleResponse(
            Task task, BusinessRequestEntity entity) {
        return Executors.createResponse(task, entity, entity.getResponseClass());
    }

    /**
     * 记录请求日志
     */
    static void logRequest(CtripBusinessBean requestBean,
                           BusinessRequestEntity entity) {
        // Outside production the whole request bean is dumped along with its service codes, token
        // and time; in production only the service codes are logged.
        if (!CommLogUtil.isProductEnv() && requestBean != null) {
            String date = DateUtil.getCurrentTime();
            ObjectSerializer.dump(
                    "\n--SOTPClient请求报文--["
                            + requestBean.getRealServiceCode() + "_"
                            + entity.getHttpServiceCode() + "]:"
                            + entity.getToken() + "," + date + "--请求报文--",
                    requestBean);
        } else if (requestBean != null) {
            CommLogUtil.e("SOTPConnection", "发送请求:"
                    + requestBean.getRealServiceCode() + "_"
                    + entity.getHttpServiceCode());
        }
    }

    /**
     * 记录返回数据日志
     */
    private static void logResponse(Task task,
                                    CtripBusinessBean requestBean,
                                    BusinessResponseEntity entity,
                                    BusinessRequestEntity requestEntity) {
        // Outside production it dumps the response bean along with cache and in-flight flags, IP
        // and cache times, and logs the task's serial number with its fail type code; in
        // production it logs only the service codes.
        if (!CommLogUtil.isProductEnv() && requestBean != null
                && entity != null) {
            String responseTime = DateUtil.getCurrentTime();
            ObjectSerializer.dump(
                    "\n--SOTPClient返回报文--["
                            + requestBean.getRealServiceCode() + "_"
                            + requestEntity.getHttpServiceCode() + "]:"
                            + requestEntity.getToken() + "," + responseTime
                            + "," + "" + "," + "是否来自缓存：" + entity.isFromCache()
                            + "," + "是否来自在途：" + task.isOnLoad() + ","
                            + "IP：" + task.getIpForLog() + "," + "缓存时长："
                            + entity.getCachedTime() + "," + "缓存时间戳："
                            + entity.getSaveCacheTimestamp() + "--返回报文--" + "--",
                    entity.getResponseBean());

            CommLogUtil.e("AsyncConnection-Response", task.getSerialNumberString()
                    + ":" + task.getFailTypeCode());
        } else if (requestBean != null) {
            CommLogUtil.e("SOTPConnection", "请求结束:"
                    + requestBean.getRealServiceCode() + "_"
                    + requestEntity.getHttpServiceCode());
        }
    }

    /**
     * 发送请求。
     *
     * @return 返回请求的 token。
     */
    private String sendSOTPRequestInner(final BusinessRequestEntity requestEntity, final SOTPCallback sotpCallback) {
        SOTPEventManager.INSTANCE().performRequestStart(requestEntity);
        String token;
        token = requestEntity.getToken();
        // A caller-supplied token is kept. Otherwise one is built from wall-clock and nano time,
        // for example millis 1000 and nanos 42 give "SOTP_1000_42", and is written back so later
        // lookups by token match.
        if (TextUtils.isEmpty(token)) {
            token = "SOTP_" + System.currentTimeMillis() + "_"
                    + System.nanoTime();
            requestEntity.setToken(token);
        }
        // Marked active before the work is queued; invokeCallback removes this state when the
        // request ends.
        ThreadStateManager.setThreadState(token, ThreadStateEnum.activite);
        // Recorded on the entity here and copied onto the task once the worker runs, so the time
        // spent waiting in sendService can be measured.
        requestEntity.setInQueueTimeMills(System.currentTimeMillis());
        CacheConfig cacheConfig = requestEntity.getCacheConfig();
        // A key is derived from the request bean only when a cache config exists and its key is
        // empty; a key the caller set is kept.
        if (cacheConfig != null && TextUtils.isEmpty(cacheConfig.cacheKey)
                && requestEntity.getRequestBean() != null) {
            cacheConfig.cacheKey = requestEntity.getRequestBean().cacheKey();
        }
        // When the switch provider asks for useHeadV6, the request is marked as supporting the
        // extension; with no provider the flag is left unchanged.
        if ((CommConfig.getInstance().getSOTPSwitchProvider() != null && CommConfig
                .getInstance().getSOTPSwitchProvider().useHeadV6())) {
            requestEntity.setSupportExtention(true);
        }
        // Everything below runs later on sendService, so this method returns the token before any
        // cache lookup or network work.
        sendService.submit(new Runnable() {
            @Override
            public void run() {
                SOTPEventManager.INSTANCE().performRequestStartExecute(requestEntity);
                // Refreshing here, before createTask, lets the new task use the refreshed client
                // id.
                if(refreshClientId){
                    Executors.refreshClientIDIfNeed();
                }
                final Task task = Executors.createTask(requestEntity);
                task.setStartTimeMills(System.currentTimeMillis());
                task.setInQueueTimeMills(requestEntity.getInQueueTimeMills());
                task.setApiVersion("v2");
                logRequest(requestEntity.getRequestBean(), requestEntity);
                // If task creation did not succeed, or the task is already canceled, the runnable
                // ends here: no timeout is scheduled and the caller's callback is never called.
                if (task.isSuccess() && !task.isCanceled()) {
                    final WrapSOTPCallback callback = new WrapSOTPCallback(
                            sotpCallback);
                    // 获取缓存。
                    if (!requestEntity.isPreLoad) {
                        BusinessResponseEntity responseEntity = CommConfig.getInstance().getCacheHandler()
                                .getCache(task, requestEntity);
                        // A cache hit is delivered only when there is a callback; with a null
                        // callback the request falls through to the timeout and network path.
                        if (responseEntity != null && sotpCallback != null) {
                            task.setResponseLength(responseEntity.getResponseLength());
                            callback.invokeCallback(task, responseEntity,
                                    requestEntity);
                            if (LogUtil.toastLgEnable()) {
                                ThreadUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FoundationContextHolder.getContext(), requestEntity.getRequestBean().getRealServiceCode() + "使用缓存", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // Returning skips the timeout and the network send entirely.
                            return;
                        }
                    }
                    // 服务超时机制
                    long timeoutMills = requestEntity.getTimeoutInterval();
                    final ScheduledFuture f = timeoutService.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (!task.isCanceled()) {
                                sendService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommLogUtil.e("SOTPConnection", "timeout:"
                                                + task.getBusinessCode());
                                        task.setFailType(TaskFailEnum.TIMEOUT_FAIL);
                                        if (task.getConnection() != null) {
                                            task.getConnection().setHasTimeoutTask(true);
                                        }
                                        IPStrategyDispatcher.getDefaultServerIPStrategy()
                                                .reportTaskResult(task.getIpForLog(), task.getPortForLog(),
                                                        task.getFailType());
                                        AsyncExecutors.resetConnectionIfNeed(task);
                                        final BusinessResponseEntity entity = assembleResponse(
                                                task, requestEntity);
                                        callback.invokeCallback(task, entity,
                                                requestEntity);
                                    }
                                });
                            }
                        }
                    }, timeoutMills, TimeUnit.MILLISECONDS);
                    // 在途服务。
                    if (CommConfig.getInstance().getOnLoadHandler() != null && CommConfig.getInstance().getOnLoadHandler()
                            .requestOnLoad(task, requestEntity, callback)) {
                        return;
                    }
                    // The value from TimeZoneIPManager is set on the task before sending.
                    task.setSpecificIP(TimeZoneIPManager.INSTANCE().getSpecIPIfNeed(task));
                    AsyncExecutors.doServiceWithAsyncSocketAsync(task, new Task.OnTaskFinishCallback() {
                        @Override
                        public void onFinish() {

                            // cancel(false) does not interrupt a timeout that has already started.
                            // In that race the invokedCallback flag keeps the caller from getting
                            // a second answer.
                            f.cancel(false);
                            sendService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    final BusinessResponseEntity entity = assembleResponse(
                                            task, requestEntity);
                                    callback.invokeCallback(task, entity,
                                            requestEntity);
                                    // Requests that were waiting on this one through the on-load
                                    // handler are answered with the same entity, even when this
                                    // caller was already answered by the timeout.
                                    if (CommConfig.getInstance().getOnLoadHandler() != null) {
                                        CommConfig.getInstance().getOnLoadHandler()
                                                .invokeOnLoadCallbacks(requestEntity,
                                                        entity, task);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        // The token is returned right away, so it can be passed to cancelTask while the request is
        // still queued or in flight.
        return token;
    }

    /**
     * 使服务忽略结果，快速返回
     *
     * @param serviceToken 待取消服务serviceToken
     */
    public void cancelTask(String serviceToken) {
        if (!CommLogUtil.isProductEnv()) {
            CommLogUtil.e("SOTPClient-cancel:", serviceToken);
        }
        // Once canceled, invokeCallback removes the thread state and returns without calling the
        // caller's callback.
        Executors.cancelService(serviceToken);
    }

    /**
     * 开启重新刷新ClientId机制
     */
    public void enableRefreshClientId(boolean enable) {
        refreshClientId = enable;
    }

    public BusinessResponseEntity getCacheFromKey(String cacheKey) {
        return CommConfig.getInstance().getCacheHandler().getCacheFromKey(cacheKey);
    }

    /**
     * 预加载请求，忽略回调结果。
     */
    public String preLoadRequest(BusinessRequestEntity requestedEntity) {
        // Setting isPreLoad skips the cache read, and the empty callback discards the result, so
        // the request only warms the network or cache layer.
        requestedEntity.isPreLoad = true;
        return sendSOTPRequest(requestedEntity, new SOTPCallback() {
            @Override
            public void onResponse(BusinessResponseEntity response, SOTPError error) {

            }
        });
    }

    public void removeCache(String cacheKey) {
        CommConfig.getInstance().getCacheHandler().removeCache(cacheKey);
    }

    /**
     * 发送SOTP请求
     *
     * @return 返回请求的 token；请求被放入阻塞队列时返回空串。
     */
    public String sendSOTPRequest(final BusinessRequestEntity requestedEntity,
                                  final SOTPCallback sotpCallback) {
        // A blocked request is stored with its callback and this call returns an empty string
        // instead of a token.
        if (SOTPRequestBlockQueue.getInstance().needBlock(requestedEntity)) {
            SOTPRequestBlockQueue.getInstance().putIntoBlockQueue(requestedEntity, sotpCallback);
            return "";
        }
        return sendSOTPRequestInner(requestedEntity, sotpCallback);
    }

}
