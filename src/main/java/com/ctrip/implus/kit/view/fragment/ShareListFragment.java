/*
 * Lists conversations that a message or share model can be sent to, as the view half of the pair
 * built by createPresenter and createView. onActivityCreated sets up the recycler list, shows the
 * loading layout and asks the presenter for the first page. The presenter answers through
 * refreshUI and loadConversationComplete, which post their work to the UI thread. Tapping a
 * conversation opens a confirmation dialog, and its positive button calls shareToConversation; the
 * result comes back through dismissSharePage. The two newInstance factories fill different fields:
 * one sets chatMessage, the other puts a share model in the arguments.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ShareListAdapter;
import com.ctrip.implus.kit.contract.ShareListContract;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.IMPlusShareModel;
import com.ctrip.implus.kit.presenter.ShareListPresenter;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerView;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewRefreshListener;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

public class ShareListFragment extends MVPBaseFragment<ShareListContract.ISharePresenter, ShareListContract.IShareView> implements ShareListContract.IShareView,
        OnRecyclerViewItemClickListener<Conversation>, OnRecyclerViewRefreshListener {

    private CustomRecyclerView recyclerView;
    /**
     * Used only by the IMPlusShareModel factory; the Message factory never puts it in the Bundle,
     * so shareModel stays null on that path.
     */
    private static final String EXTRA_SHARE = "extra_share";


    private ShareListAdapter conversationAdapter;
    /**
     * fromPartnerID and chatMessage are set straight on the instance by the factories, not stored
     * in the arguments Bundle.
     */
    private String fromPartnerID;
    private Message chatMessage;
    private IMPlusShareModel shareModel;


    public static ShareListFragment newInstance(String partnerId, Message message) {

        Bundle args = new Bundle();

        ShareListFragment fragment = new ShareListFragment();
        fragment.setArguments(args);
        fragment.fromPartnerID = partnerId;
        // Holds the result of Message.copy rather than the reference the caller passed.
        fragment.chatMessage = Message.copy(message);
        return fragment;
    }


    @Override
    protected ShareListContract.ISharePresenter createPresenter() {
        return new ShareListPresenter();
    }

    @Override
    protected ShareListContract.IShareView createView() {
        return this;
    }

    @Override
    public void dismissSharePage(boolean success) {

        if (success) {
            // Success closes the whole hosting activity; failure only removes this fragment. Each
            // branch shows its own toast text.
            ToastUtils.showShortToast(mView.getAppContext(), "已发送");
            // getActivity returns null once the fragment is detached, so finish is called only
            // while an activity is attached.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ToastUtils.showShortToast(mView.getAppContext(), "发送失败");
            dismissSelf();
        }

    }

    @Override
    public void loadConversationComplete() {

        // The UI work is posted with ThreadUtils.runOnUiThread, so this callback can be invoked
        // off the main thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each state is checked on its own, so only an active pull-refresh or load-more is
                // ended.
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

        Bundle bundle = getArguments();
        // Filled only when the fragment came from the IMPlusShareModel factory.
        if (bundle != null) {
            shareModel = bundle.getParcelable(EXTRA_SHARE);
        }

        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_message), true);
        initLoadingLayout(R.id.ll_share_list_loading);
        recyclerView = (CustomRecyclerView) $(getView(), R.id.rv_share_list);
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        // A 1-unit divider in an opaque light grey (ARGB literal with full alpha).
        decoration.setSize(1);
        decoration.setColor(0xffdddddd);
        recyclerView.addItemDecoration(decoration);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        conversationAdapter = new ShareListAdapter(R.layout.implus_recycle_item_share, getContext());
        conversationAdapter.setOnRecyclerViewItemClickListener(this);
        conversationAdapter.setOnRecyclerViewRefreshListener(this);
        recyclerView.setAdapter(conversationAdapter);
        // Pull-refresh is disabled, which matches the empty onPullRefresh. Load-more stays enabled
        // and is routed to onLoadMore.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setOnRecyclerViewRefreshListener(this);
        showLoadingLayoutLoading();
        // Argument 1 is used for the first load; onLoadMore passes 2.
        mPresenter.loadConversations(1);
    }

    @Override
    public void refreshUI(List<Conversation> conversations, final int status) {

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideLoadingLayout();

                // Status 1 marks more data as available, status 3 leaves the flag as it was, and
                // any other value turns it off. For example, status 2 means the list stops
                // offering load-more.
                if (status != 3) {
                    recyclerView.setHasMoreData(status == 1);
                }

                // An empty or null list shows the no-data layout, but the adapter still receives
                // the same list right after.
                if (conversations == null || conversations.size() == 0) {
                    showLoadingLayoutNoData();
                }

                conversationAdapter.updateConversations(conversations);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.implus_fragment_share_list, container, false);
    }

    @Override
    public void onPullRefresh() {

    }

    @Override
    public void onLoadMore() {
        mPresenter.loadConversations(2);
    }

    @Override
    public void onItemClick(View view, int position, final Conversation conversation) {
        if (conversation != null) {
            // The confirm dialog shows the send and cancel labels, with the conversation title as
            // its content and "send to" as its title.
            DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
            builder.setPostiveText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_send)).setNegativeText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_cancel));
            builder.setDialogContext(conversation.getTitle());
            builder.setDialogTitle(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_send_to)).setBackable(true).setSpaceable(true).setHasTitle(true);
            DialogModel dialogModel = builder.creat();

            DialogCallBackContainer container = new DialogCallBackContainer();
            container.positiveClickCallBack = new DialogHandleEvent() {
                @Override
                public void callBack() {
                    // The result is false when fromPartnerID is null or empty. Otherwise the ids
                    // are compared ignoring case, so "ABC" and "abc" count as the same partner.
                    boolean isFromSamePartner = false;
                    if (!TextUtils.isEmpty(fromPartnerID)) {
                        isFromSamePartner = fromPartnerID.equalsIgnoreCase(conversation.getPartnerId());
                    }
                    // Depending on which factory built the fragment, one of chatMessage and
                    // shareModel is null here.
                    mPresenter.shareToConversation(conversation, chatMessage, shareModel, isFromSamePartner);
                }
            };
            DialogManager.showDialogFragment(getAttachActivity().getSupportFragmentManager(), dialogModel, container, this, null);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Conversation data) {

    }


    /**
     * This factory carries shareModel as a Parcelable argument and leaves chatMessage null.
     */
    public static ShareListFragment newInstance(String partnerId, IMPlusShareModel shareModel) {

        Bundle args = new Bundle();

        ShareListFragment fragment = new ShareListFragment();
        args.putParcelable(EXTRA_SHARE, shareModel);
        fragment.setArguments(args);
        fragment.fromPartnerID = partnerId;
        return fragment;
    }
}
