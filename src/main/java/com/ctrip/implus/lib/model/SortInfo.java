/*
 * Pairs an id with its new sort number, a plain holder with getters and setters.
 */
package com.ctrip.implus.lib.model;

/**
 * The new place (sort number) of a fast reply or group.
 */
public class SortInfo {

    private long id;
    private int sortNo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }
}
