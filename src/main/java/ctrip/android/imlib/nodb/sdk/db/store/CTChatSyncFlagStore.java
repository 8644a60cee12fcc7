/*
 * Keeps named sync flags as name-value rows, one per name, through a lazily created singleton.
 * insertSyncFlag wraps a name and value in a SyncFlag entity and upserts it. It looks up the row
 * with the same name on the readable database and, if one exists, copies its primary id onto the
 * new entity, so the write updates that row instead of adding a second one. syncFlagForName reads
 * a flag back by name. Both paths ignore empty names, and database errors are printed rather than
 * thrown.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.db.dao.SyncFlagDao;
import ctrip.android.imlib.nodb.sdk.db.entity.SyncFlag;

import org.greenrobot.greendao.AbstractDao;

public class CTChatSyncFlagStore extends CTChatDbStoreTool{

    private static CTChatSyncFlagStore syncFlagStore = null;

    /**
     * The name lookup uses unique(), so it relies on at most one row per name; updating the
     * matched row in place keeps it that way.
     */
    private void insertSyncFlagWithEntity(SyncFlag syncFlag){
        if(syncFlag!=null) {
            try {
                SyncFlag oldSyncFlag = getOpenReadableDb().getSyncFlagDao().queryBuilder().where(SyncFlagDao.Properties.SyncFlagName.eq(syncFlag.getSyncFlagName())).unique();
                AbstractDao syncFlagDao = getOpenWritableDb().getSyncFlagDao();
                if(oldSyncFlag != null){
                    syncFlag.setId(oldSyncFlag.getId());
                    syncFlagDao.update(syncFlag);
                }else {
                    syncFlagDao.insert(syncFlag);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null for an empty name; a null value is allowed and stored as given.
     */
    private SyncFlag insertionRecordForSyncFlag(String syncName,String syncValue){
        SyncFlag syncFlag = null;

        if(TextUtils.isEmpty(syncName)){
            return syncFlag;
        }

        syncFlag = new SyncFlag();
        syncFlag.setSyncFlagName(syncName);
        syncFlag.setSyncFlagValue(syncValue);
        return syncFlag;
    }

    /**
     * Created once under the class lock; after the first call the outer check skips the locking.
     */
    public static CTChatSyncFlagStore instance() {
        if (syncFlagStore == null) {
            synchronized (CTChatSyncFlagStore.class) {
                if (syncFlagStore == null) {
                    syncFlagStore = new CTChatSyncFlagStore();
                }
            }
        }
        return syncFlagStore;
    }

    public void insertSyncFlag(String syncFlagName,String syncFlagValue){
        if(TextUtils.isEmpty(syncFlagName)){
            return;
        }

        insertSyncFlagWithEntity(insertionRecordForSyncFlag(syncFlagName,syncFlagValue));

    }

    /**
     * Returns null for an empty name, when no row matches, or when the query throws.
     */
    public SyncFlag syncFlagForName(String flagName){

        SyncFlag syncFlag = null;
        if(TextUtils.isEmpty(flagName)){
            return syncFlag;
        }

        try{
            syncFlag = getOpenReadableDb().getSyncFlagDao().queryBuilder().where(SyncFlagDao.Properties.SyncFlagName.eq(flagName)).unique();
            if(syncFlag == null){
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return syncFlag;
    }

}
