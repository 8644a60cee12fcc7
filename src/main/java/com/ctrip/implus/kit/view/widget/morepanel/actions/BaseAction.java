package com.ctrip.implus.kit.view.widget.morepanel.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ctrip.implus.kit.view.widget.chatedittext.ChatInputBar;
import com.ctrip.implus.kit.view.widget.morepanel.Container;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;

/**
 * One entry of the chat's "more" panel (album, camera, file, location...): its icon and title,
 * what a tap does, and the results of the screens it opens. Request codes carry the action's
 * place (plus one) in bits 8-15, so the input bar can hand each result back to its action.
 */
public abstract class BaseAction {

    private final int iconResId;
    private final String title;
    private int index;
    private transient Container container;
    private transient ChatInputBar chatInputBar;

    protected BaseAction(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setChatInputBar(ChatInputBar chatInputBar) {
        this.chatInputBar = chatInputBar;
    }

    public ChatInputBar getChatInputBar() {
        return chatInputBar;
    }

    public Fragment getFragment() {
        return container == null ? null : container.activity;
    }

    public Activity getActivity() {
        return container == null || container.activity == null ? null : container.activity.getActivity();
    }

    public Context getContext() {
        return container == null || container.activity == null ? null : container.activity.getContext();
    }

    public Conversation getConversation() {
        return container == null ? null : container.conversation;
    }

    protected void sendMessage(Message message) {
        if (container != null && container.proxy != null) {
            container.proxy.sendMessage(message);
        }
    }

    /** Closes the keyboard and the panels of the input bar once the action has started. */
    protected void resetChatInputBar() {
        if (chatInputBar != null) {
            chatInputBar.resetPosition();
        }
    }

    /** The request code of this action's own code (0-255). */
    protected int makeRequestCode(int requestCode) {
        return ((index + 1) << 8) + (requestCode & 0xff);
    }
}
