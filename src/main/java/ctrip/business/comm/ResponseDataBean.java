/*
 * Holds one parsed reply: the raw prefix, head and body bytes plus the fields decoded from them.
 * The fields are set one by one while ProcoltolHandle parses the reply and are read back by
 * callers afterward. Defaults make a bean that was never filled read as a failure, and the charset
 * for body text follows from the encoding code.
 */
package ctrip.business.comm;

public class ResponseDataBean {
    /**
     * Values compared against responseCode; ProcoltolHandle reads error details from the body only
     * for RESPONSE_CODE_FAIL.
     */
    public static final int RESPONSE_CODE_SUCCESS = 0;
    public static final int RESPONSE_CODE_FAIL = 1;
    public static final int RESPONSE_CODE_REPEAT = 2;
    private int length = 0;
    private int dataHandleType = 0;
    private int version = 0;
    private int encodingCode = 0;
    /**
     * Starts at 1, equal to RESPONSE_CODE_FAIL, so a bean whose head was never parsed reads as
     * failed.
     */
    private int responseCode = 1;
    private String token = "";
    private String serviceCode = "";
    /**
     * Unlike the other string fields, this one starts as null, not as an empty string.
     */
    private String messageNumber;
    private String clientId = "";
    private boolean isLast = false;
    private int errorCode = 0;
    private String debugInfor = "";
    private String errorInfor = "";
    /**
     * gatewayTime and gateRegion are set only while parsing version-6 replies; version-5 parsing
     * leaves them empty.
     */
    private String gatewayTime = "";
    private String gateRegion = "";

    private byte[] bodyData = null;
    private byte[] headPrefixData = null;
    private byte[] headData = null;

    public byte[] getBodyData() {
        return bodyData;
    }

    /**
     * Maps encoding code 1 to UTF-8 and every other value, including the default 0, to GBK.
     * setEncodingCode must therefore run before this is used to decode body text.
     */
    public String getCharsetName() {
        return encodingCode == 1 ? "UTF-8" : "GBK";
    }

    public String getClientId() {
        return clientId;
    }

    public int getDataHandleType() {
        return dataHandleType;
    }

    public String getDebugInfor() {
        return debugInfor;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfor() {
        return errorInfor;
    }

    public String getGateRegion() {
        return gateRegion;
    }

    public String getGatewayTime() {
        return gatewayTime;
    }

    public byte[] getHeadData() {
        return headData;
    }

    public byte[] getHeadPrefixData() {
        return headPrefixData;
    }

    public int getLength() {
        return length;
    }

    public String getMessageNumber() {
        return messageNumber;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getToken() {
        return token;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Set from the head's isLast digit on version-5 replies and from the head's isLast flag on
     * version-6 replies.
     */
    public boolean isLast() {
        return isLast;
    }

    public void setBodyData(byte[] bodyData) {
        this.bodyData = bodyData;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDataHandleType(int dataHandleType) {
        this.dataHandleType = dataHandleType;
    }

    public void setDebugInfor(String debugInfor) {
        this.debugInfor = debugInfor;
    }

    public void setEncodingCode(int encodingCode) {
        this.encodingCode = encodingCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfor(String errorInfor) {
        this.errorInfor = errorInfor;
    }

    public void setGateRegion(String gateRegion) {
        this.gateRegion = gateRegion;
    }

    public void setGatewayTime(String gatewayTime) {
        this.gatewayTime = gatewayTime;
    }

    public void setHeadData(byte[] headData) {
        this.headData = headData;
    }

    public void setHeadPrefixData(byte[] headPrefixData) {
        this.headPrefixData = headPrefixData;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMessageNumber(String messageNumber) {
        this.messageNumber = messageNumber;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
