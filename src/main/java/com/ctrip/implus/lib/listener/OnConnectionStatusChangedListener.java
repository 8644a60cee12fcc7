/*
 * Callback notified with each new connection status.
 */
package com.ctrip.implus.lib.listener;

import com.ctrip.implus.lib.sdkenum.ConnectionStatus;

public interface OnConnectionStatusChangedListener {

    void onChanged(ConnectionStatus status);

}
