/*
 * Carries a shared message together with its send status.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;

public class ShareMessageEvent {
    public Message message;
    public MessageSendStatus messageStatus;
    public ShareMessageEvent(Message message, MessageSendStatus messageStatus) {
        this.message = message;
        this.messageStatus = messageStatus;
    }
}
