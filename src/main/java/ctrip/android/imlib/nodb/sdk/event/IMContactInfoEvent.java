/*
 * Pairs an event kind with the contacts it concerns; the list is kept as the poster passed it, not
 * copied, so later changes to it are visible to subscribers, and it may be null.
 */
package ctrip.android.imlib.nodb.sdk.event;

import java.util.List;

import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;

/**
 * Posted on the EventBus when stored contact info changes.
 */
public class IMContactInfoEvent {

    public enum Event {
        CONTACT_INFO_UPDATE
    }

    private final Event event;
    private final List<ContactInfo> contactInfoList;

    public IMContactInfoEvent(Event event, List<ContactInfo> contactInfoList) {
        this.event = event;
        this.contactInfoList = contactInfoList;
    }

    public Event getEvent() {
        return event;
    }

    public List<ContactInfo> getContactInfoList() {
        return contactInfoList;
    }
}
