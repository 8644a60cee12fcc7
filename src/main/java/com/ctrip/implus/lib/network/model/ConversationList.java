/*
 * Wraps one page of the conversation list response: a status code, a last-update marker kept as a
 * string, and the network Conversation entries. getBusinessConList converts the entries to
 * business models, and getLogTraceInfo joins their log summaries.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ConversationList {

    private int currentStatus;

    private String lastUpdateTime;

    private List<Conversation> conversationList;

    /**
     * Returns null, not an empty list, when the source list is null or empty. Null entries are
     * skipped, so [a, null, b] gives two business conversations. Each conversion may query the
     * local message store; see Conversation.toBusinessModel.
     */
    public List<com.ctrip.implus.lib.model.Conversation> getBusinessConList() {
        if (this.conversationList != null && this.conversationList.size() > 0) {
            List<com.ctrip.implus.lib.model.Conversation> list =
                    new ArrayList<com.ctrip.implus.lib.model.Conversation>();
            for (int i = 0; i < this.conversationList.size(); i++) {
                Conversation con = this.conversationList.get(i);
                if (con != null) {
                    list.add(con.toBusinessModel());
                }
            }
            return list;
        }
        return null;
    }

    public List<Conversation> getConversationList() {
        return conversationList;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Joins the JSON summary of each non-null entry with "; ", adding the separator only once the
     * buffer is non-empty, so two entries give "{...}; {...}". Returns null for a null or empty
     * list.
     */
    public String getLogTraceInfo() {
        if (CollectionUtils.isNotEmpty(conversationList)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < this.conversationList.size(); i++) {
                Conversation con = this.conversationList.get(i);
                if (con != null) {
                    if (sb.length() != 0) {
                        sb.append("; ");
                    }
                    sb.append(con.getLogTraceInfo());
                }
            }
            return sb.toString();
        }
        return null;
    }

    public void setConversationList(List<Conversation> conversationList) {
        this.conversationList = conversationList;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public String toString() {
        return "ConversationList{" +
                "currentStatus=" + currentStatus +
                ", lastUpdateTime='" + lastUpdateTime + '\'' +
                ", conversationList=" + conversationList +
                '}';
    }
}
