/*
 * Carries location parameters to send, stored unchanged in a public field.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.kit.location.LocationParams;

public class SendLocationParamsEvent {
    public LocationParams params;
    public SendLocationParamsEvent(LocationParams params) {
        this.params = params;
    }
}
