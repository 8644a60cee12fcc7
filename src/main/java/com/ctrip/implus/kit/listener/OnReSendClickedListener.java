/*
 * Listener called with the Message whose resend control was clicked.
 */
package com.ctrip.implus.kit.listener;

import com.ctrip.implus.lib.model.message.Message;

public interface OnReSendClickedListener {
    public void onReSend(Message message);
}
