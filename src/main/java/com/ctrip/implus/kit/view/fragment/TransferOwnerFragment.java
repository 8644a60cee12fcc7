/*
 * Lets the user pick one ordinary vendor agent from a group conversation's members and hand the
 * conversation over to them. onActivityCreated reads the conversation and a finish flag from the
 * arguments, then sets up a confirm menu item and a single-select member list. Members load in the
 * background and pass through filterOrdinary. onChanged stores the chosen uid and enables confirm,
 * and onClick runs transferMaster, which calls sendToConversation with that uid. On success it
 * chains to requestOwnerTransfer, which shows a toast, posts FINISH_CONV or TRANSFER depending on
 * the flag, and closes the fragment.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.GroupMemberAdapter;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment handles its own confirm clicks and member-selection changes.
 */
public class TransferOwnerFragment extends BaseFragment implements View.OnClickListener, GroupMemberAdapter.OnGroupMemberSelectChangedListener {

    /**
     * Argument key shared by newInstance and onActivityCreated for the needFinish flag.
     */
    private static final String FINISH_TAG = "finish_tag";
    /**
     * When true, the confirm label switches to the confirm-finish text and success posts
     * FINISH_CONV instead of TRANSFER.
     */
    private boolean needFinish;
    private Conversation conversation;
    private GroupMemberAdapter memberAdapter;
    private TextView transferConfirmView;
    /**
     * Set from the first uid onChanged receives. Before any selection it is null, which makes
     * transferMaster show a prompt instead of transferring.
     */
    private String selectMemberUid;


    private void requestOwnerTransfer() {
        IMPlusContactService service = IMPlusClient.getService(IMPlusContactService.class);
        // Only the status code is used; the query's result object is ignored.
        service.queryGroupMembers(conversation.getPartnerId(), new ResultCallBack() {
            @Override
            public void onResult(StatusCode code, Object result, String desc) {
                // Handled on the UI thread because the handler dismisses the dialog, shows a toast
                // and closes the fragment.
                ThreadUtils.runOnUiThread(() -> handleTransferResult(code));
            }

            private void handleTransferResult(StatusCode code) {
                if (code == StatusCode.SUCCESS) {
                    dismissProgressDialog();
                    String bloodTransferSuccess = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_transfer_success);
                    ToastUtils.showCustomImgToast(getContext(), bloodTransferSuccess, R.drawable.implus_success_icon);
                    if (needFinish) {
                        EventBusManager.postEvent(new MemberOperationEvent(MemberOperationEvent.Operation.FINISH_CONV));
                    } else {
                        // 转交完，需要刷新会话成员信息和权限
                        EventBusManager.postEvent(new MemberOperationEvent(MemberOperationEvent.Operation.TRANSFER));
                    }
                    dismissSelf();
                } else {
                    // On failure the progress dialog from transferMaster is closed and the screen
                    // stays open.
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Returns a new list in the input order that keeps only ordinary vendor agents. For example,
     * three members with one ordinary agent give a one-element list. An empty input gives an empty
     * list.
     */
    private List<GroupMember> filterOrdinary(List<GroupMember> members) {
        List<GroupMember> ordinaryMembers = new ArrayList<>();
        for (GroupMember member : members) {
            if (GroupMembersUtils.isOrdinaryVendorAgent(member)) {
                ordinaryMembers.add(member);
            }
        }
        return ordinaryMembers;
    }

    private void initMenuItem() {
        // Inflates the menu layout into the base class's menuView, so tv_confirm can only be found
        // after this call.
        LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_menu_group_members, menuView);
        transferConfirmView = (TextView) $(getView(), R.id.tv_confirm);
        if (needFinish) {
            transferConfirmView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_confirm_finish));
        } else {
            transferConfirmView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_confirm));
        }
        // Starts disabled; only onChanged enables it, once a member is selected.
        transferConfirmView.setEnabled(false);
        transferConfirmView.setOnClickListener(this);
    }

    private void initRecyclerView(RecyclerView rvMemebers, GroupMemberAdapter memberAdapter) {
        rvMemebers.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        decoration.setSize(1);
        decoration.setColor(0xffdddddd);
        rvMemebers.addItemDecoration(decoration);

        memberAdapter.setSelectChangedListener(this);
        rvMemebers.setAdapter(memberAdapter);
    }

    private void loadGroupMembers() {
        // Shown on the calling thread before the background query starts.
        showLoadingLayoutLoading();
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusContactService.class).queryAllGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(StatusCode code, final List<GroupMember> members, String desc) {
                        // A failed call, a null list or an empty list all go to the else branch
                        // and show the no-data layout.
                        if (code == StatusCode.SUCCESS && members != null && members.size() > 0) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    List<GroupMember> groupMembers = filterOrdinary(members);
                                    hideLoadingLayout();
                                    // If members exist but none are ordinary, the no-data layout
                                    // is shown. The adapter still gets the empty list.
                                    if (groupMembers.size() == 0) {
                                        showLoadingLayoutNoData();
                                    }
                                    memberAdapter.updateMembers(groupMembers);
                                }
                            });
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingLayout();
                                    showLoadingLayoutNoData();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public static TransferOwnerFragment newInstance(Conversation conversation, boolean needFinish) {
        Bundle args = new Bundle();
        args.putParcelable("CONVERSATION", conversation);
        args.putBoolean(FINISH_TAG, needFinish);
        TransferOwnerFragment fragment = new TransferOwnerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty uid shows a prompt to choose a target and returns before any dialog or
     * service call.
     */
    private void transferMaster(String name) {
        if (TextUtils.isEmpty(name)) {
            String toastInfo = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_choose_target_customer_service);
            ToastUtils.showShortToast(getContext(), toastInfo);
            return;
        }
        // This dialog is closed by the failure branch below or by requestOwnerTransfer.
        showProgressDialog(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_transfer_master));

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {

                IMPlusConversationService imPlusConversationService = IMPlusClient.getService(IMPlusConversationService.class);
                imPlusConversationService.sendToConversation(conversation, name, new ResultCallBack<Object>() {
                    @Override
                    public void onResult(StatusCode code, Object o, String desc) {
                        if (code == StatusCode.SUCCESS) {
                            // Success does not finish here; it chains to requestOwnerTransfer,
                            // which posts the event and closes the fragment.
                            updateGroupMembers();
                        } else {
                            dismissProgressDialog();
                            ToastUtils.showCustomImgToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_transfer_failed), R.drawable.implus_fail_emoji);
                        }
                    }
                });
            }
        });
    }

    private void updateGroupMembers() {
        // Moves requestOwnerTransfer onto a background thread.
        ThreadUtils.runOnBackgroundThread(() -> requestOwnerTransfer());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(),R.string.key_implus_choose_main_customer_service), true);
        Bundle arguments = getArguments();
        conversation = arguments.getParcelable("CONVERSATION");
        // needFinish must be read before initMenuItem, because initMenuItem uses it to choose the
        // confirm label.
        needFinish = arguments.getBoolean(FINISH_TAG);

        initMenuItem();
        initLoadingLayout(R.id.ll_loading);
        RecyclerView rvGroupMember = (RecyclerView) $(getView(), R.id.rv_members_transfer);
        memberAdapter = new GroupMemberAdapter();
        initRecyclerView(rvGroupMember, memberAdapter);

        memberAdapter.setShowIdentityTipView(false);
        // Single select, matching onChanged, which only takes the first uid it is given.
        memberAdapter.setSelectMode(GroupMemberAdapter.SelectMode.SINGLE);
        loadGroupMembers();
    }

    @Override
    public void onChanged(List<String> uids) {
        // The label is set again from the flag on every selection change.
        if (needFinish) {
            transferConfirmView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_confirm_finish));
        } else {
            transferConfirmView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_confirm));
        }
        // A null or empty list disables confirm but keeps the last selectMemberUid; the disabled
        // button keeps it from being used.
        if (uids != null && uids.size() > 0) {
            selectMemberUid = uids.get(0);
            transferConfirmView.setEnabled(true);
        } else {
            transferConfirmView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view triggers a transfer; clicks from any other view are ignored.
        if (v.getId() == R.id.tv_confirm) {
            transferMaster(selectMemberUid);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_owner_master, container, false);
    }
}
