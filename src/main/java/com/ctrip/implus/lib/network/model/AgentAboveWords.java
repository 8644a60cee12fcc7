/*
 * Holds the two preset texts of a dedicated agent, a welcome text and a leaving text, read and
 * written through plain accessors with no checks.
 */
package com.ctrip.implus.lib.network.model;

/**
 * 专属客服预制欢迎语&离开语
 */
public class AgentAboveWords {
    private String leaveContent;

    private String welContent;

    public String getLeaveContent() {
        return leaveContent;
    }

    public String getWelContent() {
        return welContent;
    }

    public void setLeaveContent(String leaveContent) {
        this.leaveContent = leaveContent;
    }

    public void setWelContent(String welContent) {
        this.welContent = welContent;
    }
}
