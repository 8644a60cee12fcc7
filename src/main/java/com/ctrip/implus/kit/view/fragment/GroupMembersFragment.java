/*
 * Shows a group conversation's members in a sectioned list and decides whether the transfer-owner,
 * invite and delete actions are allowed for the current user. onActivityCreated wires up the list
 * and the buttons, then calls loadGroupMembers. That method queries the members off the main
 * thread; back on the UI thread it sets isOwner and isAgentServerInGroup, orders the members with
 * sortByIdentity, and fills sectionList in that same order so each header matches its adapter row.
 * The click handlers read the two flags, so until the first load succeeds they act as false. A
 * MemberOperationEvent on the event bus reruns the load, and the subscription lasts from
 * onActivityCreated to onDestroyView.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.GroupMemberAdapter;
import com.ctrip.implus.kit.events.InviteAgentEvent;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.activity.InviteMemberActivity;
import com.ctrip.implus.kit.view.widget.SectionDecoration;
import com.ctrip.implus.kit.view.widget.dialog.InviteBottomDialog;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Display Group Members
 */
public class GroupMembersFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "CONVERSATION" argument in onActivityCreated. It supplies the partner id used
     * as the group id, plus the biz type, direction and ids that every action here uses.
     */
    private Conversation conversation;
    /**
     * True only when the last loaded list holds the current account as a member that passes the
     * master vendor agent check in isGroupOwner. It decides transfer, delete and vendor invite.
     */
    private boolean isOwner;
    /**
     * Set from the unsorted member list after each successful load. When true, inviteAgentServer
     * shows a toast instead of posting an invite.
     */
    private boolean isAgentServerInGroup;
    private GroupMemberAdapter memberAdapter;
    /**
     * Holds one header label per row of the sorted list, index for index. It is rebuilt on each
     * load and read by the decoration callbacks.
     */
    private List<String> sectionList = new ArrayList<>();

    /**
     * Stores the conversation under the "CONVERSATION" key, which onActivityCreated reads back.
     * The fragment therefore has to be built here: a bare constructor leaves getArguments() empty.
     */
    public static GroupMembersFragment newInstance(@NonNull Conversation conversation) {
        Bundle args = new Bundle();
        args.putParcelable("CONVERSATION", conversation);
        GroupMembersFragment fragment = new GroupMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only inflates the layout. All setup waits for onActivityCreated, when getView() returns this
     * layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_group_members, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so member events are handled only
        // while the view exists.
        EventBusManager.registerSubscriber(this);
        conversation = getArguments().getParcelable("CONVERSATION");
        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_group_members), true);
        RecyclerView rvMembers = (RecyclerView) $(getView(), R.id.rv_members);
        LinearLayout bottomContainer = (LinearLayout) $(getView(), R.id.ll_bottom_container);
        // The bottom action bar starts hidden, and nothing in this class makes it visible again.
        bottomContainer.setVisibility(View.GONE);
        $(getView(), R.id.tv_transfer_owner).setOnClickListener(this);
        $(getView(), R.id.tv_invite_member).setOnClickListener(this);
        $(getView(), R.id.tv_delete_member).setOnClickListener(this);
        memberAdapter = new GroupMemberAdapter();
        memberAdapter.setShowIdentityTipView(true);
        rvMembers.setLayoutManager(new LinearLayoutManager(getContext()));
        // The decoration is added before any data arrives. Its callbacks return null until the
        // first load fills sectionList.
        initDecoration(rvMembers);
        memberAdapter.setSelectMode(GroupMemberAdapter.SelectMode.NONE);
        rvMembers.setAdapter(memberAdapter);
        // The loading layout must be set up before loadGroupMembers, which immediately shows its
        // loading state.
        initLoadingLayout(R.id.ll_loading);
        loadGroupMembers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregisterSubscriber(this);
    }

    @Subscribe
    public void onEvent(MemberOperationEvent event) {
        // Any MemberOperationEvent, whatever it carries, triggers a full reload rather than a
        // local update of the list.
        loadGroupMembers();
    }

    private void initDecoration(@NonNull RecyclerView recycleView) {
        recycleView.addItemDecoration(SectionDecoration.Builder.init(new SectionDecoration.GroupListener() {
            @Override
            public String getGroupName(int position) {
                // Positions outside sectionList get no name, whether negative or at least its
                // size. For example, with 3 entries, positions 3 and up return null.
                if (position < 0) {
                    return null;
                }
                return sectionList.size() > position ? sectionList.get(position) : null;
            }

            @Override
            public View getGroupView(int position) {
                if (position < 0) {
                    return null;
                }
                if (sectionList.size() > position) {
                    // Inflates a fresh header layout on every call and returns only its TextView,
                    // labelled with this position's section.
                    View view = getLayoutInflater().inflate(R.layout.implus_recycle_item_decoration, null, false);
                    TextView tvContent = (TextView) FindViewUtils.findView(view, R.id.tv_decoration);
                    tvContent.setText(sectionList.get(position));
                    return tvContent;
                } else {
                    return null;
                }
            }
        }).setGroupHeight(DensityUtils.dp2px(getContext(), 40)).build());
    }

    private void loadGroupMembers() {
        // Shows the loading state before the query starts; each outcome below hides it again on
        // the UI thread.
        showLoadingLayoutLoading();
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // The conversation's partner id is passed as the group identifier for the member
                // query.
                IMPlusClient.getService(IMPlusContactService.class).queryAllGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(StatusCode status, final List<GroupMember> members, String msg) {
                        // A failed status, a null list or an empty list all end in the no-data
                        // state. In that case the flags, the adapter contents and sectionList from
                        // any earlier load stay as they were.
                        if (status != StatusCode.SUCCESS || members == null || members.size() <= 0) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingLayout();
                                    showLoadingLayoutNoData();
                                }
                            });

                            return;
                        }
                        // The callback's thread is not assumed to be the UI thread, so every field
                        // and view update is posted there.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingLayout();
                                // Ownership is computed from the raw list before sorting, since
                                // the check does not depend on order.
                                isOwner = isGroupOwner(members);
                                List<GroupMember> sortedMembers = sortByIdentity(members);
                                // Must be given the sorted list, the same one handed to the
                                // adapter, so that header index i labels row i.
                                setSectionList(sortedMembers);
                                memberAdapter.updateMembers(sortedMembers);
                                // The title uses the sorted list's size. For example, 5 members
                                // append "(5)" to the label.
                                updateTitle(sortedMembers.size());
                                // Computed from the original list; inviteAgentServer reads this
                                // flag later.
                                isAgentServerInGroup = GroupMembersUtils.isAgentServerExist(members);
                            }
                        });
                    }
                });
            }
        });

    }

    private boolean isGroupOwner(List<GroupMember> members) {
        // A null or empty list means the user is not the owner.
        if (members == null || members.size() <= 0) {
            return false;
        }
        // A member qualifies only if its user id equals the current account's uid, ignoring case,
        // and it passes the master vendor agent check. The first match returns true.
        for (GroupMember member : members) {
            // 群主服务员
            if (IMPlusAccountManager.getInstance().getUid().equalsIgnoreCase(member.getUserId()) && GroupMembersUtils.isMasterVendorAgent(member)) {
                return true;
            }
        }
        return false;
    }

    public void updateTitle(int memberCount) {
        String title = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_group_members);
        // A count of 0 or less keeps the plain label with no "(0)" suffix. A count of 3 gives the
        // label followed by "(3)".
        if (memberCount > 0) {
            title += String.format("(%d)", memberCount);
        }
        // Passes the built string to BaseFragment's updateTitle; this overload only takes a member
        // count.
        super.updateTitle(title);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id of the three buttons registered in onActivityCreated; any
        // other id is ignored.
        int viewId = view.getId();
        if (viewId == R.id.tv_transfer_owner) {
            handleTransferOwner();
        } else if (viewId == R.id.tv_invite_member) {
            handleInviteMember();
        } else if (viewId == R.id.tv_delete_member) {
            handleDeleteMember();
        }
    }

    private void handleTransferOwner() {
        // O2B conversations refuse the transfer outright, before ownership is checked.
        if (conversation.getDirection() == ConversationDirection.O2B) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_support_show_transfer));
        } else {
            if (isOwner) {
                addFragmentWithBottomInAnim(TransferOwnerFragment.newInstance(conversation, false), this);
            } else {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_only_main_customer_can_transfer));
            }
        }

        // Logged on every click, whichever branch ran, together with the current isOwner value.
        LogTraceUtils.logConversationOwnerView(conversation, isOwner, "chat_setting");
    }

    private void handleInviteMember() {
        // Whether the invite action is allowed is decided per biz type by IMPlusSettingManager.
        boolean isInvitePageVisible = IMPlusSettingManager.getInstance().isInvitePageShown(conversation.getBizType());

        if (!isInvitePageVisible) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_support_show_invite));
        } else {
            // 是否支持显示邀请页
            showInviteBottomDialog();
        }

        // The page view is logged even when the invite was refused.
        LogTraceUtils.logConversationPageView(conversation, "group_member");
    }

    private void handleDeleteMember() {
        // Uses the same gate as transfer: the O2B direction is checked first, then ownership.
        if (conversation.getDirection() == ConversationDirection.O2B) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_support_show_delete));
        } else {
            if (isOwner) {
                addFragmentWithBottomInAnim(DeleteMemberFragment.newInstance(conversation), this);
            } else {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_only_main_customer_can_remove));
            }
        }

        // Logged on every click, together with the current isOwner value.
        LogTraceUtils.logConversationOwnerPage(conversation, isOwner, "group_member");
    }

    /**
     * set section decoration group name
     *
     * @param list
     */
    private void setSectionList(List<GroupMember> list) {
        // Clearing first makes a reload replace the labels rather than append to them. Each member
        // gets exactly one label, chosen in this order: the two agent checks, then customer, then
        // robot, else other. So sectionList ends up the same size as the list.
        sectionList.clear();
        for (GroupMember member : list) {
            if (GroupMembersUtils.isVendorAgent(member) || GroupMembersUtils.isCtripAgent(member)) {
                sectionList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_customer_service));
                continue;
            }
            if (GroupMembersUtils.isCustomer(member)) {
                sectionList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_visitor));
                continue;
            }
            if (GroupMembersUtils.isRobot(member)) {
                sectionList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_rebot));
                continue;
            }
            sectionList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_other));
        }
    }

    /**
     * parse customer invite config if not customer invite vendor , then direct to InviteMemberActivity
     */
    private void showInviteBottomDialog() {
        // 是否支持客人邀请
        boolean customerInviteAllowed = IMPlusSettingManager.getInstance().isCustomerInviteAllowed(conversation.getBizType());
        // When customer invite is off, no dialog appears and the flow goes straight to the vendor
        // invite, which still requires isOwner.
        if (customerInviteAllowed) {
            // Controls whether the dialog offers the vendor choice.
            boolean isSupportInviteVendor = IMPlusSettingManager.getInstance().isCustomerInviteVisible(conversation.getBizType());
            // 可以邀请商家
            InviteBottomDialog dialog = new InviteBottomDialog(getContext());
            dialog.setSupportInviteVendor(isSupportInviteVendor);
            dialog.setInviteClickListener(new InviteBottomDialog.OnInviteClickListener() {
                @Override
                public void onAgentClick() {
                    inviteAgentServer();
                }

                @Override
                public void onVendorClick() {
                    inviteVendorServer();
                }
            });
            dialog.show();
        } else {
            inviteVendorServer();
        }
    }

    /**
     * invite ctrip agent server; if ctrip-agent-service exists show a toast, else invite one
     */
    private void inviteAgentServer() {
        // Uses the flag from the last successful load, which is false before any load has
        // finished.
        if (isAgentServerInGroup) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_ctrip_customer_service_already_in_group));
        } else {
            StartChatC2ORequestParam param = new StartChatC2ORequestParam();
            param.setCustomerUid(conversation.getCustomerUid());
            // The partner id must parse as a long, or Long.parseLong throws NumberFormatException.
            param.setGroupId(Long.parseLong(conversation.getPartnerId()));
            param.setInitiator(StartChatC2ORequestParam.Initiator.CUSTOMER);
            param.setServiceType(conversation.getBizType());
            param.setSessionId(conversation.getSessionId());
            param.setThreadId(conversation.getThreadId());
            // The request is handed to whichever subscriber handles InviteAgentEvent. The host
            // activity is then finished, so this screen closes once the event is posted.
            EventBusManager.postEventOnUiThread(new InviteAgentEvent(param));
            getActivity().finish();
        }
    }

    /**
     * invite vendor server,if customer isn't group owner then toast cant invite else direct to InviteMemberActivity
     */
    private void inviteVendorServer() {
        // Only an owner reaches InviteMemberActivity; everyone else sees a toast.
        if (isOwner) {
            InviteMemberActivity.startInviteActivity(getActivity(), conversation);
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_only_main_customer_can_invite));
        }
    }

    /**
     * sort group members by role:
     * master agent/master ctrip agent, ordinary agent/ordinary ctrip,end tourist,robot,others
     *
     * @param list
     * @return List<GroupMember>
     */
    private List<GroupMember> sortByIdentity(List<GroupMember> list) {
        // Builds a new list and leaves the input unchanged. Five passes append members by
        // category, keeping input order within each category.
        List<GroupMember> result = new ArrayList<>();
        //first add master agent to sorted list
        for (GroupMember member : list) {
            if (GroupMembersUtils.isMasterVendorAgent(member) ||
                    GroupMembersUtils.isMasterCtripAgent(member)) {
                result.add(member);
            }
        }

        //second add ordinary agent to sorted list
        for (GroupMember member : list) {
            if (GroupMembersUtils.isOrdinaryVendorAgent(member) ||
                    GroupMembersUtils.isOrdinaryCtripAgent(member)) {
                result.add(member);
            }
        }

        //third add end tourist to sorted list
        for (GroupMember member : list) {
            if (GroupMembersUtils.isCustomer(member)) {
                result.add(member);
            }
        }

        //four add robot to sorted list
        for (GroupMember member : list) {
            if (GroupMembersUtils.isRobot(member)) {
                result.add(member);
            }
        }

        //five add others to sorted list
        for (GroupMember member : list) {
            // Catches every member that no earlier pass added. For example, [customer A, ordinary
            // agent B, master agent C, robot D, other E] becomes [C, B, A, D, E]. contains()
            // compares with equals, so a member equal to one already in result is skipped here.
            if (!result.contains(member)) {
                result.add(member);
            }
        }

        return result;
    }
}
