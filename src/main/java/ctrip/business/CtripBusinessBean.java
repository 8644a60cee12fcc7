/*
 * Base payload class for business requests and responses. It holds the real service code, charset,
 * JSON body, serialized byte body, processing time and a cache key, plus the public pk and
 * cachedSerializedSize fields. isValidate and clean do nothing here: the first always returns true
 * and the second leaves every field unchanged, so subclasses may override them.
 */
package ctrip.business;

import java.io.Serializable;

/**
 * 业务实体类
 *
 */
public class CtripBusinessBean implements Serializable, Cloneable {
    @NO_PERSISTENCE
    private static final long serialVersionUID = 1L;

    /**
     * 业务请求码
     */
    @NO_PERSISTENCE
    protected String realServiceCode = "";

    /**
     * 编码方式
     */
    @NO_PERSISTENCE
    protected String charsetName = "";

    /**
     * json方式的数据
     */
    @NO_PERSISTENCE
    protected String jsonBody = "";

    /**
     * 序列化后的 报文体
     */
    @NO_PERSISTENCE
    protected byte[] dataBody;

    /**
     * do not persist the time,only used for logging
     */
    @NO_PERSISTENCE
    private long processingDataBodyTime;

    /**
     * Stays -1 until code outside this class stores a size; the bean never sets it itself.
     */
    public int cachedSerializedSize = -1;

    public int pk;

    /**
     * Read through cacheKey() rather than a get-prefixed getter.
     */
    private String cacheKey;

    public String cacheKey() {
        return cacheKey;
    }

    /**
     * Relies on Object.clone's field-by-field copy, which works because the class implements
     * Cloneable. The dataBody array is shared between the original and the copy, not duplicated.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (CtripBusinessBean) super.clone();
    }

    public String getCharsetName() {
        return charsetName;
    }

    public byte[] getDataBody() {
        return dataBody;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public long getProcessingDataBodyTime() {
        return processingDataBodyTime;
    }

    public String getRealServiceCode() {
        return realServiceCode;
    }

    public boolean isValidate() {
        return true;
    }

    /**
     * clean too big attribute if necessary
     */
    public void clean() {
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public void setDataBody(byte[] dataBody) {
        this.dataBody = dataBody;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public void setProcessingDataBodyTime(long processingDataBodyTime) {
        this.processingDataBodyTime = processingDataBodyTime;
    }

    public void setRealServiceCode(String realServiceCode) {
        this.realServiceCode = realServiceCode;
    }

    /**
     * Leaves out dataBody, cacheKey and processingDataBodyTime, so byte bodies are never printed.
     */
    @Override
    public String toString() {
        return "CtripBusinessBean{" +
                "realServiceCode='" + realServiceCode + '\'' +
                ", charsetName='" + charsetName + '\'' +
                ", jsonBody='" + jsonBody + '\'' +
                ", cachedSerializedSize=" + cachedSerializedSize +
                ", pk=" + pk +
                '}';
    }
}
