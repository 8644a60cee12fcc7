/*
 * Shows the single-party conversation list in a recycler view that supports pull-to-refresh and
 * load-more, with a presenter doing the loading. onActivityCreated sets up the view and shows the
 * loading layout. It then asks the presenter for load type 1 and calls requestConversations. The
 * presenter replies through showConversations and loadConversationComplate, and both post their
 * view work to the UI thread. Pull refresh reloads with type 1, load more asks for type 2, and
 * tapping an item opens a chat for that conversation.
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
import com.ctrip.implus.kit.adapter.SingleConListAdapter;
import com.ctrip.implus.kit.contract.SingleConListContract;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.SingleConListPresenter;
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

/**
 * The fragment is its own presenter view, item-click listener and refresh listener, so the adapter
 * and recycler view call straight back into these methods.
 */
public class SingleConListFragment extends MVPBaseFragment<SingleConListContract.ISingleConListPresenter, SingleConListContract.ISingleConListView> implements
        SingleConListContract.ISingleConListView,
        OnRecyclerViewItemClickListener<Conversation>,
        OnRecyclerViewRefreshListener {


    /**
     * Kept so the same instance given to addLocaleChangeListener can be passed to
     * removeLocaleChangeListener; it stays null until registerLanguageChangeListener runs.
     */
    private ILocaleService.LocaleChangeListener listener;


    private SingleConListAdapter adapter;
    private CustomRecyclerView recyclerView;

    /**
     * Builds a listener that reloads with load type 1 whenever the locale changes, and registers
     * it with the shared locale manager.
     */
    private void registerLanguageChangeListener() {
        listener = new ILocaleService.LocaleChangeListener() {
            @Override
            public void onLocaleChange(IBULocale locale) {
                // presenter 加载新国际化
                mPresenter.loadConversations(1);
            }
        };
        IBULocaleManager.getInstance().addLocaleChangeListener(listener);
    }


    /**
     * Null conversations are ignored. Otherwise the chat is started with the context from
     * ContextHolder, not the fragment's own context, and the conversation event is logged after
     * that.
     */
    protected void gotoChatPage(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        ChatActivity.startChat(ContextHolder.getContext(), conversation);
        LogTraceUtils.logConversationEvent(conversation);
    }

    @Override
    public void loadConversationComplate() {
        // Posted to the UI thread so the view change happens there, whatever thread the presenter
        // calls from.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingLayout();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initLoadingLayout(R.id.ll_conversation_loading);

        recyclerView = (CustomRecyclerView) $(getView(), R.id.rv_conversation_list);

        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        decoration.setSize(1);
        decoration.setColor(0xffdddddd);
        recyclerView.addItemDecoration(decoration);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new SingleConListAdapter(R.layout.implus_recycle_item_single_con, getContext());
        adapter.setOnRecyclerViewItemClickListener(this);
        adapter.setPullRefreshEnable(true);
        adapter.setPullLoadMoreEnable(true);

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnable(true);
        recyclerView.setOnRecyclerViewRefreshListener(this);
        recyclerView.setAdapter(adapter);


        // The loading layout stays up until showConversations or loadConversationComplate replaces
        // it.
        showLoadingLayoutLoading();
        mPresenter.loadConversations(1);
        mPresenter.requestConversations();

        IMPlusSettingManager.getInstance().isManualCloseEnabled();
    }

    // 会话刷新，订阅，单个刷新
    public void onConversationChanged(Conversation conversation) {
        // The null check lets callers pass changes before a presenter exists without throwing.
        if (mPresenter != null)
            mPresenter.onConversationChanged(conversation);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.implus_fragment_single_con_list, container, false);
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            IBULocaleManager.getInstance().removeLocaleChangeListener(listener);
        }
        super.onDestroyView();

    }

    @Override
    public void onItemClick(View view, int position, Conversation item) {
        gotoChatPage(item);
    }

    @Override
    public void onItemLongClick(View view, int position, Conversation item) {
    }

    @Override
    public void onLoadMore() {
        // Load type 2 makes showConversations turn hasMoreData off, so further load-more calls
        // stop after this result.
        mPresenter.loadConversations(2);
    }

    @Override
    public void onPullRefresh() {
        // The refresh spinner stays up for 2000 ms, then it is stopped and page 1 is reloaded on
        // the UI thread. The unread reset below runs straight away and does not wait for that
        // delay.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.stopRefresh();
                mPresenter.loadConversations(1);
            }
        }, 2000);

        //清除所有未读数
        IMPlusClient.getService(IMPlusConversationService.class).clearUnread(ConversationType.SINGLE);
    }

    // 会话刷新，订阅，列表刷新
    public void onConversationChanged(List<Conversation> conversations) {
        if (mPresenter != null)
            mPresenter.onConversationChanged(conversations);
    }

    @Override
    public void showConversations(final List<Conversation> conversations, final int loadType) {

        ThreadUtils.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                // Worked case: loadType 1 sets hasMoreData to true and 2 sets it to false. Type 3
                // leaves the flag as it was, so an update of that type does not change paging.
                if (loadType != 3) {
                    recyclerView.setHasMoreData(loadType == 1);
                }

                // A null or empty list shows the localized no-information text. The adapter still
                // receives the list, so an empty result clears rows that were shown before.
                if (conversations != null && conversations.size() > 0) {
                    hideLoadingLayout();
                } else {
                    showLoadingLayoutNoData(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_no_information));
                }
                adapter.updateConversations(conversations);
            }
        });
    }

    @Override
    protected SingleConListContract.ISingleConListPresenter createPresenter() {
        return new SingleConListPresenter();
    }

    @Override
    protected SingleConListContract.ISingleConListView createView() {
        // The fragment itself is the view the presenter reports to.
        return this;
    }

    @Override
    protected String generatePageCode() {
        // Fixed page code used for this screen.
        return "IMPlus_Vendor_singlechatmessagelist";
    }
}
