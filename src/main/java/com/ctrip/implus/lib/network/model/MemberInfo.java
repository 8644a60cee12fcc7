/*
 * Carries one group member as the server sends it and turns it into the app's two models. One is a
 * group member that keeps the group, join time and roles. The other is a contact that keeps only
 * the names, avatar and remark. Both conversions take their id from getUid, so a member that came
 * with only a jid still gets an id.
 */
package com.ctrip.implus.lib.network.model;

import android.text.TextUtils;

import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.GroupMember;

/**
 * A member of a group conversation as the server lists it (its jid carries the resource after '/').
 */
public class MemberInfo {

    private String userId;
    private String userJid;
    private String groupId;
    private String userName;
    private String userNickName;
    private String userAvatar;
    private String remarkName;
    private long userJoinTime;
    private RolesV2 rolesV2Map;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserJid() {
        return userJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public long getUserJoinTime() {
        return userJoinTime;
    }

    public void setUserJoinTime(long userJoinTime) {
        this.userJoinTime = userJoinTime;
    }

    public RolesV2 getRolesV2Map() {
        return rolesV2Map;
    }

    public void setRolesV2Map(RolesV2 rolesV2Map) {
        this.rolesV2Map = rolesV2Map;
    }

    /** The member as a group member of its group. */
    public GroupMember toBusinessModel() {
        GroupMember member = new GroupMember();
        member.setUserId(getUid());
        member.setGroupId(groupId);
        member.setUserName(userName);
        member.setUserNickName(userNickName);
        member.setUserAvatar(userAvatar);
        member.setRemarkName(remarkName);
        member.setUserJoinTime(userJoinTime);
        member.setRolesV2(rolesV2Map);
        // listed by the server: in the group (1; the chat library marks a member kicked with 2)
        member.setKickState(1);
        return member;
    }

    /** The member as a contact. */
    public Contact toBusinessModelContact() {
        Contact contact = new Contact();
        // Contact has no group, join time or roles, so those fields are dropped here.
        contact.setContactId(getUid());
        contact.setName(userName);
        contact.setNick(userNickName);
        contact.setAvatar(userAvatar);
        contact.setRemarkName(remarkName);
        return contact;
    }

    /** The user id, or the user part of the jid (before '@') when none came. */
    private String getUid() {
        // A non-empty userId wins. With both empty, the empty or null userId is returned as it is,
        // so the jid is only parsed when it is the one source of an id.
        if (!TextUtils.isEmpty(userId) || TextUtils.isEmpty(userJid)) return userId;
        // Example: "12345@host/res" gives "12345". A jid with no '@', or one that starts with it
        // (at is -1 or 0), is returned whole, resource included.
        int at = userJid.indexOf('@');
        return at > 0 ? userJid.substring(0, at) : userJid;
    }
}
