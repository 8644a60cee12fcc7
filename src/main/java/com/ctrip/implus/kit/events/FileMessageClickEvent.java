/*
 * Carries a clicked file message and a right flag, both held as public fields.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

public class FileMessageClickEvent {
    public boolean right;
    public Message chatMessage;
    public FileMessageClickEvent(Message chatMessage, boolean right) {
        this.chatMessage = chatMessage;
        this.right = right;
    }
}
