/*
 * Carries the context of a click on a chat avatar: the message, partner and sender ids, whether
 * the sender is the current user, and the clicked image view.
 */
package com.ctrip.implus.kit.events;

import android.widget.ImageView;

import com.ctrip.implus.lib.model.message.Message;

public class ChatAvatarClickEvent {
    public Message message;
    public String partnerJid;
    public String senderUid;
    /**
     * Not set by the constructor, so it stays null until assigned directly.
     */
    public String conversationType;
    public boolean isSelf;
    public ImageView avatar;
    public ChatAvatarClickEvent(Message message, String partnerJid, String senderUid, boolean isSelf,ImageView avatar) {
        this.message = message;
        this.partnerJid = partnerJid;
        this.senderUid = senderUid;
        this.isSelf = isSelf;
        this.avatar = avatar;
    }
}
