/*
 * Stores and reads chat group members through greenDAO's GroupMemberDao, converting between the
 * stored GroupMember entity and the IMGroupMember model that callers pass in and get back. Reads
 * use the readable session and writes the writable one, both taken from the CTChatDbStoreTool
 * base; every public method catches its own exceptions, prints them, and returns null, zero or an
 * empty list instead of throwing. User ids are lower-cased when a record is built and before any
 * lookup by user, so stored and queried ids agree. Converting a row back attaches contact info
 * from IMContactInfoDbStore, and each insert hands the member's contact info to that same store.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.db.dao.DaoSession;
import ctrip.android.imlib.nodb.sdk.db.dao.GroupMemberDao;
import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.nodb.sdk.db.entity.GroupMember;
import ctrip.android.imlib.nodb.sdk.model.IMGroupMember;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class CTChatGroupMemberDbStore extends CTChatDbStoreTool {

    /**
     * Shared instance, null until the first call to instance() creates it.
     */
    private static CTChatGroupMemberDbStore groupMemberDbStore;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating their own store.
     */
    public static CTChatGroupMemberDbStore instance() {
        if (groupMemberDbStore == null) {
            synchronized (CTChatGroupMemberDbStore.class) {
                if (groupMemberDbStore == null) {
                    groupMemberDbStore = new CTChatGroupMemberDbStore();
                }
            }
        }
        return groupMemberDbStore;
    }

    /**
     * 返回当前群活跃的成员
     */
    public List<IMGroupMember> activityMembersForGroupId(String groupId, int maxNum, int offset) {
        List<IMGroupMember> imGroupMemberList = null;
        // An empty group id returns null, not an empty list; callers must handle both null and
        // empty results.
        if (TextUtils.isEmpty(groupId)) return imGroupMemberList;
        try {
            DaoSession daoSession = getOpenReadableDb();
            GroupMemberDao groupMemberDao = daoSession.getGroupMemberDao();
            QueryBuilder queryBuilder = groupMemberDao.queryBuilder();
            List<GroupMember> groupMemberList = null;
            // Only rows with kick state 1 count as active, highest user weight first. With maxNum
            // > 0 the query pages: maxNum 20 and offset 40 skip 40 rows and return the 41st to
            // 60th members. With maxNum <= 0 the offset is ignored and every active member is
            // returned.
            if (maxNum > 0) {
                groupMemberList = queryBuilder.where(GroupMemberDao.Properties.ConversationID.eq(groupId)
                        , GroupMemberDao.Properties.KickState.eq(1))
                        .orderDesc(GroupMemberDao.Properties.UserWeight)
                        .offset(offset)
                        .limit(maxNum)
                        .list();
            } else {
                groupMemberList = queryBuilder.where(GroupMemberDao.Properties.ConversationID.eq(groupId)
                        , GroupMemberDao.Properties.KickState.eq(1))
                        .orderDesc(GroupMemberDao.Properties.UserWeight)
                        .list();
            }

            // Each converted row triggers its own contact-info lookup in groupMemberWithEntity, so
            // the cost grows with the number of members returned.
            imGroupMemberList = assembleIMGroupMemberList(groupMemberList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Still null if the query threw, so a failure looks the same as an empty group id.
        return imGroupMemberList;
    }

    /**
     * 返回当前群活跃的成员
     */
    public List<IMGroupMember> activityMembersForGroupId(String groupId, int limit) {
        List<IMGroupMember> imGroupMemberList = null;
        if (TextUtils.isEmpty(groupId)) return imGroupMemberList;
        try {
            DaoSession daoSession = getOpenReadableDb();
            GroupMemberDao groupMemberDao = daoSession.getGroupMemberDao();
            QueryBuilder queryBuilder = groupMemberDao.queryBuilder();
            List<GroupMember> groupMemberList = null;
            // Same filter and order as the paging overload, but always from the first row; limit
            // <= 0 returns every active member.
            if (limit > 0) {
                groupMemberList = queryBuilder.where(GroupMemberDao.Properties.ConversationID.eq(groupId)
                        , GroupMemberDao.Properties.KickState.eq(1))
                        .orderDesc(GroupMemberDao.Properties.UserWeight)
                        .limit(limit)
                        .list();
            } else {
                groupMemberList = queryBuilder.where(GroupMemberDao.Properties.ConversationID.eq(groupId)
                        , GroupMemberDao.Properties.KickState.eq(1))
                        .orderDesc(GroupMemberDao.Properties.UserWeight)
                        .list();
            }

            imGroupMemberList = assembleIMGroupMemberList(groupMemberList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imGroupMemberList;
    }

    /**
     * 全部组员
     */
    public List<IMGroupMember> allGroupMembers() {
        List<GroupMember> groupMemberList;
        List<IMGroupMember> imGroupMemberList = null;
        try {
            DaoSession daoSession = getOpenReadableDb();
            GroupMemberDao groupMemberDao = daoSession.getGroupMemberDao();
            QueryBuilder queryBuilder = groupMemberDao.queryBuilder();
            // No conversation filter, so this returns members of every group mixed together,
            // sorted only by weight.
            groupMemberList = queryBuilder
                    .orderDesc(GroupMemberDao.Properties.UserWeight)
                    .list();
            imGroupMemberList = assembleIMGroupMemberList(groupMemberList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imGroupMemberList;
    }

    /**
     * 全部组员
     */
    public List<IMGroupMember> allMembersForGroupId(String groupId) {
        List<GroupMember> groupMemberList;
        List<IMGroupMember> imGroupMemberList = null;
        if (TextUtils.isEmpty(groupId)) return imGroupMemberList;
        try {
            DaoSession daoSession = getOpenReadableDb();
            GroupMemberDao groupMemberDao = daoSession.getGroupMemberDao();
            QueryBuilder queryBuilder = groupMemberDao.queryBuilder();
            // No kick-state filter here, unlike the activity queries, so members in any kick state
            // are included.
            groupMemberList = queryBuilder
                    .where(GroupMemberDao.Properties.ConversationID.eq(groupId))
                    .orderDesc(GroupMemberDao.Properties.UserWeight)
                    .list();
            imGroupMemberList = assembleIMGroupMemberList(groupMemberList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imGroupMemberList;
    }

    /**
     * 删除所有的组员信息
     */
    public void deleteAllGroupMembers() {
        try {
            DaoSession daoSession = getOpenWritableDb();
            GroupMemberDao groupInfoDao = daoSession.getGroupMemberDao();
            // Clears the member table for all groups; contact info saved alongside members is not
            // removed here.
            groupInfoDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据groupId 删除组成员信息
     */
    public void deleteInfoForGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) return;
        try {
            DaoSession daoSession = getOpenWritableDb();
            GroupMemberDao groupInfoDao = daoSession.getGroupMemberDao();
            // Runs a direct SQL delete; entities already loaded into the session's identity scope
            // are not detached, so objects held in memory can outlive their rows.
            groupInfoDao.queryBuilder()
                    .where(GroupMemberDao.Properties.ConversationID.eq(groupId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除特定一个群内的成员
     */
    public void deleteMemberForGroupId(String groupId, String userId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) return;
        try {
            // Lower-cased to match the form in which ids are stored by
            // insertionRecordForGroupMember.
            userId = StringUtil.toLowerCase(userId);
            DaoSession daoSession = getOpenWritableDb();
            GroupMemberDao groupInfoDao = daoSession.getGroupMemberDao();
            groupInfoDao.queryBuilder()
                    .where(GroupMemberDao.Properties.ConversationID.eq(groupId)
                            , GroupMemberDao.Properties.UserId.eq(userId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定的群组员信息
     */
    public IMGroupMember getGrogupMember(String groupId, String userId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) return null;
        IMGroupMember imGroupMember = null;
        GroupMember groupMember = null;
        try {
            userId = StringUtil.toLowerCase(userId);
            DaoSession daoSession = getOpenReadableDb();
            GroupMemberDao groupMemberDao = daoSession.getGroupMemberDao();
            QueryBuilder queryBuilder = groupMemberDao.queryBuilder();
            // limit(1) caps the result at one row, so unique() cannot fail on duplicate (group,
            // user) rows.
            groupMember = (GroupMember) queryBuilder.where(GroupMemberDao.Properties.ConversationID.eq(groupId)
                    , GroupMemberDao.Properties.UserId.eq(userId)).limit(1).unique();
            if (groupMember != null) {
                imGroupMember = groupMemberWithEntity(groupMember);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imGroupMember;
    }

    /**
     * 获取指定群组员信息(根据角色)
     */
    public IMGroupMember getGrogupMemberForRole(String groupId, int userRole) {
        if (TextUtils.isEmpty(groupId)) return null;
        IMGroupMember imGroupMember = null;
        GroupMember groupMember = null;
        try {
            DaoSession daoSession = getOpenReadableDb();
            GroupMemberDao groupMemberDao = daoSession.getGroupMemberDao();
            QueryBuilder queryBuilder = groupMemberDao.queryBuilder();
            // There is no limit here, so if two members of the group share the role, unique()
            // throws; the exception is caught and null is returned.
            groupMember = (GroupMember) queryBuilder.where(GroupMemberDao.Properties.ConversationID.eq(groupId)
                    , GroupMemberDao.Properties.UserRole.eq(userRole)).unique();
            if (groupMember != null) {
                imGroupMember = groupMemberWithEntity(groupMember);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imGroupMember;
    }

    /**
     * 插入一个成员的记录
     */
    public void insertGroupMember(IMGroupMember imGroupMember) {
        // Only the group id is checked here; an empty user id makes insertionRecordForGroupMember
        // return null, which insertGroupMemberWithEntity then ignores.
        if (imGroupMember == null || TextUtils.isEmpty(imGroupMember.getGroupId()))
            return;
        GroupMember groupMember = insertionRecordForGroupMember(imGroupMember);
        insertGroupMemberWithEntity(groupMember);
    }

    /**
     * 插入一个成员的记录
     */
    public void insertGroupMemberWithEntity(GroupMember groupMember) {
        if (groupMember == null) return;
        // Read before the try block so the finally clause can still save the contact info when the
        // database write fails.
        ContactInfo contactInfo = groupMember.getContactInfo();
        try {
            // Lower-cased only as a lookup key; the entity keeps the user id it came with, which
            // is already lower case when built by insertionRecordForGroupMember.
            String userId = StringUtil.toLowerCase(groupMember.getUserId());
            DaoSession session = getOpenReadableDb();
            DaoSession session1 = getOpenWritableDb();
            GroupMemberDao openDao = session.getGroupMemberDao();
            GroupMemberDao openDao1 = session1.getGroupMemberDao();
            GroupMember member = null;

            // Looks up existing rows for this (conversation, user) pair to decide between update
            // and insert.
            List<GroupMember> members = openDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupMember.getConversationID()), GroupMemberDao.Properties.UserId.eq(userId)).list();

            // Acts as an upsert. Exactly one existing row is updated in place; with two or more
            // rows for the same pair, all of them are deleted and member stays null, so a single
            // fresh row is inserted. For example, two duplicate rows for one user in one group end
            // up as one row.
            if (members != null) {
                if (members.size() == 1) {
                    member = members.get(0);
                } else if (members.size() > 1) {
                    /***清理数据不一致的数据**/
                    getOpenWritableDb().getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupMember.getConversationID()), GroupMemberDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }

            if (member != null) {
                // Copying the existing primary key makes update() overwrite that row instead of
                // adding another.
                groupMember.setId(member.getId());
                openDao1.update(groupMember);
            } else {
                openDao1.insert(groupMember);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether the write succeeded or threw, so contact info is stored even if the
            // member row was not.
            IMContactInfoDbStore.instance().insertContactInfo(contactInfo);
        }
    }

    /**
     * 批量插入群成员
     */
    public void insertGroupMembers(List<IMGroupMember> imGroupMemberList) {
        // Each element goes through the single-member upsert in turn; exceptions are caught per
        // member, so one failure does not stop the rest. Null elements or ones missing ids become
        // null records and are skipped.
        if (imGroupMemberList == null || imGroupMemberList.size() == 0) return;

        int size = imGroupMemberList.size();
        for (int i = 0; i < size; i++) {
            IMGroupMember imGroupMember = imGroupMemberList.get(i);
            GroupMember groupMember = insertionRecordForGroupMember(imGroupMember);
            insertGroupMemberWithEntity(groupMember);
        }
    }

    /**
     * 返回指定groupId的组员总人数
     */
    public long memberCountForGroupId(String groupId) {
        // There is no empty-id check and no kick-state filter; a failure returns 0, the same as an
        // empty group.
        long count = 0;
        try {
            DaoSession daoSession = getOpenReadableDb();
            GroupMemberDao groupMemberDao = daoSession.getGroupMemberDao();
            QueryBuilder queryBuilder = groupMemberDao.queryBuilder();
            count = queryBuilder.where(GroupMemberDao.Properties.ConversationID.eq(groupId)).count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取指定(groupId)的组员信息
     */
    public List<IMGroupMember> memberForGroupIdAndLimit(String groupId, int limit) {
        if (TextUtils.isEmpty(groupId)) return null;
        List<IMGroupMember> imGroupMemberList = null;
        try {
            DaoSession daoSession = getOpenReadableDb();
            GroupMemberDao groupMemberDao = daoSession.getGroupMemberDao();
            QueryBuilder queryBuilder = groupMemberDao.queryBuilder();
            // Has no ordering, unlike the other list queries, so which members fall inside the
            // limit depends on the database's row order.
            List<GroupMember> groupMemberList = queryBuilder.where(GroupMemberDao.Properties.ConversationID.eq(groupId)).limit(limit).list();
            // Null entries are skipped, so the result can be shorter than the rows fetched.
            if (groupMemberList != null) {
                int size = groupMemberList.size();
                imGroupMemberList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    GroupMember groupMember = groupMemberList.get(i);
                    if (groupMember != null) {
                        IMGroupMember imGroupMember = groupMemberWithEntity(groupMember);
                        imGroupMemberList.add(imGroupMember);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imGroupMemberList;
    }

    /**
     * 搜索群成员
     */
    public List<IMGroupMember> searchGroupMembers(String key, String groupId) {
        // Starts as an empty list so that empty input, and a query that throws, both give an empty
        // list rather than null.
        List<IMGroupMember> imGroupMemberList = new ArrayList<>();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(groupId)) return imGroupMemberList;
        try {
            DaoSession daoSession = getOpenReadableDb();
            GroupMemberDao groupMemberDao = daoSession.getGroupMemberDao();
            // Wraps the key for a substring match: "ann" becomes "%ann%". Any % or _ inside the
            // key also acts as a LIKE wildcard.
            String blurryString = String.format("%%%s%%", key);
            // key and groupId are bound as arguments, not spliced into the SQL
            String tail = ", CONTACT_INFO b where b.CONTACT_ID = T.USER_ID COLLATE NOCASE and b.NICK_NAME like ? and T.CONVERSATION_ID = ? and T.KICK_STATE <> 2";
            List<GroupMember> groupMemberList = groupMemberDao.queryRaw(tail, blurryString, groupId);
            imGroupMemberList = assembleIMGroupMemberList(groupMemberList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imGroupMemberList;
    }

    /**
     * 搜索群成员
     */
    public void searchGroupMembersAsync(final String key, final String groupId, final IMResultCallBack<List<IMGroupMember>> callBack) {
        // Empty input reports FINISHED with null data straight away on the caller's thread,
        // without starting a thread.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(groupId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FINISHED, null, null);
            }
            return;
        }
        // A new thread is started for each call, and the callback runs on that thread rather than
        // the caller's. It always reports SUCCESS, even when the search caught an error and
        // returned an empty list.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<IMGroupMember> imGroupMemberList = searchGroupMembers(key, groupId);
                if (callBack != null) {
                    callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, imGroupMemberList, null);
                }
            }
        });
        thread.start();
    }

    /*******************************private method*******************************/

    private GroupMember insertionRecordForGroupMember(IMGroupMember imGroupMember) {
        // Returns null when the member, its group id or its user id is missing; callers treat that
        // as nothing to insert.
        GroupMember groupMember = null;
        if (imGroupMember != null && !TextUtils.isEmpty(imGroupMember.getGroupId())
                && !TextUtils.isEmpty(imGroupMember.getUserId())) {
            String userId = StringUtil.toLowerCase(imGroupMember.getUserId());
            groupMember = new GroupMember();
            groupMember.setConversationID(imGroupMember.getGroupId());
            groupMember.setExtend(imGroupMember.getExtend());
            groupMember.setChatBg(imGroupMember.getChatBackGround());
            groupMember.setIsShowName(imGroupMember.getShowMemberName());
            groupMember.setIsTop(imGroupMember.getIsTop());
            groupMember.setKickState(imGroupMember.getKickState());
            groupMember.setNickName(imGroupMember.getNick());
            groupMember.setShield(imGroupMember.getMsgBlock());
            groupMember.setUserAvatar(imGroupMember.getPortraitUrl());
            groupMember.setUserId(userId);
            groupMember.setUserJoinTime(imGroupMember.getUserJoinTime());
            groupMember.setUserRole(imGroupMember.getUserRole());
            groupMember.setUserWeight(imGroupMember.getUserWeight());
            // Carried on the entity so insertGroupMemberWithEntity can pass it to the contact
            // store after writing the row.
            groupMember.setContactInfo(imGroupMember.getContactInfo());
        }
        return groupMember;
    }

    /**
     * Builds the caller-facing model from a stored row, copying the user name as well as the nick,
     * which insertionRecordForGroupMember does not set.
     */
    private IMGroupMember groupMemberWithEntity(GroupMember groupMember) {
        if (groupMember == null) return null;
        IMGroupMember imGroupMember = new IMGroupMember();
        imGroupMember.setGroupId(groupMember.getConversationID());
        imGroupMember.setExtend(groupMember.getExtend());
        imGroupMember.setChatBackGround(groupMember.getChatBg());
        imGroupMember.setShowMemberName(groupMember.getIsShowName());
        imGroupMember.setIsTop(groupMember.getIsTop());
        imGroupMember.setKickState(groupMember.getKickState());
        imGroupMember.setNick(groupMember.getNickName());
        imGroupMember.setMsgBlock(groupMember.getShield());
        imGroupMember.setPortraitUrl(groupMember.getUserAvatar());
        imGroupMember.setUserId(groupMember.getUserId());
        imGroupMember.setUserJoinTime(groupMember.getUserJoinTime());
        imGroupMember.setUserRole(groupMember.getUserRole());
        imGroupMember.setUserWeight(groupMember.getUserWeight());
        imGroupMember.setUserName(groupMember.getUserName());

        ContactInfo contactInfo = IMContactInfoDbStore.instance().contactInfoForId(imGroupMember.getUserId());
        if (contactInfo == null) {
            contactInfo = new ContactInfo();
            contactInfo.setContactId(imGroupMember.getUserId());
            contactInfo.setNickName(imGroupMember.getUserName());
            contactInfo.setAvatar(imGroupMember.getPortraitUrl());
        }
        imGroupMember.setContactInfo(contactInfo);
        return imGroupMember;
    }

    /**
     * Null input gives null output; null rows are skipped, so the result may be shorter than the
     * input.
     */
    private List<IMGroupMember> assembleIMGroupMemberList(List<GroupMember> groupMemberList) {
        List<IMGroupMember> imGroupMemberList = null;
        if (groupMemberList != null) {
            imGroupMemberList = new ArrayList<>();
            int size = groupMemberList.size();
            for (int i = 0; i < size; i++) {
                GroupMember groupMember = groupMemberList.get(i);
                if (groupMember != null) {
                    imGroupMemberList.add(groupMemberWithEntity(groupMember));
                }
            }
        }
        return imGroupMemberList;
    }
}
