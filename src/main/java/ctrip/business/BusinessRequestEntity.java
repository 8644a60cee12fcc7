/*
 * Holds the settings for one business network request: the bean to send, the class to decode the
 * response into, and the encoding type. It also holds the cache policy, timeout, retry, encryption
 * and format flags, and tracing identifiers. The constructor is private, so instances come only
 * from the two static factories. The three-argument factory fills the bean, response class and
 * encoding type; everything else is set through setters. Each instance gets a freshly generated
 * traceIDV2, while traceID starts empty for callers to set.
 */
package ctrip.business;

import ctrip.business.cache.CacheConfig;
import ctrip.business.util.CommEncodingType;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

@ProguardKeep
public class BusinessRequestEntity {

    private String httpOperation;
    private String token;
    private HashMap<String, String> logExtInfo;//拓展日志信息

    /**
     * Every flag defaults to false except isUTF8Encoded. A bare instance therefore describes an
     * unencrypted, non-retrying, UTF-8 request that is neither protobuf nor JSON.
     */
    private boolean isShortConn = false;
    private boolean needRetry = false;//业务方是否需要重试
    private boolean needEncrypted = false;//数据是否加密
    private boolean isUTF8Encoded = true;//数据是否是UTF8编码
    private boolean isProtocolBuffer = false;//是否是protobuf协议
    private boolean isJsonFormat = false;//是否是JSON数据格式

    private boolean needLoggingTraceID = false;//是否需要记录traceID
    private String traceID = "";//由业务方设置traceID
    /**
     * Timeout in milliseconds; the 15000 default is 15 seconds, and setTimeoutInterval replaces it
     * only with a positive value.
     */
    private int timeoutInterval = 15000;//超时时间

    private CtripBusinessBean requestBean;//请求的报文对象
    private CacheConfig cacheConfig;//缓存策略
    /**
     * Starts as None; the three-argument factory overwrites it with whatever it is passed,
     * including null.
     */
    private CommEncodingType commEncodingType = CommEncodingType.None;//编码器类型

    private String httpServiceCode;//Ws服务名
    private Class<?> responseClass;//响应对象类，业务方指定

    /**
     * Stays 0 until setInQueueTimeMills is called.
     */
    private long inQueueTimeMills = 0;//任务放入队列的时刻
    private int businessID;
    private boolean supportExtention = false;
    private boolean marketTrack = false;
    private String traceIDV2 = "";
    /**
     * Public fields that can be read and written directly; callbackToMainThread defaults to true
     * and can also be changed through setCallbackToMainThread.
     */
    public boolean isPreLoad;
    public boolean callbackToMainThread = true;

    /**
     * Generating traceIDV2 here gives every request its own ID unless setTraceIDV2 later replaces
     * it.
     */
    private BusinessRequestEntity() {
        this.traceIDV2 = LogUtil.generateTraceID();
    }

    /**
     * The raw Class parameter is stored into a Class<?> field, so any response class is accepted
     * without compile-time checking.
     */
    public static BusinessRequestEntity getInstance(CtripBusinessBean requestBean, CommEncodingType encodingType, Class responseClass) {
        BusinessRequestEntity requestEntity = new BusinessRequestEntity();
        requestEntity.responseClass = responseClass;
        requestEntity.requestBean = requestBean;
        requestEntity.commEncodingType = encodingType;
        return requestEntity;
    }

    /**
     * Leaves requestBean and responseClass null and the encoding at None until setters fill them.
     */
    public static BusinessRequestEntity getInstance() {
        return new BusinessRequestEntity();
    }

    public int getBusinessID() {
        return businessID;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public CommEncodingType getCommEncodingType() {
        return commEncodingType;
    }

    public String getHttpOperation() {
        return httpOperation;
    }

    public String getHttpServiceCode() {
        return httpServiceCode;
    }

    public long getInQueueTimeMills() {
        return inQueueTimeMills;
    }

    /**
     * Returns the stored map itself, so changing it through a caller changes this entity's log
     * info.
     */
    public HashMap<String, String> getLogExtInfo() {
        return logExtInfo;
    }

    public CtripBusinessBean getRequestBean() {
        return requestBean;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }

    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    public String getToken() {
        return token;
    }

    public String getTraceID() {
        return traceID;
    }

    public String getTraceIDV2() {
        return traceIDV2;
    }

    /**
     * Reports the flag written by setJsonFormat; the getter and setter names differ.
     */
    public boolean isJsonFormatEncode() {
        return isJsonFormat;
    }

    public boolean isMarketTrack() {
        return marketTrack;
    }

    public boolean isNeedEncrypted() {
        return needEncrypted;
    }

    public boolean isNeedLoggingTraceID() {
        return needLoggingTraceID;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    public boolean isProtocolBuffer() {
        return isProtocolBuffer;
    }

    public boolean isShortConn() {
        return isShortConn;
    }

    public boolean isSupportExtention() {
        return supportExtention;
    }

    public boolean isUTF8Encoded() {
        return isUTF8Encoded;
    }

    public void setBusinessID(int businessID) {
        this.businessID = businessID;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public void setCallbackToMainThread(boolean callbackToMainThread) {
        this.callbackToMainThread = callbackToMainThread;
    }

    public void setCommEncodingType(CommEncodingType commEncodingType) {
        this.commEncodingType = commEncodingType;
    }

    public void setHttpOperation(String httpOperation) {
        this.httpOperation = httpOperation;
    }

    public void setHttpServiceCode(String httpServiceCode) {
        this.httpServiceCode = httpServiceCode;
    }

    public void setInQueueTimeMills(long inQueueTimeMills) {
        this.inQueueTimeMills = inQueueTimeMills;
    }

    public void setJsonFormat(boolean jsonFormat) {
        isJsonFormat = jsonFormat;
    }

    public void setLogExtInfo(HashMap<String, String> logExtInfo) {
        this.logExtInfo = logExtInfo;
    }

    public void setMarketTrack(boolean marketTrack) {
        this.marketTrack = marketTrack;
    }

    public void setNeedEncrypted(boolean needEncrypted) {
        this.needEncrypted = needEncrypted;
    }

    public void setNeedLoggingTraceID(boolean needLoggingTraceID) {
        this.needLoggingTraceID = needLoggingTraceID;
    }

    public void setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
    }

    public void setProtocolBuffer(boolean protocolBuffer) {
        isProtocolBuffer = protocolBuffer;
    }

    public void setRequestBean(CtripBusinessBean requestBean) {
        this.requestBean = requestBean;
    }

    public void setResponseClass(Class<?> responseClass) {
        this.responseClass = responseClass;
    }

    public void setShortConn(boolean shortConn) {
        isShortConn = shortConn;
    }

    public void setSupportExtention(boolean supportExtention) {
        this.supportExtention = supportExtention;
    }

    /**
     * Zero or negative values are ignored. For example, setTimeoutInterval(0) keeps the previous
     * 15000 ms, while 5000 replaces it.
     */
    public void setTimeoutInterval(int timeoutMilliseconds) {
        if (timeoutMilliseconds > 0)
            timeoutInterval = timeoutMilliseconds;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTraceID(String traceID) {
        this.traceID = traceID;
    }

    public void setTraceIDV2(String traceIDV2) {
        this.traceIDV2 = traceIDV2;
    }

    public void setUTF8Encoded(boolean UTF8Encoded) {
        isUTF8Encoded = UTF8Encoded;
    }
}
