/*
 * Renders search result rows the same way as the plain search list, but on top of
 * CustomRecyclerViewAdapter, which keeps the data through setDataList. It fills the hooks that
 * base class declares: setItemViewHolder wraps a row view, initItemView binds one conversation,
 * and isPullRefreshHeader returns false. updateServiceTypes replaces the data and the search
 * value. initItemView sets the avatar and title, a second line chosen by type, the last message
 * time and a star tag, then wires the click. Types 2 and 4 both show the last message and type 3
 * uses its own order label. Any other type gets the name-match line, and a click writes only the
 * type onto the conversation.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.utils.Constants;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public class SearchSpecificResultAdapter extends CustomRecyclerViewAdapter<Conversation> {

    /**
     * Search text from the last updateServiceTypes call, used in every spannable text and as the
     * type 3 order value.
     */
    private String value;

    /**
     * Fixed at construction; it selects the title format in showGroupTitleAndAvatar and the second
     * line in initItemView.
     */
    private int type;

    private OnRecyclerViewItemClickListener<Conversation> listener;

    public SearchSpecificResultAdapter(int mItemLayoutId, Context context, int type) {
        super(mItemLayoutId, context);
        this.type = type;
    }

    /**
     * Role 2 and role 1 conversations show their avatar URL and title only when the setting
     * manager enables that role for the biz type. All other cases use the display avatar with
     * remark, display name or encrypted UID as the name, in that order of preference.
     */
    private void showGroupTitleAndAvatar(SearchResultItemHolder holder, Conversation conversation) {
        if (conversation.getCurrentServiceRole() == 2) {
            if (IMPlusSettingManager.getInstance().isServerSessionShown(conversation.getBizType())) {
                IMImageLoaderUtil.displayRoundImage(conversation.getAvatarUrl(), holder.ivAvatar,
                        R.drawable.implus_common_default_agent_avatar);
                holder.tvServerType.setText(conversation.getTitle());
                return;
            }
        } else if (conversation.getCurrentServiceRole() == 1) {
            if (IMPlusSettingManager.getInstance().isContractorSessionShown(conversation.getBizType())) {
                IMImageLoaderUtil.displayRoundImage(conversation.getAvatarUrl(), holder.ivAvatar,
                        R.drawable.implus_common_default_agent_avatar);
                holder.tvServerType.setText(conversation.getTitle());
                return;
            }
        }
        IMImageLoaderUtil.displayRoundImage(conversation.getDisplayAvatar(), holder.ivAvatar,
                R.drawable.implus_common_default_agent_avatar);
        // Only type 1 appends the UID in parentheses and routes the title through
        // getSpannableString; other types set the name as plain text.
        if (type == 1) {
            if (!TextUtils.isEmpty(conversation.getRemark())) {
                String showText = String.format("%s (%s)", conversation.getRemark(), StringUtils.encryptUID(conversation.getDisplayUid()));
                holder.tvServerType.setText(StringUtils.getSpannableString(showText, value, -13862145));
            } else if (!TextUtils.isEmpty(conversation.getDisplayName())) {
                String showText = String.format("%s (%s)", conversation.getDisplayName(), StringUtils.encryptUID(conversation.getDisplayUid()));
                holder.tvServerType.setText(StringUtils.getSpannableString(showText, value, -13862145));
            } else {
                String uid = StringUtils.encryptUID(conversation.getDisplayUid());
                holder.tvServerType.setText(StringUtils.getSpannableString(uid, value, -13862145));
            }
        } else {
            if (!TextUtils.isEmpty(conversation.getRemark())) {
                holder.tvServerType.setText(conversation.getRemark());
            } else if (!TextUtils.isEmpty(conversation.getDisplayName())) {
                holder.tvServerType.setText(conversation.getDisplayName());
            } else {
                holder.tvServerType.setText(StringUtils.encryptUID(conversation.getDisplayUid()));
            }
        }
    }

    @Override
    public boolean isPullRefreshHeader() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View view) {
        return new SearchResultItemHolder(view);
    }

    public void setListener(OnRecyclerViewItemClickListener<Conversation> listener) {
        this.listener = listener;
    }

    /**
     * The list is handed to the base class first and the search value is stored after it.
     */
    public void updateServiceTypes(List<Conversation> list, String value) {
        setDataList(list);
        this.value = value;
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder pHolder, int pDataPosition, Conversation conversation) {
        // The cast relies on setItemViewHolder creating every holder as this class.
        SearchResultItemHolder holder = (SearchResultItemHolder) pHolder;
        if (conversation != null) {
            showGroupTitleAndAvatar(holder, conversation);
            Message lastMessage = conversation.getLastMsg();
            String lastMsgTitle = MessageUtils.generateMsgConTitle(lastMessage);
            // Types 2 and 4 share the last-message line, built from
            // MessageUtils.generateMsgConTitle.
            if (type == 2 || type == 4) {
                holder.tvLastMsg.setVisibility(View.VISIBLE);
                holder.tvLastMsg.setText(StringUtils.getSpannableString(lastMsgTitle, value, -13862145));
            } else if (type == 3) {
                holder.tvLastMsg.setVisibility(View.VISIBLE);
                // The label comes from key_implus_order, followed by the search value.
                String orderText = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_order) + "：" + value;
                holder.tvLastMsg.setText(StringUtils.getSpannableString(orderText, value, -13862145));
            } else {
                if (StringUtils.isMatchSearchKeyStr(conversation.getRemark(), conversation.getDisplayName(), conversation.getDisplayUid(), value)) {
                    if (!TextUtils.isEmpty(conversation.getRemark()) &&
                            !TextUtils.isEmpty(conversation.getDisplayName())) {
                        holder.tvLastMsg.setVisibility(View.VISIBLE);
                        String showText = String.format("%s : %s", SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_nickname), conversation.getDisplayName());
                        holder.tvLastMsg.setText(StringUtils.getSpannableString(showText, value, -13862145));
                    } else {
                        holder.tvLastMsg.setVisibility(View.GONE);
                    }
                } else {
                    holder.tvLastMsg.setVisibility(View.VISIBLE);
                    String nickname = String.format("%s : %s", SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_group_members), conversation.getSearchMatchUserName());
                    holder.tvLastMsg.setText(StringUtils.getSpannableString(nickname, value, -13862145));
                }
            }
            String messageTime;
            // Sent messages show their send time; every other direction shows the received time.
            if (lastMessage.getMessageDirection() == MessageDirection.SEND) {
                messageTime = TimeUtils.getConversationTimeStr(ContextHolder.getContext(), lastMessage.getSendTime());
            } else {
                messageTime = TimeUtils.getConversationTimeStr(ContextHolder.getContext(), lastMessage.getReceivedTime());
            }
            holder.tvMsgTime.setVisibility(View.VISIBLE);
            holder.tvMsgTime.setText(messageTime);
            // Stars of 0 or beyond the colour array hide the tag; other values pick their colour
            // from Constants.starColors by index.
            if (conversation.getStar() > 0 && conversation.getStar() < Constants.starColors.length) {
                holder.starTag.setVisibility(View.VISIBLE);
                GradientDrawable rectangle = new GradientDrawable();
                rectangle.setShape(GradientDrawable.OVAL);
                rectangle.setColor(Color.parseColor(Constants.starColors[conversation.getStar()]));
                rectangle.setSize(DensityUtils.dp2px(ContextHolder.getContext(), 10), DensityUtils.dp2px(ContextHolder.getContext(), 10));//指定大小，如果没设置，不显示
                holder.starTag.setImageDrawable(rectangle);
            } else {
                holder.starTag.setVisibility(View.GONE);
            }
            // Replaced on every bind so the click reports this row's data position and
            // conversation.
            holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Only the type is written here; the conversation's extraStr1 keeps
                        // whatever it already held.
                        conversation.setExtraInt1(type);
                        listener.onItemClick(v, pDataPosition, conversation);
                    }
                }
            });
        }
    }

    /**
     * Caches the six row views once per holder so each initItemView call can reuse them.
     */
    public static class SearchResultItemHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemContentView;
        private TextView tvServerType;
        private ImageView ivAvatar;
        private TextView tvMsgTime;
        private TextView tvLastMsg;
        private ImageView starTag;

        public SearchResultItemHolder(@NonNull View itemView) {
            super(itemView);
            itemContentView = FindViewUtils.findView(itemView, R.id.rl_item_view);
            tvServerType = FindViewUtils.findView(itemView, R.id.tv_username);
            ivAvatar = FindViewUtils.findView(itemView, R.id.iv_avatar);
            tvLastMsg = FindViewUtils.findView(itemView, R.id.tv_last_msg);
            tvMsgTime = FindViewUtils.findView(itemView, R.id.tv_msg_time);
            starTag = FindViewUtils.findView(itemView, R.id.iv_star);

        }
    }
}
