/*
 * Carries the ids returned when a chat is started, and can copy them onto an existing
 * Conversation. Callers either read the fields through getters or call appendToConversation, which
 * updates the conversation in place.
 */
package com.ctrip.implus.lib.network.model;

public class StartChatResponse {
    private String conversationKey;
    private String groupId;
    private String sessionId;
    private long workSheetId;

    /**
     * Overwrites four fields of the given conversation, which must not be null. groupId becomes
     * the partner id, and the numeric workSheetId becomes the conversation id as a decimal string,
     * so 1024 gives "1024".
     */
    public void appendToConversation(com.ctrip.implus.lib.model.Conversation conversation){
        conversation.setPartnerId(groupId);
        conversation.setSessionId(sessionId);
        conversation.setConversationId(String.valueOf(workSheetId));
        conversation.setConversationKey(conversationKey);
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getWorkSheetId() {
        return workSheetId;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setWorkSheetId(long workSheetId) {
        this.workSheetId = workSheetId;
    }
}
