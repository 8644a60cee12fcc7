/*
 * Callback that receives the new agent state and a tip flag.
 */
package com.ctrip.implus.lib.listener;

import com.ctrip.implus.lib.sdkenum.AgentState;

public interface OnAgentStateChangedListener {
    void onChanged(AgentState state, boolean tip);
}
