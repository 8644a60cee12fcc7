/*
 * Carries one conversation-level notification: an Event kind plus whichever of conversation id,
 * conversation list, error code and sync status the sender filled in. Every field is a plain
 * mutable value with a getter and a setter and no validation.
 */
package ctrip.android.imlib.nodb.sdk.event;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;

import java.util.ArrayList;
import java.util.List;

public class IMConversationEvent {

    /**
     * Leaves event null, not NONE, until setEvent is called.
     */
    public IMConversationEvent() {

    }

    public IMConversationEvent(Event event) {
        this.event = event;
    }

    public enum Event {
        NONE,
        EVENT_CONVERSATION_CHANGE,
        EVENT_CONVERSATION_REMOVE,
        EVENT_CONVERSATION_SYNC
    }

    public String getConversationId() {
        return this.conversationId;
    }

    public List<IMConversation> getConversationList() {
        return this.conversationList;
    }

    public IMResultCallBack.ErrorCode getErrorCode() {
        return errorCode;
    }

    public Event getEvent() {
        return this.event;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationList(List<IMConversation> conversationList) {
        this.conversationList = conversationList;
    }

    public void setErrorCode(IMResultCallBack.ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }


    /**
     * 会话列表
     */
    private List<IMConversation> conversationList;

    /**
     * 会话Id
     */
    private String conversationId;

    private Event event;

    private IMResultCallBack.ErrorCode errorCode;

    private int syncStatus;

    /**
     * Wraps a single conversation in a one-element list, so receivers read it through
     * getConversationList as for a batch; a null conversation becomes a null element.
     */
    public IMConversationEvent(Event event, IMConversation conversation) {
        this.event = event;
        this.conversationList = new ArrayList<>(1);
        this.conversationList.add(conversation);
    }

}
