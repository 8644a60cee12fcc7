/*
 * Receives a message's send outcome: the message, its send status and an error message.
 */
package ctrip.android.imlib.nodb.sdk.callback;

import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;

public interface IMSendMessageCallBack {
    void onSent(IMMessage message, MessageSendStatus state, String errorMessage);
}
