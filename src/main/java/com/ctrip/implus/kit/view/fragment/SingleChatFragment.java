/*
 * A one-to-one chat screen built on BaseChatFragment, which supplies the content view. This class
 * adds SingleChatPresenter, a single toolbar option that opens the conversation settings, and a
 * customer card shown on avatar taps. The two factories store either a Conversation under
 * PARAM_TYPE 1 or a partner id under PARAM_TYPE 2. At most one CustomerInfoDialog is kept: the
 * field is set once the dialog is shown and cleared by the dialog's finish listener.
 */
package com.ctrip.implus.kit.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.presenter.SingleChatPresenter;
import com.ctrip.implus.kit.view.widget.dialog.CustomerInfoDialog;
import com.ctrip.implus.kit.view.widget.toolbar.OptionButton;
import com.ctrip.implus.lib.database.record.ContactRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.network.model.ReportInfoModel;
import com.ctrip.implus.lib.network.model.RolesV2;

import java.util.ArrayList;
import java.util.List;

public class SingleChatFragment extends BaseChatFragment {


    private CustomerInfoDialog customerInfoDialog;

    public static SingleChatFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        // Type 1 goes with the CONVERSATION key, and the partner-id factory below uses type 2 with
        // PARTNER_ID, so these string keys must match whatever reads the arguments.
        args.putInt("PARAM_TYPE", 1);
        args.putParcelable("CONVERSATION", conversation);
        SingleChatFragment fragment = new SingleChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SingleChatFragment newInstance(String partnerId) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", 2);
        args.putString("PARTNER_ID", partnerId);
        SingleChatFragment fragment = new SingleChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ChatContact.IChatPresenter createPresenter() {
        return new SingleChatPresenter();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options-menu callbacks.
        setHasOptionsMenu(true);


    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Returns the base class's view unchanged.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);


        return contentView;

    }

    @Override
    public List<OptionButton> getOptionsButton() {

        List<OptionButton> optionButtons = new ArrayList<>();
        OptionButton conversationSettingOption = new OptionButton(R.drawable.implus_group_icon) {
            @Override
            public void onClick(Context context, View v, Conversation conversation) {

                // When interceptBackPress returns true, the tap stops here; the settings page is
                // opened and the detail logged only otherwise.
                if (chatMessageInputBar.interceptBackPress()) {
                    return;
                }

                addFragment(SingleConSettingFragment.newInstance(conversation), SingleChatFragment.this);

                LogTraceUtils.logConversationDetail(conversation);
            }
        };

        optionButtons.add(conversationSettingOption);
        return optionButtons;
    }

    @Override
    public void onAvatarClick(boolean serviceMessage, final String contactId) {
        // Service messages and contact ids missing from ContactRecord return without showing a
        // dialog.
        if (serviceMessage) {
            return;
        }
        Contact contact = ContactRecord.getInstance().getContact(contactId);
        if (contact == null) {
            return;
        }
        // While a dialog is tracked, further avatar taps do nothing; onFinish below clears the
        // field so the next tap builds a fresh dialog.
        if (customerInfoDialog == null) {
            CustomerInfoDialog customerInfoDialog = new CustomerInfoDialog(getContext(), false);
            customerInfoDialog.setBtnClickListener(new CustomerInfoDialog.OnBtnClickListener() {

                @Override
                public void onMoreInfoClick(String customerId) {
                    // Both handlers use the contactId captured from this avatar tap. The remark
                    // editor gets the dialog's customerId first and contactId second.
                    onAvatarClickMoreInfo(contactId);
                }

                @Override
                public void onSetRemarkClick(String customerId) {
                    addFragment(NameEditFragment.newInstance(customerId, contactId), SingleChatFragment.this);
                }

                @Override
                public void onReportClick(ReportInfoModel model) {

                }
            });
            // The contact is turned into a GroupMember and marked with the IDENTITY_CUSTOMER role
            // before it is handed to the dialog.
            GroupMember member = contact.toGroupMember();
            RolesV2 rolesV2 = new RolesV2();
            rolesV2.setIdentity("IDENTITY_CUSTOMER");
            member.setRolesV2(rolesV2);
            customerInfoDialog.setCustomerInfo(member, isSupportCustomerMoreInfoClick());
            customerInfoDialog.setOnFinishListener(new CustomerInfoDialog.OnFinishListener() {
                @Override
                public void onFinish() {
                    SingleChatFragment.this.customerInfoDialog = null;
                }
            });
            // Uses the session id and biz type of the conversation held by the base class; the
            // field is assigned only after show returns.
            customerInfoDialog.show(conversation.getSessionId(), conversation.getBizType());
            this.customerInfoDialog = customerInfoDialog;
        }
    }
}
