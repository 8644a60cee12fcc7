/*
 * Implements the contact service as a singleton that serves group members and contacts from the
 * local GroupMemberRecord and ContactRecord stores and refreshes them from the server. Synchronous
 * getters read only the local records. Asynchronous methods build a parameter map, attach a
 * ResultCallBack and call sendAsync, and the response handler converts server models to business
 * models before reporting to the caller. Methods that fetch members or contacts write each
 * converted item into the local records inside that handler, while invite-list queries return
 * results without storing them. Several failure paths report FAILED with a null message, so server
 * error text does not reach callers.
 */
package com.ctrip.implus.lib.manager;

import android.text.TextUtils;

import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.ContactRecord;
import com.ctrip.implus.lib.database.record.GroupMemberRecord;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteListQueryParam;
import com.ctrip.implus.lib.model.InviteMemberInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.InviteBySkillGroupRespInfo;
import com.ctrip.implus.lib.network.model.InviteMemberAgentInfo;
import com.ctrip.implus.lib.network.model.InviteMemberRespInfo;
import com.ctrip.implus.lib.network.model.MemberInfo;
import com.ctrip.implus.lib.network.request.GetInviteGroupMembers;
import com.ctrip.implus.lib.network.request.GetInviteListBySkillGroup;
import com.ctrip.implus.lib.network.request.GetRemarkListRequest;
import com.ctrip.implus.lib.network.request.InviteVendorAgent;
import com.ctrip.implus.lib.network.request.SearchInviteListBySkillGroup;
import com.ctrip.implus.lib.network.request.UpdateRemarkRequest;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;

/**
 * 管理用户联系人信息、管理群成员信息的实现类
 */

public class IMPlusContactManager implements IMPlusContactService,IMPlusManager{
    
    /**
     * Created once when the class loads and returned by getInstance; the class still has an
     * implicit public constructor, so other instances can be made.
     */
    private static final IMPlusContactManager INSTANCE = new IMPlusContactManager();
    
    
    /**
     * getInstance 获取唯一实例
     */
    public static IMPlusContactManager getInstance(){
        return INSTANCE;
    }
    
    
    /**
     * 获取群成员
     * @param gid  指定群id
     * @return  群成员列表
     */
    @Override
    public List<GroupMember> getGroupMembers(String gid,boolean forceLoadFromServer) {
        // A null or empty gid returns null before the record is touched.
        if (TextUtils.isEmpty(gid)) {
            return null;
        }
        // forceLoadFromServer is passed straight to the record, which decides where the members
        // come from.
        List<GroupMember> groupMembers =  GroupMemberRecord
                .getInstance()
                .getGroupMembers(gid,forceLoadFromServer);
        // Stays null when the record yields nothing, so callers get null rather than an empty
        // list.
        List<GroupMember> result = null;
        if(CollectionUtils.isNotEmpty(groupMembers)) {
            result = new ArrayList<>();
            for (GroupMember member : groupMembers) {
                // Skips null entries and drops repeats by equals, keeping the first occurrence:
                // for [a, null, a, b] the result is [a, b]. The contains check makes this
                // quadratic in the member count.
                if (member != null && !result.contains(member)) {
                    result.add(member);
                }
            }
        }
        return result;
    }
    
    
    /**
     * 查询群成员邀请列表
     * @param param  查询条件
     * @param callBack  回调
     */
    @Deprecated
    @Override
    public void queryInviteList(InviteListQueryParam param,
                                String serviceTypeId,
                                ResultCallBack< InviteMemberInfo > callBack) {
        
        GetInviteGroupMembers getGroupMemberChooseList = new GetInviteGroupMembers();
        Map< String, Object > params = new HashMap<>();
        // param must be non-null. Each optional filter is sent only when set, so empty strings are
        // omitted rather than sent as blanks.
        if (!TextUtils.isEmpty(param.getServerType())) {
            params.put("serverType", param.getServerType());
        }
        if (!TextUtils.isEmpty(param.getNickName())) {
            params.put("nickname", param.getNickName());
        }
        // A page index of 0 or less is left out: pageIndex 0 sends no pageIndex key, while 2 sends
        // 2.
        if (param.getPageIndex() > 0) {
            params.put("pageIndex", param.getPageIndex());
        }
        // Status lists are wrapped in a JSONArray so they serialize as JSON arrays. A null or
        // empty list sends no key at all.
        if (param.getChatStatus() != null && param.getChatStatus().size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Integer status : param.getChatStatus()) {
                jsonArray.put(status);
            }
            params.put("status", jsonArray);
        }
        if (param.getWorkStatus() != null && param.getWorkStatus().size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Integer status : param.getWorkStatus()) {
                jsonArray.put(status);
            }
            params.put("dutyStatus", jsonArray);
        }
        // serviceTypeId is always sent as groupId, even when it is null.
        params.put("groupId", serviceTypeId);
        getGroupMemberChooseList.setParams(params);
        getGroupMemberChooseList.setCallBack(new ResultCallBack< InviteMemberRespInfo >() {
            @Override
            public void onResult(ResultCallBack.StatusCode code, InviteMemberRespInfo data, String errorMsg) {
                // A success code with null data is handled as a failure.
                if (code == ResultCallBack.StatusCode.SUCCESS && data != null) {
                    List< InviteMemberAgentInfo > members = data.getAgentInfos();
                    InviteMemberInfo info = new InviteMemberInfo();
                    // An empty agent list leaves members unset on info, but the call still reports
                    // SUCCESS.
                    if (members != null && members.size() > 0) {
                        info.setMembers(members);
                    }
                    if (data.getPageInfo() != null) {
                        info.setPageInfo(data.getPageInfo().toBusinessModel());
                    }
                    if (data.getServiceType() != null) {
                        info.setServerType(data.getServiceType());
                    }
                    if (callBack != null) {
                        callBack.onResult(ResultCallBack.StatusCode.SUCCESS, info, null);
                    }
                } else {
                    // errorMsg from the request is not forwarded, so callers get FAILED with a
                    // null message.
                    if (callBack != null) {
                        callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        // Returns at once; the callback runs when the response arrives.
        getGroupMemberChooseList.sendAsync();
        
    }
    
    
    /**
     * 查询群成员邀请列表
     * @param param  查询条件
     * @param callBack  回调
     */
    @Override
    public void queryInviteListPaged(InviteListQueryParam param,
                                     String serviceTypeIds,
                                     String skillGroupId,
                                     ResultCallBack< InviteMemberInfo > callBack) {
        
        // Builds the same filters as queryInviteList, adds parent skill group ids and job
        // positions, and sends skillGroupId as a numeric worksheetId.
        GetInviteListBySkillGroup getGroupMemberChooseList = new GetInviteListBySkillGroup();
        Map< String, Object > params = new HashMap<>();
        if (!TextUtils.isEmpty(param.getServerType())) {
            params.put("serverType", param.getServerType());
        }
        if (!TextUtils.isEmpty(param.getNickName())) {
            params.put("nickname", param.getNickName());
        }
        if (param.getPageIndex() > 0) {
            params.put("pageIndex", param.getPageIndex());
        }
        // Parent skill group ids go out as a JSON array of longs. An empty list omits the key.
        if (param.getParentSkillGroupIds() != null && param.getParentSkillGroupIds().size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Long lId : param.getParentSkillGroupIds()) {
                jsonArray.put(lId);
            }
            params.put("parentSkillGroupIds", jsonArray);
        }
        
        if (param.getChatStatus() != null && param.getChatStatus().size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Integer status : param.getChatStatus()) {
                jsonArray.put(status);
            }
            params.put("status", jsonArray);
        }
        if (param.getWorkStatus() != null && param.getWorkStatus().size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Integer status : param.getWorkStatus()) {
                jsonArray.put(status);
            }
            params.put("dutyStatus", jsonArray);
        }
        if (param.getJobPositions() != null && param.getJobPositions().size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Integer status : param.getJobPositions()) {
                jsonArray.put(status);
            }
            params.put("jobPositions", jsonArray);
        }
        params.put("groupId", serviceTypeIds);
        // Long.parseLong throws NumberFormatException for a null or non-numeric skillGroupId such
        // as "12a". The exception reaches the caller before any request is sent.
        params.put("worksheetId", Long.parseLong(skillGroupId));
        getGroupMemberChooseList.setParams(params);
        getGroupMemberChooseList.setCallBack(new ResultCallBack< List< InviteBySkillGroupRespInfo > >() {
            @Override
            public void onResult(ResultCallBack.StatusCode code, List< InviteBySkillGroupRespInfo > data, String errorMsg) {
                if (code == ResultCallBack.StatusCode.SUCCESS && data != null) {
                    // An empty response list counts as a failure rather than an empty result.
                    if (data.size() == 0) {
                        if (callBack != null) {
                            callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                        }
                        return;
                    }
                    // Every response entry is converted, but only the first is delivered. With
                    // entries [x, y], the caller receives only x's members and skill groups.
                    List< InviteMemberInfo > infos = new ArrayList<>();
                    for (InviteBySkillGroupRespInfo rspInfo : data) {
                        List< InviteMemberAgentInfo > members = rspInfo.getAgentInfoList();
                        InviteMemberInfo info = new InviteMemberInfo();
                        if (members != null && members.size() > 0) {
                            info.setMembers(members);
                        }
                        if (rspInfo.getSkillGroupList() != null) {
                            info.setSkillGroups(rspInfo.getSkillGroupList());
                        }
                        infos.add(info);
                    }
                    if (callBack != null) {
                        if (infos.size() > 0) {
                            callBack.onResult(ResultCallBack.StatusCode.SUCCESS, infos.get(0), null);
                        } else {
                            callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                        }
                        
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        getGroupMemberChooseList.sendAsync();
        
    }
    
    
    /**
     * 按关键字搜索群成员邀请列表
     * @param keyWord  搜索关键字
     * @param callBack  回调
     */
    @Override
    public void inviteMember(String keyWord,
                             String serviceTypeIds,
                             String skillGroupId,
                             ResultCallBack< InviteMemberInfo > callBack) {
        
        // Runs a keyword search for invite candidates; nothing is invited or stored here.
        SearchInviteListBySkillGroup getGroupMemberChooseList = new SearchInviteListBySkillGroup();
        Map< String, Object > params = new HashMap<>();
        // keyWord is sent as given, even when it is null or empty.
        params.put("keywords", keyWord);
        params.put("groupId", serviceTypeIds);
        // Same parse rule as queryInviteListPaged: a non-numeric skillGroupId throws before the
        // request is sent.
        params.put("worksheetId", Long.parseLong(skillGroupId));
        getGroupMemberChooseList.setParams(params);
        getGroupMemberChooseList.setCallBack(new ResultCallBack< InviteBySkillGroupRespInfo >() {
            @Override
            public void onResult(ResultCallBack.StatusCode code, InviteBySkillGroupRespInfo data, String errorMsg) {
                // Maps the single response object the same way queryInviteListPaged maps each
                // entry.
                if (code == ResultCallBack.StatusCode.SUCCESS && data != null) {
                    List< InviteMemberAgentInfo > members = data.getAgentInfoList();
                    InviteMemberInfo info = new InviteMemberInfo();
                    if (members != null && members.size() > 0) {
                        info.setMembers(members);
                    }
                    if (data.getSkillGroupList() != null) {
                        info.setSkillGroups(data.getSkillGroupList());
                    }
                    if (callBack != null) {
                        callBack.onResult(ResultCallBack.StatusCode.SUCCESS, info, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        getGroupMemberChooseList.sendAsync();
        
    }
    
    
    /**
     * 从服务器获取群成员信息并保存到本地
     * @param gid  指定群id
     * @param userIdList  成员id列表
     * @param callBack  回调
     */
    @Override
    public void addGroupMembers(String gid,
                                List< String > userIdList,
                                ResultCallBack< List< GroupMember > > callBack) {
        
        // An empty gid fails synchronously with a message, before any request is built.
        if (TextUtils.isEmpty(gid)) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "groupId is empty");
            }
            return;
        }
        
        HttpRequest request = new GetRemarkListRequest();
        Map< String, Object > params = new HashMap<>();
        params.put("gid", gid);
        // The ids go in as a plain List rather than a JSONArray. When the list is null or empty,
        // the request carries only gid, and queryGroupMembers relies on this by passing null.
        if (userIdList != null && !userIdList.isEmpty()) {
            params.put("uidList", userIdList);
        }
        
        request.setParams(params);
        request.setCallBack(new ResultCallBack< List< MemberInfo > >() {
            @Override
            public void onResult(ResultCallBack.StatusCode code,
                                 List< MemberInfo > data,
                                 String errorMsg) {
                if (code == ResultCallBack.StatusCode.SUCCESS && data != null) {
                    List< GroupMember > result = new ArrayList< GroupMember >();
                    // An empty response is reported as SUCCESS with an empty list.
                    if (data.size() > 0) {
                        for (MemberInfo list : data) {
                            // Null entries are skipped, so the result can be shorter than the
                            // response.
                            if (list == null) {
                                continue;
                            }
                            GroupMember groupMember = list.toBusinessModel();
                            // Each member is written to both the group member record and the
                            // contact record before it is returned. These are the stores that
                            // getGroupMember and getContact read.
                            GroupMemberRecord
                                    .getInstance()
                                    .insertGroupMember(groupMember);
                            ContactRecord
                                    .getInstance()
                                    .insertContactFromGroupMember(groupMember);
                            result.add(groupMember);
                        }
                    }
                    if (callBack != null) {
                        callBack.onResult(ResultCallBack.StatusCode.SUCCESS, result, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        request.sendAsync();
    }
    
    
    /**
     * Deletes from the local record only, on a background thread. callBack must be non-null,
     * because it is called there without a check, and it reports SUCCESS or FAILED from the
     * record's boolean result.
     */
    @Override
    public void removeGroupMembers(String gid,
                                   List< String > uids,
                                   ResultCallBack< ? > callBack) {
        
        ThreadUtils.runOnBackgroundThread(() -> {
            boolean success = GroupMemberRecord.getInstance().deleteGroupMembers(gid, uids);
            if (success) {
                callBack.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
            } else {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
    }
    
    
    /**
     * Sends a vendor-agent invite to the server, with gid as serviceType and serverType as
     * workSheetId. Local group member records are not changed here.
     */
    @Override
    public void updateGroupMembers(String gid,
                                   String serverType,
                                   List< String > userIdList,
                                   ResultCallBack< ? > callBack) {
        HttpRequest request = new InviteVendorAgent();
        Map< String, Object > params = new HashMap<>();
        params.put("serviceType", gid);
        params.put("workSheetId", serverType);
        // Blank ids are dropped. If every id is blank, an empty venAgentUidList is still sent,
        // while a null or empty list omits the key.
        if (userIdList != null && userIdList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (String agentId : userIdList) {
                if (!TextUtils.isEmpty(agentId)) {
                    jsonArray.put(agentId);
                }
            }
            params.put("venAgentUidList", jsonArray);
        }
        request.setParams(params);
        // Passes on the server code and message and discards the response value.
        request.setCallBack((code, aBoolean, msg) -> {
            if (callBack != null) {
                callBack.onResult(code, null, msg);
            }
            
        });
        request.sendAsync();
    }
    
    
    /**
     * 获取用户信息
     * @param uid  用户id
     * @return  用户信息
     */
    @Override
    public Contact getContact(String uid) {
        // Local lookup only; an empty uid returns null without a query.
        if (!TextUtils.isEmpty(uid)) {
            return ContactRecord.getInstance().getContact(uid);
        }
        return null;
    }
    
    
    /**
     * Fetches contacts from the server by uid and caches each one in the contact record.
     */
    @Override
    public void getContacts(List< String > uids,
                            ResultCallBack< List< Contact > > callBack) {
        // An empty or null list fails synchronously with a message.
        if (CollectionUtils.isEmpty(uids)) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "uid list is empty");
            }
            return;
        }
        HttpRequest request = new GetRemarkListRequest();
        Map< String, Object > params = new HashMap<>();
        if (CollectionUtils.isNotEmpty(uids)) {
            JSONArray jsonArray = new JSONArray();
            for (String uid : uids) {
                // Blank uids are skipped: ["u1", "", "u2"] sends ["u1", "u2"].
                if (TextUtils.isEmpty(uid)) {
                    continue;
                }
                jsonArray.put(uid);
            }
            params.put("uidList", jsonArray);
        }
        request.setParams(params);
        request.setCallBack((ResultCallBack< List< MemberInfo > >) (code, data, errorMsg) -> {
            // Every returned entry is converted, inserted into the contact record and returned in
            // the order the server sent.
            if (code == ResultCallBack.StatusCode.SUCCESS && data != null) {
                List< Contact > result = new ArrayList< Contact >();
                for (MemberInfo list : data) {
                    Contact contact = list.toBusinessModelContact();
                    ContactRecord.getInstance().insertContact(contact);
                    result.add(contact);
                }
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, result, null);
                }
            } else {
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        });
        request.sendAsync();
    }
    
    
    /**
     * Fetches the group from the server through addGroupMembers with no uid filter, so the results
     * are cached the same way.
     */
    @Override
    public void queryGroupMembers(String gid,
                                  ResultCallBack< List< GroupMember > > callBack) {
        addGroupMembers(gid, null, callBack);
    }
    
    
    /**
     * 获取群成员信息
     * @param gid  群id
     * @param uid  用户id
     * @return  群成员信息
     */
    @Override
    public GroupMember getGroupMember(String gid, String uid) {
        // Both ids must be non-empty, otherwise the result is null. Reads the local record only.
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(uid)) {
            return null;
        }
        return GroupMemberRecord.getInstance().getGroupMember(gid, uid);
    }
    
    
    /**
     * 获取群成员
     * @param callBack  请求回调
     */
    @Override
    public void queryAllGroupMembers(String gid,
                                     ResultCallBack< List< GroupMember > > callBack) {
        // Runs on a background thread and calls callBack there. callBack must be non-null.
        ThreadUtils.runOnBackgroundThread(() -> {
            // Reads local data only, with no forced server load.
            List< GroupMember > groupMembers = GroupMemberRecord.getInstance().getGroupMembers(gid, false);
            List< GroupMember > result = null;
            if(CollectionUtils.isNotEmpty(groupMembers)) {
                result = new ArrayList<>();
                for (GroupMember member : groupMembers) {
                    // Drops nulls, duplicates and members that
                    // GroupMembersUtils.isVendorFakeMember flags.
                    if (member != null && !result.contains(member) && !GroupMembersUtils.isVendorFakeMember(member)) {
                        result.add(member);
                    }
                }
            }
            // Always reports SUCCESS, with null rather than an empty list when nothing is stored.
            callBack.onResult(ResultCallBack.StatusCode.SUCCESS, result, null);
            
        });
    }
    
    
    /**
     * Fetches a group's members or a single user from the server, caches every entry as a contact,
     * and reports the first.
     */
    @Override
    public void getContactByType(ConversationType type,
                                 String gidOrUid,
                                 ResultCallBack< Contact > callBack) {
        // Only GROUP and SINGLE are accepted. Any other type, or an empty id, fails synchronously.
        if ((type != ConversationType.GROUP && type != ConversationType.SINGLE) || TextUtils.isEmpty(gidOrUid)) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
            return;
        }
        HttpRequest request = new GetRemarkListRequest();
        Map< String, Object > params = new HashMap<>();
        // A group id is sent as gid; a user id is wrapped in a one-element uidList array.
        if (type == ConversationType.GROUP) {
            params.put("gid", gidOrUid);
        } else {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(gidOrUid);
            params.put("uidList", jsonArray);
        }
        
        request.setParams(params);
        request.setCallBack((ResultCallBack< List< MemberInfo > >) (code, data, errorMsg) -> {
            // An empty response list is reported as FAILED.
            if (code == ResultCallBack.StatusCode.SUCCESS && data != null && data.size() > 0) {
                for (MemberInfo list : data) {
                    if (list == null) {
                        continue;
                    }
                    Contact contact = list.toBusinessModelContact();
                    ContactRecord
                            .getInstance()
                            .insertContact(contact);
                }
                if (callBack != null) {
                    // The caller gets a fresh conversion of the first entry, not the object that
                    // was inserted in the loop.
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, data.get(0).toBusinessModelContact(), null);
                }
            } else {
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        });
        request.sendAsync();
    }
    
    
    /**
     * Sends a remark update for uid to the server, then applies the same remark to the local
     * records.
     */
    @Override
    public void queryContactInfo(final String uid, final String remark, final ResultCallBack< ? > callback) {
        if (TextUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, "uid is empty");
            }
            return;
        }
        UpdateRemarkRequest request = new UpdateRemarkRequest();
        Map< String, Object > params = new HashMap<>();
        params.put("targetUid", uid);
        // remark is put into the map as given, including null.
        params.put("remark", remark);
        request.setParams(params);
        request.setCallBack((code, aBoolean, msg) -> {
            // 更新本地备注信息
            ContactRecord.getInstance().updateRemarkName(uid, remark);
            // Both local writes run in the callback whatever code the server returned, so a failed
            // request still changes local remark data. null is passed as the group id.
            GroupMemberRecord.getInstance().updateGroupMemberRemark(null, uid, remark);
            
            if (callback != null) {
                callback.onResult(code, null, msg);
            }
        });
        request.sendAsync();
    }
    
    
    /**
     * 在群成员中查找 jid 中 "/" 之后的资源部分与 resource 相同的成员
     */
    public void findMemberByResource(final String groupId,
                                     final String resource,
                                     ResultCallBack< MemberInfo > callback) {
        // Throws NullPointerException at once when callback is null, before any request is sent.
        Objects.requireNonNull(callback, "call must not be null");
        HttpRequest request = new GetRemarkListRequest();
        HashMap< String, Object > params = new HashMap<>();
        // Only gid is sent, so the whole member list comes back and matching is done on the
        // client.
        params.put("gid", groupId);
        request.setParams(params);
        request.setCallBack((ResultCallBack< List< MemberInfo > >) (code, infos, msg) -> {
            if (code == ResultCallBack.StatusCode.SUCCESS) {
                MemberInfo findOne = null;
                if (infos != null) {
                    for (MemberInfo memberInfo : infos) {
                        String userJid = memberInfo.getUserJid();
                        // Jids without a slash are skipped.
                        if (!userJid.contains("/")) {
                            continue;
                        }
                        // The resource is the text after the first slash: "u1@host/web" yields
                        // "web", and "a/b/c" yields "b/c".
                        String extractResource = userJid.substring(userJid.indexOf("/") + 1);
                        // The first member whose resource matches wins, and later members are not
                        // checked.
                        if (TextUtils.equals(resource, extractResource)) {
                            findOne = memberInfo;
                            break;
                        }
                    }
                }
                // No match, including an empty list, gives FAILED with a not-found message that
                // differs from the one for a failed request.
                if (findOne != null) {
                    callback.onResult(ResultCallBack.StatusCode.SUCCESS, findOne, null);
                } else {
                    callback.onResult(ResultCallBack.StatusCode.FAILED, null, "暂无用户信息");
                }
                
            } else {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, "获取用户信息失败");
            }
        });
        request.sendAsync();
    }


    /**
     * No setup or teardown is needed, because the class holds no fields besides INSTANCE.
     */
    @Override
    public void initialize() {

    }

    @Override
    public void release() {

    }
}
