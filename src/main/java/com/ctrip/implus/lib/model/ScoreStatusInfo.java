/*
 * Holds the rating state of one service session: the agent's nickname, avatar and uid, the session
 * and work-sheet ids, the trigger source, the score type, the score given and whether a rating was
 * already made. All members are plain accessors with no validation. Unset numbers are 0 and the
 * flag is false.
 */
package com.ctrip.implus.lib.model;

public class ScoreStatusInfo {
    private String scoreType;
    private String agentNickname;
    private String agentAvatar;
    private String agentUid;
    private String sessionId;
    private String triggerSource;
    /**
     * A long id that stays 0 until set, so a 0 cannot be told apart from "never set".
     */
    private long workSheetId;
    /**
     * Stored as given; no range is enforced here.
     */
    private int score;
    private boolean isAssessed;

    public String getAgentAvatar() {
        return agentAvatar;
    }

    public String getAgentNickname() {
        return agentNickname;
    }

    public String getAgentUid() {
        return agentUid;
    }

    public int getScore() {
        return score;
    }

    public String getScoreType() {
        return scoreType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTriggerSource() {
        return triggerSource;
    }

    public long getWorkSheetId() {
        return workSheetId;
    }

    public boolean isAssessed() {
        return isAssessed;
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
     * The setter is named setAssessed and the getter isAssessed, while the field itself is
     * isAssessed.
     */
    public void setAssessed(boolean assessed) {
        isAssessed = assessed;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTriggerSource(String triggerSource) {
        this.triggerSource = triggerSource;
    }

    public void setWorkSheetId(long workSheetId) {
        this.workSheetId = workSheetId;
    }
}
