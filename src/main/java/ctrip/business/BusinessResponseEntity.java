/*
 * Carries the outcome of one business request. It holds a string state (0 success, 1 failure, 2
 * cancel), error codes and text, the decoded response bean, cache and timing details, and the task
 * that produced it. getInstance is the only way to create one, and a new entity starts in the
 * success state with empty error text and NO_FAIL. logTaskFinish stamps the bean's processing time
 * and then hands the task, its request entity and this entity to Executors.logTask.
 * setResponseBean and setTask must therefore have been called first, since a null bean or task
 * throws NullPointerException there.
 */
package ctrip.business;

import ctrip.business.comm.Executors;
import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;
import ctrip.foundation.ProguardKeep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@ProguardKeep
public class BusinessResponseEntity implements Serializable {
    /**
     * Starts as RESPONSE_SUCCES, so an entity that is never marked failed or cancelled reads as
     * success.
     */
    private String responseState = RESPONSE_SUCCES;//三种：0是成功，1是失败，2是取消，默认是成功
    public static final String RESPONSE_SUCCES = "0";
    public static final String RESPONSE_FAIL = "1";
    public static final String RESPONSE_CANCEL = "2";
    private int errorCode;//自己定义的错误码
    /**
     * Public with no accessors, so code reads and assigns it directly; NULL means the server sent
     * no error code.
     */
    public ErrorCodeFromServerEnum errorCodeFromServer = ErrorCodeFromServerEnum.NULL;//服务器返回的错误码，NULL表示服务器没返回错误码
    private String errorInfo = "";//默认为空串
    private String addInfo = "";//默认空串，相应附加消息
    private boolean cacheFromDisk;//是不是从磁盘缓存中拿的
    private CtripBusinessBean responseBean = null;//服务器返回的结果
    private String networkTimeCost;//网络耗时
    private String gateRegion;//网关region
    /**
     * Holds -1 until setCachedTime stores a value.
     */
    private long cachedTime = -1;

    private Task task;
    /**
     * Created per instance and never replaced by a setter, so getExtLogInfo returns a map callers
     * can add entries to.
     */
    private Map<String, String> extLogInfo = new HashMap<>();
    private TaskFailEnum failType = TaskFailEnum.NO_FAIL;//枚举，统计失败类型
    private long responseLength = 0;


    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setFromRoad(boolean fromRoad) {
        this.fromRoad = fromRoad;
    }

    private String traceId;
    private boolean fromCache;//是否是走Cache返回的
    private boolean fromRoad;

    private long saveCacheTimestamp;
    private String connectionID;


    private BusinessResponseEntity() {
    }

    public static BusinessResponseEntity getInstance() {
        return new BusinessResponseEntity();
    }

    public String getAddInfo() {
        return addInfo;
    }

    public long getCachedTime() {
        return cachedTime;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public Map<String, String> getExtLogInfo() {
        return extLogInfo;
    }

    public TaskFailEnum getFailType() {
        return failType;
    }

    public String getGateRegion() {
        return gateRegion;
    }

    public String getNetworkTimeCost() {
        return networkTimeCost;
    }

    public CtripBusinessBean getResponseBean() {
        return responseBean;
    }

    public long getResponseLength() {
        return responseLength;
    }

    public String getResponseState() {
        return responseState;
    }

    public long getSaveCacheTimestamp() {
        return saveCacheTimestamp;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isFromRoad() {
        return fromRoad;
    }

    /**
     * The time is written into the response bean itself, so any clone sharing that bean sees it
     * too.
     */
    public void logTaskFinish(long dataBodyTime) {
        responseBean.setProcessingDataBodyTime(dataBodyTime);
        Executors.logTask(task, task.getRequestEntity(), this);
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public void setCacheFromDisk(boolean cacheFromDisk) {
        this.cacheFromDisk = cacheFromDisk;
    }

    public void setCachedTime(long cachedTime) {
        this.cachedTime = cachedTime;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setFailType(TaskFailEnum failType) {
        this.failType = failType;
    }

    public void setGateRegion(String gateRegion) {
        this.gateRegion = gateRegion;
    }

    public void setNetworkTimeCost(String networkTimeCost) {
        this.networkTimeCost = networkTimeCost;
    }

    public void setResponseBean(CtripBusinessBean responseBean) {
        this.responseBean = responseBean;
    }

    public void setResponseLength(long responseLength) {
        this.responseLength = responseLength;
    }

    public void setResponseState(String responseState) {
        this.responseState = responseState;
    }

    public void setSaveCacheTimestamp(long saveCacheTimestamp) {
        this.saveCacheTimestamp = saveCacheTimestamp;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * Covers the main diagnostic fields but leaves out task, cachedTime, cacheFromDisk, gateRegion
     * and networkTimeCost.
     */
    @Override
    public String toString() {
        return "BusinessResponseEntity{" +
                "responseState='" + responseState + '\'' +
                ", errorCode=" + errorCode +
                ", errorCodeFromServer=" + errorCodeFromServer +
                ", errorInfo='" + errorInfo + '\'' +
                ", addInfo='" + addInfo + '\'' +
                ", responseBean=" + responseBean +
                ", failType=" + failType +
                ", fromCache='" + fromCache + '\'' +
                ", traceId='" + traceId + '\'' +
                ", responseLength='" + responseLength + '\'' +
                ", saveCacheTimestamp='" + saveCacheTimestamp + '\'' +
                ", connectionID='" + connectionID + '\'' +
                '}';
    }

    /**
     * Shallow copy: responseBean and extLogInfo are shared with the original, so changes made
     * through the copy appear in both. cacheFromDisk, cachedTime, networkTimeCost, gateRegion and
     * task are not copied, so the copy keeps their defaults: task null and cachedTime -1.
     */
    @Override
    public BusinessResponseEntity clone() {
        BusinessResponseEntity cloneResponse = new BusinessResponseEntity();
        cloneResponse.responseState = this.responseState;
        cloneResponse.errorCode = this.errorCode;
        cloneResponse.errorCodeFromServer = this.errorCodeFromServer;
        cloneResponse.errorInfo = this.errorInfo;
        cloneResponse.responseBean = this.responseBean;
        cloneResponse.failType = this.failType;
        cloneResponse.traceId = this.traceId;
        cloneResponse.fromCache = this.fromCache;
        cloneResponse.fromRoad = this.fromRoad;
        cloneResponse.responseLength = this.responseLength;
        cloneResponse.connectionID = this.connectionID;
        cloneResponse.addInfo = this.addInfo;
        cloneResponse.saveCacheTimestamp = this.saveCacheTimestamp;
        cloneResponse.extLogInfo = this.extLogInfo;
        return cloneResponse;
    }
}
