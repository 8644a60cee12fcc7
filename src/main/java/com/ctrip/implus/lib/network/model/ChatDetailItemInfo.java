/*
 * Holds the id, type and title of the item a chat page is about, as plain strings with getters and
 * setters that stay null until set.
 */
package com.ctrip.implus.lib.network.model;

/**
 * The item (order, product) a chat's page is about; sent back as JSON with the input predictions.
 */
public class ChatDetailItemInfo {

    private String itemId;
    private String itemType;
    private String title;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
