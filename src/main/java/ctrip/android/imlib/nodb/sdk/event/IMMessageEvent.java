/*
 * Carries one message-level notification: an Event kind plus whatever payload the sender set,
 * which may be a message list, a conversation id, an input status, an error code, a sync status or
 * a revoke notification. Which fields hold data depends on the constructor used and on later
 * setter calls. Nothing checks that the payload matches the kind.
 */
package ctrip.android.imlib.nodb.sdk.event;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMRevokeMessageNotification;

import java.util.ArrayList;
import java.util.List;

public class IMMessageEvent {

    /**
     * Leaves event null, not NONE, until setEvent is called.
     */
    public IMMessageEvent() {

    }

    public IMMessageEvent(Event event) {
        this.event = event;
    }

    public enum Event {
        /**
         * 空事件
         */
        NONE,
        /**
         * 新消息接收
         */
        MESSAGE_RECEIVE,
        /**
         * IM已读回执
         */
        MESSAGE_RECEIPT,
        /**
         * IM消息同步
         */
        MESSAGE_SYNC,
        /**
         * IM Input status
         */
        INPUT_STATUS_RECEIVE,
        /**
         * IM AckMessage 返回成功
         */
        ACK_SEND_MESSAGE_OK,

        /**
         * IM 分享消息
         */
        MESSAGE_SHARE,

        /**
         * IM撤回消息
         */
        MESSAGE_REVOKE,

        /**
         * IM 多端会话已读
         */
        MESSAGE_MULTIEND_READ
    }

    public String getConversationId() {
        return this.conversationId;
    }

    public IMResultCallBack.ErrorCode getErrorCode() {
        return errorCode;
    }

    public Event getEvent() {
        return this.event;
    }

    public int getInputStatus() {
        return this.inputStatus;
    }

    public List<IMMessage> getMsgList() {
        return this.msgList;
    }

    /**
     * There is no setter for this value, so it is only non-null when the notification constructor
     * was used.
     */
    public IMRevokeMessageNotification getRevokeMessageNotification() {
        return this.revokeMessageNotification;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setErrorCode(IMResultCallBack.ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setInputStatus(int inputStatus) {
        this.inputStatus = inputStatus;
    }

    public void setMsgList(List<IMMessage> msgList) {
        this.msgList = msgList;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }


    /**
     * 消息列表
     */
    private List<IMMessage> msgList;

    /**
     * 会话Id
     */
    private String conversationId;

    private Event event;

    private int inputStatus;

    private IMResultCallBack.ErrorCode errorCode;

    private int syncStatus;

    /**
     * sdk内部撤回消息通知
     */
    private IMRevokeMessageNotification revokeMessageNotification;

    /**
     * Wraps one message in a one-element list so that it is read through getMsgList like a batch;
     * a null message becomes a null element and the revoke notification stays null.
     */
    public IMMessageEvent(Event event, IMMessage message) {
        this.event = event;
        this.msgList = new ArrayList<>(1);
        this.msgList.add(message);
    }

    /**
     * Sets only the revoke notification; msgList stays null, so a receiver of an event built this
     * way must not iterate getMsgList without a null check.
     */
    public IMMessageEvent(Event event, IMRevokeMessageNotification notification) {
        this.event = event;
        this.revokeMessageNotification = notification;
    }

}
