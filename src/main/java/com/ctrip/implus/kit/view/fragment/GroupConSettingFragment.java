/*
 * Builds the settings screen for one group conversation. It looks the conversation up by key,
 * shows or hides rows by direction and by per-biz-type settings, and lists members in a
 * four-column grid. Member data is fetched on background threads and applied on the UI thread.
 * There it sets isOwner, the agent-in-group flag, and the ordinary-agent count and uid, which the
 * transfer, delete, invite and exit paths read. Exiting runs a confirm dialog, then an optional
 * role handover or score check, then a service call; on success it posts FinishChatEvent and
 * dismisses the fragment. The fragment listens on the event bus from onActivityCreated until
 * onDestroyView.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.MemberGridAdapter;
import com.ctrip.implus.kit.events.FinishChatEvent;
import com.ctrip.implus.kit.events.InviteAgentEvent;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.activity.InviteMemberActivity;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.dialog.InviteBottomDialog;
import com.ctrip.implus.kit.view.widget.dialog.ScoreDialog;
import com.ctrip.implus.kit.view.widget.loadinglayout.LoadingLayout;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.FakeGroupMemberAdd;
import com.ctrip.implus.lib.model.FakeGroupMemberDel;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 类描述：群聊设置的fragment
 *
 */
public class GroupConSettingFragment extends BaseFragment implements View.OnClickListener, MemberGridAdapter.ExtraClickListener {

    /**
     * Both flags are read once for the conversation's biz type in onActivityCreated.
     * isSupportInvite also decides whether sortByIdentity appends the add placeholder.
     */
    private boolean isSupportInvite;
    private boolean isSupportScoreWhenClose;

    /**
     * Resolved from ConversationRecord in onActivityCreated. Only checkScoreStatus and
     * fetchMembers test it for null; every other method dereferences it directly.
     */
    private Conversation conversation;

    /**
     * Both values are reset by every sortByIdentity call. The uid holds the single ordinary
     * agent's id when exactly one ordinary agent exists and is empty otherwise; before the first
     * load it is null. The exit dialog uses it to choose the handover path.
     */
    private String theOnlyOneOrdinaryServerUid;
    private int ordinaryServerSize;

    /**
     * 成员列表
     **/
    private RecyclerView recyclerView;
    /**
     * Receives the sorted, capped member list and has this fragment registered as its extra-click
     * listener for the placeholder cells.
     */
    private MemberGridAdapter memberAdapter;

    /**
     * 显示成员数目
     **/
    private LinearLayout llNumberView;
    private TextView membersNumberView;

    /**
     * 退出群聊
     **/
    private TextView exitGroupView;
    /**
     * Shown in its loading state by requestGroupMembers, hidden after a successful load, and
     * switched to error state 2 when a load fails or returns no members.
     */
    private LoadingLayout loadingLayout;

    /**
     * 标记人工客服是否存在
     **/
    private boolean isAgentServerInGroup;

    /**
     * 标记当前用户是否是本群的主商户
     **/
    private boolean isOwner;

    /**
     * Column count for the grid. The six-member cap plus up to two placeholders gives at most
     * eight cells, which is two full rows.
     */
    protected int ITEMS_NUM_ROW = 4;


    /**
     * Stores the string under "CONVERSATION", the same key onActivityCreated reads. Callers must
     * pass a key that ConversationRecord can resolve.
     */
    public static GroupConSettingFragment newInstance(String conversation) {
        Bundle arguments = new Bundle();
        arguments.putString("CONVERSATION", conversation);
        GroupConSettingFragment fragment = new GroupConSettingFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_group_con_setting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so MemberOperationEvent is delivered
        // only while the view exists.
        EventBusManager.registerSubscriber(GroupConSettingFragment.this);
        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_conversation_setting), true);
        String conversationKey = getArguments().getString("CONVERSATION");


        loadingLayout = (LoadingLayout) $(getView(), R.id.ll_loading);
        recyclerView = (RecyclerView) $(getView(), R.id.gv_members);
        llNumberView = (LinearLayout) $(getView(), R.id.ll_members_num);
        membersNumberView = (TextView) $(getView(), R.id.tv_members_num);
        exitGroupView = (TextView) $(getView(), R.id.tv_exit_group);
        RelativeLayout rlTransferGroup = (RelativeLayout) $(getView(), R.id.rl_transfer_owner);
        rlTransferGroup.setOnClickListener(this);

        RelativeLayout copyAndCreate = (RelativeLayout) $(getView(), R.id.rl_copy_and_create);
        copyAndCreate.setOnClickListener(this);

        llNumberView.setOnClickListener(this);
        exitGroupView.setOnClickListener(this);


        // The next lines dereference this result at once, so the argument key must resolve to a
        // stored conversation or the screen fails to build.
        conversation = ConversationRecord.getInstance().getConversation(conversationKey);


        //群标题 相关订单
        RelativeLayout rlGroupTitle = (RelativeLayout) $(getView(), R.id.rl_group_title);
        RelativeLayout rlRelatedOrder = (RelativeLayout) $(getView(), R.id.rl_related_order);
        // B2MC groups hide the transfer-owner row and show the title and related-order rows; every
        // other direction does the reverse.
        if (conversation.getDirection() == ConversationDirection.B2MC) {
            rlTransferGroup.setVisibility(View.GONE);
            rlGroupTitle.setVisibility(View.VISIBLE);
            rlRelatedOrder.setVisibility(View.VISIBLE);
            TextView groupTitleValue = (TextView) $(getView(), R.id.tv_group_title);
            groupTitleValue.setText(conversation.getTitle());
            TextView relatedOrderValue = (TextView) $(getView(), R.id.tv_related_order);
            relatedOrderValue.setText(conversation.getRelationOrderId());
        } else {
            rlTransferGroup.setVisibility(View.VISIBLE);
            rlGroupTitle.setVisibility(View.GONE);
            rlRelatedOrder.setVisibility(View.GONE);
        }

        memberAdapter = new MemberGridAdapter(getContext());
        memberAdapter.setExtraClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ITEMS_NUM_ROW));
        recyclerView.setAdapter(memberAdapter);

        isSupportScoreWhenClose = IMPlusSettingManager.getInstance().isSupportScoreWhenClose(conversation.getBizType());
        isSupportInvite = IMPlusSettingManager.getInstance().isSupportInvite(conversation.getBizType());
        // The copy-and-create row appears only when the biz type has at least one copy-and-create
        // config.
        if (CollectionUtils.isEmpty(IMPlusSettingManager.getInstance().getCopyAndCreateConfigs(conversation.getBizType()))) {
            copyAndCreate.setVisibility(View.GONE);
        } else {
            copyAndCreate.setVisibility(View.VISIBLE);
        }

        // Starts the asynchronous member load. Until it completes, isOwner stays false, the
        // ordinary-agent count stays 0 and the uid stays null, so early taps on transfer, delete
        // or invite are treated as coming from a non-owner.
        requestGroupMembers();

        // 根据当前服务角色决定是否显示退群按钮
        if (conversation.getCurrentServiceRole() == 1) {
            // Role 1 checks the master-agent exit setting and role 2 the ordinary-agent setting;
            // any other role shows the button outright. No branch here hides it, so only
            // refreshExitGroupView, after members load, may hide it for a B2MC owner.
            if (IMPlusSettingManager.getInstance().isMasterAgentCanExitGroup(conversation.getBizType())) {
                exitGroupView.setVisibility(View.VISIBLE);
            }
        } else if (conversation.getCurrentServiceRole() == 2) {
            if (IMPlusSettingManager.getInstance().isOrdinaryAgentCanExitGroup(conversation.getBizType())) {
                exitGroupView.setVisibility(View.VISIBLE);
            }
        } else {
            exitGroupView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id. The members row opens the full member list, and copy-and-create
        // opens InviteMemberFragment; both are added on top of this fragment.
        int id = v.getId();
        if (id == R.id.ll_members_num) {
            addFragment(GroupMembersFragment.newInstance(conversation), this);
            LogTraceUtils.logGroupMembersClick(conversation);
        } else if (id == R.id.rl_transfer_owner) {
            handleTransferOwner();
        } else if (id == R.id.tv_exit_group) {
            handleExitGroup();
        } else if (id == R.id.rl_copy_and_create) {
            addFragment(InviteMemberFragment.newInstance(conversation), this);
        }
    }

    /**
     * O2B conversations get an unsupported toast, owners open TransferOwnerFragment with the flag
     * false, and everyone else gets an owner-only toast. The trace is logged in all three cases
     * together with the current isOwner value.
     */
    private void handleTransferOwner() {
        if (conversation.getDirection() == ConversationDirection.O2B) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_support_show_transfer));
        } else if (isOwner) {
            addFragment(TransferOwnerFragment.newInstance(conversation, false), this);
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_only_main_customer_can_transfer));
        }

        LogTraceUtils.logTransferOwnerClick(conversation, isOwner, "chat_setting");
    }


    /**
     * Follows the same three-way rule as transfer, but opens DeleteMemberFragment with a bottom-in
     * animation. It is reached through the delete placeholder, which sortByIdentity adds only for
     * owners.
     */
    private void handleDeleteMember() {
        if (conversation.getDirection() == ConversationDirection.O2B) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_support_show_delete));
        } else if (isOwner) {
            addFragmentWithBottomInAnim(DeleteMemberFragment.newInstance(conversation), this);
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_only_main_customer_can_remove));
        }

        LogTraceUtils.logDeleteMemberClick(conversation, isOwner, "chat_setting");
    }

    private void handleExitGroup() {

        L.d("conversation bizType=" + conversation.getBizType() + ";direction=" + conversation.getDirection());


        AgentInfo mAgentInfo = AgentRecord.getInstance().getAgentInfoByUid(IMPlusAccountManager.getInstance().getUid());
        // A handover check applies only when the current agent's info lists this biz type among
        // its C2B close-transfer biz types and the direction is C2B or B2C. Example: an owner with
        // ordinaryServerSize 2 is sent to TransferOwnerFragment with the flag true; with size 1,
        // or as a non-owner, the confirm dialog appears instead.
        if (null != mAgentInfo
                &&
                mAgentInfo.getC2BCloseTransferMasterAgentBizTypes().contains(conversation.getBizType())
                &&
                ((conversation.getDirection() == ConversationDirection.C2B) || (conversation.getDirection() == ConversationDirection.B2C))) {

            // 如果自己是主商户 ，且其他客服超过一个则需要转移主客服角色再退出
            if (isOwner && ordinaryServerSize > 1) {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_transfer_master_exit_group));
                addFragment(TransferOwnerFragment.newInstance(conversation, true), this);
            } else {
                showExitGroupDialog();
            }
            // Because of this return, the exit-click trace at the end is written only when the
            // outer condition fails.
            return;
        } else {
            showExitGroupDialog();
        }


        LogTraceUtils.logExitGroupClick(conversation, "chat_setting");
    }

    @Override
    public void onInviteMemberClick() {
        // The add placeholder shows only when invites are supported and the user is the owner, yet
        // handleInviteMember still checks isSupportInvite itself.
        handleInviteMember();
    }

    private void handleInviteMember() {
        if (!isSupportInvite) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_support_show_invite));
        } else {
            showInviteBottomDialog();
        }

        // Logged whether or not invites are supported.
        LogTraceUtils.logInviteMemberClick(conversation, "chat_setting");
    }

    @Override
    public void onDeleteMemberClick() {
        handleDeleteMember();
    }

    /**
     * Agent support wins. When agents can be invited, a bottom dialog offers the agent choice and,
     * if enabled, the vendor choice. With vendor support alone it skips the dialog and goes
     * straight to the vendor flow. With neither, it shows the unsupported toast.
     */
    private void showInviteBottomDialog() {
        String bizType = conversation.getBizType();
        boolean isSupportAgent = IMPlusSettingManager.getInstance().isSupportInviteAgent(bizType);
        boolean isSupportVendor = IMPlusSettingManager.getInstance().isSupportInviteVendor(bizType);
        if (isSupportAgent) {
            InviteBottomDialog inviteDialog = new InviteBottomDialog(getContext());
            inviteDialog.setSupportInviteVendor(isSupportVendor);
            inviteDialog.setInviteClickListener(new InviteBottomDialog.OnInviteClickListener() {
                @Override
                public void onAgentClick() {
                    inviteAgentServer();
                }

                @Override
                public void onVendorClick() {
                    inviteVendorServer();
                }
            });
            inviteDialog.show();
        } else if (isSupportVendor) {
            inviteVendorServer();
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_support_show_invite));
        }
    }

    /**
     * isAgentServerInGroup comes from the latest full member load. Otherwise it builds a request
     * from the conversation, posts it as InviteAgentEvent and finishes the hosting activity. The
     * partner id must parse as a long, or Long.parseLong throws NumberFormatException.
     */
    private void inviteAgentServer() {
        if (isAgentServerInGroup) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_ctrip_customer_service_already_in_group));
        } else {
            StartChatC2ORequestParam param = new StartChatC2ORequestParam();
            param.setCustomerUid(conversation.getCustomerUid());
            param.setGroupId(Long.parseLong(conversation.getPartnerId()));
            param.setInitiator(StartChatC2ORequestParam.Initiator.CUSTOMER);
            param.setServiceType(conversation.getBizType());
            param.setSessionId(conversation.getSessionId());
            param.setThreadId(conversation.getThreadId());
            EventBusManager.postEvent(new InviteAgentEvent(param));
            getActivity().finish();
        }
    }


    /**
     * Only the group owner may open the vendor invite screen; others get a toast.
     */
    private void inviteVendorServer() {
        if (isOwner) {
            InviteMemberActivity.startInviteActivity(getActivity(), conversation);
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_only_main_customer_can_invite));
        }
    }

    private void showExitGroupDialog() {
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
        builder.setPostiveText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_exit)).setNegativeText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_cancel));
        // The dialog body shows the conversation title, and the confirm button is labelled exit.
        builder.setDialogContext(conversation.getTitle());
        builder.setDialogTitle(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_exit_group)).setBackable(true).setSpaceable(true).setHasTitle(true);
        DialogModel model = builder.creat();

        DialogCallBackContainer container = new DialogCallBackContainer();
        // Example: an owner whose group holds self as master plus one ordinary agent O1 has O1's
        // uid stored, so confirming hands the role to O1 and closes without the score check. With
        // two ordinary agents the uid is empty, and the score-then-close path runs.
        container.positiveClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
                // 如果是主商户，且其他客服只有一个，则先转移角色再退群
                if (isOwner && !TextUtils.isEmpty(theOnlyOneOrdinaryServerUid)) {
                    transferOwnerThenClose();

                } else {
                    pushScoreWhenClose();
                }

            }
        };
        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), model, container, this, null);
    }

    private void transferOwnerThenClose() {
        // Runs sendToConversation with the single ordinary agent's uid off the UI thread. Only a
        // SUCCESS status goes on to closeConversation; any other status shows the exit-failed
        // toast and stops.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusConversationService.class).sendToConversation(conversation, theOnlyOneOrdinaryServerUid, new ResultCallBack<Object>() {
                    @Override
                    public void onResult(ResultCallBack.StatusCode statusCode, Object o, String s) {
                        if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
                            closeConversation();
                        } else {
                            ToastUtils.showShortToast(GroupConSettingFragment.this.getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_exit_group_failed));
                        }
                    }
                });
            }
        });
    }

    private void pushScoreWhenClose() {

        // The score check runs only when the biz type supports scoring on close and the current
        // service role is 1. Its callback ignores the status and always closes, so scoring never
        // blocks the exit once the callback fires.
        if (isSupportScoreWhenClose && conversation.getCurrentServiceRole() == 1) {
            checkScoreStatus(new ResultCallBack() {
                @Override
                public void onResult(StatusCode statusCode, Object o, String s) {
                    closeConversation();
                }
            });
        } else {
            closeConversation();
        }
    }

    /**
     * 检查用户是否完成了评分；完成或查询失败的话Toast提示并继续回调，没有完成的话进行评分流程
     */
    private void checkScoreStatus(ResultCallBack pushCallback) {
        // Returns without calling pushCallback when the conversation or its session id is missing,
        // so in that case pushScoreWhenClose never reaches closeConversation.
        if (null == conversation) {
            return;
        }
        String sessionId = conversation.getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        IMPlusClient.getService(IMPlusChatService.class).getScoreStatus(sessionId, new ResultCallBack<ScoreStatusInfo>() {
            @Override
            public void onResult(final StatusCode statusCode, final ScoreStatusInfo scoreStatus, String s) {
                // Moved to the UI thread because every branch shows a toast or the score dialog.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed query and an already-assessed session behave alike: both show
                        // the already-scored toast and report SUCCESS to pushCallback, so the exit
                        // proceeds. Only an unassessed session opens the score dialog, which then
                        // owns the callback.
                        if (statusCode == StatusCode.SUCCESS && null != scoreStatus) {
                            if (scoreStatus.isAssessed()) {
                                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_score_already));
                                if (null != pushCallback) {
                                    pushCallback.onResult(StatusCode.SUCCESS, null, null);
                                }
                            } else {
                                // B2B conversations pass extraStr3 as the agent id argument; all
                                // other directions pass the Ctrip agent id.
                                if (conversation.getDirection() == ConversationDirection.B2B) {
                                    showScoreView(scoreStatus, conversation.getExtraStr3(), pushCallback);
                                } else {
                                    showScoreView(scoreStatus, conversation.getCtripAgentId(), pushCallback);
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_score_already));
                            if (null != pushCallback) {
                                pushCallback.onResult(StatusCode.SUCCESS, null, null);
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * 展示评分控件
     */
    private void showScoreView(ScoreStatusInfo scoreStatusInfo, String ctripAgentId, ResultCallBack callBack) {
        // Tags the score status with trigger source "end" and hands the close callback to the
        // dialog. Whether the exit continues after scoring therefore depends on the dialog
        // invoking that callback.
        scoreStatusInfo.setTriggerSource("end");
        ScoreDialog scoreDialog = new ScoreDialog(this.getContext(), conversation, "INSERVICE", ctripAgentId);
        scoreDialog.initData(scoreStatusInfo);
        scoreDialog.setScoreCallback(callBack);
        scoreDialog.requestScoreTags();
        scoreDialog.show();
    }

    private void closeConversation() {

        // Calls addMembers with the session id and a null third argument. The result is handled on
        // the UI thread: success posts FinishChatEvent, shows the exit-success toast and dismisses
        // this fragment, while any other status only shows the failure toast.
        IMPlusClient.getService(IMPlusConversationService.class).addMembers(conversation, conversation.getSessionId(), null, new ResultCallBack() {
            @Override
            public void onResult(final StatusCode statusCode, final Object o, String s) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == StatusCode.SUCCESS) {
                            EventBusManager.postEvent(new FinishChatEvent());
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_exit_group_success));
                            dismissSelf();
                        } else {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_exit_group_failed));
                        }
                    }
                });
            }
        });
    }

    @Subscribe
    public void onEvent(MemberOperationEvent event) {
        // FINISH_CONV closes the chat and this screen. Every other member operation triggers a
        // full member reload so the flags and grid stay current.
        if (event.getOperation() == MemberOperationEvent.Operation.FINISH_CONV) {
            EventBusManager.postEvent(new FinishChatEvent());
            dismissSelf();
        } else {
            loadGroupMembers();
        }
    }

    /**
     * Ignores the status, list and session id it receives and always performs a full reload. The
     * first fetch therefore only serves as a trigger, even when it fails.
     */
    private void reloadGroupMembers(ResultCallBack.StatusCode statusCode, List<GroupMember> members, String currentSessionId) {
        loadGroupMembers();
    }


    private void requestGroupMembers() {
        // Shows the loading state before the background fetch. If fetchMembers skips a non-group
        // conversation, nothing later hides this state.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.hideError();
        loadingLayout.showLoading();

        ThreadUtils.runOnBackgroundThread(() -> {
            fetchMembers();
        });
    }


    /**
     * 刷新群成员列表
     */
    private void loadGroupMembers() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // A load counts as successful only with SUCCESS and a non-empty list. An empty
                // group shows error state 2, just like a failed query.
                IMPlusClient.getService(IMPlusContactService.class).queryAllGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(StatusCode statusCode, final List<GroupMember> members, String extras) {
                        if (statusCode == StatusCode.SUCCESS && members != null && members.size() > 0) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.hideLoading();
                                    loadingLayout.setVisibility(View.GONE);
                                    // The steps below keep an order. isOwner is set before
                                    // sortByIdentity, because the sort reads it to add
                                    // placeholders and also resets the ordinary-agent count and
                                    // uid. The agent-in-group flag uses the full list, not the
                                    // capped one.
                                    updateNumberView(members.size());

                                    // 根据成员列表刷新 是否主客服标记
                                    isOwner = isGroupOwner(members);
                                    // 排序
                                    List<GroupMember> showMembers = sortByIdentity(members);

                                    memberAdapter.updateMembers(showMembers);
                                    // 刷新 是否人工客服在群里标记
                                    isAgentServerInGroup = GroupMembersUtils.isAgentServerExist(members);

                                    // Runs last so it sees the isOwner value just computed.
                                    refreshExitGroupView();
                                }
                            });

                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.showError(2);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void refreshExitGroupView() {
        // B2MC群聊中，主商户不显示"退群"
        if (conversation.getDirection() == ConversationDirection.B2MC && null != exitGroupView && exitGroupView.getVisibility() == View.VISIBLE) {
            if (isOwner) {
                if (null != exitGroupView) {
                    exitGroupView.setVisibility(View.GONE);
                }
            } else {
                if (null != exitGroupView) {
                    exitGroupView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void fetchMembers() {
        // Only group-type conversations query members. For any other type no query is made and the
        // loading state stays on screen.
        if (conversation != null && conversation.getType() == ConversationType.GROUP) {
            IMPlusClient.getService(IMPlusContactService.class).queryGroupMembers(conversation.getPartnerId(), (statusCode, groupMembers, currentSessionId) -> {
                reloadGroupMembers(statusCode, groupMembers, currentSessionId);
            });
        }
    }

    /**
     * 根据成员列表，判断当前用户是否为主商户
     */
    private boolean isGroupOwner(List<GroupMember> members) {
        // Matches the current uid against member ids ignoring case, and also requires the
        // master-vendor role. A master Ctrip agent with the same uid does not count as owner; an
        // empty or null list gives false.
        if (null != members && members.size() > 0) {
            for (GroupMember item : members) {
                if (IMPlusAccountManager.getInstance().getUid().equalsIgnoreCase(item.getUserId()) && GroupMembersUtils.isMasterVendorAgent(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateNumberView(int size) {
        String cntStr;
        // A positive size fills the count into the total-members format string; zero falls back to
        // the plain group-members label. loadGroupMembers only calls this with a non-empty list.
        if (size > 0) {
            cntStr = String.format(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_total_members), size);
        } else {
            cntStr = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_group_members);
        }
        membersNumberView.setText(cntStr);
    }

    /**
     * 排序规则：
     * 主客服，普通客服，用户，机器人，其他
     * 总人数超过6个时只显示前6个
     */
    private List<GroupMember> sortByIdentity(List<GroupMember> members) {
        // Example: members [customer C, ordinary O1, master M, robot R, other X] sort to [M, O1,
        // C, R, X], giving ordinaryServerSize 1 and uid O1. For an owner with invite support, the
        // shown list becomes those five plus add and delete placeholders.
        List<GroupMember> sortList = new ArrayList<>();

        //首先将客服主/普通放置顶端
        ordinaryServerSize = 0;
        theOnlyOneOrdinaryServerUid = "";
        for (GroupMember item : members) {
            if (GroupMembersUtils.isMasterVendorAgent(item) || GroupMembersUtils.isMasterCtripAgent(item)) {
                sortList.add(item);
            }
        }

        for (GroupMember item : members) {
            if (GroupMembersUtils.isOrdinaryVendorAgent(item) || GroupMembersUtils.isOrdinaryCtripAgent(item)) {
                sortList.add(item);
                ordinaryServerSize++;
            }
        }
        // The single ordinary agent is the last item added so far, because the ordinary loop
        // appended it right after the masters.
        if (ordinaryServerSize == 1) {
            theOnlyOneOrdinaryServerUid = sortList.get(sortList.size() - 1).getUserId();
        }

        //用户
        for (GroupMember item : members) {
            if (GroupMembersUtils.isCustomer(item)) {
                sortList.add(item);
            }
        }

        //机器人
        for (GroupMember item : members) {
            if (GroupMembersUtils.isRobot(item)) {
                sortList.add(item);
            }
        }

        //其他角色
        for (GroupMember item : members) {
            // Skips members already placed by the earlier loops. List.contains compares with
            // equals, so this relies on GroupMember equality.
            if (sortList.contains(item)) {
                continue;
            }
            sortList.add(item);
        }

        List<GroupMember> showList = new ArrayList<>();

        // Caps the real members at six after sorting. With nine members, the three lowest-ranked
        // are dropped from the grid, though the count label still shows nine.
        if (sortList.size() > 6) {//大于固定显示的个数
            showList.addAll(sortList.subList(0, 6));
        } else {
            showList.addAll(sortList);
        }

        // 增加+/-
        if (isSupportInvite && isOwner) {
            GroupMember addMember = new FakeGroupMemberAdd();
            showList.add(addMember);
        }

        if (isOwner) {
            GroupMember deleteMember = new FakeGroupMemberDel();
            showList.add(deleteMember);
        }
        return showList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onActivityCreated, so no events reach the fragment after its
        // view is destroyed.
        EventBusManager.unregisterSubscriber(GroupConSettingFragment.this);
    }
}
