/*
 * Holds the invite list's paging as the server sends it, and turns it into the business model's
 * InviteMemberInfo.PageInfo.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.InviteMemberInfo;

/**
 * The paging of the invite list.
 */
public class InviteMemberPageInfo {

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

    /**
     * Copies the index, size and total into a new PageInfo on every call, so later changes to
     * either object do not reach the other.
     */
    public InviteMemberInfo.PageInfo toBusinessModel() {
        InviteMemberInfo.PageInfo info = new InviteMemberInfo.PageInfo();
        info.setPageIndex(pageIndex);
        info.setPageSize(pageSize);
        info.setTotalCount(totalCount);
        return info;
    }
}
