/*
 * Carries a message chosen for forwarding and the id of its chat as public fields, set once by the
 * constructor.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

public class ActionForwardMessageEvent {
    public Message chatMessage;
    public String chatId;
    public ActionForwardMessageEvent(Message message, String chatId) {
        this.chatMessage = message;
        this.chatId = chatId;
    }
}
