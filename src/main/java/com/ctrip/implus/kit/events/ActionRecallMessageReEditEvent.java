/*
 * Carries a partner id and the original text of a recalled message for re-editing, held as public
 * fields.
 */
package com.ctrip.implus.kit.events;

public class ActionRecallMessageReEditEvent {

    public String getPartnerId;
    public String originText;
    public ActionRecallMessageReEditEvent(String getPartnerId, String originText) {
        this.getPartnerId = getPartnerId;
        this.originText = originText;
    }
}
