/*
 * Chat screen for notification conversations: it reuses BaseChatFragment and plugs in
 * NotifyChatPresenter. The two factories tag the arguments with PARAM_TYPE 1 plus a Conversation,
 * or PARAM_TYPE 2 plus a partner id.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.presenter.NotifyChatPresenter;
import com.ctrip.implus.kit.view.widget.toolbar.OptionButton;
import com.ctrip.implus.lib.model.Conversation;

import java.util.List;

public class NotifyChatFragment extends BaseChatFragment {

    public static NotifyChatFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", 1);
        args.putParcelable("CONVERSATION", conversation);

        NotifyChatFragment fragment = new NotifyChatFragment();
        fragment.setArguments(args);
        return fragment;

    }

    public static NotifyChatFragment newInstance(String partnerId) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", 2);
        args.putString("PARTNER_ID", partnerId);

        NotifyChatFragment fragment = new NotifyChatFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns on options-menu callbacks for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected ChatContact.IChatPresenter createPresenter() {
        // Supplies the notification-specific presenter in place of the base chat presenter.
        return new NotifyChatPresenter();
    }

    @Override
    public List<OptionButton> getOptionsButton() {
        // Supplies no option buttons, returning null rather than an empty list.
        return null;
    }
}
