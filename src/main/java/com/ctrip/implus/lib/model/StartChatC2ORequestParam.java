/*
 * Gathers the parameters for starting a chat: customer uid, service type, group id, thread and
 * session ids, first message time, classification parameters, reason, conversation mode and the
 * party that started it. The fields are plain accessors with no checks, and toString prints all
 * ten of them.
 */
package com.ctrip.implus.lib.model;

public class StartChatC2ORequestParam {
    private String customerUid;
    private String serviceType;
    /**
     * A primitive long, so an unset group is 0 rather than null.
     */
    private long groupId;
    private String threadId;
    /**
     * Held as a string; nothing here parses it or checks its format.
     */
    private String firstMessageTime;
    private String sessionId;
    private String classificationParams;
    private String reason;
    private String conversationMode;
    /**
     * Null until setInitiator is called; toString then prints "null" for it.
     */
    private Initiator initiator;

    public String getClassificationParams() {
        return classificationParams;
    }

    public String getConversationMode() {
        return conversationMode;
    }

    public String getCustomerUid() {
        return customerUid;
    }

    public String getFirstMessageTime() {
        return firstMessageTime;
    }

    public long getGroupId() {
        return groupId;
    }

    public Initiator getInitiator() {
        return initiator;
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

    public String getThreadId() {
        return threadId;
    }

    public void setClassificationParams(String classificationParams) {
        this.classificationParams = classificationParams;
    }

    public void setConversationMode(String conversationMode) {
        this.conversationMode = conversationMode;
    }

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public void setFirstMessageTime(String firstMessageTime) {
        this.firstMessageTime = firstMessageTime;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setInitiator(Initiator initiator) {
        this.initiator = initiator;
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

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    /**
     * String fields are printed in single quotes; groupId and initiator are printed bare, so the
     * enum shows by its constant name.
     */
    @Override
    public String toString() {
        return "StartChatC2ORequestParam{" +
                "customerUid='" + customerUid + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", groupId=" + groupId +
                ", threadId='" + threadId + '\'' +
                ", firstMessageTime='" + firstMessageTime + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", classificationParams='" + classificationParams + '\'' +
                ", reason='" + reason + '\'' +
                ", conversationMode='" + conversationMode + '\'' +
                ", initiator=" + initiator +
                '}';
    }

    /**
     * The party that began the chat; these four constants are the only values the field can take.
     */
    public enum Initiator {
        AGENT, CUSTOMER, VENDOR, SYSTEM
    }
}
