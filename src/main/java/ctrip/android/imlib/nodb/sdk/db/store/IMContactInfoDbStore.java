/*
 * Keeps one contact info row per contact id through a lazily created singleton. contactInfoForId
 * reads a row by exact id. insertContactInfo upserts: it calls that lookup and, when a row exists,
 * copies its primary id onto the incoming entity before updating it. Errors are logged through the
 * class logger rather than thrown.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.db.dao.ContactInfoDao;
import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.nodb.sdk.db.util.CTChatLogger;

import org.greenrobot.greendao.AbstractDao;

public class IMContactInfoDbStore extends CTChatDbStoreTool{

    private static IMContactInfoDbStore contactInfoDbStore = null;

    private CTChatLogger logger = CTChatLogger.getLogger(IMContactInfoDbStore.class);

    public static IMContactInfoDbStore instance() {
        if (contactInfoDbStore == null) {
            synchronized (IMContactInfoDbStore.class) {
                if (contactInfoDbStore == null) {
                    contactInfoDbStore = new IMContactInfoDbStore();
                }
            }
        }
        return contactInfoDbStore;
    }

    /**
     * The id is matched exactly as given, with no case change; returns null for an empty id, when
     * no row matches, or on a query error.
     */
    public ContactInfo contactInfoForId(String contactId){
        if(TextUtils.isEmpty(contactId)){
            return null;
        }
        try{

            ContactInfo contactInfo = getOpenReadableDb().getContactInfoDao().queryBuilder().where(ContactInfoDao.Properties.ContactId.eq(contactId)).build().unique();
            return contactInfo;
        }catch (Exception e){
            logger.d(e.getMessage());
        }
        return null;
    }

    /**
     * A failed lookup is logged inside contactInfoForId and returns null, so this method then
     * tries an insert. Returns true only when the update or insert did not throw.
     */
    public boolean insertContactInfo(ContactInfo contactInfo){

        boolean result = false;
        if(contactInfo==null || TextUtils.isEmpty(contactInfo.getContactId())){
            return result;
        }

        try{
            AbstractDao contactInfoDao = getOpenWritableDb().getContactInfoDao();
            ContactInfo oldContactInfo = contactInfoForId(contactInfo.getContactId());
            if(oldContactInfo != null){
                contactInfo.setId(oldContactInfo.getId());
                contactInfoDao.update(contactInfo);
            }else{
                contactInfoDao.insert(contactInfo);
            }
            result = true;
        }catch(Exception e){
            logger.d(e.getMessage());
        }

        return result;
    }
}
