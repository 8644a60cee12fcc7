/*
 * Callback given a message receipt's IM id, client message id and timestamp.
 */
package com.ctrip.implus.lib.listener;

public interface OnMessageReceiptListener {

    void onMessageReceipt(String imId, String clientMsgId, long msgTimeStamp);

}
