/*
 * Callback given the current unread message count as a long.
 */
package com.ctrip.implus.lib.listener;

public interface OnUnreadMsgCountListener {

    void onUnreadMsgCount(long unreadCount);

}
