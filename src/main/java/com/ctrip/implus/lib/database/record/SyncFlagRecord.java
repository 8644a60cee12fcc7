/*
 * Keeps named timestamps in a greenDAO SyncFlag table, with one row per name. Each typed save and
 * get method builds the name from the id passed through StringUtils.toLowerCase plus a fixed
 * suffix, so a getter reads what its matching saver wrote only when both get the same id.
 * saveSyncFlag upserts the row for a name and getSyncFlagValue reads it back, returning 0 when
 * nothing is stored.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.database.model.SyncFlag;
import com.ctrip.implus.lib.database.model.SyncFlagDao;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class SyncFlagRecord extends BaseRecord {
    private static SyncFlagRecord instance;

    private SyncFlagRecord() {
    }

    public synchronized static SyncFlagRecord getInstance() {
        if (instance == null) {
            instance = new SyncFlagRecord();
        }
        return instance;
    }

    /**
     * An empty id or a negative timestamp is ignored silently and nothing is written; 0 is
     * accepted.
     */
    public void saveLatestMsgTime(String contactId, long timeStamp) {
        if (!TextUtils.isEmpty(contactId) && timeStamp >= 0) {
            String name = StringUtils.toLowerCase(contactId) + "_latest_msg_time";
            saveSyncFlag(name, timeStamp);
        }
    }

    public void saveOldestMsgTime(String contactId, long timeStamp) {
        if (!TextUtils.isEmpty(contactId) && timeStamp >= 0) {
            String name = StringUtils.toLowerCase(contactId) + "_oldest_msg_time";
            saveSyncFlag(name, timeStamp);
        }
    }

    /**
     * The suffix must stay identical to the one in getGroupConsCompenSyncTime, otherwise saved
     * values are never read back.
     */
    public void saveGroupConsCompenSyncTime(String groupId, long timeStamp) {
        if (!TextUtils.isEmpty(groupId) && timeStamp >= 0) {
            String name = StringUtils.toLowerCase(groupId) + "_group_cons_compen_sync_time";
            saveSyncFlag(name, timeStamp);
        }
    }

    public void saveGroupConsSyncTime(String groupId, long timeStamp) {
        if (!TextUtils.isEmpty(groupId) && timeStamp >= 0) {
            String name = StringUtils.toLowerCase(groupId) + "_group_cons_sync_time";
            saveSyncFlag(name, timeStamp);
        }
    }

    /**
     * The suffix matches getSingleConsSyncTime, which reads this key back.
     */
    public void saveSingleConsSyncTime(String contactId, long timeStamp) {
        if (!TextUtils.isEmpty(contactId) && timeStamp >= 0) {
            String name = StringUtils.toLowerCase(contactId) + "_single_cons_sync_time";
            saveSyncFlag(name, timeStamp);
        }
    }

    /**
     * 插入同步标记数据
     *
     * @param name
     * @param timeStamp
     * @return
     */
    public long saveSyncFlag(String name, long timeStamp) {
        L.d("enter insertSyncFlag method");
        long result = -1;
        // An empty name is rejected because every key is looked up by name.
        if (TextUtils.isEmpty(name)) {
            L.w("insertSyncFlag; param is null");
            return result;
        }
        try {
            // The lookup goes through the read session and all writes through the write session.
            List<SyncFlag> list = getReadSession().getSyncFlagDao().queryBuilder().where(SyncFlagDao.Properties.Sync_name.eq(name)).list();
            // Three cases by row count: none inserts, exactly one updates its timestamp, more than
            // one is collapsed into a single fresh row.
            if (CollectionUtils.isEmpty(list)) {
                //没有记录，直接保存
                SyncFlag syncFlag = new SyncFlag();
                syncFlag.setTag(name);
                syncFlag.setTimestamp(timeStamp);
                result = getWriteSession().getSyncFlagDao().insert(syncFlag);
            } else if (list.size() == 1) {//有一条记录，正常情况
                //执行更新
                SyncFlag syncFlag = list.get(0);
                // A null entry returns -1 without writing anything.
                if (syncFlag == null) {
                    return -1;
                }
                // The existing row keeps its key and only the timestamp changes; result stays -1
                // in this branch.
                syncFlag.setTimestamp(timeStamp);
                getWriteSession().getSyncFlagDao().update(syncFlag);
            } else {
                //大于1条记录
                //删除多余数据
                getWriteSession().getSyncFlagDao().deleteInTx(list);
                //执行插入
                SyncFlag syncFlag = new SyncFlag();
                syncFlag.setTag(name);
                syncFlag.setTimestamp(timeStamp);
                result = getWriteSession().getSyncFlagDao().insert(syncFlag);
            }
            L.d("exit insertSyncFlag method; result = " + result);
        } catch (Exception e) {
            // Exceptions are logged and swallowed; the caller then gets -1, or the row id if the
            // insert had already returned.
            L.exception(e);
        }

        return result;
    }

    /**
     * 根据群ID，查询对应的最新一条信息发送时间戳
     *
     * @param groupId
     * @return
     */
    public long getLatestMsgTime(String groupId) {
        // Reads the key written by saveLatestMsgTime, so any id stored there works even though the
        // parameter is named groupId. An empty id yields 0.
        if (TextUtils.isEmpty(groupId)) {
            return 0;
        }
        String name = StringUtils.toLowerCase(groupId) + "_latest_msg_time";
        long timeStamp = getSyncFlagValue(name);

        return timeStamp;
    }

    /**
     * 根据群ID，查询对应的最早的一条信息发送时间戳
     *
     * @param groupId
     * @return
     */
    public long getOldestMsgTime(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return 0;
        }
        String name = StringUtils.toLowerCase(groupId) + "_oldest_msg_time";
        long timeStamp = getSyncFlagValue(name);

        return timeStamp;
    }

    /**
     * 群会话补偿同步时间
     * @param groupId
     * @return
     */
    public long getGroupConsCompenSyncTime(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return 0;
        }
        String name = StringUtils.toLowerCase(groupId) + "_group_cons_compen_sync_time";
        long timeStamp = getSyncFlagValue(name);

        return timeStamp;
    }

    /**
     * 群会话同步时间
     * @param groupId
     * @return
     */
    public long getGroupConsSyncTime(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return 0;
        }
        String name = StringUtils.toLowerCase(groupId) + "_group_cons_sync_time";
        long timeStamp = getSyncFlagValue(name);

        return timeStamp;
    }

    /**
     * 单聊会话同步时间
     * @param groupId
     * @return
     */
    public long getSingleConsSyncTime(String groupId) {
        // Reads the key written by saveSingleConsSyncTime; the parameter name aside, it takes the
        // same contact id used when saving.
        if (TextUtils.isEmpty(groupId)) {
            return 0;
        }
        String name = StringUtils.toLowerCase(groupId) + "_single_cons_sync_time";
        long timeStamp = getSyncFlagValue(name);

        return timeStamp;
    }

    /**
     * Returns 0 for an empty name, a missing row or any exception, so a stored 0 cannot be told
     * apart from a missing value.
     */
    public long getSyncFlagValue(String name) {

        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        long timeStamp = 0;
        try {
            QueryBuilder<SyncFlag> queryBuilder = getReadSession().getSyncFlagDao().queryBuilder();
            queryBuilder.where(SyncFlagDao.Properties.Sync_name.eq(name));
            // limit(1) keeps unique() from failing if duplicate rows exist for the name.
            queryBuilder.limit(1);
            SyncFlag tempSyncFlag = queryBuilder.unique();
            if (tempSyncFlag != null) {
                timeStamp = tempSyncFlag.getTimestamp();
            }

        } catch (Exception e) {
            L.exception(e);
        }

        return timeStamp;
    }

}
