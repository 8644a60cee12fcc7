/*
 * Runs the chat screen once its view exists, choosing how to open the conversation from the
 * arguments. It either hands a given conversation to the presenter, starts or creates a vendor
 * chat on the server, or looks up the stored conversation by partner or group id. The presenter
 * answers through the IChatView methods, which apply their view changes through runOnUiThread.
 * onConversationReady fills in the title, builds the adapter, more-panel actions and option
 * buttons, then asks for messages. Texts and recordings from the input bar become messages of the
 * current conversation and go to the presenter to be sent.
 */
package com.ctrip.implus.kit.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ChatAdapter;
import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.chatedittext.ChatInputBar;
import com.ctrip.implus.kit.view.widget.chatedittext.InputBarListener;
import com.ctrip.implus.kit.view.widget.chatedittext.OnRestartChatBtnClickListener;
import com.ctrip.implus.kit.view.widget.chatedittext.OnSendMessageListener;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.morepanel.Container;
import com.ctrip.implus.kit.view.widget.morepanel.ModuleProxy;
import com.ctrip.implus.kit.view.widget.morepanel.actions.AlbumAction;
import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;
import com.ctrip.implus.kit.view.widget.morepanel.actions.CameraAction;
import com.ctrip.implus.kit.view.widget.morepanel.actions.FileAction;
import com.ctrip.implus.kit.view.widget.morepanel.actions.LocationAction;
import com.ctrip.implus.kit.view.widget.toolbar.OptionButton;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InputPrediction;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The chat screen shared by group, single and notice chats: the title bar with the subclass's
 * option buttons, the messages, and the input bar whose texts and recordings it sends through
 * the presenter. PARAM_TYPE 1 opens the CONVERSATION given, 2 the stored one of PARTNER_ID.
 */
public abstract class BaseChatFragment extends MVPBaseFragment<ChatContact.IChatPresenter, ChatContact.IChatView>
        implements ChatContact.IChatView, OnSendMessageListener, InputBarListener, OnRestartChatBtnClickListener, ModuleProxy {

    /**
     * This is null until the presenter reports a conversation, and sends are ignored until then.
     * Refreshes replace it, and the option buttons read it when tapped.
     */
    protected Conversation conversation;
    protected ChatInputBar chatMessageInputBar;
    /**
     * Holds the input bar's latest text as reported by onTextChange; it is never null.
     */
    protected String inputBarText = "";
    protected ImageView ivScore;
    protected boolean isSupportScoreWhenClose;
    protected RecyclerView messageList;
    /**
     * Created once, on the first ready conversation. Message, members and load-more callbacks that
     * arrive before that do nothing.
     */
    protected ChatAdapter chatAdapter;
    /** Whether older messages were asked for and have not come yet. */
    private boolean loadingMore;

    /**
     * These buttons replace the title bar's menu each time a conversation is shown. Returning null
     * adds none and leaves the old ones in place.
     */
    public abstract List<OptionButton> getOptionsButton();

    @Override
    protected ChatContact.IChatView createView() {
        return this;
    }

    /** Whether the group's settings button shows. */
    protected boolean isNeedShowConSetting() {
        return true;
    }

    /** Whether a customer's card offers "more info". */
    protected boolean isSupportCustomerMoreInfoClick() {
        return false;
    }

    /** Opens more about the customer of this id (when isSupportCustomerMoreInfoClick). */
    protected void onAvatarClickMoreInfo(String customerId) {
    }

    /** Closes the input of a finished chat, opens it otherwise. */
    protected void checkAndSetInputBarState() {
        // sets the bar itself: the chats' onChatFinished come back here
        if (chatMessageInputBar == null) {
            return;
        }
        // Only a FINISH status closes the bar. A missing conversation leaves the bar open.
        if (conversation != null && conversation.getStatus() == ConversationStatus.FINISH) {
            chatMessageInputBar.setInputBarDisable(true, "");
        } else {
            chatMessageInputBar.setInputBarEnable();
        }
    }

    /** Fetches what the agent may answer to the text being typed. */
    protected void getInputPredictionList(int chatMode) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.implus_fragment_base_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar("", true);
        messageList = FindViewUtils.findView(view, R.id.rv_chat_messages);
        // the presenter's list is newest first: the newest at the bottom, the loading row of older messages at the top
        messageList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true));
        // With the reversed layout, the item at index itemCount - 1 is the top row, so the check
        // below fires when the top of the list scrolls into view.
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // the loading row came into sight: the page of older messages
                if (!loadingMore && chatAdapter != null && chatAdapter.needLoading() && ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition() == chatAdapter.getItemCount() - 1) {
                    // The flag is set before the request so that further scrolling does not ask
                    // again. showMessages or setLoadMoreEnabled clears it.
                    loadingMore = true;
                    mPresenter.loadMoreChatMessages();
                }
            }
        });
        chatMessageInputBar = FindViewUtils.findView(view, R.id.chat_input_bar);
        // The bar reports sends, text changes and restart clicks back to this fragment through the
        // listeners set here.
        chatMessageInputBar.setBaseFragment(this);
        chatMessageInputBar.setOnSendMessageListener(this);
        chatMessageInputBar.setInputBarTextChangeListener(this);
        chatMessageInputBar.setOnRestartChatBtnClickListener(this);

        Bundle args = getArguments();
        // Without arguments there is nothing to open, so a failure toast shows and the screen
        // closes.
        if (args == null) {
            onConversationNotExist();
            return;
        }
        // Type 1 without a parcelled conversation is not rejected: it falls through to the
        // partner-id lookup at the end.
        if (args.getInt("PARAM_TYPE") == 1) {
            Conversation given = args.getParcelable("CONVERSATION");
            if (given != null) {
                mPresenter.setConversation(given);
                return;
            }
        }
        if (args.getInt("PARAM_TYPE") == 3) {
            // the vendor's chat with a customer (VendorGroupChatFragment.newInstanceB2C): started on the server
            mPresenter.startChatB2C(args.getString("serviceType"), args.getString("customerUid"), args.getString("vendorRefId"),
                    args.getString("threadId"), args.getString("groupId"), args.getString("sessionId"), args.getString("helloScript"),
                    args.getString("role"), args.getString("orderNo"), args.getString("extParams"));
            return;
        }
        if (args.getInt("PARAM_TYPE") == 4) {
            // the vendor's chat with the operator (VendorGroupChatFragment.newInstanceB2O): created on the server
            mPresenter.createChatB2O(args.getString("vendorRefId"), args.getString("serviceType"), args.getString("threadId"),
                    args.getString("orderNo"), args.getString("groupTitle"), args.getString("pageCode"), args.getString("extParams"));
            return;
        }
        // Any type other than 1, 3 or 4 ends up here, as does type 1 without a conversation. When
        // PARTNER_ID is empty, the groupId argument is used as the id, and with neither the screen
        // closes.
        String partnerId = args.getString("PARTNER_ID");
        if (TextUtils.isEmpty(partnerId)) {
            partnerId = args.getString("groupId");
        }
        if (TextUtils.isEmpty(partnerId)) {
            onConversationNotExist();
        } else {
            mPresenter.getConversation(partnerId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens opened from the input bar's panel are passed on to the bar.
        if (chatMessageInputBar != null) {
            chatMessageInputBar.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The bar may consume the back press first; the screen handles it only when the bar does
        // not.
        if (chatMessageInputBar != null && chatMessageInputBar.interceptBackPress()) {
            return true;
        }
        return super.onBackPressed();
    }

    // region IChatView

    @Override
    public void onConversationReady(Conversation conversation) {
        if (conversation == null) {
            onConversationNotExist();
            return;
        }
        // The field is set on the calling thread before the view update is posted, so sends work
        // even before the screen redraws.
        this.conversation = conversation;
        // the presenter answers from the chat library's threads: the views change on the main one
        ThreadUtils.runOnUiThread(() -> showConversation(conversation));
    }

    private void showConversation(Conversation conversation) {
        // The fragment's view may be gone by the time the posted task runs; in that case nothing
        // is drawn and no messages are loaded.
        if (getView() == null) {
            return;
        }
        updateTitle(conversation);
        chatMessageInputBar.onConChanged(conversation);
        // Only the first ready conversation creates the adapter and the panel. A later one updates
        // the title, bar and buttons but keeps the adapter and Container built for the first.
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(conversation);
            messageList.setAdapter(chatAdapter);
            // once: an action waits for the answer of the screen it opened
            chatMessageInputBar.setMorePanelActions(Arrays.<BaseAction>asList(new AlbumAction(), new CameraAction(), new FileAction(), new LocationAction()),
                    new Container(this, conversation, this));
        }
        List<OptionButton> options = getOptionsButton();
        // menuView and addMenuView come from the base fragment's toolbar; when it is missing, no
        // buttons are shown.
        if (options != null && menuView != null) {
            menuView.removeAllViews();
            for (final OptionButton option : options) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(option.iconId);
                // The field is read at tap time, so a conversation replaced by a refresh is passed
                // rather than the one present when the button was built.
                icon.setOnClickListener(v -> option.onClick(getContext(), v, this.conversation));
                addMenuView(icon);
            }
        }
        checkAndSetInputBarState();
        // Messages are requested only after the adapter exists, so showMessages always has an
        // adapter to fill.
        mPresenter.loadMessages();
    }

    @Override
    public void onConversationRefresh(Conversation conversation) {
        // A null refresh keeps both the current conversation and the current title.
        if (conversation != null) {
            this.conversation = conversation;
            ThreadUtils.runOnUiThread(() -> updateTitle(conversation));
        }
    }

    @Override
    public void onConversationNotExist() {
        showToast(getString(R.string.key_implus_load_failed));
        // Every path that finds no conversation ends the chat screen here, after the failure
        // toast.
        closeView();
    }

    @Override
    public void updateTitle(Conversation conversation) {
        if (conversation != null) {
            // An empty title falls back to the partner id, so an untitled conversation shows its
            // id.
            updateTitle(TextUtils.isEmpty(conversation.getTitle()) ? conversation.getPartnerId() : conversation.getTitle());
        }
    }

    @Override
    public void updateTitleUnreadCount(long unReadCount) {
        ThreadUtils.runOnUiThread(() -> {
            if (unreadCountView != null) {
                unreadCountView.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
                // A count of 0 or below hides the badge; 7 shows "7" and 120 shows "99+".
                unreadCountView.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
            }
        });
    }

    @Override
    public void showMessages(List<Message> messages, boolean scrollToBottom, List<GroupMember> lastGroupMembers) {
        ThreadUtils.runOnUiThread(() -> {
            if (chatAdapter == null) {
                return;
            }
            // Any message list, including the answer to a load-more request, ends the wait so that
            // scrolling can ask again.
            loadingMore = false;
            chatAdapter.setMembers(lastGroupMembers);
            chatAdapter.setMessages(messages);
            if (scrollToBottom && messages != null && !messages.isEmpty()) {
                // In the reversed layout, position 0 is the newest message, at the bottom of the
                // screen.
                messageList.scrollToPosition(0);
            }
        });
    }

    @Override
    public void setLoadMoreEnabled(boolean canLoad) {
        ThreadUtils.runOnUiThread(() -> {
            if (chatAdapter != null) {
                // This also ends the wait, so a final or failed load-more does not block later
                // scrolls once loading is enabled again.
                loadingMore = false;
                chatAdapter.setLoadMoreEnabled(canLoad);
            }
        });
    }

    @Override
    public void setInputText(String text) {
        if (chatMessageInputBar != null) {
            chatMessageInputBar.setInputText(text);
        }
    }

    @Override
    public void addExtendPanelAction(BaseAction action) {
        if (chatMessageInputBar != null && conversation != null) {
            // Each action gets a new Container wrapping this fragment and the current
            // conversation. Nothing is added before a conversation is known.
            chatMessageInputBar.addExtendPanelAction(action, new Container(this, conversation, this));
        }
    }

    @Override
    public void showPredictionList(List<InputPrediction> predictions, boolean isDismissMessages) {
        ThreadUtils.runOnUiThread(() -> {
            if (chatMessageInputBar != null) {
                chatMessageInputBar.updatePredictionList(predictions, false);
            }
        });
    }

    @Override
    public void onChatFinished() {
        ThreadUtils.runOnUiThread(() -> {
            if (chatMessageInputBar != null) {
                chatMessageInputBar.setInputBarDisable(true, "");
            }
        });
    }

    @Override
    public void onChatRestart() {
        ThreadUtils.runOnUiThread(() -> {
            if (chatMessageInputBar != null) {
                chatMessageInputBar.setInputBarEnable();
            }
        });
    }

    @Override
    public void onAvatarClick(boolean isAgent, String userID) {
    }

    @Override
    public void showDropOutDialog() {
    }

    @Override
    public void showScoreView(ScoreStatusInfo score, String vendorName, ResultCallBack resultCallBack) {
    }

    @Override
    public void showAgentStateConfirmDialog(AgentState state) {
    }

    @Override
    public void showSingleDialog(String title, String content) {
        showSingleDialogWithCallback(title, content, null);
    }

    @Override
    public void showSingleDialogWithCallback(String title, String content, DialogHandleEvent confirmEvent) {
        // A fragment detached from its activity has no fragment manager to show the dialog on, so
        // nothing is shown.
        if (getActivity() == null) {
            return;
        }
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.SINGLE, "chat_single_dialog")
                .setDialogContext(content).setBackable(true).setSpaceable(true);
        if (!TextUtils.isEmpty(title)) {
            builder.setHasTitle(true).setDialogTitle(title);
        }
        DialogCallBackContainer callBacks = new DialogCallBackContainer();
        callBacks.singleClickCallBack = confirmEvent;
        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), builder.creat(), callBacks, this, null);
    }

    // endregion

    // region input bar

    @Override
    public void onSendText(String content) {
        // Empty text, or text sent before the conversation is known, is dropped.
        if (conversation == null || TextUtils.isEmpty(content)) {
            return;
        }
        // A conversation whose type is null is sent as a group message.
        sendMessage(MessageBuilder.createTextMessage(conversation.getType() == null ? ConversationType.GROUP : conversation.getType(),
                conversation.getPartnerId(), conversation.getBizType(), content));
    }

    @Override
    public void onSendAt(String content, Collection<String> atUsers) {
        onSendText(content);
    }

    @Override
    public void onSendAudio(float seconds, String filePath) {
        if (conversation == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        // Seconds are rounded to a whole number, so 2.4 gives 2 and 2.5 gives 3. The file name is
        // taken from the last part of the path.
        sendMessage(MessageBuilder.creatAudioMessage(conversation.getType(), conversation.getPartnerId(), conversation.getBizType(),
                filePath, new java.io.File(filePath).getName(), "", Math.round(seconds)));
    }

    @Override
    public void sendMessage(Message message) {
        // Null messages are dropped, as are sends before a presenter is attached.
        if (message != null && mPresenter != null) {
            mPresenter.sendMessage(message);
        }
    }

    @Override
    public void onTextChange(String text) {
        // A null text is kept as an empty string, so inputBarText is never null.
        inputBarText = text == null ? "" : text;
    }

    @Override
    public void onQuickReplyClick() {
        // getInputPredictionList is empty in this class, so a quick-reply tap does nothing unless
        // a subclass fetches predictions for mode 0.
        getInputPredictionList(0);
    }

    @Override
    public void onRestartChatBtnClick() {
        if (mPresenter != null) {
            mPresenter.restartChat(null);
        }
    }

    // endregion
}
