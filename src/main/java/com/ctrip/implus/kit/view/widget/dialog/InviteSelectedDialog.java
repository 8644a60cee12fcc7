/*
 * Bottom sheet listing the contacts already picked for an invite; from it the user can drop a
 * contact, view a contact's working schedule, or confirm. The selection lives in the static
 * collections selectedInviteContacts and selectedMemberIds of InviteMemberFragment.
 * onInviteMemberClick toggles a contact in those collections and pushes the list back into the
 * adapter. The adapter reports count changes through onSelectChanged, which rewrites the header.
 * Confirm passes the adapter's selected ids to the OnConfirmClickListener. getAdapter and
 * updateContacts depend on the adapter and header view that getDialogView creates.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.InviteMemberListAdapter;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.fragment.InviteMemberFragment;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerView;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

/**
 * Description：邀请已经选择的客服的Dialog
 */
public class InviteSelectedDialog extends BaseBottomDialog implements InviteMemberListAdapter.OnItemClickListener, View.OnClickListener {


    private TextView tvSelectedNum;
    private InviteMemberListAdapter adapter;
    private OnConfirmClickListener clickListener;
    private View dialogView;
    private Context context;
    private Conversation conversation;

    public InviteSelectedDialog(@NonNull Context context) {
        super(context);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Kept for the failure toast in showWorkSchedule; getDialogView uses its own context
        // parameter instead.
        this.context = context;
    }

    private void showWorkSchedule(final InviteContact contact) {

        // The schedule is requested by contact id, and the result is handled through
        // ThreadUtils.runOnUiThread because it creates and shows a dialog.
        IMPlusClient.getService(IMPlusAgentService.class).getWorkingSchedule(contact.getContactId(), new ResultCallBack<WorkingScheduleInfo>() {
            @Override
            public void onResult(final StatusCode statusCode, final WorkingScheduleInfo response, String errorMsg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == StatusCode.SUCCESS) {
                            WorkScheduleShowDialog workScheduleShowDialog = new WorkScheduleShowDialog(InviteSelectedDialog.this.getContext());
                            workScheduleShowDialog.updateAgentInfo(contact);
                            workScheduleShowDialog.updateWorkSchedule(response);
                            // The biz type is passed on only after setConversation has supplied a
                            // conversation.
                            if(conversation!=null){
                                workScheduleShowDialog.setBizType(conversation.getBizType());
                            }
                            workScheduleShowDialog.setJobPosition(contact.getJobPosition());
                            workScheduleShowDialog.show();
                        } else {
                            // Any non-success status, whatever the error message, shows the same
                            // failure toast.
                            ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_get_work_time_failed));
                        }
                    }
                });
            }
        });
    }

    public InviteMemberListAdapter getAdapter() {
        return adapter;
    }

    @Override
    View getDialogView(Context context) {
        dialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_invite_selected, null);
        CustomRecyclerView recyclerView = FindViewUtils.findView(dialogView, R.id.rv_invite_selected);
        View ivArrow = FindViewUtils.findView(dialogView, R.id.iv_selected_arrow);
        ivArrow.setOnClickListener(this);
        tvSelectedNum = FindViewUtils.findView(dialogView, R.id.tv_selected_number);
        tvSelectedNum.setOnClickListener(this);
        TextView tvSelectedConfirm = FindViewUtils.findView(dialogView, R.id.tv_selected_confirm);
        tvSelectedConfirm.setOnClickListener(this);
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        decoration.setSize(1);
        decoration.setColor(0xffdddddd);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(decoration);
        // The list height is capped at 80% of the display; for example, on a display 2000 px tall
        // the list grows to at most 1600 px.
        recyclerView.setMaxHeight((int) (0.8 * DensityUtils.getDisplayHeightPixelsNew(context)));
        adapter = new InviteMemberListAdapter(R.layout.implus_recycle_item_invite_member, getContext());
        // The dialog receives both item clicks and selection-count changes from the adapter.
        adapter.setSelectChangedListener(this);
        recyclerView.setAdapter(adapter);
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the count or the arrow just closes the sheet without confirming.
        if (id == R.id.tv_selected_number || id == R.id.iv_selected_arrow) {
            this.dismiss();
        } else if (id == R.id.tv_selected_confirm) {
            // Confirm needs at least one selected member; with none, the sheet stays open and
            // shows a toast.
            if (adapter.getSelectMembers().size() > 0) {
                if (clickListener != null) {
                    clickListener.onConfirmClick(adapter.getSelectMembers());
                }
                dismiss();
            } else {
                ToastUtils.showShortToast(v.getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_choose_customer_service));
            }
        }
    }


    @Override
    public void onInviteMemberClick(InviteContact contact) {
        if (contact == null)
            return;
        // Clicking a contact toggles it: a second click on the same contact removes it. Its id is
        // toggled in the id set only when the id is non-empty.
        if (InviteMemberFragment.selectedInviteContacts.contains(contact)) {
            InviteMemberFragment.selectedInviteContacts.remove(contact);
        } else {
            InviteMemberFragment.selectedInviteContacts.add(contact);
        }
        String contactId = contact.getContactId();
        if (!TextUtils.isEmpty(contactId)) {
            if (InviteMemberFragment.selectedMemberIds.contains(contactId)) {
                InviteMemberFragment.selectedMemberIds.remove(contactId);
            } else {
                InviteMemberFragment.selectedMemberIds.add(contactId);
            }
        }
        // Removing the last contact closes the sheet instead of showing an empty list; otherwise
        // the adapter is refreshed with the shared list.
        if (InviteMemberFragment.selectedInviteContacts.size() > 0) {
            adapter.setDataList(InviteMemberFragment.selectedInviteContacts);
        } else {
            dismiss();
        }
    }

    @Override
    public void onSelectChanged(List<String> selectedMembers) {
        if (selectedMembers != null) {
            // The selected count is formatted into the localised select-people text; for example,
            // three selected ids put 3 into that text.
            tvSelectedNum.setText(String.format(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_select_people), selectedMembers.size()));
        }
    }

    @Override
    public void onWorkStatusClick(InviteContact contact) {
        if (contact == null)
            return;
        showWorkSchedule(contact);
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }


    public interface OnConfirmClickListener {
        void onConfirmClick(List<String> selectedMembers);
    }

    public void setInviteClickListener(OnConfirmClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updateContacts(List<InviteContact> selectedContacts) {
        adapter.setDataList(selectedContacts);
        // Here the header shows the size of the list passed in, not a count reported by the
        // adapter.
        tvSelectedNum.setText(String.format(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_select_people), selectedContacts.size()));
    }


}
