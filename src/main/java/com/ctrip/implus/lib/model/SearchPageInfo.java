/*
 * Holds a search's paging: the page index, page size, total count and whether more pages follow.
 * Values stay 0 and false until set.
 */
package com.ctrip.implus.lib.model;

/**
 * The paging of a search.
 */
public class SearchPageInfo {

    private int pageIndex;
    private int pageSize;
    private int totalCount;
    /**
     * Stored as given; it is not worked out from the index, size and total.
     */
    private boolean hasMore;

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

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
