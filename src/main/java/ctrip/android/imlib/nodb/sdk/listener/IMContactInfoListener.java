/*
 * Notified with the list of contact records when contact information is updated.
 */
package ctrip.android.imlib.nodb.sdk.listener;

import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;

import java.util.List;

public interface IMContactInfoListener {
    void onContactInfoUpdate(List<ContactInfo> contactInfos);
}
