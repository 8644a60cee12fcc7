/*
 * Carries an agent's uid, nickname and avatar as sent over the network and turns them into a
 * Contact for the business layer. toString prints all three fields for logging.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.sdkenum.ContactType;

/**
 * 坐席详情
 */
public class AgentInfo {

    private String agentUid;
    private String agentNickname;
    private String agentAvatar;

    public String getAgentAvatar() {
        return agentAvatar;
    }

    public String getAgentNickname() {
        return agentNickname;
    }

    public String getAgentUid() {
        return agentUid;
    }

    public void setAgentAvatar(String agentAvatar) {
        this.agentAvatar = agentAvatar;
    }

    public void setAgentNickname(String agentNickname) {
        this.agentNickname = agentNickname;
    }

    public void setAgentUid(String agentUid) {
        this.agentUid = agentUid;
    }

    /**
     * Builds a new Contact on each call, typed with the agent contact type and with the uid as
     * contact id. Nickname and avatar go to the setters as they are, so a missing nickname gives a
     * Contact with a null nick.
     */
    public Contact toBusinessModel() {
        Contact contact = new Contact();
        contact.setType(ContactType.CTRIP_AGENT);
        contact.setContactId(this.agentUid);
        contact.setNick(this.agentNickname);
        contact.setAvatar(this.agentAvatar);
        return contact;
    }

    @Override
    public String toString() {
        return "AgentInfo{" +
                "agentUid='" + agentUid + '\'' +
                ", agentNickname='" + agentNickname + '\'' +
                ", agentAvatar='" + agentAvatar + '\'' +
                '}';
    }
}
