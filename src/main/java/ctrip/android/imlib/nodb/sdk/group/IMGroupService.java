package ctrip.android.imlib.nodb.sdk.group;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.model.IMGroupInfo;
import ctrip.android.imlib.nodb.sdk.model.IMGroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述 群组服务抽象
 */
public interface IMGroupService {

    /**
     * 查询所有群成员信息
     * @param groupId
     * @param isNeedWithExisted:true:包含已离开群的成员, false不包含已离开群的成员
     * @return List<IMGroupMember>
     */
    List<IMGroupMember> allMembersInGroup(String groupId, boolean isNeedWithExisted);

    /**
     * 拉取已离开群的成员。
     * @param groupId
     * @param callBack
     */
    void fetchGroupExistedMembers(String groupId, IMResultCallBack<ArrayList<IMGroupMember>> callBack);

    /**
     * 从服务器分页拉取群组中还在群中的成员。
     * @param groupId
     * @param pageIndex 页索引
     * @param callBack
     */
    void fetchGroupActiveMembers(String groupId, int pageIndex, IMResultCallBack<ArrayList<IMGroupMember>> callBack);

    /**
     * 获取群信息
     * @param groupId
     * @return IMGroupInfo
     */
    IMGroupInfo groupInfoById(String groupId);

    /**
     * 拉取群信息
     * @param groupId
     * @param callback
     */
    void fetchGroupInfo(String groupId, IMResultCallBack<IMGroupInfo> callback);

    /**
     * 拉取群设置信息
     * @param groupId
     * @param mask
     * @param callback
     */
    void fetchGroupSettingInfos(String groupId, int mask, IMResultCallBack<IMGroupInfo> callback);

    /**
     * 用户是否在群里边
     * @param uid
     * @param groupId
     * @return boolean
     */
    boolean isInGroup(String uid, String groupId);

    /**
     * 获取群成员
     * @param uid
     * @param groupId
     * @return IMGroupMember
     */
    IMGroupMember groupMember(String uid, String groupId);

    /**
     * 拉取群成员
     * @param uid
     * @param groupId
     * @param callback
     */
    void fetchGroupMember(String uid, String groupId, IMResultCallBack<IMGroupMember> callback);

    /**
     * 更新群中我的昵称
     * @param groupId
     * @param uid
     * @param nickName
     * @param callback
     */
    void updateMyNickNameInGroup(String groupId, String uid, String nickName, IMResultCallBack callback);

    /**
     * 退出群
     * @param groupId
     * @param callback
     */
    void quitGroup(String groupId, IMResultCallBack callback);

    /**
     * 对指定群执行禁言设置
     * @param groupId
     * @param callback
     * @param isMute:true:开启禁言，false:不开启禁言
     */
    void muteGroup(String groupId, boolean isMute, IMResultCallBack callback);
}
