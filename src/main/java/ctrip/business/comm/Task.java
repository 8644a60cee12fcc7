/*
 * Holds the state of one network request as it moves through connection, send, receive and retry,
 * together with the timings and addresses used for logging. The constructor derives the encoding
 * type, token, serial number and trace id from the request entity. buildRequest then produces the
 * wire bytes, and buildResponse stores the parsed reply only while no failure is recorded. Between
 * attempts, resetResult saves the failure into the trace list and clears the result fields. The
 * shouldRetry, shouldRepeat and related checks read failType or the response bean to decide what
 * the caller does next.
 */
package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.ThreadStateManager;
import ctrip.business.cache.CacheConfig;
import ctrip.business.util.CommEncodingType;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * compareTo returns 0 for any argument, so sorted or prioritized collections put no order among
 * tasks.
 */
public class Task implements Comparable {
    /**
     * Public flag read and written by setFinish and resetFinishFlag; it guards the finish callback
     * so that it fires once per finish cycle.
     */
    public boolean isTaskFinished;
    private String apiVersion; // 网络请求api版本号
    /**
     * Filled only by resetResult, one entry per reset attempt; it is never cleared inside this
     * class.
     */
    private ArrayList<TaskExpTraceModel> taskTraceList = new ArrayList<>(); // 重试过程中，每次请求的异常信息都会暂存在这个list中
    private String startTime = "";
    private long startTimeMills = 0; // 开始时间（毫秒值）
    private long inQueueTimeMills = 0; // 进队列时间（毫秒值）
    private String endTime = "";
    private long connectionTime = 0;
    private long serializationTime = 0;
    private long serviceTime = 0;
    private long sendTime = 0;
    private long sendEndTime = 0; // 使用异步SOCKET发包的结束时间，不同于sendTime
    private long receiveTime = 0;
    private long connectionWaitTime = 0;
    private long requestWaitTime = 0;
    private long responseWaitTime = 0;
    private long responseHandleTime = 0;
    private long deserializationTime = 0;
    private String ipForLog = "";
    private String realIpForLog = "";
    private int portForLog = 0;
    private String businessCode = "";
    private String httpOperation; // HTTP Operation
    private String httpServiceCode; // Url Path
    private AsyncConnection.ConnectionType connectionType;
    /**
     * Initialized to -1; the getter hands this value back unchanged until a setter stores a
     * measured time.
     */
    private CacheConfig.CacheLocation cacheLocation; // SOTP请求的缓存位置
    private String token = "";
    private boolean isOnLoad;
    private boolean forceUseCellular; // 是否强制走蜂窝网络
    private byte[] requestData = null;
    private long responseLength = 0;
    private byte[] responseData = null;
    private ResponseDataBean responseDataBean = null;
    private Exception exception = null;
    private AbstractConnection connection = null;
    private long serialNumber = 0;
    private String traceIDV2 = "";  //统一连接平台使用的traceid
    private int requestCount = 0; // 任务请求计数
    /**
     * Starts as NO_FAIL, so a new task reports isSuccess() true until some stage records a
     * failure.
     */
    private TaskFailEnum failType = TaskFailEnum.NO_FAIL;
    private boolean retried = false;
    private String log = "";
    private boolean fromCache;
    /**
     * Left null until the first addUsedAddress call, so getUsedAddress can return null for a task
     * that never recorded an address.
     */
    private List<String> usedAddress;
    private RequestDataBean requestDataBean; // 请求参数实体
    private boolean isUseAsyncSocket = false;
    private BusinessRequestEntity requestEntity;
    private OnTaskFinishCallback onTaskFinishCallback;
    private byte[] serializedRequestBodyData; // 缓存请求参数序列化后字节数组
    private boolean socketException = false; // socket重用是否发生异常
    /**
     * Defaults to -1 until setConnectAliveTime stores a measured value.
     */
    private float connectAliveTime = -1;
    private String connectionID = "";
    private String specificIP;
    // the steps a SOTP connection went through, logged with the task
    public final List<String> testSteps = new java.util.concurrent.CopyOnWriteArrayList<>();

    public Task(BusinessRequestEntity requestEntity) {
        this.requestEntity = requestEntity;
        // Runs before anything else and writes the chosen encoding back into the caller's entity,
        // so the entity's encoding settings change as a side effect of building a task.
        rebuildCommEncodingType(requestEntity);
        this.businessCode = requestEntity.getRequestBean().getRealServiceCode();
        String tokenTemp = requestEntity.getToken();
        // An empty or null token is replaced by "SOTP_" plus the current millis and nano time, so
        // every task has a non-empty token for isCanceled to look up.
        if (TextUtils.isEmpty(tokenTemp)) {
            this.token = "SOTP_" + System.currentTimeMillis() + "_" + System.nanoTime();
        } else {
            this.token = tokenTemp;
        }
        // Each new task, including one made by copy(), takes a fresh serial number, which
        // buildRequest then passes into the request data.
        this.serialNumber = ProcoltolHandle.getSerialNumber();
        this.traceIDV2 = requestEntity.getTraceIDV2();
    }

    /**
     * Wraps the code from getFailCodeDesc in parentheses, e.g. TIMEOUT_FAIL gives "-213" and then
     * "(-213)"; an empty description stays empty with no parentheses.
     */
    public static String getFailCode(TaskFailEnum e) {
        String t = getFailCodeDesc(e);
        if (!StringUtil.emptyOrNull(t)) {
            t = "(" + t + ")";
        }
        return t;
    }

    /**
     * Maps each failure kind to a three-digit code from 200 (NO_FAIL) to 213 (TIMEOUT_FAIL) and
     * prefixes a minus sign, so SEND_DATA_FAIL yields "-204".
     */
    public static String getFailCodeDesc(TaskFailEnum e) {
        String failCode = "";
        switch (e) {
            case NO_FAIL:
                failCode = "200";
                break;
            case GET_CONNECTION_FAIL:
                failCode = "201";
                break;
            case GET_IP_FAIL:
                failCode = "202";
                break;
            case CONNECTION_FAIL:
                failCode = "203";
                break;
            case SEND_DATA_FAIL:
                failCode = "204";
                break;
            case RECEIVE_LENGTH_FAIL:
                failCode = "205";
                break;
            case RECEIVE_BODY_FAIL:
                failCode = "206";
                break;
            case BUILD_REQUEST_DATA_FAIL:
                failCode = "207";
                break;
            case BUILD_RESPONSE_DATA_FAIL:
                failCode = "208";
                break;
            case SERIALIZE_REQUEST_FAIL:
                failCode = "209";
                break;
            case SERIALIZE_RESPONSE_FAIL:
                failCode = "210";
                break;
            case EXCEPTION_DISCONNECT:
                failCode = "211";
                break;
            case DISCONNECT_FAIL:
                failCode = "212";
                break;
            case TIMEOUT_FAIL:
                failCode = "213";
                break;
            // Any constant not listed falls through to the empty string, and the minus prefix
            // below is then skipped.
            default:
                failCode = "";
                break;
        }
        if (!StringUtil.emptyOrNull(failCode)) {
            failCode = "-" + failCode;
        }
        return failCode;
    }

    /**
     * An explicit encoding type other than None is kept as is; otherwise the type is chosen in
     * order Json, then PB, then UTF8, then Normal.
     */
    private void rebuildCommEncodingType(BusinessRequestEntity requestEntity) {
        CommEncodingType type = requestEntity.getCommEncodingType();
        if (type != CommEncodingType.None) {
            this.requestEntity.setCommEncodingType(type);
            return;
        }
        // The charset test is case-insensitive, so "utf-8" also sets the UTF-8 flag. For example,
        // a non-JSON, non-PB entity whose charset is "utf-8" ends up as UTF8, while one with any
        // other charset ends up as Normal.
        String encoding = CommConfig.getCharsetByRequestEntity(requestEntity);
        if (encoding.equalsIgnoreCase("UTF-8")) {
            requestEntity.setUTF8Encoded(true);
        } else {
            requestEntity.setUTF8Encoded(false);
        }
        if (requestEntity.isJsonFormatEncode()) {
            this.requestEntity.setCommEncodingType(CommEncodingType.Json);
        } else if (requestEntity.isProtocolBuffer()) {
            this.requestEntity.setCommEncodingType(CommEncodingType.PB);
        } else if (requestEntity.isUTF8Encoded()) {
            this.requestEntity.setCommEncodingType(CommEncodingType.UTF8);
        }
        // Reached when the entity is neither JSON nor PB and the UTF-8 flag is false, so the type
        // never stays None after the constructor.
        if (this.requestEntity.getCommEncodingType() == CommEncodingType.None) {
            this.requestEntity.setCommEncodingType(CommEncodingType.Normal);
        }
    }

    /**
     * Appends without removing duplicates, so an address tried twice appears twice in the list.
     */
    public void addUsedAddress(String dns) {
        if (usedAddress == null) {
            usedAddress = new ArrayList<String>();
        }
        usedAddress.add(dns);
    }

    /**
     * Uses the current ipForLog and serialNumber, so the log IP must be set before this call if it
     * should appear in the built request.
     */
    public void buildRequest(byte[] requestBodyData) throws Exception {
        try {
            requestDataBean = ProcoltolHandle.buileRequest(traceIDV2, serialNumber, ipForLog,
                    requestBodyData, requestEntity);
            requestData = requestDataBean.totelData;
        } catch (Exception e) {
            setFailType(TaskFailEnum.BUILD_REQUEST_DATA_FAIL);
            this.exception = e;
            throw e;
        }
    }

    /**
     * The parsed response is stored only when no failure is recorded and the token is not
     * cancelled; otherwise the field keeps its previous value, which is null after resetResult.
     */
    public void buildResponse(ResponseDataBean responseDataBean) {
        if (!isSuccess()) {
            return;
        }

        if (isCanceled()) {
            return;
        }
        this.responseDataBean = responseDataBean;
    }

    public synchronized void cancel() {

    }

    @Override
    public int compareTo(Object arg0) {
        return 0;
    }

    /**
     * The copy carries only the entity and the built request bytes. It gets a new serial number
     * and reruns the encoding choice, and it starts with no fail type, timings, trace list or
     * request data bean. Its token is the entity's token, or a newly generated one if the entity
     * has none.
     */
    public Task copy() {
        Task task = new Task(requestEntity);
        task.setRequestData(requestData);
        return task;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public CacheConfig.CacheLocation getCacheLocation() {
        return cacheLocation;
    }

    public void setCacheLocation(CacheConfig.CacheLocation cacheLocation) {
        this.cacheLocation = cacheLocation;
    }

    public float getConnectAliveTime() {
        return connectAliveTime;
    }

    public void setConnectAliveTime(float time) {
        connectAliveTime = time;
    }

    public AbstractConnection getConnection() {
        return connection;
    }

    public void setConnection(AbstractConnection connection) {
        this.connection = connection;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public long getConnectionTime() {
        return connectionTime;
    }

    public void setConnectionTime(long connectionTime) {
        this.connectionTime = connectionTime;
    }

    public AsyncConnection.ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(AsyncConnection.ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public long getConnectionWaitTime() {
        return connectionWaitTime;
    }

    public void setConnectionWaitTime(long connectionWaitTime) {
        this.connectionWaitTime = connectionWaitTime;
    }

    public long getDeserializationTime() {
        return deserializationTime;
    }

    public void setDeserializationTime(long deserializationTime) {
        this.deserializationTime = deserializationTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public TaskFailEnum getFailType() {
        return failType;
    }

    public void setFailType(TaskFailEnum type) {
        this.failType = type;
    }

    public String getFailTypeCode() {
        // Returns the parenthesized form, e.g. "(-200)" for a task that has not failed.
        return getFailCode(failType);
    }

    /**
     * Idempotent until resetFinishFlag is called: a second call returns early, so the callback
     * runs once per finish.
     */
    public void setFinish() {
        if (isTaskFinished) {
            return;
        }
        isTaskFinished = true;

        if (onTaskFinishCallback != null) {
            onTaskFinishCallback.onFinish();
        }
    }

    public String getHttpOperation() {
        return httpOperation;
    }

    public void setHttpOperation(String httpOperation) {
        this.httpOperation = httpOperation;
    }

    public String getHttpServiceCode() {
        return httpServiceCode;
    }

    public void setHttpServiceCode(String httpServiceCode) {
        this.httpServiceCode = httpServiceCode;
    }

    public long getInQueueTimeMills() {
        return inQueueTimeMills;
    }

    public void setInQueueTimeMills(long inQueueTimeMills) {
        this.inQueueTimeMills = inQueueTimeMills;
    }

    // 使用IP
    public String getIpForLog() {
        // Null is turned into an empty string so log concatenation never shows "null"; getLog and
        // getRealIpForLog do the same.
        String ip = ipForLog;
        return ip == null ? "" : ip;
    }

    public void setIpForLog(String ipForLog) {
        this.ipForLog = ipForLog;
    }

    public String getLog() {
        String logText = log;
        return logText == null ? "" : logText;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public int getPortForLog() {
        return portForLog;
    }

    public void setPortForLog(int portForLog) {
        this.portForLog = portForLog;
    }

    /**
     * Converts the port number for trace records, so the default port 0 becomes "0".
     */
    public String getPortString() {
        return String.valueOf(portForLog);
    }

    public String getRealIpForLog() {
        String realIp = realIpForLog;
        return realIp == null ? "" : realIp;
    }

    public void setRealIpForLog(String realIpForLog) {
        this.realIpForLog = realIpForLog;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public byte[] getRequestData() {
        return requestData;
    }

    public void setRequestData(byte[] requestData) {
        this.requestData = requestData;
    }

    public RequestDataBean getRequestDataBean() {
        return requestDataBean;
    }

    public BusinessRequestEntity getRequestEntity() {
        return requestEntity;
    }

    public void setRequestEntity(BusinessRequestEntity requestEntity) {
        this.requestEntity = requestEntity;
    }

    public long getRequestWaitTime() {
        return requestWaitTime;
    }

    public void setRequestWaitTime(long requestWaitTime) {
        this.requestWaitTime = requestWaitTime;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    public ResponseDataBean getResponseDataBean() {
        return responseDataBean;
    }

    public long getResponseHandleTime() {
        return responseHandleTime;
    }

    public void setResponseHandleTime(long responseHandleTime) {
        this.responseHandleTime = responseHandleTime;
    }

    public long getResponseLength() {
        return responseLength;
    }

    public void setResponseLength(long responseLength) {
        this.responseLength = responseLength;
    }

    public long getResponseWaitTime() {
        return responseWaitTime;
    }

    public void setResponseWaitTime(long responseWaitTime) {
        this.responseWaitTime = responseWaitTime;
    }

    public long getSendEndTime() {
        return sendEndTime;
    }

    public void setSendEndTime(long sendEndTime) {
        this.sendEndTime = sendEndTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getSerialNumberString() {
        return String.valueOf(serialNumber);
    }

    public long getSerializationTime() {
        return serializationTime;
    }

    public void setSerializationTime(long serializationTime) {
        this.serializationTime = serializationTime;
    }

    public byte[] getSerializedRequestBodyData() {
        return serializedRequestBodyData;
    }

    public void setSerializedRequestBodyData(byte[] data) {
        serializedRequestBodyData = data;
    }

    /**
     * Reports 0 when the entity has no request bean; otherwise it returns the body processing time
     * recorded by that bean.
     */
    public long getSerializedRequestBodyDataTime() {
        if (requestEntity.getRequestBean() == null) {
            return 0;
        }
        return requestEntity.getRequestBean().getProcessingDataBodyTime();
    }

    public String getServiceCodeDesc() {
        // String concatenation turns a null httpServiceCode into the text "null", e.g.
        // "code_null".
        return businessCode + "_" + httpServiceCode;
    }

    public long getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(long serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getSpecificIP() {
        return specificIP;
    }

    public void setSpecificIP(String specificIP) {
        this.specificIP = specificIP;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public long getStartTimeMills() {
        return startTimeMills;
    }

    public void setStartTimeMills(long startTimeMills) {
        this.startTimeMills = startTimeMills;
    }

    /**
     * Returns the live list rather than a copy, so callers see and can change the entries that
     * resetResult adds.
     */
    public ArrayList<TaskExpTraceModel> getTaskTraceList() {
        return taskTraceList;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTraceIDV2() {
        return traceIDV2;
    }

    public List<String> getUsedAddress() {
        return usedAddress;
    }

    /**
     * Cancellation is looked up by token in ThreadStateManager instead of being stored on the
     * task, so tasks that share a token share their cancel state.
     */
    public boolean isCanceled() {
        return ThreadStateManager.isThreadStateCancel(token);
    }

    /**
     * Only the four build and serialize failures count as data errors; network and timeout
     * failures return false.
     */
    public boolean isDataError() {
        TaskFailEnum t = getFailType();
        // 数据处理错误
        boolean isDataError = t == TaskFailEnum.BUILD_REQUEST_DATA_FAIL
                || t == TaskFailEnum.BUILD_RESPONSE_DATA_FAIL
                || t == TaskFailEnum.SERIALIZE_REQUEST_FAIL
                || t == TaskFailEnum.SERIALIZE_RESPONSE_FAIL;
        return isDataError;
    }

    public boolean isForceUseCellular() {
        return forceUseCellular;
    }

    public void setForceUseCellular(boolean forceUseCellular) {
        this.forceUseCellular = forceUseCellular;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isOnLoad() {
        return isOnLoad;
    }

    public void setOnLoad(boolean isOnLoad) {
        this.isOnLoad = isOnLoad;
    }

    public boolean isRetried() {
        return retried;
    }

    public void setRetried(boolean retried) {
        this.retried = retried;
    }

    public boolean isSocketException() {
        return socketException;
    }

    public void setSocketException(boolean socketException) {
        this.socketException = socketException;
    }

    // 任务是否成功
    public boolean isSuccess() {
        return (failType == TaskFailEnum.NO_FAIL);
    }

    public boolean isUseAsyncSocket() {
        return isUseAsyncSocket;
    }

    public void setIsUseAsyncSocket(boolean isUseAsyncSocket) {
        this.isUseAsyncSocket = isUseAsyncSocket;
    }

    public void resetFinishFlag() {
        isTaskFinished = false;
    }

    /**
     * reset result data for task
     */
    public void resetResult() {
        // The snapshot must be taken before the fields below are cleared. Otherwise every trace
        // entry would record "(-200)" with no exception.
        TaskExpTraceModel traceModel = new TaskExpTraceModel();
        traceModel.failTypeCode = getFailTypeCode();
        traceModel.exception = getException();
        traceModel.ipForLog = getIpForLog();
        traceModel.portForLog = getPortString();
        taskTraceList.add(traceModel);

        // The request bytes, connection, timings, addresses and finish flag are left as they are,
        // so a retry reuses the built request.
        failType = TaskFailEnum.NO_FAIL;
        exception = null;
        responseLength = 0;
        responseData = null;
        responseDataBean = null;
    }

    public void setOnTaskFinishCallback(OnTaskFinishCallback onTaskFinishCallback) {
        this.onTaskFinishCallback = onTaskFinishCallback;
    }

    /**
     * True only when the parsed response has response code 1 together with error code 90005; with
     * no response bean it is false.
     */
    public boolean shouldAntiBot() {
        if (getResponseDataBean() != null) {
            if (getResponseDataBean().getResponseCode() == 1
                    && getResponseDataBean().getErrorCode() == 90005) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as shouldAntiBot but for error code 886886.
     */
    public boolean shouldForceUpdate() {
        if (getResponseDataBean() != null) {
            if (getResponseDataBean().getResponseCode() == 1
                    && getResponseDataBean().getErrorCode() == 886886) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as shouldAntiBot but for error code 429.
     */
    public boolean shouldLimit() {
        if (getResponseDataBean() != null) {
            if (getResponseDataBean().getResponseCode() == 1
                    && getResponseDataBean().getErrorCode() == 429) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depends only on response code 2, whatever the error code is.
     */
    public boolean shouldRepeat() {
        if (getResponseDataBean() != null
                && getResponseDataBean().getResponseCode() == 2) {
            return true;
        }
        return false;
    }

    /**
     * The listed failures come from connecting, sending or building the request. RECEIVE_*,
     * TIMEOUT_FAIL, DISCONNECT_FAIL and response errors are not listed, so they retry only when
     * the entity's isNeedRetry() is true. That flag also makes the result true when failType is
     * NO_FAIL.
     */
    public boolean shouldRetry() {
        TaskFailEnum t = this.failType;
        // 需要重试的异常
        boolean bool = false;
        if (t == TaskFailEnum.GET_CONNECTION_FAIL || t == TaskFailEnum.GET_IP_FAIL
                || t == TaskFailEnum.CONNECTION_FAIL || t == TaskFailEnum.SEND_DATA_FAIL
                || t == TaskFailEnum.BUILD_REQUEST_DATA_FAIL
                || t == TaskFailEnum.SERIALIZE_REQUEST_FAIL || requestEntity.isNeedRetry()) {
            bool = true;
        }

        return bool;
    }

    public interface OnTaskFinishCallback {
        void onFinish();
    }

    /**
     * One failed attempt as captured by resetResult; the string fields default to empty and the
     * exception may be null when none was recorded.
     */
    public static class TaskExpTraceModel {
        public String ipForLog = "";
        public String portForLog = "";
        public String failTypeCode = "";
        public Exception exception = null;
    }
}
