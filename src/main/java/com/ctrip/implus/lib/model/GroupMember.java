/*
 * Represents one member of a group and takes its identity from the user id. setUserId stores the
 * id lower-cased, and equals and hashCode both compare ids ignoring case, so hash-based
 * collections hold at most one member per id. Roles come in two forms, a list of integers and a
 * RolesV2 object. Each form has a static fastjson parser and an instance serializer, so both can
 * be stored as text and rebuilt.
 */
package com.ctrip.implus.lib.model;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.lib.network.model.RolesV2;
import com.ctrip.implus.lib.utils.StringUtils;

import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

import java.util.List;

public class GroupMember {
    private String userId;
    private List<Integer> userRoles;
    private RolesV2 rolesV2;
    private int userRole;
    private long userJoinTime;
    private String groupId;
    private String userName;
    private String userNickName;
    private int kickState;
    private String userAvatar;
    private String remarkName;// 用户群备注昵称
    private boolean isTop;// 是否置顶

    public GroupMember() {
    }

    /**
     * Parses JSON array text with fastjson, so "[1,3]" becomes a list holding 1 and 3. This is the
     * reverse of serializeRoles.
     */
    public static List<Integer> deserializationRoles(String rolesStr){
        return JSON.parseArray(rolesStr,  Integer.class);
    }

    /**
     * Parses JSON object text into RolesV2 with fastjson. This is the reverse of serializeRolesV2.
     */
    public static RolesV2 deserializationRolesV2(String rolesStr){
        return JSON.parseObject(rolesStr, RolesV2.class);
    }

    /**
     * Two members are equal when their user ids match ignoring case. hashCode matches this, so
     * hash-based collections treat such members as the same.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof GroupMember){
            GroupMember in = (GroupMember) obj;
            return StringUtils.isEqualsIgnoreCase(this.getUserId(), in.getUserId());
        }else {
            // obj is not a GroupMember here, so it cannot be this object, and Object's identity
            // check returns false.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Uses the imlib StringUtil helper, which is a different class from the StringUtils used
        // by equals. If one case rule changes without the other, members that are equal could hash
        // to different buckets.
        return StringUtil.hashCodeIgnoreCase(getUserId());
    }

    public String getGroupId() {
        return groupId;
    }

    public int getKickState() {
        return kickState;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public RolesV2 getRolesV2() {
        return rolesV2;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public long getUserJoinTime() {
        return userJoinTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public int getUserRole() {
        return userRole;
    }

    public List<Integer> getUserRoles() {
        return userRoles;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * A null list is written as "[]" and not as null, so the stored text always parses back
     * through deserializationRoles. For example, roles 2 and 5 give "[2,5]".
     */
    public String serializeRoles(){
        return userRoles == null ? "[]" : JSON.toJSONString(userRoles);
    }

    /**
     * Writes rolesV2 as fastjson text in the form that deserializationRolesV2 reads back.
     */
    public String serializeRolesV2() {
        return JSON.toJSONString(rolesV2);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setKickState(int kickState) {
        this.kickState = kickState;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public void setRolesV2(RolesV2 rolesV2) {
        this.rolesV2 = rolesV2;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * Stored through StringUtils.toLowerCase, which goes with the case-insensitive equals and
     * hashCode.
     */
    public void setUserId(String userId) {
        this.userId = StringUtils.toLowerCase(userId);
    }

    public void setUserJoinTime(long userJoinTime) {
        this.userJoinTime = userJoinTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public void setUserRoles(List<Integer> userRoles) {
        this.userRoles = userRoles;
    }
}
