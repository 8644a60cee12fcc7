/*
 * Runs SOTP business requests synchronously and turns each finished task into a response entity.
 * doService builds a Task from the request and returns a cached response when the cache handler
 * has one. Otherwise it runs the task through AsyncExecutors, then createResponse deserializes the
 * body, picks a state and error code and caches successes, and logTask records timing and monitor
 * data. buildRequest and serializeRequest encode outgoing bodies, and deserializeResponse decodes
 * replies, each switching on the request's encoding type. Two pieces of static state are shared:
 * an optional response callback that createResponse notifies, and a flag that lets only one client
 * ID refresh run at a time.
 */
package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CTUsageStatistics;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ErrorCodeFromServerEnum;
import ctrip.business.ServerExceptionDefine;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.handle.Serialize;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;
import ctrip.business.sotp.SOTPConnection;
import ctrip.business.sotp.SOTPException;
import ctrip.business.sotp.SOTPExecutor;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.ExceptionUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * <b>Description</b>: SOTP请求的业务执行调度<br>
 */
public class Executors {

    /**
     * Process-wide listener set through setSOTPResponseCallback; createResponse invokes it for
     * every task it handles, but only while it is non-null.
     */
    private static SOTPResponseCallback callback;
    /**
     * A current client ID equal to either constant, or to the literal string checked beside them,
     * makes refreshClientIDIfNeed request a new ID even when the provider reports the current one
     * as new.
     */
    private static final String invalidClientIDOfAndroidL = "32001072310243516948";
    private static final String invalidClientIDOfAndroidM = "32001091610005461113";
    /**
     * Claimed under the class lock in refreshClientIDIfNeed and released either by the response
     * callback or by the empty-device-ID early return.
     */
    private static boolean isRefreshingClientID = false;

    /**
     * Must run after the task has finished or been skipped, because it reads the task's result
     * fields. It deserializes only when transport succeeded, the task is not canceled and the
     * server code is 0. It then picks a state: canceled gives "2", anti-bot gives "1"/90005, limit
     * gives "1"/429, force update gives "2", and otherwise handleReturnMsg decides. Only a "0"
     * from that last branch is saved to the cache.
     */
    static BusinessResponseEntity createResponse(Task task, BusinessRequestEntity requestEntity, Class<?> responseClass) {
        BusinessResponseEntity responseEntity = BusinessResponseEntity.getInstance();

        // The trace ID is the client ID joined to the serial number, e.g. client ID "C1" and
        // serial "42" give "C1|42". It is set on both entities, so logRequest can fall back from
        // one to the other.
        requestEntity.setTraceID(AppInfoConfig.getClientId() + "|" + task.getSerialNumberString());
        responseEntity.setTraceId(requestEntity.getTraceID());
        responseEntity.setFailType(task.getFailType());
        responseEntity.setConnectionID(task.getConnectionID());
        responseEntity.setResponseLength(task.getResponseLength());
        // The measured span covers deserialization and the callback call, and is stored as the
        // task's deserialization time for logTask and logRequest.
        long deserializedResponseStart = System.currentTimeMillis();
        String errorMsg = "";

        if (task.isSuccess() && !task.isCanceled()) {
            ResponseDataBean responseBean = task.getResponseDataBean();
            // With a null bean or a nonzero code, the body is not decoded, but the server's error
            // text is kept for the anti-bot and limit branches below.
            if (responseBean != null && responseBean.getResponseCode() == 0) {
                // deserializeResponse returns null on failure and records SERIALIZE_RESPONSE_FAIL
                // on the task. The callback below still gets true, because this branch looks only
                // at the response code.
                responseEntity.setResponseBean(deserializeResponse(responseClass, task));
                errorMsg = responseBean.getErrorInfor();
                if(callback != null) {
                    CommLogUtil.e("AsyncConnection", "sotp success");
                    callback.onResponse(task, true);
                }
            } else {
                if (responseBean != null) errorMsg = responseBean.getErrorInfor();
                if(callback != null) {
                    CommLogUtil.e("AsyncConnection", "sotp failed:" + (responseBean == null ? "null" : responseBean.getResponseCode()));
                    callback.onResponse(task, false);
                }
            }
        } else {
            if(callback != null) {
                CommLogUtil.e("AsyncConnection", "sotp failed:" + task.getFailType());
                callback.onResponse(task, false);
            }
        }
        task.setDeserializationTime(System.currentTimeMillis() - deserializedResponseStart);

        // Re-copies the fail type, since deserializeResponse may have changed it after it was
        // first copied above.
        if (task.getFailType() != responseEntity.getFailType()) {
            responseEntity.setFailType(task.getFailType());
        }

        // Order decides the outcome: cancellation beats every server action, and anti-bot, limit
        // and force update are tested in that order. A task flagged for more than one triggers
        // only the first policy hook.
        if (task.isCanceled()) {
            responseEntity.setResponseState("2");
        } else if (task.shouldAntiBot()) {
            // The policy hook is optional; without it the state and error code are still set.
            if (CommConfig.getInstance().getServerCodeActionPolicy() != null) {
                CommConfig.getInstance().getServerCodeActionPolicy().antiBot();
            }
            responseEntity.setResponseState("1");
            responseEntity.setErrorCode(90005);
            responseEntity.setErrorInfo(errorMsg);
        } else if (task.shouldLimit()) {
            if (CommConfig.getInstance().getServerCodeActionPolicy() != null) {
                CommConfig.getInstance().getServerCodeActionPolicy().limit();
            }
            responseEntity.setResponseState("1");
            responseEntity.setErrorCode(429);
            responseEntity.setErrorInfo(errorMsg);
        } else if (task.shouldForceUpdate()) {
            if (CommConfig.getInstance().getServerCodeActionPolicy() != null) {
                // The server's error text goes to the policy hook; the state matches the canceled
                // case and no error code is set.
                CommConfig.getInstance().getServerCodeActionPolicy().forceUpdate(task.getResponseDataBean().getErrorInfor());
            }
            responseEntity.setResponseState("2");
        } else {
            handleReturnMsg(responseEntity, task);

            // Compared by value, so a state string built some other way with the same text is
            // cached too.
            if ("0".equals(responseEntity.getResponseState())) {
                CommConfig.getInstance().getCacheHandler().saveCache(task, requestEntity, responseEntity);
            }

            // The task's connection is cleared only on this branch. The other branches keep it, so
            // logRequest can still read its request count and alive time there.
            task.setConnection(null);
        }
        return responseEntity;
    }

    /**
     * The request bean's data body is stored as custom-serialized data. When it is non-null,
     * buildRequest skips encoding and deserializeResponse hands back the raw reply bytes. The
     * millisecond start time is the base for every duration logTask computes.
     */
    static Task createTask(BusinessRequestEntity requestEntity) {
        // 数据请求Task
        Task task = new Task(requestEntity);
        task.setStartTime(DateUtil.getCurrentTime());
        task.setStartTimeMills(System.currentTimeMillis());

        // 设置HTTP协议的相关参数
        task.setHttpOperation(requestEntity.getHttpOperation());
        task.setHttpServiceCode(requestEntity.getHttpServiceCode());
        task.setSerializedRequestBodyData(requestEntity.getRequestBean().getDataBody());

        return task;
    }

    /**
     * Picks a decoder from the request's encoding type. Any exception is caught and recorded on
     * the task, and null is returned, so createResponse keeps going instead of failing.
     */
    private static CtripBusinessBean deserializeResponse(Class<?> result, Task task) {
        CtripBusinessBean rspBean = null;
        try {
            BusinessRequestEntity requestEntity = task.getRequestEntity();
            ResponseDataBean rspDataBean = task.getResponseDataBean();

            // 如果自定义序列化了，那么就需要置一个CtripBusinessBean在这里
            if (task.getSerializedRequestBodyData() != null) {
                rspBean = new CtripBusinessBean();
                rspBean.setDataBody(rspDataBean.getBodyData());
                return rspBean;
            }

            // The request side groups these names differently. For example, PBJson is written as
            // protobuf in serializeRequest but read here as JSON text, and SotpPB is written by
            // Serialize.serialize but read as a protobuf message.
            switch (requestEntity.getCommEncodingType()) {
                case SotpPB:
                case PB:
                case JsonPB:
                    rspBean = Serialize.readMessage(rspDataBean.getBodyData(), result);
                    break;
                case JsonSotp:
                    rspBean = (CtripBusinessBean) Serialize.deserialize(rspDataBean.getBodyData(), result, "UTF-8");
                    break;
                case PBJson:
                case SotpJson:
                case Json:
                case GraphQL:
                    rspBean = new CtripBusinessBean();
                    rspBean.setRealServiceCode(requestEntity.getRequestBean().getRealServiceCode());
                    rspBean.setCharsetName("UTF-8");
                    byte[] rspBodyData = rspDataBean.getBodyData();
                    // JSON-like replies are always decoded as UTF-8, whatever charset name the
                    // response bean carries.
                    String jsonRsp = new String(rspBodyData, "UTF-8");
                    rspBean.setJsonBody(jsonRsp);
                    break;
                case Normal:
                case UTF8:
                default:
                    // Only this default branch uses the charset reported with the response.
                    String charsetName = rspDataBean.getCharsetName();
                    rspBean = (CtripBusinessBean) Serialize.deserialize(rspDataBean.getBodyData(), result, charsetName);
                    break;
            }
        } catch (Exception e) {
            // createResponse later copies this fail type onto the response entity.
            task.setFailType(TaskFailEnum.SERIALIZE_RESPONSE_FAIL);
            task.setException(e);
        }
        return rspBean;
    }

    /**
     * This is the synchronous entry point. A cache hit is logged and returned as-is, so the
     * callback is not invoked and nothing is cached again. A task that already reads as
     * unsuccessful or canceled skips both the cache and the network, but it still gets a response
     * built and logged.
     */
    public static BusinessResponseEntity doService(BusinessRequestEntity entity, Class<?> response) {
        Task task = createTask(entity);
        if (task.isSuccess() && !task.isCanceled()) {
            // 命中缓存时直接返回缓存结果
            BusinessResponseEntity cachedResponse = CommConfig.getInstance().getCacheHandler().getCache(task, entity);
            if (cachedResponse != null) {
                logTask(task, entity, cachedResponse);
                return cachedResponse;
            }

            // Runs the task; its success flag, response bean and timings are what createResponse
            // reads next.
            AsyncExecutors.doServiceWithAsyncSocketSync(task);
        }
        BusinessResponseEntity responseEntity = createResponse(task, entity, response);
        logTask(task, entity, responseEntity);

        return responseEntity;
    }

    /**
     * Maps the task's outcome to a state and error code. After a successful transport, code 0
     * gives "0". Code 1 gives 10001 with the server's text, or 90004 with a generated message when
     * the text is empty. Any other code gives 90004. After a failed transport, the result is 90003
     * for a socket timeout, 90004 for a data error, and 90002 otherwise.
     */
    private static void handleReturnMsg(BusinessResponseEntity outBusinessResponseEntity, Task task){
        if (task.isSuccess()) {
            ResponseDataBean responseDataBean = task.getResponseDataBean();
            int resultCode = responseDataBean.getResponseCode();
            switch (resultCode) {
                case 0:
                    outBusinessResponseEntity.setResponseState("0");
                    outBusinessResponseEntity.setErrorCode(0);
                    outBusinessResponseEntity.setErrorInfo("");
                    break;
                case 1:// 表示服务器处理异常，返回服务异常的错误信息
                    outBusinessResponseEntity.setResponseState("1");
                    // errorCodeFromServer is set only for code 1; every other path leaves it
                    // untouched.
                    outBusinessResponseEntity.errorCodeFromServer = ErrorCodeFromServerEnum.getEnumByValue(responseDataBean.getErrorCode());
                    String errorMessage = responseDataBean.getErrorInfor();
                    if (StringUtil.emptyOrNull(errorMessage)) {
                        outBusinessResponseEntity.setErrorCode(90004);
                        outBusinessResponseEntity.setErrorInfo(ServerExceptionDefine.getErrorMessageWithFailTask(90004,task));
                    } else {
                        outBusinessResponseEntity.setErrorCode(10001);
                        outBusinessResponseEntity.setErrorInfo(errorMessage);
                    }
                    break;
                default:
                    outBusinessResponseEntity.setResponseState("1");
                    outBusinessResponseEntity.setErrorCode(90004);
                    outBusinessResponseEntity.setErrorInfo(ServerExceptionDefine.getErrorMessageWithFailTask(90004,task));
                    break;
            }
        } else {// 表示请求未成功
            outBusinessResponseEntity.setResponseState("1");
            // Timeout is tested before the data-error flag, so a timed-out task that is also a
            // data error reports 90003.
            if (task.getException() instanceof SocketTimeoutException) {
                outBusinessResponseEntity.setErrorCode(90003);
                outBusinessResponseEntity.setErrorInfo(ServerExceptionDefine.getErrorMessageWithFailTask(90003,task));
            } else if (task.isDataError()) {
                outBusinessResponseEntity.setErrorCode(90004);
                outBusinessResponseEntity.setErrorInfo(ServerExceptionDefine.getErrorMessageWithFailTask(90004,task));
            }else {
                outBusinessResponseEntity.setErrorCode(90002);
                outBusinessResponseEntity.setErrorInfo(ServerExceptionDefine.getErrorMessageWithFailTask(90002,task));
            }
        }
    }

    /**
     * Collects result, network and timing fields into a string map. The map is printed outside
     * production and sent as an o_task_cancel, o_task_success or o_task_fail monitor event.
     * Durations are millisecond differences divided by 1000, e.g. 1500 ms becomes "1.5". The
     * return value is the milliseconds since startTime.
     */
    private static long logRequest(BusinessRequestEntity requestEntity, Task task, long startTime, BusinessResponseEntity responseEntity) {
        long timeCost = System.currentTimeMillis() - startTime;
        String networkInfo = NetworkStateUtil.getNetworkTypeInfo();
        String exception = task.getException() != null ? ExceptionUtil.getExceptionDetailInfor(task.getException()) : "";
        String isUTF8 = "0";
        if (CommConfig.getCharsetByRequestEntity(requestEntity).equalsIgnoreCase("UTF-8"))
            isUTF8 = "1";
        String gatewayTime = task.getResponseDataBean() != null ? task.getResponseDataBean().getGatewayTime() : "";
        String gatewayRegion = task.getResponseDataBean() != null ? task.getResponseDataBean().getGateRegion() : "";
        // Side effect: the gateway region reaches the caller through the response, not only
        // through the log.
        responseEntity.setGateRegion(gatewayRegion);

        HashMap<String, String> infoMap = new HashMap<String, String>();
        // Only the map filling is guarded; an exception here stops filling partway, but the
        // partial map is still printed and reported.
        try {
            infoMap.put("businessCode", task.getBusinessCode());
            infoMap.put("failTypeCode", task.getFailTypeCode());
            infoMap.put("exception", exception);
            infoMap.put("serverIP", task.getIpForLog());
            if (requestEntity.isPreLoad)
                infoMap.put("isPreload", "1");
            else
                infoMap.put("isPreload", "0");
            infoMap.put("realIP", task.getRealIpForLog());
            infoMap.put("serialNumber", task.getSerialNumberString());
            infoMap.put("appOnForeground", String.valueOf(FoundationContextHolder.isAppOnForeground()? 1 : 0));
            infoMap.put("serverPort", task.getPortString());
            // Connection and request waits are measured from the time the task entered the queue,
            // not from its start. For example, queued at 1000 ms and connected at 1250 ms gives
            // "0.25".
            infoMap.put("connWaitTime", String.valueOf((task.getConnectionWaitTime() - task.getInQueueTimeMills()) / 1000.0f));
            infoMap.put("requestWaitTime", String.valueOf((task.getRequestWaitTime() - task.getInQueueTimeMills()) / 1000.0f));
            // Reported only when both timestamps are positive; otherwise the value is the literal
            // "-1".
            infoMap.put("responseWaitTime", task.getResponseWaitTime() > 0 && task.getRequestWaitTime() > 0 ?
                    String.valueOf(((task.getResponseWaitTime() - task.getRequestWaitTime()) / 1000.0f)) :
                    "-1");
            infoMap.put("responseHandleTime", String.valueOf((task.getResponseHandleTime() - task.getResponseWaitTime()) / 1000.0f));
            infoMap.put("totalTimeWithQueue", String.valueOf((System.currentTimeMillis() - task.getInQueueTimeMills()) / 1000.0f));
            infoMap.put("networkInfo", networkInfo);
            infoMap.put("taskRequestCount", String.valueOf(task.getRequestCount()));
            infoMap.put("connRequestCount", String.valueOf(task.getConnection() != null? task.getConnection().getRequestCount() : 0));
            infoMap.put("totalTime", String.valueOf(timeCost / 1000.0f));
            infoMap.put("connTime", String.valueOf(task.getConnectionTime() / 1000.0f));
            infoMap.put("serialTime", String.valueOf(task.getSerializationTime() / 1000.0f));
            infoMap.put("serviceTime", String.valueOf((task.getServiceTime()) / 1000.0f));
            infoMap.put("sendTime", String.valueOf(task.getSendTime() / 1000.0f));
            infoMap.put("receiveTime", String.valueOf(task.getReceiveTime() / 1000.0f));
            infoMap.put("deserialTime", String.valueOf(task.getDeserializationTime() / 1000.0f));
            infoMap.put("gatewayTime", gatewayTime);
            infoMap.put("gatewayRegion", gatewayRegion);
            infoMap.put("requestSize", String.valueOf(task.getRequestData() == null ? 0 : task.getRequestData().length));
            infoMap.put("responseSize", task.getResponseLength() + "");
            infoMap.put("isCustomSerialized", task.getSerializedRequestBodyData() == null ? "0" : "1");
            if (task.isFromCache()) {
                infoMap.put("isFromCache", "1");
                infoMap.put("cacheFromLocation", "MEM");
            }
            if (task.isOnLoad())
                infoMap.put("isFromOnRoad", "1");
            if (responseEntity != null)
                infoMap.put("responseCode", responseEntity.getResponseState());
            // A cached time of -1 means none, and the key is left out.
            if (responseEntity != null && responseEntity.getCachedTime() != -1)
                infoMap.put("cachedTime", String.valueOf(responseEntity.getCachedTime() / 1000.0f));
            infoMap.put("isUTF8", isUTF8);
            infoMap.put("retried", task.isRetried() ? "1" : "0");
            infoMap.put("isCancelled", task.isCanceled() ? "1" : "0");
            infoMap.put("antiBot", task.shouldAntiBot()? "1" : "0");
            // Falls back to the response's trace ID when the request has none, as happens for a
            // cache hit returned before createResponse sets it.
            String traceID = requestEntity.getTraceID();
            if (TextUtils.isEmpty(traceID) && responseEntity != null)
                traceID = responseEntity.getTraceId();
            infoMap.put("traceID", traceID);
            infoMap.put("log", task.getLog());
            infoMap.put("extention", CookieManager.getInstance().getExtentionStr(task.getBusinessCode()));
            if (task.getConnection() != null && task.getConnection() instanceof SOTPConnection)
                infoMap.put("aliveTime", ((SOTPConnection) (task.getConnection())).getConnectAliveTime());
            else
                infoMap.put("aliveTime", task.getConnectAliveTime() + "");
            infoMap.put("connectionID", task.getConnectionID() + "");
            infoMap.put("socketException", String.valueOf(task.isSocketException()));

            // 客户端源IP
            infoMap.put("clientIp", CookieManager.getInstance().getClientSourceIP());
            // 上报接口版本号
            infoMap.put("apiVersion", task.getApiVersion() + "_0805");
            infoMap.put("acceleration", (task.getConnectionType() != null && task.getConnectionType() == AsyncConnection.ConnectionType.AKAMAIM) ? "1" : "0");

            if (task.getUsedAddress() != null) {
                StringBuilder addressBuilder = new StringBuilder();
                Iterator<String> addressIterator = task.getUsedAddress().iterator();
                // Each address gets a trailing comma, e.g. "a" and "b" give "a,b,".
                while (addressIterator.hasNext())
                    addressBuilder.append(addressIterator.next() + ",");
                infoMap.put("usedAddress", addressBuilder.toString());
            }

            infoMap.put("traceIDForGateway", task.getTraceIDV2());

            if (requestEntity != null){
                // Reports the encoding enum's ordinal minus one, e.g. the third constant is
                // reported as "1".
                infoMap.put("encodingType",String.valueOf(requestEntity.getCommEncodingType().ordinal()-1));
            }

            if (task.getRequestDataBean() != null) {
                //请求加密加压缩序列化标示
                infoMap.put("processCodeReq", "" + task.getRequestDataBean().dataHandleType);
            }
            if (task.getResponseDataBean() != null) {
                //响应加密加压缩序列化标示
                infoMap.put("processCodeResp", "" + task.getResponseDataBean().getDataHandleType());

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.eWithUBT("log logRequest error", e);
        }

        // Caller-supplied log fields are merged after the built ones, so a matching key such as
        // "traceID" overrides the computed value.
        if (requestEntity.getLogExtInfo() != null)
            infoMap.putAll(requestEntity.getLogExtInfo());
        // Steps are joined with a trailing "-", e.g. "s1-s2-".
        if (task.testSteps != null) {
            StringBuilder stepBuilder = new StringBuilder();
            Iterator<String> stepIterator = task.testSteps.iterator();
            while (stepIterator.hasNext()) {
                stepBuilder.append(stepIterator.next() + "-");
            }
            infoMap.put("testSteps", stepBuilder.toString());
        }

        // Printed before forceUseCellular is added, so the debug line lacks that key while the
        // monitor event carries it.
        printTaskLog("task_finish_tag", infoMap);

        // Gives the caller the total time in seconds through the response's extra log info.
        responseEntity.getExtLogInfo().put("sotpTime", "" + ((float) timeCost / 1000));
        infoMap.put("forceUseCellular", task.isForceUseCellular() ? "1" : "0");
        if (task.isCanceled())
            CommLogUtil.logMonitor("o_task_cancel", ((float) timeCost / 1000), infoMap);
        else if (task.isSuccess())
            CommLogUtil.logMonitor("o_task_success", ((float) timeCost / 1000), infoMap);
        else
            CommLogUtil.logMonitor("o_task_fail", ((float) timeCost / 1000), infoMap);
        // A custom-serialized task keeps its thread state until this point, the end of logging.
        removeTaskForCustomerSerializedData(task);
        return timeCost;
    }

    /**
     * Service time is the elapsed time minus serialization, connection and deserialization. For
     * example, 800 ms total with 50, 200 and 30 leaves 520 ms. doService calls this once per
     * request, on a cache hit as well.
     */
    public static long logTask(Task task, BusinessRequestEntity requestEntity, BusinessResponseEntity responseEntity) {
        task.setEndTime(DateUtil.getCurrentTime());
        task.setServiceTime(System.currentTimeMillis() - task.getStartTimeMills() - task.getSerializationTime() - task.getConnectionTime() - task.getDeserializationTime());
        long timeCost = logRequest(requestEntity, task, task.getStartTimeMills(), responseEntity);

        CommLogUtil.writeCommLog(task);

        return timeCost;
    }

    /**
     * Debug output only, skipped in production. Entries are written as key:value separated by " |
     * ", in HashMap order, which is unspecified. The line ends with "success" when failTypeCode
     * equals "(-200)" ignoring case, and "fail" otherwise.
     */
    private static void printTaskLog(String tag, HashMap<String, String> infoMap) {
        if (CommLogUtil.isProductEnv()) return;
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = infoMap.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            builder.append(key);
            builder.append(":");
            builder.append(infoMap.get(key));
            builder.append(" | ");
        }
        if (infoMap.get("failTypeCode").equalsIgnoreCase("(-200)"))
            builder.append("success");
        else
            builder.append("fail");
        CommLogUtil.d(tag, builder.toString());
    }

    /**
     * Only tasks carrying custom-serialized data have their token's thread state removed.
     */
    private static void removeTaskForCustomerSerializedData(Task task) {
        if (task == null) {
            return;
        }
        if (task.getSerializedRequestBodyData() != null) {
            ThreadStateManager.removeThreadState(task.getToken());
        }
    }

    /**
     * Asks the server for a new client ID asynchronously, and only in the main process. It also
     * requires that the block queue is not holding requests, that no refresh is running, and that
     * the current ID does not already count as a valid new one. A 20-character reply is saved
     * through the client ID provider, and each attempt ends in a success or fail monitor event.
     */
    public static void refreshClientIDIfNeed() {
        // 非主进程不触发
        if (!AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            return;
        }

        // 请求被阻塞时不触发
        if (SOTPRequestBlockQueue.getInstance().needBlock(null)) return;
        if (SOTPRequestBlockQueue.getInstance().isNeedBlockCid()) {
            return;
        }
        if (isRefreshingClientID) return;
        // Captured before sending, so the monitor event can show the old and new IDs side by side.
        final String currentClientID = AppInfoConfig.getClientId();

        // 已有有效的新CID时不刷新
        final boolean clientIDProviderIsNotNull = (CommConfig.getInstance().getClientIDProvider() != null);
        // Skips only when a provider exists, reports the ID as new, and the ID differs, ignoring
        // case, from all three listed values; without a provider the refresh always goes ahead.
        if (clientIDProviderIsNotNull && CommConfig.getInstance().getClientIDProvider().isCurrentNewClientID()
                && !currentClientID.equalsIgnoreCase("00000000000000000000")
                && !currentClientID.equalsIgnoreCase(invalidClientIDOfAndroidM)
                && !currentClientID.equalsIgnoreCase(invalidClientIDOfAndroidL)) {
            return;
        }

        // The unsynchronized check above is just a quick exit; this check under the class lock
        // lets only one caller claim the flag.
        synchronized (Executors.class) {
            if (isRefreshingClientID)
                return;
            else
                isRefreshingClientID = true;
        }

        final long serviceStartTimestamp = System.currentTimeMillis();
        final String deviceID = DeviceUtil.getDeviceID();
        // An empty device ID abandons the refresh unless privacy-restricted mode is on, since that
        // mode replaces the ID below. The flag is released so a later call can retry.
        if (TextUtils.isEmpty(deviceID) && !FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()) {
            isRefreshingClientID = false;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("androidId", DeviceUtil.getAndroidID());
            UBTLogUtil.logDevTrace("o_cid_deviceid_empty", map);
            return;
        }
        final ClientIDRequest clientIDRequest = new ClientIDRequest();
        clientIDRequest.deviceID = deviceID;
        // In privacy-restricted mode, each attempt sends a fresh random "guid_"-prefixed UUID
        // instead of the device ID.
        if(FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()){
            clientIDRequest.deviceID = "guid_" + UUID.randomUUID().toString();
            LogUtil.e("SOTP GUID", clientIDRequest.deviceID);
        }
        clientIDRequest.ubtVID = UBTLogPrivateUtil.getUBTVid();
        BusinessRequestEntity businessRequestEntity = BusinessRequestEntity.getInstance();
        // The request goes out as protocol buffer over a short connection, and the reply is
        // decoded into ClientIDResponse.
        businessRequestEntity.setProtocolBuffer(true);
        businessRequestEntity.setRequestBean(clientIDRequest);
        businessRequestEntity.setShortConn(true);
        businessRequestEntity.setResponseClass(ClientIDResponse.class);

        SOTPClient.getInstance().sendSOTPRequest(businessRequestEntity, new SOTPClient.SOTPCallback() {
            @Override
            public void onResponse(BusinessResponseEntity responseEntity, SOTPClient.SOTPError error) {
                // The flag is released before the reply is parsed, so a later call can start a new
                // refresh whatever the outcome.
                isRefreshingClientID = false;
                String newClientID = "";
                boolean isSuccess = false;
                boolean isNewClientID = false;
                try {
                    ClientIDResponse clientIDResponse = (ClientIDResponse) responseEntity.getResponseBean();
                    // An ID is accepted only with state "0", non-empty and exactly 20 characters
                    // long. Anything else, such as a 19-character ID, is not saved and is reported
                    // as o_clientid_fail.
                    if (responseEntity != null && StringUtil.equalsIgnoreCase(responseEntity.getResponseState(), "0")
                            && !StringUtil.emptyOrNull(clientIDResponse.clientID)
                            && clientIDResponse.clientID.length() == 20) {
                        newClientID = clientIDResponse.clientID;
                        if (CommConfig.getInstance().getClientIDProvider() != null) {
                            CommConfig.getInstance().getClientIDProvider().saveClientID(newClientID);
                        }
                        // The server's flag decides whether the usage statistics receive a new-CID
                        // event below.
                        isNewClientID = clientIDResponse.isNew;
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    String errorMsg = ExceptionUtil.getExceptionDetailInfor(e);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("errorMsg", errorMsg);
                    CommLogUtil.d("client_id_error_tag", errorMsg);
                    CommLogUtil.logTrace("dev_client_id_error", map);
                } finally {
                    if(FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()){
                        LogUtil.e("SOTP GUID", clientIDRequest.deviceID + " newClientID: " + newClientID);
                    }
                    // Seconds since the refresh started, covering the request build, the round
                    // trip and parsing.
                    double timeCost = (System.currentTimeMillis() - serviceStartTimestamp) / 1000f;
                    HashMap<String, String> infoMap = new HashMap<String, String>();
                    infoMap.put("currentClientID", currentClientID);
                    infoMap.put("newClientID", newClientID);
                    infoMap.put("deviceID", deviceID);
                    infoMap.put("bundleId", "NEW_BUNDLE_ID");
                    infoMap.put("isNewClientID", isNewClientID ? "1" : "0");
                    infoMap.put("clientIDProviderIsNotNull", clientIDProviderIsNotNull ? "1" : "0");
                    if (isSuccess) {
                        CommLogUtil.logMonitor("o_clientid_success", timeCost, infoMap);
                        if (isNewClientID) CTUsageStatistics.getInstance().sendNewCid(timeCost, infoMap);
                    } else {
                        CommLogUtil.logMonitor("o_clientid_fail", timeCost, infoMap);
                    }
                    CommLogUtil.d("client_id_finish", newClientID + "," + isSuccess);
                }
            }
        });
    }

    /**
     * Replaces the single static callback for all later responses; passing null stops
     * notifications.
     */
    public static void setSOTPResponseCallback(SOTPResponseCallback callback){
        Executors.callback = callback;
    }

    /**
     * Only records a cancel state for the token; it does not touch the task or its connection
     * directly.
     */
    public static void cancelService(String token) {
        ThreadStateManager.setThreadState(token, ThreadStateEnum.cancel);
    }

    /**
     * Resets AsyncExecutors' connections first, then SOTPExecutor's.
     */
    public static void resetConnections() {
        AsyncExecutors.resetConnection();
        SOTPExecutor.getInstance().resetConnections();
    }

    /**
     * Uses the custom body when one is present and serializes otherwise, then builds the task's
     * request bytes. Serialization time is this method's elapsed time plus the time recorded for
     * producing the custom body, e.g. 12 ms here plus 8 ms gives 20. SOTPException from
     * serializeRequest propagates to the caller.
     */
    public static void buildRequest(Task task) throws Exception {
        long begin = System.currentTimeMillis();
        byte[] customSerializedData = task.getSerializedRequestBodyData();
        if (customSerializedData == null) {
            customSerializedData = serializeRequest(task);
        }

        task.buildRequest(customSerializedData);
        long end = System.currentTimeMillis();
        task.setSerializationTime(end - begin + task.getSerializedRequestBodyDataTime());
    }

    /**
     * Picks an encoder from the encoding type. Unlike deserializeResponse, a failure is recorded
     * on the task and then rethrown as an SOTPException carrying SERIALIZE_REQUEST_FAIL.
     */
    private static byte[] serializeRequest(Task task) throws Exception {
        try {
            BusinessRequestEntity requestEntity = task.getRequestEntity();
            byte[] requestData = null;
            String charset = null;
            switch (requestEntity.getCommEncodingType()) {
                case PB:
                case PBJson:
                case PBSotp:
                    requestData = Serialize.writeMessage(requestEntity.getRequestBean());
                    break;
                case JsonSotp:
                case JsonPB:
                case GraphQL:
                case Json:
                    // JSON-like types send the bean's JSON body as UTF-8 bytes; any exception
                    // here, including a missing body, is turned into the SOTPException below.
                    requestData = requestEntity.getRequestBean().getJsonBody().getBytes("UTF-8");
                    break;
                case Normal:
                case UTF8:
                case SotpPB:
                default:
                    // This is the same charset lookup logRequest uses to set its isUTF8 field.
                    charset = CommConfig.getCharsetByRequestEntity(requestEntity);
                    requestData = Serialize.serialize(requestEntity.getRequestBean(), charset);
                    break;
            }
            return requestData;
        } catch (Exception e) {
            TaskFailEnum failType = TaskFailEnum.SERIALIZE_REQUEST_FAIL;
            task.setFailType(failType);
            task.setException(e);
            throw new SOTPException("序列化出错:" + e.getMessage(), e, failType);
        }
    }

    /**
     * Called from createResponse for each task it handles. success is true only when transport
     * succeeded, the task is not canceled and the server code is 0.
     */
    public interface SOTPResponseCallback{
        /**
         * SOTP请求的Response回调
         */
        void onResponse(Task task, boolean success);
    }
}
