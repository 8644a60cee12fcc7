/*
 * Callback for incoming messages, delivered either as a batch or one at a time.
 */
package com.ctrip.implus.lib.listener;

import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

public interface OnReceiveMessageListener {

    void onReceiveMessages(List<Message> messages);

    void onReceiveMessage(Message message);

}
