/*
 * Holds one contact's profile: id, type, names, avatar, birthday, agent state, work status, and
 * lists of addresses, phones and emails. These are set and read through plain accessors.
 * setContactId normalizes the id to lower case, and toGroupMember copies a subset of the fields
 * into a new GroupMember.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.AgentWorkStatus;
import com.ctrip.implus.lib.sdkenum.ContactType;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public class Contact {
    /**
     * Written only through setContactId, which stores whatever StringUtils.toLowerCase returns for
     * the id passed in.
     */
    protected String contactId;
    protected ContactType type;

    protected String name;
    protected String nick;
    protected String avatar;
    protected String birthday;
    protected AgentState agentState;

    protected List<String> addrs;
    protected List<String> phones;
    protected List<String> emails;
    private String remarkName;

    private AgentWorkStatus workStatus;

    public List<String> getAddrs() {
        return addrs;
    }

    public AgentState getAgentState() {
        return agentState;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getContactId() {
        return contactId;
    }

    public List<String> getEmails() {
        return emails;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public List<String> getPhones() {
        return phones;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public ContactType getType() {
        return type;
    }

    public AgentWorkStatus getWorkStatus() {
        return workStatus;
    }

    public void setAddrs(List<String> addrs) {
        this.addrs = addrs;
    }

    public void setAgentState(AgentState agentState) {
        this.agentState = agentState;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setContactId(String contactId) {
        this.contactId = StringUtils.toLowerCase(contactId);
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public void setWorkStatus(AgentWorkStatus workStatus) {
        this.workStatus = workStatus;
    }

    /**
     * Builds a fresh GroupMember from contactId, remarkName, nick and avatar only. Name, type,
     * agent state, work status and the address, phone and email lists are not carried over. The
     * member's nickname comes from nick, not from name. This contact itself is left unchanged.
     */
    public GroupMember toGroupMember(){
        GroupMember groupMember = new GroupMember();
        groupMember.setUserId(contactId);
        groupMember.setRemarkName(remarkName);
        groupMember.setUserNickName(nick);
        groupMember.setUserAvatar(avatar);
        return groupMember;
    }
}
