package com.ctrip.implus.lib.network.model;

import java.util.List;

/**
 * Wrapper for a list of message local-id entries returned by the server.
 */
public class MsgLocalIdList {
    private List<MsgLocalId> messageLocalInfos;

    public List<MsgLocalId> getMessageLocalInfos() {
        return messageLocalInfos;
    }

    public void setMessageLocalInfos(List<MsgLocalId> messageLocalInfos) {
        this.messageLocalInfos = messageLocalInfos;
    }
}
