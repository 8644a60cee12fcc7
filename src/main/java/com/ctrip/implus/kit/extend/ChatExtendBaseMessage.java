/*
 * Abstract base for custom chat message content, adding one string payload with a getter and a
 * setter on top of MessageContent.
 */
package com.ctrip.implus.kit.extend;

import com.ctrip.implus.lib.model.message.MessageContent;

/**
 * 对话聊天UI自定义扩展用的消息主体
 */
public abstract class ChatExtendBaseMessage extends MessageContent {

    /**
     * Not set by any constructor here, so it is null until setContent is called.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
