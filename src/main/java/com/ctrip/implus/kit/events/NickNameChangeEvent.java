/*
 * Carries a new nickname and a change type string, both stored unchanged.
 */
package com.ctrip.implus.kit.events;

public class NickNameChangeEvent {
    public String nickName;
    public String changeType;
    public NickNameChangeEvent(String nickName, String changeType) {
        this.nickName = nickName;
        this.changeType = changeType;
    }
}
