/*
 * Carries a clicked location message, stored unchanged in a public field.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.LocationMessage;

public class LocationMessageClickEvent {

    public LocationMessage message;

    public LocationMessageClickEvent(LocationMessage message) {
        this.message = message;
    }
}
