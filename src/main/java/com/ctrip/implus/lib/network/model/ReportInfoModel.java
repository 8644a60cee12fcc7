/*
 * Plain data holder for a report record made of string ids, numeric codes, a reason text and a
 * creation time. Each field is private, with a getter and a setter that return or store the value
 * unchanged. Nothing validates the fields or relates them to each other, so any mix of nulls and
 * zeros can be stored.
 */
package com.ctrip.implus.lib.network.model;

public class ReportInfoModel {
    private String gid;
    private String sessionId;
    /**
     * buId and createTime are longs. type, flag and sessionPort are ints whose values this class
     * never interprets.
     */
    private long buId;
    private String serviceType;
    private String agentUid;
    private String customerUid;
    private int type;
    /**
     * The reason text is stored as given, and a null stays null.
     */
    private String reason;
    /**
     * This class does not fix a unit for the creation time; it is whatever the setter received.
     */
    private long createTime;
    private String empCode;
    private String vendorCtripUid;
    private String vendorId;
    /**
     * Like every primitive field here, flag reads 0 until its setter is called; every String field
     * reads null until it is set.
     */
    private int flag;
    private int sessionPort;

    public String getAgentUid() {
        return agentUid;
    }

    public long getBuId() {
        return buId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCustomerUid() {
        return customerUid;
    }

    public String getEmpCode() {
        return empCode;
    }

    public int getFlag() {
        return flag;
    }

    public String getGid() {
        return gid;
    }

    public String getReason() {
        return reason;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSessionPort() {
        return sessionPort;
    }

    public int getType() {
        return type;
    }

    public String getVendorCtripUid() {
        return vendorCtripUid;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setAgentUid(String agentUid) {
        this.agentUid = agentUid;
    }

    public void setBuId(long buId) {
        this.buId = buId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionPort(int sessionPort) {
        this.sessionPort = sessionPort;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVendorCtripUid(String vendorCtripUid) {
        this.vendorCtripUid = vendorCtripUid;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }
}
