/*
 * Holds one page of a conversation-list pull: a status code, an update time, a flag for whether
 * more pages remain, and the conversations themselves, each filled through setters.
 * getLogTraceInfo turns the status, the time and a few identifying fields of each conversation
 * into a compact brace-delimited string for logging, and it changes no state.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.List;

public class GetConListResp {
    /**
     * 拉取状态
     */
    private int currentStatus;
    /**
     * The update time is kept as a long and is only read back, through its getter and in the log
     * string.
     */
    private long lastUpdateTime;
    private boolean haveRest;//是否还有下一页
    private List<Conversation> conversations;//会话列表

    public List<Conversation> getConversations() {
        return conversations;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Builds the text in a StringBuffer. For one conversation with session id s1, the result has
     * the shape {currentStatus:0, lastUpdateTime:5, cons:{sid:s1, gid:..., type:..., status:...,
     * currentConversationRole:...}}.
     */
    public String getLogTraceInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("currentStatus:")
                .append(currentStatus);
        sb.append(", lastUpdateTime:")
                .append(lastUpdateTime);
        // Whenever CollectionUtils.isNotEmpty rejects the list, the log shows the literal text
        // cons=null instead of any entries.
        if (CollectionUtils.isNotEmpty(conversations)) {
            sb.append(", cons:");
            for (int i = 0; i < conversations.size(); i++) {
                Conversation conversation = conversations.get(i);
                // Null entries are skipped and add nothing to the string.
                if (conversation != null) {
                    // The separator goes before each written entry past index 0, so entries appear
                    // as {..},{..} with no space between them.
                    if (i != 0) {
                        sb.append(",");
                    }
                    sb.append("{");
                    sb.append("sid:")
                            .append(conversation.getSessionId());
                    sb.append(", gid:")
                            .append(conversation.getPartnerId());
                    sb.append(", type:")
                            .append(conversation.getType());
                    sb.append(", status:")
                            .append(conversation.getStatus());
                    sb.append(", currentConversationRole:")
                            .append(conversation.getCurrentServiceRole());
                    sb.append("}");
                }
            }
        } else {
            sb.append(", cons=null");
        }
        sb.append("}");
        return sb.toString();
    }

    public boolean isHaveRest() {
        return haveRest;
    }

    public void setConversations(List<Conversation> conversations) {
        this.conversations = conversations;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setHaveRest(boolean haveRest) {
        this.haveRest = haveRest;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
