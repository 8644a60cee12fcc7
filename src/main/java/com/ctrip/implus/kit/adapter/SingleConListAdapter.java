/*
 * Binds Conversation objects into chat-list rows that show a round avatar, a title, the last
 * active time, an unread badge and a summary of the last message. The rows live in
 * CustomRecyclerViewAdapter's data list. addData and removeData change it at a single position and
 * send the matching item notification. refreshListData appends, optionally after clearing, and
 * notifies only when asked. initItemView reads each field from the Conversation and applies
 * fallbacks for an empty title, a zero active time and unread counts outside 1..99.
 */
package com.ctrip.implus.kit.adapter;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.RoundParams;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.MessageUtils;

import java.util.List;

public class SingleConListAdapter extends CustomRecyclerViewAdapter<Conversation> {

    public SingleConListAdapter(int layoutId, Context context) {
        super(layoutId, context);
    }

    public static class ConversationItemHolder extends RecyclerView.ViewHolder {
        private TextView username;
        private TextView latestMsg;
        private TextView activeTime;
        private TextView unReadMsgCount;
        private ImageView avatar;
        private RelativeLayout itemContentView;

        public ConversationItemHolder(View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            avatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            activeTime = (TextView) FindViewUtils.findView(itemView, R.id.tv_message_time);
            unReadMsgCount = (TextView) FindViewUtils.findView(itemView, R.id.tv_unread_msg_count);
            username = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            latestMsg = (TextView) FindViewUtils.findView(itemView, R.id.tv_last_msg);
        }
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View view) {
        return new ConversationItemHolder(view);
    }

    @Override
    public boolean isPullRefreshHeader() {
        return true;
    }

    /**
     * The position follows List.add rules, so 0..size is accepted; the single-item notification
     * lets RecyclerView animate just the inserted row.
     */
    public void addData(int position, Conversation conversation) {
        getDataList().add(position, conversation);
        notifyItemInserted(position);
    }


    /**
     * The position must name an existing row; only that row is reported as removed, so the others
     * shift without a full rebind.
     */
    public void removeData(int position) {
        getDataList().remove(position);
        notifyItemRemoved(position);
    }

    public void updateConversations(List<Conversation> conversationInfos) {
        setDataList(conversationInfos);
    }

    /**
     * A notification is sent only when datas is non-empty and isNotifyDataChanged is true. A clear
     * with null or empty datas, or any call with the flag false, leaves notifying to the caller.
     */
    public void refreshListData(List<Conversation> datas, boolean isClear, boolean isNotifyDataChanged) {
        if (isClear) {
            getDataList().clear();
        }

        if (datas != null && datas.size() > 0) {
            getDataList().addAll(datas);
            //是否通知adapter更新
            if (isNotifyDataChanged) {
                notifyDataSetChanged();
            }
        }
    }

    public List<Conversation> getConversationInfos() {
        return getDataList();
    }

    public Conversation getItem(int position) {
        return getObject(position);
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder holder, int position, Conversation obj) {
        if (obj != null) {
            ConversationItemHolder itemHolder = (ConversationItemHolder) holder;
            String avatarUrl = obj.getAvatarUrl();
            // The avatar is rounded with RoundParams built from 30dp converted to pixels, and the
            // customer default image is shown for an empty URL, on failure and while loading.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .setRoundParams(new RoundParams(DensityUtils.dp2px(ContextHolder.getContext(), 30.0F), 0.0F, 0))
                    .showImageForEmptyUri(R.drawable.implus_common_default_customer_avatar)
                    .showImageOnFail(R.drawable.implus_common_default_customer_avatar)
                    .showImageOnLoading(R.drawable.implus_common_default_customer_avatar)
                    .build();
            ImageLoaderManager.getInstance().displayImage(avatarUrl, itemHolder.avatar, options);

            String mTitle = obj.getTitle();
            // An empty title falls back to the raw customer uid; ShareListAdapter, by contrast,
            // passes the id through encryptUID.
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = obj.getCustomerUid();
            }
            itemHolder.username.setText(mTitle);

            long lastActiveTime = obj.getLastActiveTime();
            // A value of zero means no activity was recorded, so the creation time is shown
            // instead.
            if (lastActiveTime == 0) {
                lastActiveTime = obj.getCreateTime();
            }
            itemHolder.activeTime.setText(TimeUtils.getConversationTimeStr(ContextHolder.getContext(), lastActiveTime));
            //初始未读消息数
            int unReadCount = obj.getUnReadCount();
            // The badge is capped: 150 shows "99+", 5 shows "5", and 0 or a negative count hides
            // the badge.
            if (unReadCount > 99) {
                itemHolder.unReadMsgCount.setVisibility(View.VISIBLE);
                itemHolder.unReadMsgCount.setText("99+");
            } else if (unReadCount > 0) {
                itemHolder.unReadMsgCount.setVisibility(View.VISIBLE);
                itemHolder.unReadMsgCount.setText(String.valueOf(unReadCount));
            } else {
                itemHolder.unReadMsgCount.setVisibility(View.GONE);
            }

            // The summary text comes from MessageUtils.generateMsgConTitle applied to the last
            // message.
            String msgNote = MessageUtils.generateMsgConTitle(obj.getLastMsg());
            itemHolder.latestMsg.setText(msgNote);
        }
    }
}
