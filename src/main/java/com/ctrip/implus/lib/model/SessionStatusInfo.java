/*
 * Reports a session's mode, its queue number and its id. The fields are public as well as exposed
 * through getters and setters, so they can be changed without going through the setters.
 */
package com.ctrip.implus.lib.model;

public class SessionStatusInfo {
    public String mode;
    public int queueNum;
    public String sessionId;

    public String getMode() {
        return mode;
    }

    public int getQueueNum() {
        return queueNum;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setQueueNum(int queueNum) {
        this.queueNum = queueNum;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The mode and session id are printed in single quotes, so a null value appears as 'null'.
     */
    @Override
    public String toString() {
        return "SessionStatusInfo{" +
                "mode='" + mode + '\'' +
                ", queueNum=" + queueNum +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
