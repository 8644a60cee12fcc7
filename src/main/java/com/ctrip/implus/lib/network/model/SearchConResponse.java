/*
 * Pairs a conversation found by a search with the message that matched in it; both are set and
 * read through the accessors, and either stays null until set.
 */
package com.ctrip.implus.lib.network.model;

/**
 * One conversation a search found, with the message that matched.
 */
public class SearchConResponse {

    private Conversation conversation;
    private Message message;

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
