/*
 * One method reports the outcome, passing the Message back with a MessageSendStatus value and an
 * error description.
 */
package com.ctrip.implus.lib.callback;

import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;

/**
 * Tells the sender how a message went: the message, its send status and the error text.
 */
public interface SendMessageCallBack {

    void onSendResult(Message message, MessageSendStatus status, String errorDesc);
}
