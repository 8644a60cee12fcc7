/*
 * Holds one agent who may be invited, as the server describes it: uid, nickname, avatar, two int
 * codes for state and duty status, job position and full skill group name. All are plain fields
 * with getters and setters; strings start null and ints start 0 until set.
 */
package com.ctrip.implus.lib.network.model;

/**
 * An agent who may be invited into a group: its state (AgentState type), duty status (AgentWorkStatus value) and place.
 */
public class InviteMemberAgentInfo {

    private String agentUid;
    private String nickname;
    private String avatar;
    /**
     * A raw int code, not turned into an enum here.
     */
    private int status;
    /**
     * Also a raw int code; it is kept apart from status and set on its own.
     */
    private int dutyStatus;
    private String jobPosition;
    private String skillGroupFullName;

    public String getAgentUid() {
        return agentUid;
    }

    public void setAgentUid(String agentUid) {
        this.agentUid = agentUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDutyStatus() {
        return dutyStatus;
    }

    public void setDutyStatus(int dutyStatus) {
        this.dutyStatus = dutyStatus;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getSkillGroupFullName() {
        return skillGroupFullName;
    }

    public void setSkillGroupFullName(String skillGroupFullName) {
        this.skillGroupFullName = skillGroupFullName;
    }
}
