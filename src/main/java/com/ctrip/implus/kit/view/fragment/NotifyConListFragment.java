/*
 * Shows system notification conversations in a list that supports pull-to-refresh and load-more,
 * and opens a chat when a row is tapped. On activity creation it builds the list, shows a loading
 * state and asks the presenter to load way 1 and request conversations. The presenter answers
 * through showConversations and loadConversationComplate, and both post their work to the UI
 * thread. A pull refresh clears system-notify unread counts immediately and reloads way 1 after a
 * 2-second delay, while load more asks for way 2. A locale listener, once registered, is removed
 * in onDestroyView.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.ILocaleService;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.NotifyConListAdapter;
import com.ctrip.implus.kit.contract.SystemNotifyContract;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.SystemNotifyPresenter;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerView;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewRefreshListener;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.ContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

public class NotifyConListFragment extends MVPBaseFragment<SystemNotifyContract.ISystemNotifyPresenter, SystemNotifyContract.ISystemNotifyView> implements
        SystemNotifyContract.ISystemNotifyView, OnRecyclerViewItemClickListener<Conversation>, OnRecyclerViewRefreshListener {

    private CustomRecyclerView recyclerView;

    private NotifyConListAdapter systemNotifyListAdapter;
    private ILocaleService.LocaleChangeListener listener;

    @Override
    protected String generatePageCode() {
        return "IMPlus_Vendor_notifylist";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list and adapter must exist before the presenter loads, because showConversations
        // writes into them.
        setupConListView();
        initLoadingLayout(R.id.ll_conversation_loading);

        showLoadingLayoutLoading();
        // Way 1 is used here, on locale change and on pull refresh; load more uses way 2.
        mPresenter.loadConversations(1);
        mPresenter.requestConversations();

        IMPlusSettingManager.getInstance().isManualCloseEnabled();

    }

    /**
     * Reloads way 1 whenever the locale changes; the listener is kept in a field so onDestroyView
     * can unregister it.
     */
    private void registerLanguageChangeListener() {
        listener = new ILocaleService.LocaleChangeListener() {
            @Override
            public void onLocaleChange(IBULocale newLocale) {
                mPresenter.loadConversations(1);
            }
        };

        IBULocaleManager.getInstance().addLocaleChangeListener(listener);
    }

    private void setupConListView() {
        recyclerView = (CustomRecyclerView) $(getView(), R.id.rv_system_notify_list);

        // Row divider of size 1 in opaque light gray (0xFFDDDDDD).
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();

        decoration.setSize(1);
        decoration.setColor(0XFFDDDDDD);
        recyclerView.addItemDecoration(decoration);

        // Turning off change animations keeps rows that are rebound in place from cross-fading;
        // the cast expects the recycler's animator to be a DefaultItemAnimator.
        DefaultItemAnimator animator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        systemNotifyListAdapter = new NotifyConListAdapter(R.layout.implus_recycle_item_system_notify, getContext());
        systemNotifyListAdapter.setPullRefreshEnable(true);
        systemNotifyListAdapter.setPullLoadMoreEnable(true);
        systemNotifyListAdapter.setOnRecyclerViewItemClickListener(this);

        recyclerView.setAdapter(systemNotifyListAdapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnable(true);
        recyclerView.setOnRecyclerViewRefreshListener(this);
    }

    @Override
    public void loadConversationComplate() {
        // Posted to the UI thread because hiding the loading layout touches views.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingLayout();
            }
        });
    }

    @Override
    protected SystemNotifyContract.ISystemNotifyPresenter createPresenter() {
        return new SystemNotifyPresenter();
    }

    @Override
    protected SystemNotifyContract.ISystemNotifyView createView() {
        return this;
    }

    public void onConversationChanged(Conversation conversation) {
        // Change notifications are dropped while mPresenter is null.
        if(mPresenter!=null){
            mPresenter.onConversationChanged(conversation);
        }
    }

    public void onConversationChanged(List<Conversation> conversations) {
        if(mPresenter!=null){
            mPresenter.onConversationChanged(conversations);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.implus_fragment_system_notify, container, false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is non-null only after registerLanguageChangeListener has run.
        if (listener != null) {
            IBULocaleManager.getInstance().removeLocaleChangeListener(listener);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View view, int position, Conversation conversation) {
        // Taps on rows without a conversation are ignored.
        if (conversation == null)
            return;

        // Opens the chat with the holder's context, then logs the conversation event.
        ChatActivity.startChat(ContextHolder.getContext(), conversation);

        LogTraceUtils.logConversationEvent(conversation);
    }

    @Override
    public void onItemLongClick(View view, int position, Conversation data) {

    }

    @Override
    public void onLoadMore() {
        mPresenter.loadConversations(2);
    }

    @Override
    public void onPullRefresh() {
        // After 2000 ms the spinner stops and way 1 reloads; clearUnread below runs right away,
        // before that reload.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.stopRefresh();
                mPresenter.loadConversations(1);
            }
        }, 2 * 1000);

        IMPlusClient.getService(IMPlusConversationService.class).clearUnread(ConversationType.SYSTEM_NOTIFY);
    }

    @Override
    public void showConversations(final List<Conversation> conversations, final int way) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Way 3 leaves the has-more flag as it is, way 1 sets it to true, and any other
                // way, such as 2, sets it to false.
                if (way != 3) {
                    recyclerView.setHasMoreData(way == 1);
                }
                // A null or empty list shows the no-information placeholder, but the adapter still
                // receives that list.
                if (conversations != null && conversations.size() > 0) {
                    hideLoadingLayout();
                } else {
                    showLoadingLayoutNoData(
                            SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_no_information));
                }
                systemNotifyListAdapter.refershData(conversations);
            }
        });
    }

}
