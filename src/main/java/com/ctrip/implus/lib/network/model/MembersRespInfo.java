/*
 * Holds one page of a group's member list as the server answers it, with the page and total counts
 * beside the members. The counts are boxed Longs, so they stay null when the answer lacks them.
 */
package com.ctrip.implus.lib.network.model;

import java.util.List;

/**
 * The members of a group conversation, the page count and the total count.
 */
public class MembersRespInfo {

    private List<MemberInfo> memberInfos;
    private Long pageCount;
    private Long totalCount;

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

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }
}
