/*
 * Carries a message for translation plus a feedback flag, both stored unchanged as public fields.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

public class ActionTranslateMessageEvent {
    public Message message;
    public boolean feedback;
    public ActionTranslateMessageEvent(Message message, boolean feedback) {
        this.message = message;
        this.feedback = feedback;
    }
}
