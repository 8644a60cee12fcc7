/*
 * Holds one page of invite-member results. It pairs the member list with its paging data and with
 * the full lists of server types and skill groups, so a caller can build filter choices from the
 * same response. The nested PageInfo is static, so it can be created and set on its own before
 * being handed to setPageInfo.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.network.model.InviteMemberAgentInfo;
import com.ctrip.implus.lib.network.model.SkillGroup;

import java.util.List;

public class InviteMemberInfo {

    private PageInfo pageInfo;
    private List<InviteMemberAgentInfo> members;
    private List<String> serverType;//所有所属业务类型
    private List<SkillGroup> skillGroups;// 所有技能组

    /**
     * Returns the stored member list itself; it is null until setMembers is called.
     */
    public List<InviteMemberAgentInfo> getMembers() {
        return members;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<String> getServerType() {
        return serverType;
    }

    public List<SkillGroup> getSkillGroups() {
        return skillGroups;
    }

    public void setMembers(List<InviteMemberAgentInfo> members) {
        this.members = members;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setServerType(List<String> serverType) {
        this.serverType = serverType;
    }

    public void setSkillGroups(List<SkillGroup> skillGroups) {
        this.skillGroups = skillGroups;
    }

    /**
     * The paging of the invite list.
     */
    public static class PageInfo {

        /**
         * All three counts are plain ints that stay 0 until their setters run.
         */
        private int pageIndex;
        private int pageSize;
        private int totalCount;

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
    }
}
