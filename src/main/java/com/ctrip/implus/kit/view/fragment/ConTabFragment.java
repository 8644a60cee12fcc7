package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.TabInfo;
import com.ctrip.implus.kit.view.widget.bottombar.BottomBarItem;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnUnreadMsgCountListener;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation lists under tabs: group chats, and, as the agent's settings allow, single
 * chats and system notices. A tap on a tab shows its list and hides the others. Each tab shows
 * its unread count, and the conversations the service reports changed go to their tab's list.
 */
public class ConTabFragment extends BaseFragment implements OnConversationChangedListener, OnUnreadMsgCountListener {

    public BottomBarItem bbiGroup;
    public BottomBarItem bbiSingle;
    public BottomBarItem bbiSystem;

    private final List<TabInfo> tabs = new ArrayList<>();
    private FrameLayout container;
    private int current = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (44 * getResources().getDisplayMetrics().density)));
        container = new FrameLayout(getContext());
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        bbiGroup = addTab(bar, "group", new GroupConListFragment(), R.string.key_implus_group_chat);
        bbiSingle = addTab(bar, "single", new SingleConListFragment(), R.string.key_implus_single_chat);
        bbiSystem = addTab(bar, "system", new NotifyConListFragment(), R.string.key_implus_notify);
        bbiSingle.setVisibility(View.GONE);
        bbiSystem.setVisibility(View.GONE);
        IMPlusClient.getService(IMPlusAgentService.class).loadAgentInfo((code, agentInfo, msg) -> ThreadUtils.runOnUiThread(() -> {
            if (code != ResultCallBack.StatusCode.SUCCESS || agentInfo == null || getView() == null) return;
            bbiSingle.setVisibility(agentInfo.isShowSingleChat() ? View.VISIBLE : View.GONE);
            bbiSystem.setVisibility(agentInfo.isShowSystemNotify() ? View.VISIBLE : View.GONE);
        }));
        IMPlusConversationService service = IMPlusClient.getService(IMPlusConversationService.class);
        service.addConversationListener(null, this);
        service.addUnreadMsgCountListener(this);
        onUnreadMsgCount(service.getTotalUnreadCount());
        return root;
    }

    @Override
    public void onDestroyView() {
        IMPlusConversationService service = IMPlusClient.getService(IMPlusConversationService.class);
        service.removeConversationListener(null, this);
        service.removeUnreadMsgCountListener(this);
        super.onDestroyView();
    }

    @Override
    public void onUnreadMsgCount(long unreadCount) {
        ThreadUtils.runOnUiThread(() -> {
            IMPlusConversationService service = IMPlusClient.getService(IMPlusConversationService.class);
            bbiGroup.setUnreadCount(service.getUnreadCount(ConversationType.GROUP));
            bbiSingle.setUnreadCount(service.getUnreadCount(ConversationType.SINGLE));
            bbiSystem.setUnreadCount(service.getUnreadCount(ConversationType.SYSTEM_NOTIFY));
        });
    }

    @Override
    public void onChanged(Conversation conversation) {
        if (conversation == null) return;
        List<Conversation> one = new ArrayList<>();
        one.add(conversation);
        onChanged(one);
    }

    @Override
    public void onChanged(List<Conversation> conversations) {
        List<Conversation> group = new ArrayList<>(), single = new ArrayList<>(), system = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (conversation == null) continue;
            (conversation.getType() == ConversationType.SINGLE ? single
                    : conversation.getType() == ConversationType.SYSTEM_NOTIFY ? system : group).add(conversation);
        }
        if (!group.isEmpty()) ((GroupConListFragment) tabs.get(0).getFragment()).onConversationChanged(group);
        if (!single.isEmpty()) ((SingleConListFragment) tabs.get(1).getFragment()).onConversationChanged(single);
        if (!system.isEmpty()) ((NotifyConListFragment) tabs.get(2).getFragment()).onConversationChanged(system);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        select(0);
    }

    private BottomBarItem addTab(LinearLayout bar, String tag, BaseFragment fragment, int titleRes) {
        BottomBarItem item = new BottomBarItem(getContext());
        item.getTextView().setText(SharkI18NManager.getInstance().getStringById(getContext(), titleRes));
        final int index = tabs.size();
        item.setOnClickListener(v -> select(index));
        bar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabs.add(new TabInfo(tag, fragment.getClass(), fragment, item));
        return item;
    }

    private void select(int index) {
        if (index == current || !isAdded()) return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tab = tabs.get(i);
            tab.getBottomBarItem().setSelected(i == index);
            if (i == index) {
                if (tab.getFragment().isAdded()) {
                    transaction.show(tab.getFragment());
                } else {
                    transaction.add(container.getId(), tab.getFragment(), tab.getTag());
                }
            } else if (tab.getFragment().isAdded()) {
                transaction.hide(tab.getFragment());
            }
        }
        transaction.commitAllowingStateLoss();
        current = index;
    }
}
