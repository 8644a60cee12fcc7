/*
 * Abstract base for custom chat-message holders, so extension views plug into the chat list as a
 * BaseChatHolder; it adds no behaviour.
 */
package com.ctrip.implus.kit.extend;

import android.view.View;

import com.ctrip.implus.kit.adapter.chatholder.BaseChatHolder;

/**
 * 对话聊天UI自定义扩展用的ViewHolder
 */

public abstract class ChatExtendBaseHolder extends BaseChatHolder {

    public ChatExtendBaseHolder(View itemView) {
        super(itemView);
    }
}
