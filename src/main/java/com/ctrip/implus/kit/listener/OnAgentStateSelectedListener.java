/*
 * Listener told which AgentState was picked, and told separately when the selecting view is
 * dismissed.
 */
package com.ctrip.implus.kit.listener;

import com.ctrip.implus.lib.sdkenum.AgentState;

public interface OnAgentStateSelectedListener {
    void onAgentStateSelected(AgentState agentState);

    void onViewDismiss();
}
