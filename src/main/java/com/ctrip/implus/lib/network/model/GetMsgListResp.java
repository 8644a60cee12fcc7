/*
 * Carries one page of a message-list pull: the earliest and latest message times, a flag for
 * whether more pages remain, and the messages, all set from outside. getLogTraceInfo reduces the
 * page to its message ids for logging.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.List;

public class GetMsgListResp {
    private long firstMessageTime;//消息列表中最早的一条时间
    private long lastMessageTime;//消息列表中最晚的一条时间
    private boolean haveRest;//是否还有下一页
    private List<Message> messageList;//消息列表

    public long getFirstMessageTime() {
        return firstMessageTime;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    /**
     * Returns null, not an empty string, whenever the list fails CollectionUtils.isNotEmpty, so
     * callers must cope with a null result.
     */
    public String getLogTraceInfo() {
        if (CollectionUtils.isNotEmpty(messageList)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < messageList.size(); i++) {
                Message msg = messageList.get(i);
                if (msg != null) {
                    // Entries are joined with ", ", so ids a and b give {msgId:a}, {msgId:b}. Null
                    // entries add nothing.
                    if (i != 0) {
                        sb.append(", ");
                    }
                    sb.append("{");
                    sb.append("msgId:")
                            .append(msg.getMessageId());
                    sb.append("}");
                }
            }
            return sb.toString();
        }
        return null;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public boolean isHaveRest() {
        return haveRest;
    }

    public void setFirstMessageTime(long firstMessageTime) {
        this.firstMessageTime = firstMessageTime;
    }

    public void setHaveRest(boolean haveRest) {
        this.haveRest = haveRest;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }
}
