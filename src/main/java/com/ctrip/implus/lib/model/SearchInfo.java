/*
 * Collects search results as lists of conversations, grouped by what the keyword matched (content,
 * date, nickname or order), together with the paging information for the result. The lists are
 * stored and returned by reference, and each is null until its setter is called.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

public class SearchInfo {
    private List<Conversation> contents; // 内容关键字
    /**
     * Grouped by date, next to the content, nickname and order groups.
     */
    private List<Conversation> dateCons;
    private List<Conversation> nicks; // 昵称关键字
    private List<Conversation> orders; // 订单关键字
    private SearchPageInfo pageInfo;

    public List<Conversation> getContents() {
        return contents;
    }

    public List<Conversation> getDateCons() {
        return dateCons;
    }

    public List<Conversation> getNicks() {
        return nicks;
    }

    public List<Conversation> getOrders() {
        return orders;
    }

    public SearchPageInfo getPageInfo() {
        return pageInfo;
    }

    public void setContents(List<Conversation> contents) {
        this.contents = contents;
    }

    public void setDateCons(List<Conversation> dateCons) {
        this.dateCons = dateCons;
    }

    public void setNicks(List<Conversation> nicks) {
        this.nicks = nicks;
    }

    public void setOrders(List<Conversation> orders) {
        this.orders = orders;
    }

    public void setPageInfo(SearchPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Prints the content, nickname and order lists and the page info, each element through its own
     * toString; dateCons does not appear in the output.
     */
    @Override
    public String toString() {
        return "SearchInfo{" +
                "contents=" + contents +
                ", nicks=" + nicks +
                ", orders=" + orders +
                ", pageInfo=" + pageInfo +
                '}';
    }
}
