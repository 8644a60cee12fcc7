/*
 * Carries the request parameters for inviting an agent, stored unchanged.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.StartChatC2ORequestParam;

public class InviteAgentEvent {
    public StartChatC2ORequestParam param;

    public InviteAgentEvent(StartChatC2ORequestParam param) {
        this.param = param;
    }
}
