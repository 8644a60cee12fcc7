/*
 * Builds a chat holder for a given custom message class, choosing the layout by whether the
 * current user sent it.
 */
package com.ctrip.implus.kit.extend;

import com.ctrip.implus.kit.adapter.chatholder.BaseChatHolder;
import com.ctrip.implus.lib.model.message.MessageContent;

public interface ChatExtendHolderFactory<T extends MessageContent> {
    BaseChatHolder createHolder(Class<T> messageClass, boolean isSelfSend);
}
