/*
 * Pairs a message's server id with its local id; both are plain strings set and read through the
 * accessors, with no checks.
 */
package com.ctrip.implus.lib.network.model;

/**
 * A message's server id and local id.
 */
public class MsgLocalId {

    private String msgId;
    private String localId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
