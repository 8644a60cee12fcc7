package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.utils.Constants;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

/**
 * 会话列表适配器
 */
public class GroupConListAdapter extends CustomRecyclerViewAdapter<Conversation> {


    /**
     * Binds each Conversation row: agent tag, title and avatar chosen by direction and status,
     * last active time, unread badge, last message text and star dot.
     */
    public GroupConListAdapter(int layoutResId, Context context) {
        super(layoutResId, context);
    }

    @Override
    public boolean isPullRefreshHeader() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View view) {
        return new ConversationItemHolder(view);
    }


    @Override
    public void initItemView(RecyclerView.ViewHolder holder, int position, Conversation data) {
        final ConversationItemHolder conversationItemHolder = ((ConversationItemHolder) holder);

        final Conversation conversation = data;
        if (conversation != null) {
            // The agent state icon is always hidden here, so recycled rows never show a stale
            // icon.
            conversationItemHolder.agentState.setVisibility(View.GONE);
            // Only B2O and O2B rows carry the agent tag; all other directions hide it and clear
            // its text so a recycled row shows none.
            if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.O2B) {
                conversationItemHolder.agentTag.setVisibility(View.VISIBLE);
                String tagTitle = IMPlusSettingManager.getInstance()
                        .getRoleDisplayName(conversation.getBizType(),"ctrip");
                // A configured role name is run through the I18N lookup; if the name or its lookup
                // is empty, the built-in customer service string is used.
                if (!TextUtils.isEmpty(tagTitle)) {
                    tagTitle = SharkI18NManager.getInstance().getI18NString(tagTitle);
                } else {
                    tagTitle = null;
                }
                if (TextUtils.isEmpty(tagTitle)) {
                    tagTitle = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_ctrip_customer_service);
                }
                conversationItemHolder.agentTag.setText(tagTitle);
            } else {
                conversationItemHolder.agentTag.setVisibility(View.GONE);
                conversationItemHolder.agentTag.setText("");
            }

            int defaultAvatarRes;
            // B2O and B2B rows draw the stored title and avatar at once, then ask for the member
            // info and may replace both when it arrives.
            if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.B2B) {
                // ROBOT status wins over direction: a robot B2O or B2B row always gets the robot
                // default avatar.
                if (conversation.getStatus() == ConversationStatus.ROBOT) {
                    defaultAvatarRes = R.drawable.implus_common_default_robot_avatar;
                } else if (conversation.getDirection() == ConversationDirection.B2O) {
                    defaultAvatarRes = R.drawable.implus_common_default_agent_avatar;
                } else {
                    defaultAvatarRes = R.drawable.implus_common_default_customer_avatar;
                }
                conversationItemHolder.username.setText(conversation.getTitle());
                IMImageLoaderUtil.displayRoundImage(conversation.getAvatarUrl(), conversationItemHolder.avatar, defaultAvatarRes, defaultAvatarRes);
                // Copied into a final local so the anonymous callback can reuse the same default
                // image.
                final int fallbackAvatarRes = defaultAvatarRes;
                // The callback can fire after this holder has been recycled for another position,
                // so it may write the title and avatar onto a different row.
                ConversationUtils.getB2B_B2OTitle(conversation, true, new ResultCallBack<GroupMember>() {
                    @Override
                    public void onResult(StatusCode statusCode, final GroupMember object, String errorMessage) {
                        if (object != null) {
                            // The callback may come back off the main thread, so view updates are
                            // posted to the UI thread.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String title;
                                    // Name order is remark name, then nickname, then encryptUID of
                                    // the user id, the same order GroupMemberAdapter uses.
                                    if (!TextUtils.isEmpty(object.getRemarkName())) {
                                        title = object.getRemarkName();
                                    } else if (!TextUtils.isEmpty(object.getUserNickName())) {
                                        title = object.getUserNickName();
                                    } else {
                                        title = StringUtils.encryptUID(object.getUserId());
                                    }
                                    // The view is only rewritten when the member value differs,
                                    // ignoring case, from what was drawn from the conversation.
                                    if (!StringUtils.isEqualsIgnoreCase(conversation.getTitle(), title)) {
                                        conversationItemHolder.username.setText(title);
                                    }
                                    String avatar = object.getUserAvatar();
                                    if (!StringUtils.isEqualsIgnoreCase(conversation.getAvatarUrl(), avatar)) {
                                        IMImageLoaderUtil.displayRoundImage(avatar, conversationItemHolder.avatar, fallbackAvatarRes, fallbackAvatarRes);
                                    }
                                }
                            });
                        } else {
                            // When no member comes back, the intelligent CS string and the default
                            // avatar are set directly on the calling thread, not posted to the UI
                            // thread.
                            String defaultTitle = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_intelligent_cs);
                            conversationItemHolder.username.setText(defaultTitle);
                            IMImageLoaderUtil.displayRoundImage("", conversationItemHolder.avatar, fallbackAvatarRes, fallbackAvatarRes);
                        }
                    }
                });
            } else {
                String title = conversation.getTitle();
                // A title that is empty falls back by direction: O2B uses encryptUID of the Ctrip
                // agent id, then the intelligent CS string; others use encryptUID of the customer
                // uid.
                if (TextUtils.isEmpty(title)) {
                    if (conversation.getDirection() == ConversationDirection.O2B) {
                        title = StringUtils.encryptUID(conversation.getCtripAgentId());
                        if (TextUtils.isEmpty(title)) {
                            title = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_intelligent_cs);
                        }
                    } else {
                        title = StringUtils.encryptUID(conversation.getCustomerUid());
                    }
                }
                conversationItemHolder.username.setText(title);
                String avatar = conversation.getAvatarUrl();
                // Every non B2O and non B2B row uses the customer avatar as its default, whatever
                // its status.
                IMImageLoaderUtil.displayRoundImage(avatar, conversationItemHolder.avatar, R.drawable.implus_common_default_customer_avatar, R.drawable.implus_common_default_customer_avatar);
            }
            //最新消息时间
            long lastTime = conversation.getLastActiveTime() == 0 ? conversation.getCreateTime() : conversation.getLastActiveTime();
            String lastTimeString = TimeUtils.getConversationTimeStr(ContextHolder.getContext(), lastTime);
            conversationItemHolder.activeTime.setText(lastTimeString);

            //未读消息数
            int count = conversation.getUnReadCount();
            // Badge rule: over 99 shows "99+", for example 150 shows "99+"; 1 to 99 shows the
            // exact number; 0 or below hides the badge.
            if (count > 99) {//大于99显示99+
                conversationItemHolder.unReadMsgCount.setVisibility(View.VISIBLE);
                conversationItemHolder.unReadMsgCount.setText("99+");
            } else if (count > 0 && count <= 99) {//1-99显示真实条数
                conversationItemHolder.unReadMsgCount.setVisibility(View.VISIBLE);
                conversationItemHolder.unReadMsgCount.setText(String.valueOf(count));
            } else {
                conversationItemHolder.unReadMsgCount.setVisibility(View.GONE);
            }

            String msgTitle = MessageUtils.generateMsgConTitle(conversation.getLastMsg());

            conversationItemHolder.latestMsg.setText(msgTitle);
            // Star 0 means no star. Valid stars are 1 to starColors.length - 1 and index the color
            // array directly; any value outside that range hides the dot.
            if (conversation.getStar() > 0 && conversation.getStar() < Constants.starColors.length) {
                conversationItemHolder.starTag.setVisibility(View.VISIBLE);
                // A 10dp oval is built in that star's color for each bind.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.OVAL);
                gradientDrawable.setColor(Color.parseColor(Constants.starColors[conversation.getStar()]));
                gradientDrawable.setSize(DensityUtils.dp2px(ContextHolder.getContext(), 10.0F),
                        DensityUtils.dp2px(ContextHolder.getContext(), 10.0F));
                conversationItemHolder.starTag.setImageDrawable(gradientDrawable);
            } else {
                conversationItemHolder.starTag.setVisibility(View.GONE);
            }
        }
    }

    public static class ConversationItemHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemContentView;
        private ImageView avatar;
        private TextView activeTime;
        private TextView unReadMsgCount;
        private TextView username;
        private TextView latestMsg;
        private ImageView agentState;
        private TextView agentTag;
        private ImageView starTag;

        public ConversationItemHolder(View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            avatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            activeTime = (TextView) FindViewUtils.findView(itemView, R.id.tv_message_time);
            unReadMsgCount = (TextView) FindViewUtils.findView(itemView, R.id.tv_unread_msg_count);
            username = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            latestMsg = (TextView) FindViewUtils.findView(itemView, R.id.tv_last_msg);
            agentState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_agent_state);
            agentTag = (TextView) FindViewUtils.findView(itemView, R.id.tv_agent_tag);
            starTag = (ImageView) FindViewUtils.findView(itemView, R.id.iv_star);
        }
    }

    public Conversation getItem(int position) {
        return getObject(position);
    }

    //刷新会话列表的数据
    public void refreshListData(List<Conversation> listData, boolean isForce, boolean isNotify) {
        if (isForce) {
            getDataList().clear();
        }
        if (listData != null && listData.size() > 0) {
            getDataList().addAll(listData);
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
    }

    public List<Conversation> getConversationInfos() {
        return getDataList();
    }

    /**
     * The position must be in 0 to size inclusive or the add throws; the insert animation runs for
     * that position.
     */
    public void addData(int position, Conversation conversation) {
        getDataList().add(position, conversation);
        notifyItemInserted(position);
    }

    public void removeData(int position) {
        getDataList().remove(position);
        notifyItemRemoved(position);
    }

    public void updateConversations(List<Conversation> listData) {
        setDataList(listData);
    }

}
