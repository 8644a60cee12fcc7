/*
 * Collects the filter and paging values for an invite-member list query. It is a plain holder that
 * does no validation. A null list and an empty list stay as the caller set them, since nothing
 * here converts one into the other. Each list getter returns the stored reference itself, not a
 * copy.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

/**
 * 邀请成员列表的参数
 */
public class InviteListQueryParam {

    private String nickName;
    private String serverType;
    /**
     * Held as a long here, while the paging in InviteMemberInfo.PageInfo uses int.
     */
    private long pageIndex;

    /**
     * Lists of ids and status codes, stored exactly as passed in.
     */
    private List<Long> parentSkillGroupIds;
    private List<Integer> chatStatus;
    private List<Integer> workStatus;
    private List<Integer> jobPositions;

    public List<Integer> getChatStatus() {
        return chatStatus;
    }

    public List<Integer> getJobPositions() {
        return jobPositions;
    }

    public String getNickName() {
        return nickName;
    }

    public long getPageIndex() {
        return pageIndex;
    }

    public List<Long> getParentSkillGroupIds() {
        return parentSkillGroupIds;
    }

    public String getServerType() {
        return serverType;
    }

    public List<Integer> getWorkStatus() {
        return workStatus;
    }

    public void setChatStatus(List<Integer> chatStatus) {
        this.chatStatus = chatStatus;
    }

    public void setJobPositions(List<Integer> jobPositions) {
        this.jobPositions = jobPositions;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPageIndex(long pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setParentSkillGroupIds(List<Long> parentSkillGroupIds) {
        this.parentSkillGroupIds = parentSkillGroupIds;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setWorkStatus(List<Integer> workStatus) {
        this.workStatus = workStatus;
    }
}
