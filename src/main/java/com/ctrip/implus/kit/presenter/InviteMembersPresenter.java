/*
 * Drives the invite-members screen: it loads and filters agents who can be invited to a
 * conversation, searches them by keyword, invites the chosen ones, and fetches an agent's working
 * schedule. Query methods call the contact service and, in its callbacks, fill the shared contacts
 * list and pass it to the attached view through showMembersInfo. Every view call is guarded,
 * because detachView may have cleared the view before a callback arrives. Paging state lives in
 * pageIndex, and search debouncing lives in searching, lastSearchTime and lastSearchKey.
 * groupMembers is filled by loadGroupMembers so later list results can carry it, and a successful
 * invite re-queries the group and then closes the page or posts an event.
 */
package com.ctrip.implus.kit.presenter;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.InviteMemberContract;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.model.InviteListQueryParam;
import com.ctrip.implus.lib.model.InviteMemberInfo;
import com.ctrip.implus.lib.network.model.InviteMemberAgentInfo;
import com.ctrip.implus.lib.network.model.SkillGroup;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.AgentWorkStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.JobInfoType;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Presenter bound to one conversation for its lifetime; the partner id and conversation id taken
 * from it scope every query and invite.
 */
public class InviteMembersPresenter extends MVPBasePresenter<InviteMemberContract.IInviteMemberView> implements InviteMemberContract.IInviteMemberPresenter {
    private Conversation conversation;

    /**
     * Rows shown by the view; the same list instance is cleared and refilled across pages, local
     * loads and searches, and that same instance is passed to showMembersInfo each time.
     */
    private List<InviteContact> contacts;
    /**
     * Last non-empty member list from loadGroupMembers; it stays null until that call succeeds, so
     * list results pass null to the view until then.
     */
    private List<GroupMember> groupMembers;
    /**
     * Page currently requested; it starts at 1, is set from the caller on a fresh load and is
     * increased by one on each load-more.
     */
    private long pageIndex = 1;

    /**
     * True while a debounce worker is waiting or querying, so further keystrokes only refresh the
     * timestamp instead of starting another worker.
     */
    private AtomicBoolean searching;
    /**
     * Time in milliseconds of the latest keystroke seen by a pending worker; 0 means the worker
     * has not stamped it yet, and it is set back to 0 after each query.
     */
    private long lastSearchTime;
    /**
     * Key of the latest keystroke. The worker searches with this value when it fires.
     */
    private volatile String lastSearchKey;

    public InviteMembersPresenter(Conversation conversation) {
        this.conversation = conversation;
        contacts = new ArrayList<>();
        searching = new AtomicBoolean(false);
    }

    /**
     * The result goes to WorkScheduleCallback, which moves it to the UI thread and shows it for
     * this contact.
     */
    @Override
    public void loadAgentWorkSchedule(InviteContact contact) {
        //获取当前选中坐席的工作时间
        IMPlusClient.getService(IMPlusAgentService.class).getWorkingSchedule(contact.getContactId(), new WorkScheduleCallback(this, contact));
    }

    /**
     * Caches the conversation's group members for later list results without updating the view;
     * failures and empty results leave the previous value in place.
     */
    @Override
    public void loadGroupMembers() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusContactService.class).queryAllGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(StatusCode code, List<GroupMember> data, String content) {
                        if (code == StatusCode.SUCCESS && data != null && data.size() > 0) {
                            groupMembers = data;
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the list from the conversation's own group members instead of the server invite list,
     * and passes the customers and the current user as the second argument.
     */
    @Override
    public void loadLocalGroupMember() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusContactService.class).queryAllGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(StatusCode code, List<GroupMember> data, String content) {
                        if (code == StatusCode.SUCCESS && data != null && data.size() > 0) {
                            // Rows come in the order set by toInviteContacts: other vendor agents,
                            // then the current user, then customers.
                            List<InviteContact> inviteContacts = toInviteContacts(data);
                            contacts.clear();
                            contacts.addAll(inviteContacts);
                            List<GroupMember> members = new ArrayList<>();
                            for (GroupMember groupMember : data) {
                                // The second list keeps only customers and the current user, with
                                // the uid matched ignoring case.
                                if (GroupMembersUtils.isCustomer(groupMember) ||
                                        StringUtils.isEqualsIgnoreCase(groupMember.getUserId(), IMPlusAccountManager.getInstance().getUid())) {
                                    members.add(groupMember);
                                }
                            }
                            // This callback checks view for null, like loadMembersInfo.
                            if (view != null) {
                                view.showMembersInfo(contacts, members, false);
                            }
                        } else {
                            // Failure or an empty group shows nulls rather than the previous
                            // contacts.
                            if (view != null) {
                                view.showMembersInfo(null, null, false);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests one page of the invite list filtered by skill group, chat state, duty status and
     * job position. The status, workStatus and jobInfoTypes lists must be non-null because each is
     * iterated; empty lists send empty filters.
     */
    @Override
    public void loadMembersInfo(SkillGroup skillGroup, long pageIndex, List<AgentState> status, List<AgentWorkStatus> workStatus, List<JobInfoType> jobInfoTypes, boolean isLoadMore) {
        // Only a fresh first page drops earlier results; every other page is appended to contacts.
        if (pageIndex == 1 && !isLoadMore) {
            contacts.clear();
        }

        // Load-more ignores the pageIndex argument and advances the stored page, so a load of page
        // 1 followed by two load-mores requests pages 2 and then 3.
        if (isLoadMore) {
            this.pageIndex = this.pageIndex + 1;
        } else {
            this.pageIndex = pageIndex;
        }
        InviteListQueryParam inviteListQueryParam = new InviteListQueryParam();
        inviteListQueryParam.setPageIndex(this.pageIndex);
        // With no skill group the query carries no parent-group filter, and buildInviteContacts
        // then adds the ungrouped entry.
        if (skillGroup != null) {
            List<Long> skillGroupIds = new ArrayList<>();
            skillGroupIds.add(skillGroup.getSkillGroupId());
            inviteListQueryParam.setParentSkillGroupIds(skillGroupIds);
        }
        List<Integer> statusTypes = new ArrayList<>();
        for (AgentState state : status) {
            statusTypes.add(state.getType());
        }
        inviteListQueryParam.setChatStatus(statusTypes);

        List<Integer> workStatusTypes = new ArrayList<>();
        for (AgentWorkStatus workStatus1 : workStatus) {
            workStatusTypes.add(workStatus1.getValue());
        }
        inviteListQueryParam.setWorkStatus(workStatusTypes);


        List<Integer> jobInfoTypesTypes = new ArrayList<>();
        for (JobInfoType jobInfoType : jobInfoTypes) {
            // Each job type is sent as its enum value plus one, so a value of 0 goes out as 1.
            jobInfoTypesTypes.add(jobInfoType.getValue() + 1);
        }
        inviteListQueryParam.setJobPositions(jobInfoTypesTypes);

        IMPlusClient.getService(IMPlusContactService.class).queryInviteListPaged(inviteListQueryParam, conversation.getPartnerId(), conversation.getConversationId(), new ResultCallBack<InviteMemberInfo>() {
            @Override
            public void onResult(StatusCode code, InviteMemberInfo data, String content) {
                if (code == StatusCode.SUCCESS && data != null) {
                    // The caller's skillGroup is passed through, so a null filter yields group
                    // headers plus an ungrouped entry instead of agent rows.
                    List<InviteContact> partialContacts = buildInviteContacts(data.getMembers(), data.getSkillGroups(), skillGroup);

                    if (partialContacts != null && partialContacts.size() > 0) {
                        contacts.addAll(partialContacts);
                        if (view != null) {
                            view.showMembersInfo(contacts, groupMembers, false);
                        }
                    } else {
                        if (view != null) {
                            view.showMembersInfo(contacts, null, false);
                        }
                    }
                } else {
                    if (view != null) {
                        view.showMembersInfo(contacts, null, false);
                    }
                }
            }
        });
    }

    /**
     * Turns one server response into list rows, and each non-null skill group becomes a header row
     * holding only that group. When skillGroup is null and any members came back, one ungrouped
     * header with id -1 and a localized name is put first and no agent rows are added; otherwise
     * each non-null member becomes an agent row. For example, two groups and three agents with a
     * null filter give three rows, with the ungrouped header first.
     */
    private List<InviteContact> buildInviteContacts(List<InviteMemberAgentInfo> memberInfos, List<SkillGroup> skillGroups, SkillGroup skillGroup) {
        List<InviteContact> partialContacts = new ArrayList<>();

        if (skillGroups != null && skillGroups.size() > 0) {
            for (SkillGroup group : skillGroups) {
                if (group != null) {
                    InviteContact inviteContact = new InviteContact();
                    inviteContact.setSkillGroup(group);
                    partialContacts.add(inviteContact);
                }
            }
        }

        if (skillGroup == null && memberInfos != null && memberInfos.size() > 0) {
            SkillGroup unGroup = new SkillGroup();
            unGroup.setSkillGroupId(-1L);
            unGroup.setSkillGroupName(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_ungrouped_tip));
            InviteContact unGroupInviteContact = new InviteContact();
            unGroupInviteContact.setSkillGroup(unGroup);
            partialContacts.add(0, unGroupInviteContact);
        } else {
            if (memberInfos != null && memberInfos.size() > 0) {
                for (InviteMemberAgentInfo info : memberInfos) {
                    if (info != null) {
                        InviteContact inviteContact = new InviteContact();
                        inviteContact.setContactId(info.getAgentUid());
                        // An empty or null nickname falls back to StringUtils.encryptUID of the
                        // agent uid.
                        inviteContact.setNick(TextUtils.isEmpty(info.getNickname()) ? StringUtils.encryptUID(info.getAgentUid()) : info.getNickname());
                        // State and duty status are mapped from the raw codes with
                        // AgentState.fromType and AgentWorkStatus.fromValue.
                        inviteContact.setAgentState(AgentState.fromType(info.getStatus()));
                        inviteContact.setWorkStatus(AgentWorkStatus.fromValue(info.getDutyStatus()));
                        inviteContact.setAvatar(info.getAvatar());
                        inviteContact.setSkillGroupFullName(info.getSkillGroupFullName());
                        inviteContact.setJobPosition(info.getJobPosition());
                        partialContacts.add(inviteContact);
                    }
                }
            }
        }
        return partialContacts;
    }

    /**
     * Orders local members in three passes: vendor agents other than the current user, then the
     * current user, then customers. A member that fits none of these is left out.
     */
    private List<InviteContact> toInviteContacts(List<GroupMember> groupMembers) {
        List<InviteContact> contactList = new ArrayList<>();
        for (GroupMember groupMember : groupMembers) {
            if (GroupMembersUtils.isVendorAgent(groupMember) && !StringUtils.isEqualsIgnoreCase(groupMember.getUserId(), IMPlusAccountManager.getInstance().getUid())) {
                contactList.add(GroupMembersUtils.groupMember2InviteContact(groupMember));
            }
        }
        for (GroupMember groupMember : groupMembers) {
            if (StringUtils.isEqualsIgnoreCase(groupMember.getUserId(), IMPlusAccountManager.getInstance().getUid())) {
                contactList.add(GroupMembersUtils.groupMember2InviteContact(groupMember));
            }
        }
        for (GroupMember groupMember : groupMembers) {
            if (GroupMembersUtils.isCustomer(groupMember)) {
                contactList.add(GroupMembersUtils.groupMember2InviteContact(groupMember));
            }
        }
        return contactList;
    }

    /**
     * Searches agents by keyword once per pause in typing; querySearchResult then replaces the
     * contacts with the matches.
     */
    @Override
    public void searchMembersInfo(String key, SkillGroup skillGroup, List<AgentState> status, List<AgentWorkStatus> workStatus) {
        // This is a debounce. A call during a pending search only refreshes the timestamp and the
        // key, and the pending worker then searches with the newest key.
        lastSearchKey = key;
        if (searching.get()) {
            lastSearchTime = System.currentTimeMillis();
        } else {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    searching.set(true);
                    try {
                        // Polls every 50 ms until more than 300 ms pass with no newer keystroke.
                        // For example, with keystrokes at 0 and 200 ms, the first pass stamps
                        // about 50 ms and the second call moves the stamp to 200, so the query
                        // runs once at about 550 ms with the second key.
                        do {
                            Thread.sleep(50);
                            if (lastSearchTime == 0) {
                                lastSearchTime = System.currentTimeMillis();
                            }
                        } while (System.currentTimeMillis() - lastSearchTime <= 300);
                        querySearchResult(lastSearchKey);
                        // Setting the stamp back to 0 after the query makes the next worker stamp
                        // its own start time on its first pass.
                        lastSearchTime = 0;
                        searching.set(false);
                    } catch (Exception e) {
                        L.exception(e);
                    }
                    // Clearing the flag here as well covers the exception path, such as an
                    // interrupted sleep, so later keystrokes can start a new worker.
                    searching.set(false);
                }
            });
        }
    }

    /**
     * Runs the keyword query and replaces the contacts list rather than appending to it. Passing
     * an empty SkillGroup instead of null makes buildInviteContacts emit agent rows and skip the
     * ungrouped header.
     */
    private void querySearchResult(String key) {
        IMPlusClient.getService(IMPlusContactService.class).inviteMember(key, conversation.getPartnerId(), conversation.getConversationId(), new ResultCallBack<InviteMemberInfo>() {
            @Override
            public void onResult(StatusCode code, InviteMemberInfo data, String content) {
                if (code == StatusCode.SUCCESS && data != null) {
                    List<InviteContact> partialContacts = buildInviteContacts(data.getMembers(), data.getSkillGroups(), new SkillGroup());

                    if (partialContacts != null && partialContacts.size() > 0) {
                        contacts.clear();
                        contacts.addAll(partialContacts);
                        if (view != null) {
                            view.showMembersInfo(contacts, groupMembers, false);
                        }
                    } else {
                        // No match or a failed call shows nulls, which clears the list rather than
                        // keeping the previous results.
                        if (view != null) {
                            view.showMembersInfo(null, null, false);
                        }
                    }
                } else {
                    if (view != null) {
                        view.showMembersInfo(null, null, false);
                    }
                }
            }
        });
    }

    /**
     * Adds the chosen agent ids to the conversation's group; success starts a group refresh on a
     * background thread, and failure shows a localized toast.
     */
    @Override
    public void inviteVendorAgents(List<String> agentIds) {
        IMPlusClient.getService(IMPlusContactService.class).updateGroupMembers(conversation.getBizType(), conversation.getConversationId(), agentIds, new ResultCallBack<Object>() {
            @Override
            public void onResult(StatusCode code, Object data, String content) {
                if (code == StatusCode.SUCCESS) {
                    refreshAfterInviteInBackground();
                } else {
                    if (view != null) {
                        view.showToast(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_invite_members_failed));
                    }
                }
            }
        });
    }

    /**
     * 群会话邀请成功后重新拉取群成员，界面已销毁时改为发送成员变更事件
     */
    private void refreshAfterInvite() {
        // Only group conversations are refreshed; for any other type a successful invite produces
        // no toast or navigation.
        if (conversation != null && conversation.getType() == ConversationType.GROUP) {
            IMPlusClient.getService(IMPlusContactService.class).queryGroupMembers(conversation.getPartnerId(), new ResultCallBack() {
                @Override
                public void onResult(StatusCode code, Object data, String content) {
                    // Result handling moves to the UI thread and acts only on success, so a failed
                    // re-query gives no feedback.
                    ThreadUtils.runOnUiThread(() -> {
                        if (code == StatusCode.SUCCESS) {
                            if (view == null) {
                                EventBusManager.postEvent(new MemberOperationEvent(MemberOperationEvent.Operation.INVITE));
                            } else {
                                view.showToast(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_invite_members_success));
                                view.backToFrontPage();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Wraps refreshAfterInvite so the group query starts off the invite callback's thread.
     */
    private void refreshAfterInviteInBackground() {
        ThreadUtils.runOnBackgroundThread(() -> {
            refreshAfterInvite();
        });
    }
}
