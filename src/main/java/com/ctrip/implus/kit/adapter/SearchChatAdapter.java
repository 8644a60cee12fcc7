/*
 * Shows a conversation's messages in a RecyclerView, with optional loading rows above and below
 * the message rows. The flags needRefresh and needLoadMore decide whether those rows exist.
 * getItemCount, getItemViewType and onBindViewHolder each shift positions by the same rule, so
 * they must change together. View type -1 creates a LoadingHolder, which is never bound. Every
 * other type is built by MessageHolderFactory and bound with its message, the conversation given
 * at construction and the member list. Both setMessages overloads run notifyDataSetChanged on the
 * main thread.
 */
package com.ctrip.implus.kit.adapter;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.adapter.chatholder.AudioMessageHolder;
import com.ctrip.implus.kit.adapter.chatholder.BaseChatHolder;
import com.ctrip.implus.kit.adapter.chatholder.LoadingHolder;
import com.ctrip.implus.kit.adapter.chatholder.MessageHolderFactory;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.CollectionUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchChatAdapter extends RecyclerView.Adapter<BaseChatHolder> {

    /**
     * Adapter-owned list; both setMessages overloads copy the caller's items into it rather than
     * keeping the caller's list.
     */
    private List<Message> messages;
    /**
     * The same list object is handed to every bound holder, so replacing its contents affects rows
     * bound afterwards.
     */
    private List<GroupMember> chatMembers;
    /**
     * Both flags start true, so a new, empty adapter reports a single row: the bottom loading row.
     */
    private boolean needLoadMore = true;
    private boolean needRefresh = true;
    /**
     * Given to audio holders only when they are created in onCreateViewHolder.
     */
    private IAudioController audioController;
    private Conversation mConversation;

    public SearchChatAdapter(Conversation conversation) {
        mConversation = conversation;
        messages = new ArrayList<>();
        chatMembers = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // The top row is counted only when there are messages. With both flags set and 3 messages,
        // the count is 3 + 1 + 1 = 5. With both flags set and no messages, only the bottom row is
        // counted, giving 1.
        int refreshAddNum = (needRefreshing() && messages.size() != 0) ? 1 : 0;
        int addNum = needLoading() ? refreshAddNum + 1 : refreshAddNum;
        return messages.size() + addNum;
    }

    // -1 marks a loading row, -2 a position outside the data
    @Override
    public int getItemViewType(int position) {
        if (position < 0) {
            return -2;
        }
        // With both rows and 3 messages, positions 0 and 4 are loading rows and positions 1 to 3
        // map to messages 0 to 2.
        if (needLoading() && needRefreshing()) {
            if (position > messages.size() + 1) {
                return -2;
            }
            if (position == 0) {
                return -1;
            } else if (position == messages.size() + 1) {
                return -1;
            } else {
                Message message = messages.get(position - 1);
                int messageType = MessageHolderFactory.getViewType(message);
                return messageType;
            }
        } else if (needLoading()) {
            if (position > messages.size()) {
                return -2;
            }
            if (position == messages.size()) {
                return -1;
            } else {
                Message message = messages.get(position);
                int messageType = MessageHolderFactory.getViewType(message);
                return messageType;
            }
        } else if (needRefreshing()) {
            if (position > messages.size()) {
                return -2;
            }
            if (position == 0) {
                return -1;
            } else {
                Message message = messages.get(position - 1);
                int messageType = MessageHolderFactory.getViewType(message);
                return messageType;
            }
        } else {
            Message message = messages.get(position);
            int messageType = MessageHolderFactory.getViewType(message);
            return messageType;
        }
    }

    public boolean needLoading() {
        return needLoadMore;
    }

    public boolean needRefreshing() {
        return needRefresh;
    }

    public void setAudioController(IAudioController audioController) {
        this.audioController = audioController;
    }


    /**
     * A list that CollectionUtils reports as empty keeps the current members instead of clearing
     * them.
     */
    public void setChatMembers(List<GroupMember> members) {
        if (CollectionUtils.isNotEmpty(members)) {
            chatMembers.clear();
            chatMembers.addAll(members);
        }
    }

    /**
     * Notifies immediately, so call it on the main thread, as RecyclerView requires.
     */
    public void setLoadMoreEnabled(boolean needLoadMore) {
        this.needLoadMore = needLoadMore;
        notifyDataSetChanged();
    }

    /**
     * The list is copied into the adapter's own list, so later changes to the caller's list are
     * not seen. Off the main thread the caller's list is copied on the calling thread, and the
     * contents and the notify are applied on the main thread.
     */
    public void setMessages(List<Message> messages) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.messages.clear();
            this.messages.addAll(messages);
            notifyDataSetChanged();
        } else {
            final List<Message> copy = new ArrayList<>(messages);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchChatAdapter.this.messages.clear();
                    SearchChatAdapter.this.messages.addAll(copy);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The contents and both flags are replaced on the calling thread. Only the notify is moved to
     * the main thread when the caller is on another thread.
     */
    public void setMessages(List<Message> messages, boolean needRefresh, boolean needLoadMore) {
        this.messages.clear();
        this.messages.addAll(messages);
        this.needRefresh = needRefresh;
        this.needLoadMore = needLoadMore;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Like setLoadMoreEnabled, this notifies at once and so belongs on the main thread.
     */
    public void setRefreshEnabled(boolean needRefresh) {
        this.needRefresh = needRefresh;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseChatHolder baseChatHolder, int position) {
        // Skips exactly the positions that getItemViewType marks -1 or -2, so loading rows receive
        // no data.
        if (position < 0) {
            return;
        }
        if (needLoading() && needRefreshing()) {
            if (position > messages.size() + 1) {
                return;
            }
            if (position == 0) {
                return;
            } else if (position == messages.size() + 1) {
                return;
            } else {
                Message message = messages.get(position - 1);
                baseChatHolder.setDataForHolder(message, message.getContent(), mConversation, chatMembers);
            }
        } else if (needLoading()) {
            if (position > messages.size()) {
                return;
            }
            if (position == messages.size()) {
                return;
            } else {
                Message message = messages.get(position);
                baseChatHolder.setDataForHolder(message, message.getContent(), mConversation, chatMembers);
            }
        } else if (needRefreshing()) {
            if (position > messages.size()) {
                return;
            }
            if (position == 0) {
                return;
            } else {
                Message message = messages.get(position - 1);
                baseChatHolder.setDataForHolder(message, message.getContent(), mConversation, chatMembers);
            }
        } else {
            Message message = messages.get(position);
            baseChatHolder.setDataForHolder(message, message.getContent(), mConversation, chatMembers);
        }

    }

    @Override
    public BaseChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Loading rows carry no message, so they bypass the factory.
        if (viewType == -1) {
            return new LoadingHolder(parent.getContext());
        }

        BaseChatHolder holder = MessageHolderFactory.createHistoryChatHolder(parent.getContext(), viewType);
        // The controller current at creation time is passed in. Holders created earlier are not
        // updated by a later setAudioController call.
        if (holder instanceof AudioMessageHolder) {
            ((AudioMessageHolder) holder).setAudioController(audioController);
        }
        return holder;
    }
}
