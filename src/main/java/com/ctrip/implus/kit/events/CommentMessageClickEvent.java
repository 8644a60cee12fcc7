/*
 * Carries a message and the score picked for it, both as public fields.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

public class CommentMessageClickEvent {
    public Message message;
    public int score;

    public CommentMessageClickEvent(Message message, int score) {
        this.message = message;
        this.score = score;
    }
}
