/*
 * Holds the status and message that starting a chat returned, and converts them to and from JSON
 * with fastjson.
 */
package com.ctrip.implus.lib.model;

import com.alibaba.fastjson.JSON;

/**
 * What starting a chat answered besides the conversation: a status and its message; kept as JSON in the conversation.
 */
public class StartChatExtInfo {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns null instead of throwing when the JSON cannot be parsed.
     */
    public static StartChatExtInfo obtainStartChatExtInfo(String json) {
        try {
            return JSON.parseObject(json, StartChatExtInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null gives null; otherwise fastjson writes the status and message through their getters.
     */
    public static String serialStartChatExtInfo(StartChatExtInfo info) {
        return info == null ? null : JSON.toJSONString(info);
    }
}
