/*
 * Holds one group's state from the server, its gid, unread count and latest message, as plain
 * fields with getters and setters.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.model.message.Message;

/**
 * The state of one group conversation as the server sends it: its unread count and latest message.
 */
public class GetConsInfoByGidsRespDetail {

    private String gid;
    /**
     * An int, so an unread count that is never set reads as 0.
     */
    private int unreadCount;
    private Message message;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
