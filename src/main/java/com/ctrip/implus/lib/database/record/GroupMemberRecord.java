/*
 * Persists group members in a greenDAO table, where a row is found by the pair of group id and
 * user id, converting between the app's GroupMember model and the database entity. The two static
 * converters are used by every read and write: role lists are stored as serialized strings and the
 * top flag as the integer 1 or 0. insertGroupMember upserts one member, deleteGroupMembers and
 * updateGroupMemberRemark act on the matching rows, and getGroupMember and getGroupMembers read
 * them back. Like the other records it is a lazily created singleton using BaseRecord's read and
 * write sessions.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.database.model.GroupMember;
import com.ctrip.implus.lib.database.model.GroupMemberDao;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Description: 群成员数据库操作类
 */

public class GroupMemberRecord extends BaseRecord {
    private static GroupMemberRecord instance;

    private GroupMemberRecord() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static GroupMemberRecord getInstance() {
        if (instance == null) {
            instance = new GroupMemberRecord();
        }
        return instance;
    }

    /**
     * 将 群成员的model 转成 群成员的entity
     *
     * @param member
     * @return
     */
    public static GroupMember toGroupMemberEntity(com.ctrip.implus.lib.model.GroupMember member) {
        if (member != null) {
            GroupMember entity = new GroupMember();
            entity.setGroupId(member.getGroupId());
            entity.setUserId(member.getUserId());

            // The boolean top flag is stored as an int: true becomes 1, false becomes 0.
            entity.setIsTop(member.isTop() ? 1 : 0);

            entity.setKickState(member.getKickState());
            entity.setUserAvatar(member.getUserAvatar());
            entity.setUserJoinTime(member.getUserJoinTime());
            entity.setUserName(member.getUserName());
            entity.setUserNickName(member.getUserNickName());
            entity.setUserRole(member.getUserRole());
            // Role lists are flattened to strings by the model's serializeRoles and
            // serializeRolesV2 and restored by the matching deserialization methods in
            // toGroupMemberModel.
            entity.setUserRoles(member.serializeRoles());
            entity.setUserRemark(member.getRemarkName());
            entity.setUserRolesV2(member.serializeRolesV2());
            return entity;
        }
        return null;
    }

    /**
     * 将 群成员的entity 转成 群成员的model
     *
     * @param member
     * @return
     */
    public static com.ctrip.implus.lib.model.GroupMember toGroupMemberModel(GroupMember member) {
        if (member != null) {
            com.ctrip.implus.lib.model.GroupMember entity = new com.ctrip.implus.lib.model.GroupMember();
            entity.setGroupId(member.getGroupId());
            entity.setUserId(member.getUserId());

            // Only 1 maps to true; any other stored value, such as 0 or 2, maps to false.
            entity.setTop(member.getIsTop() == 1 ? true : false);

            entity.setKickState(member.getKickState());
            entity.setUserAvatar(member.getUserAvatar());
            entity.setUserJoinTime(member.getUserJoinTime());
            entity.setUserName(member.getUserName());
            entity.setUserNickName(member.getUserNickName());
            entity.setUserRole(member.getUserRole());
            entity.setUserRoles(com.ctrip.implus.lib.model.GroupMember.deserializationRoles(member.getUserRoles()));
            entity.setRemarkName(member.getUserRemark());
            entity.setRolesV2(com.ctrip.implus.lib.model.GroupMember.deserializationRolesV2(member.getUserRolesV2()));
            return entity;
        }
        return null;
    }

    /**
     * 删除群成员数据
     *
     * @param groupId
     * @param userIds
     * @return
     */
    public boolean deleteGroupMembers(String groupId, List<String> userIds) {
        // Both a group id and at least one user id are required; otherwise nothing is deleted and
        // false is returned.
        if (TextUtils.isEmpty(groupId) || CollectionUtils.isEmpty(userIds)) {
            return false;
        }
        try {
            List<GroupMember> groupMembers = new ArrayList<>();

            // One query per user id: the user id is passed through StringUtils.toLowerCase, the
            // group id is matched as given. All matches are collected first and then removed in a
            // single deleteInTx.
            for (String userId : userIds) {
                List<GroupMember> list = getReadSession().getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Group_id.eq(groupId)).where(GroupMemberDao.Properties.User_id.eq(StringUtils.toLowerCase(userId))).list();
                if (CollectionUtils.isNotEmpty(list)) {
                    groupMembers.addAll(list);
                }
            }

            if (CollectionUtils.isNotEmpty(groupMembers)) {
                getWriteSession().getGroupMemberDao().deleteInTx(groupMembers);
            }
            // True even when no row matched; false only for bad input or an exception.
            return true;
        } catch (Exception e) {
            L.exception(e);
        }

        return false;
    }

    /**
     * 根据群ID, 用户ID 查询群组成员数据
     *
     * @param groupId
     * @param userId
     * @return
     */
    public com.ctrip.implus.lib.model.GroupMember getGroupMember(String groupId, String userId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
            return null;
        }

        com.ctrip.implus.lib.model.GroupMember groupMember = null;
        try {
            QueryBuilder<GroupMember> queryBuilder = getReadSession().getGroupMemberDao().queryBuilder();
            // Here both ids are compared exactly as passed, with no case conversion, unlike the
            // user id in deleteGroupMembers.
            queryBuilder.where(GroupMemberDao.Properties.Group_id.eq(groupId)).where(GroupMemberDao.Properties.User_id.eq(userId));
            // limit(1) keeps unique() from failing on duplicate rows; with no row it yields null
            // and the model is null too.
            queryBuilder.limit(1);
            Query query = queryBuilder.build();
            GroupMember entity = (GroupMember) query.unique();
            groupMember = toGroupMemberModel(entity);
        } catch (Exception e) {
            L.exception(e);
        }

        return groupMember;
    }

    /**
     * 插入群成员数据
     *
     * @param groupMember
     * @return
     */
    public long insertGroupMember(com.ctrip.implus.lib.model.GroupMember groupMember) {
        L.d("enter insertGroupMember method");
        long result = -1;
        // Group id and user id are both required to identify a membership row.
        if (groupMember == null || TextUtils.isEmpty(groupMember.getGroupId()) || TextUtils.isEmpty(groupMember.getUserId())) {
            L.w("insertGroupMember; param is null");
            return result;
        }
        try {
            // The ids are matched exactly as they appear in the model.
            List<GroupMember> list = getWriteSession().getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Group_id.eq(groupMember.getGroupId())).where(GroupMemberDao.Properties.User_id.eq(groupMember.getUserId())).list();
            if (CollectionUtils.isEmpty(list)) {
                //没有记录，直接保存
                GroupMember groupMemberEntity = toGroupMemberEntity(groupMember);
                result = getWriteSession().getGroupMemberDao().insert(groupMemberEntity);
            } else if (list.size() == 1) {//有一条记录，正常情况
                //执行更新
                GroupMember groupMemberEntity = toGroupMemberEntity(groupMember);
                groupMemberEntity.setId(list.get(0).getId());
                getWriteSession().getGroupMemberDao().update(groupMemberEntity);
            } else {
                //大于1条记录
                //删除多余数据
                getWriteSession().getGroupMemberDao().deleteInTx(list);
                //执行插入
                GroupMember groupMemberEntity = toGroupMemberEntity(groupMember);
                result = getWriteSession().getGroupMemberDao().insert(groupMemberEntity);
            }
            L.d("exit insertGroupMember method; result = " + result);
        } catch (Exception e) {
            L.exception(e);
        }
        return result;
    }

    /**
     * 根据群ID查询群组成员数据
     *
     * @param groupId
     * @param includeKicked
     * @return
     */
    public List<com.ctrip.implus.lib.model.GroupMember> getGroupMembers(String groupId, boolean includeKicked) {
        // An empty group id yields null without touching the database.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        List<com.ctrip.implus.lib.model.GroupMember> groupMembers = null;

        QueryBuilder<GroupMember> queryBuilder = getReadSession().getGroupMemberDao().queryBuilder();
        queryBuilder.where(GroupMemberDao.Properties.Group_id.eq(groupId));

        if (!includeKicked) {
            // When kicked members are excluded, only rows whose kick state equals 1 are returned.
            queryBuilder.where(GroupMemberDao.Properties.Kick_state.eq(1));
        }

        // Members come back in order of join time, earliest first.
        queryBuilder.orderAsc(GroupMemberDao.Properties.User_join_time);
        Query<GroupMember> query = queryBuilder.build();
        List<GroupMember> list = query.list();
        // Returns null, not an empty list, when no rows match, so callers must check for null;
        // null entities in the result are skipped.
        if (list != null && list.size() > 0) {
            groupMembers = new ArrayList<>();
            for (GroupMember member : list) {
                if (member != null) {
                    com.ctrip.implus.lib.model.GroupMember groupMember = toGroupMemberModel(member);
                    groupMembers.add(groupMember);
                }
            }
        }
        return groupMembers;
    }


    /**
     * 根据群ID, 用户ID 更新群组成员备注
     *
     * @param groupId
     * @param orgUserId   用户ID
     * @return
     */
    public boolean updateGroupMemberRemark(final String groupId, final String orgUserId, String remark) {
        if (TextUtils.isEmpty(orgUserId)) {
            return false;
        }
        try {
            String userId = StringUtils.toLowerCase(orgUserId);
            List<GroupMember> groupMembers;
            // With no group id the remark is set on this user's rows in every group; with a group
            // id only that membership changes. Example: a user in groups A and B with an empty
            // groupId gets both rows updated.
            if (TextUtils.isEmpty(groupId)) {
                groupMembers = getWriteSession().getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.User_id.eq(userId)).list();
            } else {
                groupMembers = getWriteSession().getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Group_id.eq(groupId)).where(GroupMemberDao.Properties.User_id.eq(userId)).list();
            }
            if (CollectionUtils.isEmpty(groupMembers)) {
                return false;
            }
            // A single row is updated directly; several rows are all given the remark and written
            // together by updateInTx. A null remark clears the stored one.
            if (groupMembers.size() == 1) {
                GroupMember groupMember = groupMembers.get(0);
                if (groupMember != null) {
                    groupMember.setUserRemark(remark);
                    getWriteSession().getGroupMemberDao().update(groupMember);
                }
            } else {
                for (GroupMember groupMember : groupMembers) {
                    if (groupMember != null) {
                        groupMember.setUserRemark(remark);
                    }
                }
                getWriteSession().getGroupMemberDao().updateInTx(groupMembers);
            }
            return true;
        } catch (Exception e) {
            L.exception(e);
        }

        return false;
    }
}
