/*
 * Holds an agent's online state as a numeric code, a display name and a connection flag, and maps
 * it to a Contact that carries only the id and an AgentState.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.sdkenum.AgentState;

public class AgentStatusInfo {

    private String agentUid; // 坐席uid

    private int status; // 状态

    private String statusName; // 状态名称

    private boolean isConnected;
    
    public String getAgentUid() {
        return agentUid;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setAgentUid(String agentUid) {
        this.agentUid = agentUid;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }


    /**
     * Only agentUid and status reach the Contact; statusName and isConnected are dropped. The int
     * code is translated by AgentState.fromType, so how that method treats an unknown code decides
     * the result.
     */
    public Contact toBusinessModel() {
        Contact contact = new Contact();
        contact.setContactId(this.agentUid);
        contact.setAgentState(AgentState.fromType(this.status));
        return contact;
    }
}
