/*
 * Carries a new remark name, stored unchanged in a public field.
 */
package com.ctrip.implus.kit.events;

public class RemarkNameChangeEvent {
    public String remarkName;

    public RemarkNameChangeEvent(String remarkName) {
        this.remarkName = remarkName;
    }
}
