/*
 * Holds one page of the invite list response: the agents, the service type strings and the paging.
 * Each setter stores the reference it is given without copying, so a caller's later changes to a
 * list show up here.
 */
package com.ctrip.implus.lib.network.model;

import java.util.List;

/**
 * A page of agents who may be invited, with the service types and its paging.
 */
public class InviteMemberRespInfo {

    private List<InviteMemberAgentInfo> agentInfos;
    private List<String> serviceType;
    private InviteMemberPageInfo pageInfo;

    public List<InviteMemberAgentInfo> getAgentInfos() {
        return agentInfos;
    }

    public void setAgentInfos(List<InviteMemberAgentInfo> agentInfos) {
        this.agentInfos = agentInfos;
    }

    public List<String> getServiceType() {
        return serviceType;
    }

    public void setServiceType(List<String> serviceType) {
        this.serviceType = serviceType;
    }

    public InviteMemberPageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(InviteMemberPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
