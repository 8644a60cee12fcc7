/*
 * Shows the user's group conversations in a scrolling list and lets them filter it by star level,
 * open a chat on tap, or set a conversation's star from a long-press dialog. The fragment is the
 * view side of an MVP pair. onActivityCreated builds the list and asks the presenter to load. The
 * presenter answers through showConversations and loadConversationComplate, and both switch to the
 * UI thread before touching views. The filter popup and the empty-state logic share isShowStarConv
 * and starIndex. Together these decide whether an empty result shows the no-star tip or the
 * generic no-data message.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.ILocaleService;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.GroupConListAdapter;
import com.ctrip.implus.kit.contract.GroupConListContract;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.GroupConListPresenter;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.kit.view.activity.SearchActivity;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.StarFilterPopupWindow;
import com.ctrip.implus.kit.view.widget.customrecyclerview.HeaderLayout;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewRefreshListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.RecyclerViewEn;
import com.ctrip.implus.kit.view.widget.dialog.OptionsPopupDialog;
import com.ctrip.implus.kit.view.widget.i18n.IMPlusI18nTextView;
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
 * Acts as its own MVP view and as the listener for list item clicks, header extend buttons and
 * pull-refresh or load-more events.
 */
public class GroupConListFragment
        extends MVPBaseFragment<GroupConListContract.IGroupConListPresenter, GroupConListContract.IGroupConListView>
        implements GroupConListContract.IGroupConListView, OnRecyclerViewItemClickListener<Conversation>, HeaderLayout.ExtendButtonClickListener, OnRecyclerViewRefreshListener {

    private RecyclerViewEn recyclerView;
    private GroupConListAdapter groupConListAdapter;
    /**
     * Stays null until the first empty starred result inflates it from noStarTipViewStub; every
     * later use checks for that.
     */
    private LinearLayout noStarConvTipView;
    private ViewStub noStarTipViewStub;
    /**
     * True while a star filter is active. An empty result then shows the no-star tip instead of
     * the generic no-data loading layout.
     */
    private boolean isShowStarConv;
    /**
     * This header lives inside the inflated no-star layout, not the recycler view's own header, so
     * it too is null until inflation.
     */
    private HeaderLayout headerLayout;
    private IMPlusI18nTextView noStarTipView;
    /**
     * Last choice from the star filter popup, where 0 means all conversations. It is re-applied to
     * the inflated header each time the no-star layout is shown.
     */
    private int starIndex;
    /**
     * Kept so onDestroyView can unregister it; it stays null when manual close is disabled and no
     * listener is registered.
     */
    private ILocaleService.LocaleChangeListener listener;
    private IMPlusI18nTextView addStarTipView;
    private IMPlusI18nTextView addStarMethodView;

    /**
     * Both views exist only after the stub has been inflated. Clearing the extend listener keeps
     * the hidden header from receiving clicks.
     */
    private void hideNoStarConvLayout() {
        if (noStarConvTipView != null && headerLayout != null) {
            headerLayout.clearExtendClickListener();
            noStarConvTipView.setVisibility(View.GONE);
        }
    }

    private void registerLanguageChangeListener() {
        listener = new ILocaleService.LocaleChangeListener() {
            @Override
            public void onLocaleChange(IBULocale newIBULocale) {
                // Reloads with type 1 so rows rebuilt after the locale change pick up the new
                // language, then re-initialises both tip views.
                mPresenter.loadConversations(1);
                if (recyclerView.getHeaderView() != null) {
                    recyclerView.getHeaderView().initTipView();
                }
                if (headerLayout != null) {
                    headerLayout.initTipView();
                }
            }
        };
        IBULocaleManager.getInstance().addLocaleChangeListener(listener);
    }

    private void setupConListView() {
        recyclerView = $(getView(), R.id.rv_conversation_list);
        RecyclerViewDecoration itemDecoration = new RecyclerViewDecoration();
        itemDecoration.setSize(1);
        itemDecoration.setColor(0xffdddddd);
        recyclerView.addItemDecoration(itemDecoration);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        groupConListAdapter = new GroupConListAdapter(R.layout.implus_recycle_item_group_con, getContext());
        groupConListAdapter.setOnRecyclerViewItemClickListener(this);
        recyclerView.setAdapter(groupConListAdapter);

        // Scrolling to the end then calls onLoadMore, which loads with type 2.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setOnRecyclerViewRefreshListener(this);
        recyclerView.setExtendBtnClickListener(this);
    }

    private void showNoStarConvLayout() {
        if (noStarConvTipView == null) {
            // A ViewStub can be inflated only once, so the null check makes later calls reuse the
            // inflated layout.
            noStarConvTipView = (LinearLayout) noStarTipViewStub.inflate();
            headerLayout = FindViewUtils.findView(noStarConvTipView, R.id.head_layout);
            noStarTipView = FindViewUtils.findView(noStarConvTipView, R.id.tv_no_star_tip_view);
        }
        headerLayout.setExtendClickListener(GroupConListFragment.this);
        // Moves the header up by 70 dp converted to pixels, for example -140 px on a screen with
        // density 2.
        headerLayout.setTopMargin(-DensityUtils.dp2px(getContext(), 70));
        headerLayout.setStarItemSelected(starIndex);
        noStarConvTipView.setVisibility(View.VISIBLE);

        noStarTipView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_no_star));

    }

    private void showPopupView(final Conversation conversation) {
        // The dialog is seeded with the conversation's current star, and the chosen option index
        // is passed unchanged to the presenter as the new star.
        OptionsPopupDialog optionsPopupDialog = OptionsPopupDialog.newInstance(getActivity(), conversation.getStar());
        optionsPopupDialog.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                L.d("onOptionsItemClicked = " + which);
                mPresenter.setConversationStar(conversation, which);
                LogTraceUtils.logConversationStarPage(conversation, "con_list");
            }
        });

        optionsPopupDialog.show();
    }

    private void showStarFilterPopWindow(View view) {
        StarFilterPopupWindow filterPopupWindow = new StarFilterPopupWindow(getContext(), new StarFilterPopupWindow.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                starIndex = which;
                // Any positive choice filters by that star level; 0 or below turns the filter off
                // and reloads the full list with type 0.
                if (which > 0) {
                    isShowStarConv = true;
                    mPresenter.loadConversationsWithStar(which);
                } else {
                    isShowStarConv = false;
                    mPresenter.loadConversations(0);
                }
                // Keeps the recycler header's star selection in step with the popup choice.
                if (recyclerView.getHeaderView() != null) {
                    recyclerView.getHeaderView().setStarItemSelected(which);
                }
            }

            @Override
            public void onViewDismiss() {
            }
        });

        // Drops the popup below the clicked view, offset by 15 px horizontally and 10 px
        // vertically.
        filterPopupWindow.showAsDropDown(view, 15, 10);
    }

    @Override
    protected GroupConListContract.IGroupConListPresenter createPresenter() {
        return new GroupConListPresenter();
    }

    @Override
    protected GroupConListContract.IGroupConListView createView() {
        return this;
    }

    @Override
    protected String generatePageCode() {
        return "IMPlus_Vendor_groupchatmessagelist";
    }

    /**
     * Null conversations are ignored. The chat is started from the application context held by
     * ContextHolder, not from this fragment's activity.
     */
    protected void gotoChatPage(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        ChatActivity.startChat(ContextHolder.getContext(), conversation);
        LogTraceUtils.logConversationEvent(conversation);
    }

    @Override
    public void showConversations(final List<Conversation> conversations, final int loadType) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Load type 3 leaves the has-more flag as it is, and type 1 enables loading more.
                // Any other type disables it, so a type 0 result stops further paging.
                if (loadType != 3) {
                    recyclerView.setHasMoreData(loadType == 1);
                }
                hideLoadingLayout();
                // A null list counts as empty here, the same as a list of size zero.
                if (conversations != null && conversations.size() > 0) {
                    hideNoStarConvLayout();
                } else {
                    if (isShowStarConv) {
                        showNoStarConvLayout();
                    } else {
                        showLoadingLayoutNoData(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_no_information));
                    }
                }
                // The adapter is updated even for an empty result, so rows from an earlier filter
                // or load are cleared.
                groupConListAdapter.updateConversations(conversations);
            }
        });
    }

    @Override
    public void loadConversationComplate() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends whichever indicator is running, pull-refresh or load-more, and leaves the
                // other alone.
                if (recyclerView.isPullRefreshing()) {
                    recyclerView.stopRefresh();
                }
                if (recyclerView.isLoadMoreing()) {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and the stub must be looked up before the presenter is asked to load, because
        // its results call showConversations, which uses both.
        setupConListView();
        initLoadingLayout(R.id.ll_conversation_loading);
        noStarTipViewStub = $(getView(), R.id.tv_no_star_tip);
        showLoadingLayoutLoading();
        mPresenter.loadConversations(0);
        // Both presenter calls are made on each creation; their results come back through
        // showConversations and loadConversationComplate.
        mPresenter.requestConversations();

        // The locale listener is registered only when this setting is on, which is why
        // onDestroyView checks it for null.
        if (IMPlusSettingManager.getInstance().isManualCloseEnabled()) {
            registerLanguageChangeListener();
        }
    }

    @Override
    public void onClickSearch() {
        SearchActivity.start(getAppContext());
    }

    @Override
    public void onClickShowAll(View view) {
        // The filter popup opens only when the recycler view has a header; the header's star
        // selection is cleared first.
        if (recyclerView.getHeaderView() != null) {
            recyclerView.setIsStarSelected(false);
            showStarFilterPopWindow(view);
        }
    }

    @Override
    public void onClickShowStar() {
        // Only sets the flag; no load starts here, so the next empty result will show the no-star
        // tip.
        isShowStarConv = true;
    }

    /**
     * Forwards a single changed conversation to the presenter, and does nothing if no presenter
     * exists yet.
     */
    public void onConversationChanged(Conversation conversation) {
        if (mPresenter != null) {
            mPresenter.onConversationChanged(conversation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convListView = inflater.inflate(R.layout.implus_fragment_group_con_list, container, false);
        // The presenter comes from the base class and may still be null at this point, so it is
        // notified only if present.
        if (mPresenter != null) {
            mPresenter.onCreateView();
        }
        return convListView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the views are torn down, so a later locale change cannot call into a
        // destroyed recycler view.
        if (listener != null) {
            IBULocaleManager.getInstance().removeLocaleChangeListener(listener);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View view, int position, Conversation conversation) {
        gotoChatPage(conversation);
    }

    @Override
    public void onItemLongClick(View view, int position, Conversation conversation) {
        if (conversation == null) {
            return;
        }
        showPopupView(conversation);
    }

    @Override
    public void onLoadMore() {
        mPresenter.loadConversations(2);
    }

    @Override
    public void onPullRefresh() {
        // stop the refresh indicator and reload after a short delay
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs after the 2000 ms delay given to runOnUiThread below and reloads with type
                // 1, which re-enables load more.
                recyclerView.stopRefresh();
                mPresenter.loadConversations(1);
            }
        }, 2000);
        // Clears unread counts for all group conversations at once, before the delayed reload has
        // run.
        IMPlusClient.getService(IMPlusConversationService.class).clearUnread(ConversationType.GROUP);
    }

    /**
     * List form of onConversationChanged; it is likewise ignored while the presenter is null.
     */
    public void onConversationChanged(List<Conversation> conversations) {
        if (mPresenter != null) {
            mPresenter.onConversationChanged(conversations);
        }
    }
}
