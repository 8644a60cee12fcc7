/*
 * Runs a group chat screen on top of BaseChatFragment, with GroupChatPresenter as its presenter.
 * Toolbar buttons start the close and settings actions. The close action first loads the group
 * member list, then hands it to a handler chosen by an operation code. Each handler decides what
 * to do from whether the current user is the master vendor agent and how many ordinary vendor
 * agents are in the group. It stores that count and, when exactly one ordinary agent exists, that
 * agent's uid; the finish dialog reads both later. When the conversation is ready, the fragment
 * fetches chat detail into itemInfo for input predictions and sets up translation guidance and the
 * score button. Service callbacks are moved onto the UI thread before they touch views.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.GroupChatPresenter;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.activity.GroupConSettingActivity;
import com.ctrip.implus.kit.view.activity.InviteMemberActivity;
import com.ctrip.implus.kit.view.activity.TranslateGuidanceActivity;
import com.ctrip.implus.kit.view.widget.dialog.CustomerInfoDialog;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.dialog.InviteBottomDialog;
import com.ctrip.implus.kit.view.widget.dialog.ScoreDialog;
import com.ctrip.implus.kit.view.widget.morepanel.report.ReportFragment;
import com.ctrip.implus.kit.view.widget.toolbar.OptionButton;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.database.record.GroupMemberRecord;
import com.ctrip.implus.lib.logtrace.LogTraceManager;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InputPrediction;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.ReportInfoModel;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.Constants;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every view change made from a service or presenter callback goes through
 * ThreadUtils.runOnUiThread, so these methods can be called from any thread.
 */
public class GroupChatFragment extends BaseChatFragment {

    /**
     * These operation codes travel from requestGroupMembersThenOperation to loadGroupMembers,
     * which uses them to pick the handler once the member list has arrived.
     */
    private static final int TRANSFER_MASTER_THEN_CLOSE_OPERATE = 0; //主客服转主客服tip转移, 然后关闭会话
    private static final int INVITE_MEMBER_OPERATE = 1; //邀请成员
    private static final int B2B_CON_MASTER_TIP_OPERATE = 2; //B2B主客服群聊tip操作
    private static final int B2MC_CON_CLOSE_OPERATE = 3; //B2MC主客服群聊tip操作

    /**
     * Count of ordinary vendor agents from the latest member-list check in transferMasterThenClose
     * or b2bCloseConversation. The positive button of showFinishGroupDialog reads it to choose
     * between transfer-then-close and a plain close.
     */
    private int ordinaryServerSize;
    /**
     * Set only when exactly one ordinary vendor agent was found. transferOwnerThenClose passes it
     * as the target uid to sendToConversation.
     */
    private String theOnlyOneOrdinaryServerUid;
    /**
     * Chat detail from the latest getChatDetail call, or null when that call failed.
     * getInputPredictionList sends it with chat-mode prediction requests, and subclasses see it
     * through onChatDetailItemInfoReady.
     */
    protected ChatDetailItemInfo itemInfo;

    /**
     * Non-null while a customer info dialog is open. showCustomerInfoDialog builds no new dialog
     * until the finish listener clears this field.
     */
    private CustomerInfoDialog customerInfoDialog;

    /**
     * PARAM_TYPE 1 marks arguments that carry a whole Conversation parcel, unlike the partner-id
     * form below, which uses 2.
     */
    public static GroupChatFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", 1);
        args.putParcelable("CONVERSATION", conversation);
        GroupChatFragment fragment = new GroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * PARAM_TYPE 2 marks arguments that carry only a partner id under PARTNER_ID instead of a
     * Conversation.
     */
    public static GroupChatFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", 2);
        args.putString("PARTNER_ID", id);
        GroupChatFragment fragment = new GroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by handleChatDetailResult after every chat-detail response. The value is null when
     * the request failed. It does nothing here.
     */
    protected void onChatDetailItemInfoReady(ChatDetailItemInfo chatDetailItemInfo) {
        //由子类根据需求实现
    }

    /**
     * Returns at once if the title view does not exist yet. Otherwise it lets the base class
     * update the title, then adds the star badge and copies selected fields into this fragment's
     * conversation on the UI thread.
     */
    @Override
    public void updateTitle(Conversation con) {
        if (title == null) {
            return;
        }
        super.updateTitle(con);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inside this runnable, conversation means the fragment's field, so the star value
                // from con is copied into the fragment's own conversation.
                conversation.setStar(con.getStar());
                // A badge is drawn only for a star from 1 to starColors.length - 1, and the star
                // is used as the index into Constants.starColors. Star 0, a negative star, or a
                // star equal to the array length clears the drawable instead, which also avoids an
                // out-of-range index.
                if (con.getStar() > 0 && con.getStar() < Constants.starColors.length) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.OVAL);
                    drawable.setColor(Color.parseColor(Constants.starColors[con.getStar()]));
                    // Explicit bounds are needed because setCompoundDrawables, unlike the
                    // intrinsic-bounds variant, draws a drawable only at the bounds already set.
                    // The oval is 15dp square.
                    drawable.setBounds(0, 0, DensityUtils.dp2px(getContext(), 15), DensityUtils.dp2px(getContext(), 15));
                    title.setCompoundDrawables(null, null, drawable, null);
                    title.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 3));
                } else {
                    title.setCompoundDrawables(null, null, null, null);
                }

                // Only B2O and B2B conversations get their title, agent id and extraStr3 copied
                // into the fragment's conversation. Other directions keep the values they already
                // had.
                if (con.getDirection() == ConversationDirection.B2O
                        || con.getDirection() == ConversationDirection.B2B) {
                    GroupChatFragment.this.conversation.setTitle(con.getTitle());
                    GroupChatFragment.this.conversation.setCtripAgentId(con.getCtripAgentId());
                    GroupChatFragment.this.conversation.setExtraStr3(con.getExtraStr3());
                }

            }
        });
    }

    @Override
    protected ChatContact.IChatPresenter createPresenter() {
        return new GroupChatPresenter();
    }

    /**
     * Inside the runnable, conversation means this method's parameter, which hides the field. The
     * score button is wired again only when the refreshed conversation is non-null.
     */
    @Override
    public void onConversationRefresh(Conversation conversation) {
        super.onConversationRefresh(conversation);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conversation != null) {
                    setupScoreView();
                }
            }
        });
    }

    /**
     * Asks for confirmation before leaving the queue. Only the positive button has a callback. It
     * calls dropOutManual and skips the call if the presenter is already gone.
     */
    @Override
    public void showDropOutDialog() {
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
        DialogModel model = builder.setPostiveText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_ok))
                .setNegativeText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_cancel))
                .setDialogTitle(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_sure_exit_queue))
                .setBackable(true)
                .setSpaceable(true)
                .setHasTitle(true)
                .creat();
        DialogCallBackContainer container = new DialogCallBackContainer();
        container.positiveClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
                if (mPresenter != null) {
                    mPresenter.dropOutManual();
                }
            }
        };
        DialogManager.showDialogFragment(getAttachActivity().getSupportFragmentManager(),
                model, container, this, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void getInputPredictionList(int chatMode) {
        // chatMode 2 asks the chat service for predictions for this conversation and its itemInfo.
        // Any other mode asks the agent service for fast-reply contents that match the typed text.
        if (chatMode == 2) {
            // The text is captured before the asynchronous call, so the trace in
            // showChatPredictionList records the text that was actually queried, even if the input
            // bar changes meanwhile.
            final String input = inputBarText;
            IMPlusClient.getService(IMPlusChatService.class).getInputPredictions(input, conversation, itemInfo, new ResultCallBack<List<InputPrediction>>() {
                @Override
                public void onResult(StatusCode statusCode, List<InputPrediction> inputPredictions, String msg) {
                    showChatPredictionList(input, statusCode, inputPredictions, msg);
                }
            });
        } else {
            IMPlusClient.getService(IMPlusAgentService.class).getFastReplyContents("", inputBarText, new ResultCallBack<List<FastReplyContent>>() {
                @Override
                public void onResult(StatusCode statusCode, List<FastReplyContent> fastReplyContents, String msg) {
                    showAgentPredictionList(statusCode, fastReplyContents, msg);
                }
            });
        }
    }

    /**
     * Shows predictions only for a SUCCESS status and otherwise passes null. The true flag marks
     * this as chat-mode output.
     */
    private void showChatPredictionList(String input, ResultCallBack.StatusCode code, List<InputPrediction> inputPredictions, String msg) {
        if (mView != null) {
            mView.showPredictionList(code == ResultCallBack.StatusCode.SUCCESS ? inputPredictions : null, true);
        }

        // The trace is sent whether or not the request succeeded. result is "1" only when the
        // returned list is non-empty, whatever the status code was.
        HashMap paramsList = new HashMap<>();
        paramsList.put("biztype", conversation.getBizType()); //业务线
        paramsList.put("inputcontent", input); //输入文字
        paramsList.put("verdoragent", IMPlusAccountManager.getInstance().getUid()); //agent的uid
        paramsList.put("result", CollectionUtils.isEmpty(inputPredictions) ? "0" : "1"); //是否有联想

        LogTraceManager.getInstance().trace("174048", paramsList);
    }

    /**
     * Fast-reply results are converted to InputPrediction so the view can show them with the same
     * list as chat predictions. The false flag marks agent mode.
     */
    private void showAgentPredictionList(ResultCallBack.StatusCode code, List<FastReplyContent> fastReplyContents, String msg) {
        // A failed call and an empty or null list are handled the same way: the view gets null and
        // nothing is converted.
        if (code != ResultCallBack.StatusCode.SUCCESS || CollectionUtils.isEmpty(fastReplyContents)) {
            //数据为空
            if (mView != null) {
                mView.showPredictionList(null, false);
            }
            return;
        }
        //转换为InputPrediction
        List<InputPrediction> inputPredictions = new ArrayList<>();
        // Each reply becomes one prediction. Its keyword is the input bar text at the time the
        // reply arrives, and its question is the reply content. For example, three replies to
        // "hel" give three predictions, all with the keyword "hel".
        for (FastReplyContent fastReplyContent : fastReplyContents) {
            InputPrediction inputPrediction = new InputPrediction();
            inputPrediction.setKeyWord(inputBarText);
            inputPrediction.setQuestion(fastReplyContent.getContent());
            inputPredictions.add(inputPrediction);
        }
        if (mView != null) {
            mView.showPredictionList(inputPredictions, false);
        }
    }

    /**
     * 弹窗关闭后清空引用
     */
    private void clearCustomerInfoDialog() {
        // With the reference cleared, the next avatar click builds a new dialog; while it is set,
        // showCustomerInfoDialog does nothing.
        customerInfoDialog = null;
    }

    /**
     * Returns a new list in the same order as the input, holding only the members that
     * isOrdinaryVendorAgent accepts. It is empty when none match. Callers use its size and, when
     * the size is 1, its first element.
     */
    private List<GroupMember> getOrdinaryServer(List<GroupMember> gms) {
        List<GroupMember> temp = new ArrayList<>();
        for (GroupMember member : gms) {
            if (GroupMembersUtils.isOrdinaryVendorAgent(member)) {
                temp.add(member);
            }
        }
        return temp;
    }

    /**
     * The status, data and message from the member request are ignored. The member is read from
     * the local GroupMemberRecord by partner id and user id, and the method returns quietly if
     * that record has no such member.
     */
    private void showCustomerInfoDialog(final String userId, ResultCallBack.StatusCode code, Object obj, String msg) {
        GroupMember gm = GroupMemberRecord.getInstance().getGroupMember(conversation.getPartnerId(), userId);
        if (gm == null) {
            return;
        }
        if (customerInfoDialog == null) {
            // The remark button appears only when all three hold: customer info is editable for
            // this bizType, the member is a customer, and the conversation is not finished.
            boolean isShowRemarkButton =
                    IMPlusSettingManager.getInstance().isCustomerInfoEditable(conversation.getBizType()) && GroupMembersUtils.isCustomer(gm) && conversation.getStatus() != ConversationStatus.FINISH;
            customerInfoDialog = new CustomerInfoDialog(getContext(), isShowRemarkButton);
            customerInfoDialog.setCustomerInfo(gm, isSupportCustomerMoreInfoClick());
            customerInfoDialog.setBtnClickListener(new CustomerInfoDialog.OnBtnClickListener() {
                @Override
                public void onSetRemarkClick(String customerId) {
                    // The name edit screen gets both the customerId from the dialog and the userId
                    // of the avatar that was clicked.
                    NameEditFragment nameEditFragment = NameEditFragment.newInstance(customerId, userId);
                    addFragment(nameEditFragment, GroupChatFragment.this);
                }

                @Override
                public void onReportClick(ReportInfoModel reportInfoModel) {
                    // A null report model does nothing. Otherwise its fields are copied into
                    // ReportFragment params.
                    if (reportInfoModel != null) {
                        int flag = reportInfoModel.getFlag();
                        ReportFragment.Params params = new ReportFragment.Params();
                        params.setCustomerId(reportInfoModel.getCustomerUid());
                        params.setGid(reportInfoModel.getGid());
                        params.setReason(reportInfoModel.getReason());
                        params.setServiceType(reportInfoModel.getServiceType());
                        params.setSessionId(reportInfoModel.getSessionId());
                        // Flag 0 opens the fragment in report mode. Any other flag value sets
                        // report to false.
                        params.setReport(flag == 0);
                        addFragment(ReportFragment.newInstance(params), GroupChatFragment.this);
                    }
                }

                @Override
                public void onMoreInfoClick(String customerId) {
                    // The customerId argument is ignored. The userId captured from the avatar
                    // click is forwarded instead.
                    GroupChatFragment.this.onAvatarClickMoreInfo(userId);
                }
            });
            // Clearing the field when the dialog finishes lets a later avatar click open the
            // dialog again.
            customerInfoDialog.setOnFinishListener(() -> clearCustomerInfoDialog());
            customerInfoDialog.show(conversation.getSessionId(), conversation.getBizType());
        }
    }

    private void inviteAgentServer() {
        StartChatC2ORequestParam param = new StartChatC2ORequestParam();
        param.setCustomerUid(conversation.getCustomerUid());
        // The group id is the conversation's partner id parsed as a long. A partner id that is not
        // a decimal number makes parseLong throw NumberFormatException.
        param.setGroupId(Long.parseLong(conversation.getPartnerId()));
        param.setInitiator(StartChatC2ORequestParam.Initiator.CUSTOMER);
        param.setServiceType(conversation.getBizType());
        param.setSessionId(conversation.getSessionId());
        param.setThreadId(conversation.getThreadId());
        mPresenter.inviteOperatorServer(param);
    }

    /**
     * Only the group owner, meaning the current user as master vendor agent, may open the invite
     * screen. Anyone else only sees a toast.
     */
    private void inviteGroupMember(List<GroupMember> gms) {
        if (isGroupOwner(gms)) {
            InviteMemberActivity.startInviteActivity(getAttachActivity(), conversation);
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_only_main_customer_can_invite));
        }
    }

    /**
     * True only if some member's user id equals the current uid, ignoring case, and that same
     * member is a master vendor agent. A null or empty list gives false.
     */
    private boolean isGroupOwner(List<GroupMember> gms) {
        if (gms != null && gms.size() > 0) {
            for (GroupMember member : gms) {
                if (IMPlusAccountManager.getInstance().getUid().equalsIgnoreCase(member.getUserId()) && GroupMembersUtils.isMasterVendorAgent(member)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void handleChatDetailResult(ResultCallBack.StatusCode code, ChatDetailItemInfo info, String msg) {
        // A SUCCESS response stores info as it is, even if it is null. Any other status clears
        // itemInfo, so predictions never use detail from an earlier conversation state.
        if (code == ResultCallBack.StatusCode.SUCCESS) {
            itemInfo = info;
        } else {
            itemInfo = null;
        }
        onChatDetailItemInfoReady(itemInfo);
    }

    //关闭会话时按需先检查评分状态
    private void pushScoreWhenClose() {
        // When score-on-close is supported and the current service role is 1, the score status is
        // checked first. finishChat then runs from that check's callback, whatever status it
        // returned. In every other case the chat is finished at once.
        if (isSupportScoreWhenClose && conversation.getCurrentServiceRole() == 1) {
            mPresenter.checkScoreStatus(new ResultCallBack() {
                @Override
                public void onResult(StatusCode code, Object data, String msg) {
                    mPresenter.finishChat();
                }
            });
        } else {
            //关闭会话
            mPresenter.finishChat();
        }
    }

    private void showScoreDialog(String sessionId, ScoreStatusInfo scoreStatusInfo, ResultCallBack callBack) {
        // INSERVICE is the fallback session mode used when the presenter is already gone.
        String sessionMode = "INSERVICE";
        if (mPresenter != null) {
            sessionMode = mPresenter.getSessionMode();
        }
        // The dialog gets its initial data and callback before it asks for score tags and is
        // shown, so the tag response finds the dialog already set up.
        ScoreDialog dialog = new ScoreDialog(getContext(), conversation, sessionMode, sessionId);
        dialog.initData(scoreStatusInfo);
        dialog.setScoreCallback(callBack);
        dialog.requestScoreTags();
        dialog.show();
    }

    @Override
    public void showScoreView(final ScoreStatusInfo scoreStatusInfo, final String sessionId, final ResultCallBack callBack) {
        // Dialogs must be created on the main thread, so the presenter's call is moved there.
        ThreadUtils.runOnUiThread(() -> {
            showScoreDialog(sessionId, scoreStatusInfo, callBack);
        });
    }

    @Override
    public void onAvatarClick(final boolean isAgent, final String userId) {
        // Clicks on agent avatars do nothing. For anyone else the group members are refreshed
        // first, so showCustomerInfoDialog can find the member in GroupMemberRecord.
        if (isAgent) {
            return;
        }
        ((GroupChatPresenter) mPresenter).requestGroupMembers(new ResultCallBack() {
            @Override
            public void onResult(StatusCode code, Object data, String msg) {
                showCustomerInfoDialog(userId, code, data, msg);
            }
        });
    }

    @Override
    public void onChatFinished() {
        super.onChatFinished();
        // The local status is set to FINISH before checkAndSetInputBarState runs. The score
        // button's click handler reads the same status afterwards and only shows the finished
        // toast.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_con_is_finish));
                conversation.setStatus(ConversationStatus.FINISH);
                menuView.setVisibility(View.GONE);

                checkAndSetInputBarState();

                LogTraceUtils.logChatFinished(conversation);
            }
        });
    }

    @Override
    public void onConversationReady(final Conversation conversation) {
        super.onConversationReady(conversation);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conversation != null) {
                    setupTranslateGuidanceView();
                    setupScoreView();
                }
            }
        });

        requestChatDetail(conversation);
    }

    /**
     * 检测是否需要弹出翻译引导页面
     */
    private void setupTranslateGuidanceView() {
        // The guidance is offered only while the show_translate_tip_key preference is true (true
        // when unset) and translation is enabled for this bizType. It opens after a 1500 ms delay.
        if (SharedPreferencesUtils.get(getContext(), "show_translate_tip_key", true)
                && IMPlusSettingManager.getInstance().isMessageTranslateEnabled(conversation.getBizType())) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getAttachActivity();
                    // The activity can be null by the time the delayed task runs, so nothing is
                    // started in that case.
                    if (activity != null) {
                        TranslateGuidanceActivity.start(activity);
                    }
                }
            }, 1500);
        }
    }

    /**
     * Returns early for a finished conversation, so the score entry is never shown once the chat
     * is closed.
     */
    private void setupScoreView() {
        //会话已关闭时不显示评分按钮
        if (conversation.getStatus() == ConversationStatus.FINISH)
            return;

        ivScore = FindViewUtils.findView(getView(), R.id.iv_score);
        //评分入口
        if (conversation != null && IMPlusSettingManager.getInstance().isScoreSupported(conversation.getBizType()) && ivScore != null) {
            ivScore.setVisibility(View.VISIBLE);
            ivScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //会话已关闭时只提示, 不能评分
                    if (conversation.getStatus() == ConversationStatus.FINISH) {
                        showToast(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_con_is_finish));
                    } else if (mPresenter != null) {
                        mPresenter.checkScoreStatus(null);
                    }
                }
            });
        }
    }

    /**
     * The dialog body is the conversation title. When the title is empty, the customer uid is
     * passed through StringUtils.encryptUID and shown instead.
     */
    private void showFinishGroupDialog() {
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
        DialogModel model = builder.setPostiveText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_finish))
                .setNegativeText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_cancel))
                .setDialogContext(TextUtils.isEmpty(conversation.getTitle()) ? StringUtils.encryptUID(ConversationUtils.getConCustomerUid(conversation)) : conversation.getTitle())
                .setDialogTitle(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_sure_finish_con))
                .setBackable(true)
                .setSpaceable(true)
                .setHasTitle(true)
                .creat();
        DialogCallBackContainer container = new DialogCallBackContainer();
        container.positiveClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
                //群聊中只有一个普通客服时，点击确定先转移群主再关闭
                if (ordinaryServerSize == 1 && !TextUtils.isEmpty(theOnlyOneOrdinaryServerUid)) {
                    transferOwnerThenClose();
                } else {
                    pushScoreWhenClose();
                }
            }
        };
        // Nothing is shown if the fragment is no longer attached to an activity.
        if (getAttachActivity() != null) {
            DialogManager.showDialogFragment(getAttachActivity().getSupportFragmentManager(),
                    model, container, this, null);
        }
    }

    /**
     * Second step of the member loading started by requestGroupMembersThenOperation. It fetches
     * all members of the partner group and dismisses the progress dialog on the UI thread before
     * anything else.
     */
    final void loadGroupMembers(final int operateType) {
        IMPlusClient.getService(IMPlusContactService.class).queryAllGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
            @Override
            public void onResult(final StatusCode code, final List<GroupMember> data, String msg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A failed query or an empty member list runs no operation. The progress
                        // dialog has already been dismissed by then.
                        if (code == StatusCode.SUCCESS && data != null && data.size() > 0) {
                            if (operateType == TRANSFER_MASTER_THEN_CLOSE_OPERATE) {
                                //主客服关闭操作
                                transferMasterThenClose(data);
                            } else if (operateType == INVITE_MEMBER_OPERATE) {
                                showInviteBottomDialog(data);
                            } else if (operateType == B2B_CON_MASTER_TIP_OPERATE) {
                                //B2B会话主客服关闭会话
                                b2bCloseConversation(data);
                            } else if (operateType == B2MC_CON_CLOSE_OPERATE) {
                                //B2MC会话主客服关闭会话
                                b2mcCloseConversation(data);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * An owner with more than one ordinary agent is sent to TransferOwnerFragment to pick a new
     * owner. With exactly one, that agent's uid is stored so the finish dialog can transfer
     * ownership to it. With none, or when the user is not the owner, a plain finish dialog is
     * shown.
     */
    final void transferMasterThenClose(List<GroupMember> gms) {
        if (isGroupOwner(gms)) {
            ordinaryServerSize = getOrdinaryServer(gms).size();
            if (ordinaryServerSize > 1) {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_transfer_master_exit_group));
                addFragmentWithBottomInAnim(TransferOwnerFragment.newInstance(conversation, true), this);
            } else if (ordinaryServerSize == 1) {
                theOnlyOneOrdinaryServerUid = getOrdinaryServer(gms).get(0).getUserId();
                showFinishGroupDialog();
            } else {
                showFinishGroupDialog();
            }
        } else {
            showFinishGroupDialog();
        }
    }

    /**
     * An owner with at least one ordinary agent is asked whether to transfer ownership before
     * closing. An owner with none, or a non-owner, gets the plain finish dialog.
     */
    final void b2bCloseConversation(List<GroupMember> gms) {
        if (isGroupOwner(gms)) {
            ordinaryServerSize = getOrdinaryServer(gms).size();
            if (ordinaryServerSize > 0) {
                showTipFinishDialog();
            } else {
                showFinishGroupDialog();
            }
        } else {
            showFinishGroupDialog();
        }
    }

    /**
     * In B2MC conversations the owner is blocked from closing and only sees a toast. Every other
     * member goes on to the finish dialog.
     */
    final void b2mcCloseConversation(List<GroupMember> gms) {
        if (isGroupOwner(gms)) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_con_can_not_finish));
        } else {
            //B2MC的普客以及其他角色都可以关闭
            showFinishGroupDialog();
        }
    }

    /**
     * isCustomerInviteAllowed controls whether the bottom sheet appears at all.
     * isCustomerInviteVisible controls whether it offers the vendor option, and also whether
     * vendor invitation is reachable without the sheet.
     */
    final void showInviteBottomDialog(final List<GroupMember> gms) {
        boolean canInvite = IMPlusSettingManager.getInstance().isCustomerInviteAllowed(conversation.getBizType());
        boolean showInvite = IMPlusSettingManager.getInstance().isCustomerInviteVisible(conversation.getBizType());
        //允许邀请客服时弹出邀请框
        if (canInvite) {
            InviteBottomDialog dialog = new InviteBottomDialog(getContext());
            dialog.setSupportInviteVendor(showInvite);
            dialog.setInviteClickListener(new InviteBottomDialog.OnInviteClickListener() {
                @Override
                public void onAgentClick() {
                    // An agent server already in the group blocks a second invitation. Otherwise
                    // only the owner may invite one.
                    if (GroupMembersUtils.isAgentServerExist(gms)) {
                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_ctrip_customer_service_already_in_group));
                    } else {
                        if (isGroupOwner(gms)) {
                            inviteAgentServer();
                        } else {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_only_main_customer_can_invite));
                        }
                    }
                }

                @Override
                public void onVendorClick() {
                    inviteGroupMember(gms);
                }
            });
            dialog.show();
        } else if (showInvite) {
            inviteGroupMember(gms);
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_support_show_invite));
        }
    }


    /**
     * Builds the toolbar buttons fresh on every call. Inclusion depends on the conversation's
     * service role, bizType settings and isNeedShowConSetting.
     */
    @Override
    public List<OptionButton> getOptionsButton() {
        List<OptionButton> list = new ArrayList<>();
        OptionButton inviteButton = new OptionButton(R.drawable.implus_selector_ic_invite) {
            @Override
            public void onClick(Context context, View view, Conversation conversation) {
                //处理按钮点击事件
                //若正在录音不处理back事件
                if (chatMessageInputBar.interceptBackPress()) {
                    return;
                }
                requestGroupMembersThenOperation(INVITE_MEMBER_OPERATE);

                //logtrace
                LogTraceUtils.logConversationPageView(conversation, "chat");
            }
        };

        OptionButton closeButton = new OptionButton(R.drawable.implus_selector_ic_close) {
            @Override
            public void onClick(Context context, View view, Conversation conversation) {
                // All close logic, including the direction checks, lives in
                // handleCloseConversation so subclasses can override it.
                handleCloseConversation();

                //logtrace
                LogTraceUtils.logConversationPage(conversation, "chat");
            }
        };

        // Role 1 needs isAgentCloseable for the bizType and role 2 needs isAgentCloseableSecond.
        // Any other role always gets the close button.
        if (conversation.getCurrentServiceRole() == 1) {
            if (IMPlusSettingManager.getInstance().isAgentCloseable(conversation.getBizType())) {
                list.add(closeButton);
            }
        } else if (conversation.getCurrentServiceRole() == 2) {
            if (IMPlusSettingManager.getInstance().isAgentCloseableSecond(conversation.getBizType())) {
                list.add(closeButton);
            }
        } else {
            list.add(closeButton);
        }

        OptionButton item = new OptionButton(R.drawable.implus_group_icon) {
            @Override
            public void onClick(Context context, View view, Conversation conversation) {
                //处理按钮点击事件
                //若正在录音不处理back事件
                if (chatMessageInputBar.interceptBackPress()) {
                    return;
                }
                //跳转到群聊设置
                GroupConSettingActivity.startGroupSettingActivity(getAttachActivity(), conversation);

                //logtrace
                LogTraceUtils.logConversationDetail(conversation);
            }
        };

        if (isNeedShowConSetting()) {
            list.add(item);
        }

        return list;
    }


    protected void handleCloseConversation() {
        L.d("conversation bizType=" + conversation.getBizType() + ";direction=" + conversation.getDirection());
        // The agent record for the current uid decides whether closing needs the transfer-master
        // flow. A missing record skips that flow.
        AgentInfo agentInfo = AgentRecord.getInstance().getAgentInfoByUid(IMPlusAccountManager.getInstance().getUid());
        //主客服转主客服关闭，需要先查询所有成员
        if (agentInfo != null && agentInfo.getC2BCloseTransferMasterAgentBizTypes().contains(conversation.getBizType())
                && (conversation.getDirection() == ConversationDirection.C2B || conversation.getDirection() == ConversationDirection.B2C)) {
            requestGroupMembersThenOperation(TRANSFER_MASTER_THEN_CLOSE_OPERATE);
        } else if (conversation.getDirection() == ConversationDirection.B2MC) {
            requestGroupMembersThenOperation(B2MC_CON_CLOSE_OPERATE);
        } else {
            //普通关闭会话逻辑
            showFinishGroupDialog();
        }
    }

    private void transferOwnerThenClose() {
        // The transfer request is sent from a background thread. Its result is handled back on the
        // UI thread.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusConversationService.class).sendToConversation(conversation, theOnlyOneOrdinaryServerUid, new ResultCallBack<Object>() {
                    @Override
                    public void onResult(final StatusCode code, Object data, String msg) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The chat is finished only after the transfer succeeds. On
                                // failure the conversation stays open and the user sees a failure
                                // toast.
                                if (code == StatusCode.SUCCESS) {
                                    mPresenter.finishChat();
                                } else {
                                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_finish_con_failed));
                                }
                            }
                        });

                    }
                });
            }
        });
    }

    //请求群成员后执行对应操作
    private void requestGroupMembersThenOperation(final int operateType) {
        // The progress dialog shown here is dismissed either by loadGroupMembers or by the failure
        // branch below.
        showProgressDialog(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_loading));

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Only GROUP conversations make the request. A SUCCESS result leads to the full
                // member query in loadGroupMembers, which then runs the operation.
                if (conversation != null && conversation.getType() == ConversationType.GROUP) {
                    IMPlusClient.getService(IMPlusContactService.class).queryGroupMembers(conversation.getPartnerId(), new ResultCallBack() {
                        @Override
                        public void onResult(StatusCode code, Object data, String msg) {
                            if (code == StatusCode.SUCCESS) {
                                //继续加载群成员并执行操作
                                loadGroupMembers(operateType);
                            } else {
                                // The progress dialog is dismissed and the retry toast shown on
                                // the UI thread, because this callback may arrive on another
                                // thread.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    //B2B会话主客服关闭时，提示是否转移群主
    private void showTipFinishDialog() {
        // Positive opens TransferOwnerFragment to pick a new owner. Negative calls finishChat
        // directly, without the score check that pushScoreWhenClose would do.
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
        DialogModel model = builder.setPostiveText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_transfer))
                .setNegativeText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_transfer))
                .setDialogContext(TextUtils.isEmpty(conversation.getTitle()) ? StringUtils.encryptUID(ConversationUtils.getConCustomerUid(conversation)) : conversation.getTitle())
                .setDialogTitle(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_sure_transfer_exit_con))
                .setBackable(true)
                .setSpaceable(true)
                .setHasTitle(true)
                .creat();
        DialogCallBackContainer container = new DialogCallBackContainer();
        container.positiveClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
                addFragmentWithBottomInAnim(TransferOwnerFragment.newInstance(conversation, true), GroupChatFragment.this);
            }
        };
        container.negativeClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
                mPresenter.finishChat();
            }
        };
        DialogManager.showDialogFragment(getAttachActivity().getSupportFragmentManager(),
                model, container, this, null);
    }

    //获取会话详情
    private void requestChatDetail(Conversation conversation) {
        // A null conversation sends no request, so itemInfo and the onChatDetailItemInfoReady hook
        // stay as they were.
        if (conversation == null) {
            return;
        }

        // Every response, successful or not, goes through handleChatDetailResult, which replaces
        // itemInfo and notifies subclasses.
        IMPlusClient.getService(IMPlusConversationService.class).getChatDetail(conversation, "", (code, info, msg) -> {
            handleChatDetailResult(code, info, msg);
        });
    }
}
