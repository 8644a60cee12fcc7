/*
 * Lists conversations found by a search. Each row shows an avatar, a title, a second line chosen
 * by the type fixed at construction, the last message time and an optional star tag.
 * updateConversations stores the search value and replaces the rows. onBindViewHolder passes that
 * value to StringUtils.getSpannableString with each text, and for type 3 it also shows the value
 * itself as the order text. showGroupTitleAndAvatar picks the avatar and title from the
 * conversation's service role and the setting manager. A click writes the search value and the
 * type onto the conversation before handing it to the listener.
 */
package com.ctrip.implus.kit.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.utils.Constants;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultItemHolder> {

    /**
     * Adapter-owned copy of the list most recently given to updateConversations.
     */
    private List<Conversation> conversations;

    /**
     * Search text from the last updateConversations call; null until that call.
     */
    private String value;

    /**
     * Fixed at construction. Type 1 changes both the title format and the second line, type 2
     * shows the last message and type 3 shows the order text. Other values never touch the second
     * line.
     */
    private int type;

    private OnRecyclerViewItemClickListener<Conversation> listener;

    public SearchResultAdapter(int type) {
        this.conversations = new ArrayList<>();
        this.type = type;
    }

    /**
     * For role 2 or role 1, the method checks the setting manager for the conversation's biz type.
     * If that role's sessions are shown, the avatar URL and title are used and it returns. Every
     * other case falls through to the display avatar and a name chosen from remark, then display
     * name, then the UID run through StringUtils.encryptUID.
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
        // For type 1 the name is followed by the UID in parentheses: remark R with UID result U
        // gives "R (U)". That text goes through getSpannableString with the search value. Other
        // types show the plain name without the UID.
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
    public int getItemCount() {
        return conversations.size();
    }

    public void setListener(OnRecyclerViewItemClickListener<Conversation> listener) {
        this.listener = listener;
    }

    /**
     * A null list just empties the adapter. The value is stored before notifying, so the rebound
     * rows use the new search text.
     */
    public void updateConversations(String value, List<Conversation> list) {
        this.value = value;
        this.conversations.clear();
        if (list != null) {
            this.conversations.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultItemHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        // A null entry binds nothing.
        if (conversation != null) {
            showGroupTitleAndAvatar(holder, conversation);
            Message lastMessage = conversation.getLastMsg();
            String lastMsgTitle = MessageUtils.generateMsgConTitle(lastMessage);
            if (type == 2) {
                holder.tvLastMsg.setVisibility(View.VISIBLE);
                holder.tvLastMsg.setText(StringUtils.getSpannableString(lastMsgTitle, value, -13862145));
            } else if (type == 3) {
                holder.tvLastMsg.setVisibility(View.VISIBLE);
                String orderText = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_order_no) + "：" + value;
                holder.tvLastMsg.setText(StringUtils.getSpannableString(orderText, value, -13862145));
            } else if (type == 1) {
                if (StringUtils.isMatchSearchKeyStr(conversation.getRemark(), conversation.getDisplayName(), conversation.getDisplayUid(), value)) {
                    if (!TextUtils.isEmpty(conversation.getRemark()) && !TextUtils.isEmpty(conversation.getDisplayName())) {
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
            // The time shown follows the message direction: send time for sent messages, received
            // time for everything else. No last message leaves the time empty.
            if (lastMessage == null) {
                messageTime = "";
            } else if (lastMessage.getMessageDirection() == MessageDirection.SEND) {
                messageTime = TimeUtils.getConversationTimeStr(ContextHolder.getContext(), lastMessage.getSendTime());
            } else {
                messageTime = TimeUtils.getConversationTimeStr(ContextHolder.getContext(), lastMessage.getReceivedTime());
            }
            holder.tvMsgTime.setVisibility(View.VISIBLE);
            holder.tvMsgTime.setText(messageTime);
            // A star of 0, or one at or past the end of Constants.starColors, hides the tag, which
            // keeps the array lookup below in bounds.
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
            // A new listener is set on every bind, replacing the one from the holder's previous
            // row. It reports the position the row had when it was bound.
            holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The value and type are written onto the conversation object itself, so
                        // the receiver can read the search context from it.
                        conversation.setExtraStr1(value);
                        conversation.setExtraInt1(type);
                        listener.onItemClick(v, position, conversation);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public SearchResultItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with ContextHolder's context rather than the parent's. Passing false for
        // attachToRoot leaves attaching the view to RecyclerView.
        View itemView = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_search_result, parent, false);
        return new SearchResultItemHolder(itemView);
    }

    /**
     * Looks up the row's six views once, so binding needs no view searches.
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
