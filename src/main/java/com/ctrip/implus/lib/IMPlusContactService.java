package com.ctrip.implus.lib;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteListQueryParam;
import com.ctrip.implus.lib.model.InviteMemberInfo;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import java.util.List;

public interface IMPlusContactService {

    Contact getContact(String contactId);
    void queryGroupMembers(String conversationId, ResultCallBack<List<GroupMember>> callBack);
    /**
     * When force is true the implementation is asked to refresh the member list rather than return
     * what it holds.
     */
    List<GroupMember> getGroupMembers(String conversationId, boolean force);
    void getContacts(List<String> uids, ResultCallBack<List<Contact>> callBack);
    GroupMember getGroupMember(String conversationId, String uid);
    void queryAllGroupMembers(String conversationId, ResultCallBack<List<GroupMember>> callBack);
    void getContactByType(ConversationType conversationType, String conversationId, ResultCallBack<Contact> callBack);
    void updateGroupMembers(String conversationId, String reason, List<String> addGroupMembers, ResultCallBack<?> callBack);
    /**
     * The callback is typed with a wildcard, so callers should only rely on its status code.
     */
    void removeGroupMembers(String conversationId, List<String> uids, ResultCallBack<?> callBack);
    void addGroupMembers(String conversationId, List<String> uids, ResultCallBack<List<GroupMember>> callBack);

    /**
     *添加成员到群
     *
     * @param conversationId 目标会话id
     * @param uid 用户id
     * @param reason 邀请原因
     * @param resultCallBack 回调
     */
     void inviteMember(String conversationId,String uid,String reason,ResultCallBack<InviteMemberInfo> resultCallBack);

    /**
     * 查询可邀请人列表信息
     *
     * @param searchParam 查询参数
     * @param conversationId 会话ID
     * @param resultCallBack 查询回调
     */
    void queryInviteList(InviteListQueryParam searchParam, String conversationId, ResultCallBack<InviteMemberInfo> resultCallBack);

    /**
     * 分页查询可邀请人列表信息
     *
     * @param searchParam 查询参数
     * @param conversationId 会话ID
     * @param nextPageToken 用于获取下一页的Token
     * @param resultCallBack 查询回调
     */
   void queryInviteListPaged(InviteListQueryParam searchParam, String conversationId, String nextPageToken, ResultCallBack<InviteMemberInfo> resultCallBack);

    /**
     *查询联系人信息
     *
     * @param uid 用户id
     * @param callBack 查询回调
     */

    void queryContactInfo(String uid, String orderId, ResultCallBack<?> callBack);

}
