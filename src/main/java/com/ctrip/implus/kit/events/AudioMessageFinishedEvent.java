/*
 * Reports that audio playback of a message has ended, together with the play status it had last;
 * both values are stored as given.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;

/**
 * 音频播放结束
 */

public class AudioMessageFinishedEvent {
    public Message chatMessage;
    public MessagePlayStatus lastPlayStatus;
    public AudioMessageFinishedEvent(Message message, MessagePlayStatus status) {
        this.chatMessage = message;
        this.lastPlayStatus = status;
    }
}
