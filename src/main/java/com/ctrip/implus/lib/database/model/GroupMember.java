/*
 * Holds one group member row as a plain mutable bean that GroupMemberDao maps field by field onto
 * the group_member table. The Long id is the row key: null before insert, then filled by
 * GroupMemberDao.updateKeyAfterInsert. groupId and userId back NOT NULL columns and are bound
 * without a null check, so both must be set before a write; every other field may stay null.
 */
package com.ctrip.implus.lib.database.model;

public class GroupMember {
    /**
     * Row key of the _id column; null marks an entity that has not been inserted yet.
     */
    private Long id;
    /**
     * 群ChatId
     */
    private String groupId;
    /**
     * 用户Uid
     */
    private String userId;
    /**
     * 在该群的昵称
     */
    private String userNickName;
    /**
     * 用户角色
     */
    private Integer userRole;
    /**
     * 用户角色 list
     */
    private String userRoles;
    /**
     * 用户入群时间
     */
    private Long userJoinTime;
    /**
     * 用户头像
     */
    private String userAvatar;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 是否为群置顶用户
     */
    private Integer isTop;
    /**
     * 是否在踢人中
     */
    private Integer kickState;
    /**
     * userRemark, userRolesV2, extraInt and extraStr have no describing comment; they map to
     * columns 11 to 14 and are stored as given, and userRolesV2 is independent of userRoles.
     */
    private String userRemark;
    private String userRolesV2;
    private Integer extraInt;
    private String extraStr;


    /**
     * Leaves every field null, including groupId and userId, which must be set before the entity
     * is written.
     */
    public GroupMember() {
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public void setUserRole(Integer userRole) {
        this.userRole = userRole;
    }

    public void setUserRoles(String userRoles) {
        this.userRoles = userRoles;
    }

    public void setUserRolesV2(String userRolesV2) {
        this.userRolesV2 = userRolesV2;
    }

    public Integer getExtraInt() {
        return extraInt;
    }

    public String getExtraStr() {
        return extraStr;
    }

    public String getGroupId() {
        return groupId;
    }

    public Long getId() {
        return id;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public Integer getKickState() {
        return kickState;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public Long getUserJoinTime() {
        return userJoinTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public Integer getUserRole() {
        return userRole;
    }

    public String getUserRoles() {
        return userRoles;
    }

    public String getUserRolesV2() {
        return userRolesV2;
    }

    public void setExtraInt(Integer extraInt) {
        this.extraInt = extraInt;
    }

    public void setExtraStr(String extraStr) {
        this.extraStr = extraStr;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    public void setKickState(Integer kickState) {
        this.kickState = kickState;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserJoinTime(Long userJoinTime) {
        this.userJoinTime = userJoinTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    /**
     * Sets only the key; all other fields start null.
     */
    public GroupMember(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column order in GroupMemberDao.Properties, ordinal 0 to 14,
     * which readEntity relies on when it passes cursor columns by position.
     */
    public GroupMember(Long id, String groupId, String userId, String userNickName, Integer userRole, String userRoles, Long userJoinTime, String userAvatar, String userName, Integer isTop, Integer kickState, String userRemark, String userRolesV2, Integer extraInt, String extraStr) {
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.userNickName = userNickName;
        this.userRole = userRole;
        this.userRoles = userRoles;
        this.userJoinTime = userJoinTime;
        this.userAvatar = userAvatar;
        this.userName = userName;
        this.isTop = isTop;
        this.kickState = kickState;
        this.userRemark = userRemark;
        this.userRolesV2 = userRolesV2;
        this.extraInt = extraInt;
        this.extraStr = extraStr;
    }
}
