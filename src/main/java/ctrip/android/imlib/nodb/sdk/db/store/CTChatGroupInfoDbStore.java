/*
 * Stores group details in greenDAO's GroupInfo table and converts between the IMGroupInfo model
 * and the GroupInfo entity, renaming groupId to conversationID, portraitUri to groupAvatar and
 * desc to summary. Every write of a model goes through insertGroupInfoWithEntity, an upsert keyed
 * on conversation ID. Each operation opens fresh sessions from the shared store, and most catch
 * exceptions and return null or do nothing, so a missing row and a database error, including an
 * uninitialised store, look the same to callers.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.db.dao.GroupInfoDao;
import ctrip.android.imlib.nodb.sdk.db.entity.GroupInfo;
import ctrip.android.imlib.nodb.sdk.model.IMGroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class CTChatGroupInfoDbStore extends CTChatDbStoreTool {
    private static CTChatGroupInfoDbStore groupInfoDbStore;

    /**
     * Returns null for a null model or empty group ID; the entity's row id is left unset for
     * insertGroupInfoWithEntity to fill.
     */
    private GroupInfo insertionRecordForGroupInfo(IMGroupInfo groupInfo) {
        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getGroupId())) {
            return null;
        }
        GroupInfo result = new GroupInfo();
        result.setConversationID(groupInfo.getGroupId());
        result.setGroupAvatar(groupInfo.getPortraitUri());
        result.setBulletin(groupInfo.getBulletin());
        result.setBulletinTitle(groupInfo.getBulletinTitle());
        result.setExtend(groupInfo.getExtend());
        result.setGroupName(groupInfo.getGroupName());
        result.setGroupType(groupInfo.getGroupType());
        result.setMemberCount(groupInfo.getMemberCount());
        result.setSummary(groupInfo.getDesc());
        return result;
    }

    /**
     * Inverse of the mapping above; the row id is not carried into the model.
     */
    private IMGroupInfo groupInfoWithEntity(GroupInfo record) {
        if (record == null) {
            return null;
        }
        IMGroupInfo result = new IMGroupInfo();
        result.setGroupId(record.getConversationID());
        result.setPortraitUri(record.getGroupAvatar());
        result.setBulletin(record.getBulletin());
        result.setBulletinTitle(record.getBulletinTitle());
        result.setExtend(record.getExtend());
        result.setGroupName(record.getGroupName());
        result.setGroupType(record.getGroupType());
        result.setMemberCount(record.getMemberCount());
        result.setDesc(record.getSummary());
        return result;
    }

    public static CTChatGroupInfoDbStore instance() {
        if (groupInfoDbStore == null) {
            synchronized (CTChatGroupInfoDbStore.class) {
                if (groupInfoDbStore == null) {
                    groupInfoDbStore = new CTChatGroupInfoDbStore();
                }
            }
        }
        return groupInfoDbStore;
    }

    /**
     * Returns null, not an empty list, on any error; rows are converted in query order.
     */
    public List<IMGroupInfo> allGroupInfos() {
        try {
            List<GroupInfo> list = getOpenReadableDb().getGroupInfoDao().queryBuilder().list();
            if (list != null) {
                List<IMGroupInfo> result = new ArrayList<>();
                int count = list.size();
                for (int index = 0; index < count; index++) {
                    result.add(groupInfoWithEntity(list.get(index)));
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * False for null input and also when the lookup fails, since recordForGroupId turns errors
     * into null.
     */
    public boolean containGroupInfo(IMGroupInfo groupInfo) {
        return groupInfo != null && recordForGroupId(groupInfo.getGroupId()) != null;
    }

    public void deleteAllGroupInfos() {
        try {
            getOpenWritableDb().getGroupInfoDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteInfoForGroupId(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            try {
                // Deletes matching rows straight in SQL; an empty or null ID does nothing.
                getOpenWritableDb().getGroupInfoDao().queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(groupId)).buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike recordForGroupId this returns the raw entity, and errors, including unique() meeting
     * more than one row, give null without being printed.
     */
    public GroupInfo getGroupInfoByGroupId(String identify) {
        if (TextUtils.isEmpty(identify)) {
            return null;
        }
        try {
            GroupInfo record = getOpenReadableDb().getGroupInfoDao().queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(identify)).unique();
            if (record != null) {
                return record;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public void insertGroupInfo(IMGroupInfo groupInfo) {
        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupId())) {
            insertGroupInfoWithEntity(insertionRecordForGroupInfo(groupInfo));
        }
    }

    public void insertGroupInfoWithEntity(GroupInfo entity) {
        if (entity != null) {
            try {
                // Two separate sessions: reads go through one, the update or insert through the
                // other.
                AbstractDao dbReadStore = getOpenReadableDb().getGroupInfoDao();
                AbstractDao dbWriteStore = getOpenWritableDb().getGroupInfoDao();
                GroupInfo subEntityIn = (GroupInfo) dbReadStore.queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(entity.getConversationID())).unique();
                // An existing row keeps its id and its stored group type: stored type 2 with
                // incoming type 5 leaves 2 in the table, while every other field is overwritten.
                if (subEntityIn != null) {
                    entity.setId(subEntityIn.getId());
                    entity.setGroupType(subEntityIn.getGroupType());
                    dbWriteStore.update(entity);
                    return;
                }
                dbWriteStore.insert(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upserts one element at a time with no transaction; each failure is swallowed inside
     * insertGroupInfoWithEntity and the loop goes on, and elements that are null or lack a group
     * ID map to null and are skipped.
     */
    public void insertGroupInfos(List<IMGroupInfo> groupInfoList) {
        if (groupInfoList != null && groupInfoList.size() != 0) {
            int count = groupInfoList.size();
            for (int index = 0; index < count; index++) {
                insertGroupInfoWithEntity(insertionRecordForGroupInfo(groupInfoList.get(index)));
            }
        }
    }

    /**
     * Maps the single unique() row to a model; unique() throwing, for example on several rows with
     * the same ID, is printed and gives null.
     */
    public IMGroupInfo recordForGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        try {
            GroupInfo record = getOpenReadableDb().getGroupInfoDao().queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(groupId)).unique();
            if (record != null) {
                return groupInfoWithEntity(record);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps input order; a null list gives null and an empty list gives an empty list.
     */
    public List<IMGroupInfo> recordForGroupIds(List<String> groupIds) {
        if (groupIds == null) {
            return null;
        }
        List<IMGroupInfo> result = null;
        try {
            result = new ArrayList<>();
            int count = groupIds.size();
            int index = 0;
            while (index < count) {
                IMGroupInfo record = recordForGroupId(groupIds.get(index));
                if (record == null) {
                    // one missing group makes the whole lookup fail
                    return null;
                }
                result.add(record);
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when every ID matched, or after an exception, when the list holds what was
        // collected so far.
        return result;
    }
}
