/*
 * Carries a click on a QA agent message together with a flag marking whether the click was an
 * expand.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

public class QAMsgAgentClickEvent {
    public boolean isExpandClick;
    public Message message;
    public QAMsgAgentClickEvent(boolean isExpandClick,Message message) {
        this.isExpandClick = isExpandClick;
        this.message = message;
    }
}
