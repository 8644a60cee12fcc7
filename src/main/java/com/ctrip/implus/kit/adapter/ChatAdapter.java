/*
 * Feeds a conversation's messages into a RecyclerView as one row per message, plus an optional
 * loading row at the end when more history may exist. setMessages swaps in the whole list on the
 * main thread. Holders come from MessageHolderFactory, chosen by view type. The adapter registers
 * itself as each message holder's resend listener: it marks the message as sending, then passes it
 * on to the outer listener. Read-receipt state stored by refreshReadTag is applied while rows are
 * bound.
 */
package com.ctrip.implus.kit.adapter;

import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.AudioMessageHolder;
import com.ctrip.implus.kit.adapter.chatholder.BaseChatHolder;
import com.ctrip.implus.kit.adapter.chatholder.BaseMessageHolder;
import com.ctrip.implus.kit.adapter.chatholder.LoadingHolder;
import com.ctrip.implus.kit.adapter.chatholder.MessageHolderFactory;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.kit.listener.OnReSendClickedListener;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.MessageUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<BaseChatHolder> implements OnReSendClickedListener {
    private List<Message> messages;
    private IAudioController audioController;
    /**
     * Page-size threshold: the loading row appears only once at least this many messages are held.
     */
    private int onePageMessageCount = 10;
    private boolean needLoadMore = true;
    private OnReSendClickedListener onReSendClickedListener;
    private Conversation mConversation;
    private List<GroupMember> chatMembers;
    private String lastReadMessageID;
    private long lastReadTime;

    public ChatAdapter(Conversation conversation) {
        this.mConversation = conversation;
        this.messages = new ArrayList<>();
        this.chatMembers = new ArrayList<>();
    }

    /**
     * Rebuilds the list in the given order and drops any message equal to one already added, so a
     * duplicate in the input keeps only its first occurrence; a full redraw follows because every
     * position may shift.
     */
    private void replaceMessages(List<Message> messages) {
        this.messages.clear();
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (!this.messages.contains(message)) {
                this.messages.add(message);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row sits after the last message, at index messages.size().
        return messages.size() + (needLoading() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0) {
            // -2 and -1 stay apart from the factory's message types; -1 marks the loading row,
            // which onCreateViewHolder turns into a LoadingHolder.
            return -2;
        }
        if (needLoadMore) {
            if (position == messages.size()) {
                return -1;
            } else {
                return MessageHolderFactory.getViewType(messages.get(position));
            }
        } else {
            return MessageHolderFactory.getViewType(messages.get(position));
        }
    }

    public int getPositionByMessageId(String messageId) {
        for (int i = 0; i < messages.size(); i++) {
            // Matching ignores case; messageId must be non-null, and -1 means no message has that
            // id.
            if (messageId.equalsIgnoreCase(messages.get(i).getMessageId())) {
                return i;
            }
        }
        return -1;
    }

    public boolean needLoading() {
        // With the page size of 10, nine messages give false and ten give true, provided load-more
        // is still enabled.
        return !(messages.size() < onePageMessageCount || messages.size() == 0) && needLoadMore;
    }

    @Override
    public void onReSend(Message message) {
        // Self system revoke messages keep their status; every other message is set to sending and
        // redrawn before the outer listener sees it.
        if (!MessageUtils.isSelfSystemRevokeMessage(message)) {
            message.setSendStatus(MessageSendStatus.SENDING);
            notifyDataSetChanged();
        }
        if (this.onReSendClickedListener != null) {
            this.onReSendClickedListener.onReSend(message);
        }
    }

    public void refreshReadTag(String lastMsgID, long lastTime, boolean needRefresh) {
        // An empty id or a non-positive time is ignored and the previous read marker stays; with
        // needRefresh false the new marker shows only when rows are next bound.
        if (!TextUtils.isEmpty(lastMsgID) && lastTime > 0) {
            this.lastReadMessageID = lastMsgID;
            this.lastReadTime = lastTime;
            if (needRefresh) {
                notifyDataSetChanged();
            }
        }
    }

    public void setAudioController(IAudioController audioController) {
        this.audioController = audioController;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.needLoadMore = enabled;
        notifyDataSetChanged();
    }

    public void setMembers(List<GroupMember> members) {
        this.chatMembers.clear();
        // single chats have no member list (the presenter hands null)
        if (members != null) {
            this.chatMembers.addAll(members);
        }
    }

    public void setMessages(final List<Message> messages) {
        // replaceMessages changes adapter state and notifies observers, so calls from background
        // threads are posted to the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            replaceMessages(messages);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    replaceMessages(messages);
                }
            });
        }
    }

    public void setOnReSendClickedListener(OnReSendClickedListener onReSendClickedListener) {
        this.onReSendClickedListener = onReSendClickedListener;
    }


    @Override
    public void onBindViewHolder(BaseChatHolder holder, int position) {
        // The loading row has no message to bind.
        if (position >= messages.size()) {
            return;
        }
        Message message = messages.get(position);
        holder.setDataForHolder(message, message.getContent(), this.mConversation, this.chatMembers);
        if (holder instanceof BaseMessageHolder) {
            TextView readTag = ((BaseMessageHolder) holder).readTag;
            if (readTag != null) {
                // The "have read" label goes only on the row whose id matches the last read id,
                // ignoring case, and only when the read time formats to a non-empty string; every
                // other row is cleared because holders are recycled.
                if (TextUtils.isEmpty(lastReadMessageID) || lastReadTime <= 0 || MessageUtils.isSelfSystemRevokeMessage(message)) {
                    readTag.setText("");
                } else if (lastReadMessageID.equalsIgnoreCase(message.getMessageId())) {
                    if (!TextUtils.isEmpty(TimeUtils.buildSimpleTimeStringForChat(readTag.getContext(), lastReadTime))) {
                        readTag.setText(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_have_read));
                    } else {
                        readTag.setText("");
                    }
                } else {
                    readTag.setText("");
                }
            }
        }
    }

    @Override
    public BaseChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            return new LoadingHolder(parent.getContext());
        }

        BaseChatHolder holder = MessageHolderFactory.createChatHolder(parent.getContext(), viewType);

        if (holder instanceof BaseMessageHolder) {
            BaseMessageHolder messageHolder = (BaseMessageHolder) holder;
            messageHolder.setOnReSendClickedListener(this);
        }

        // The controller is copied into the holder when it is created, so a controller set later
        // reaches only holders created after that.
        if (holder instanceof AudioMessageHolder) {
            ((AudioMessageHolder) holder).setAudioController(this.audioController);
        }

        return holder;
    }
}
