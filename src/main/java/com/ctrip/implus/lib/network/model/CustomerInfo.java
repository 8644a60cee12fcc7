/*
 * Carries a customer's uid, nickname and avatar from the network and turns them into a Contact
 * typed as a customer. toString prints the three fields for logging.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.sdkenum.ContactType;

/**
 * 会话用户信息实体
 */
public class CustomerInfo {

    private String customUid;
    private String customNickname;
    private String customAvatar;

    public String getCustomAvatar() {
        return customAvatar;
    }

    public String getCustomNickname() {
        return customNickname;
    }

    public String getCustomUid() {
        return customUid;
    }

    public void setCustomAvatar(String customAvatar) {
        this.customAvatar = customAvatar;
    }

    public void setCustomNickname(String customNickname) {
        this.customNickname = customNickname;
    }

    public void setCustomUid(String customUid) {
        this.customUid = customUid;
    }

    /**
     * Creates a new Contact on each call, with the customer type and the uid as contact id.
     * Nickname and avatar go to the setters as they are, null included.
     */
    public Contact toBusinessModel() {
        Contact contact = new Contact();
        contact.setType(ContactType.CUSTOMER);
        contact.setContactId(this.customUid);
        contact.setNick(this.customNickname);
        contact.setAvatar(this.customAvatar);
        return contact;
    }

    @Override
    public String toString() {
        return "CustomerInfo{" +
                "customUid='" + customUid + '\'' +
                ", customNickname='" + customNickname + '\'' +
                ", customAvatar='" + customAvatar + '\'' +
                '}';
    }
}
