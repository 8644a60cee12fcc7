/*
 * Pairs a list of invitable agent records with a list of skill groups in one response object. Both
 * list references are stored and returned as given through plain getters and setters, with no
 * checks.
 */
package com.ctrip.implus.lib.network.model;

import java.util.List;

public class InviteBySkillGroupRespInfo {
    private List<InviteMemberAgentInfo> agentInfoList;
    private List<SkillGroup> skillGroupList;

    public List<InviteMemberAgentInfo> getAgentInfoList() {
        return agentInfoList;
    }

    public List<SkillGroup> getSkillGroupList() {
        return skillGroupList;
    }

    public void setAgentInfoList(List<InviteMemberAgentInfo> agentInfoList) {
        this.agentInfoList = agentInfoList;
    }

    public void setSkillGroupList(List<SkillGroup> skillGroupList) {
        this.skillGroupList = skillGroupList;
    }
}
