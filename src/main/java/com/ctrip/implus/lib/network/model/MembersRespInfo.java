package com.ctrip.implus.lib.network.model;

import java.util.List;

/**
 * The members of a group conversation and the page count.
 */
public class MembersRespInfo {

    private List<MemberInfo> memberInfos;
    private Long pageCount;

    public List<MemberInfo> getMemberInfos() {
        return memberInfos;
    }

    public void setMemberInfos(List<MemberInfo> memberInfos) {
        this.memberInfos = memberInfos;
    }

    public Long getPageCount() {
        return pageCount;
    }

    public void setPageCount(Long pageCount) {
        this.pageCount = pageCount;
    }
}
