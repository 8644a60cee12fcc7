/*
 * Holds a batch of group-chat network messages, together with the batch's last message time and a
 * done flag, and turns the batch into business messages. Conversion filters the list, so the
 * output can be shorter than the input.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class RangeMessage {

    /**
     * lastMessageTime and isDone are only stored and read back; toBusinessModel ignores both.
     */
    private long lastMessageTime;
    //是否结束
    private boolean isDone;
    private List<Message> messages;

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /**
     * Returns null when the list is null or empty, but returns an empty list when messages exist
     * and all of them are filtered out. Each entry must pass, in order: it is non-null with a type
     * other than 1012, its conversion is non-null, and MessageUtils.notHandleMsg returns false.
     * For example, three inputs where one has type 1012 and one converts to null give a
     * one-element list.
     */
    public List<com.ctrip.implus.lib.model.message.Message> toBusinessModel() {
        if (messages != null && messages.size() > 0) {
            List<com.ctrip.implus.lib.model.message.Message> messageList = new ArrayList<>();
            for (Message message : messages) {
                //跳过类型为1012的消息
                if (message != null && message.getMsgtype() != 1012) {
                    com.ctrip.implus.lib.model.message.Message msg = message.toBusinessModel();
                    if (msg != null && !MessageUtils.notHandleMsg(msg)) {
                        messageList.add(msg);
                    }
                }
            }
            return messageList;
        }
        return null;
    }

    @Override
    public String toString() {
        return "RangeMessage{" +
                "isDone=" + isDone +
                ", lastMessageTime=" + lastMessageTime +
                ", messages=" + messages +
                '}';
    }
}
