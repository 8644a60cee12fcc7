/*
 * Base for chat bubbles that show an avatar, name, role tag, time and send status. The constructor
 * inflates the left or right shell and inflates the subclass's content layout into
 * chat_content_layout. It then records that content's clickable, enabled and focusable state, so
 * setDataForHolder can disable the content for messages whose see value is "2" and restore it
 * otherwise. setData picks the uid (the logged-in user on right rows, the sender on left rows),
 * sets title visibility and the time, and finds the member in the group list to fill avatar, name
 * and role tag. The resend icon carries the message as a view tag, which onClick reads back.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.ChatAvatarClickEvent;
import com.ctrip.implus.kit.listener.OnReSendClickedListener;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public abstract class BaseMessageHolder<T extends MessageContent> extends BaseChatHolder<T> implements View.OnClickListener {
    protected Context mContext;
    /**
     * Side of the row. When true, the row uses the right layouts, shows send status and send time,
     * and looks up the logged-in user.
     */
    protected boolean right;

    protected Message message;
    /**
     * User id for the member lookup: the account's own uid on right rows, the sender id on left
     * rows.
     */
    protected String uid;
    private ViewGroup ffContent;

    protected View llAvatarLayout;
    protected ImageView ivAvatar;
    protected TextView tvTitle;
    protected TextView tvRoleTip;
    protected ImageView ivSendStatus;
    protected ProgressBar progressBar;

    public TextView readTag;
    private TextView chatMsgTime;

    /**
     * The first child of the inflated content, or the whole row if the content layout added no
     * child; this is the view disabled for hidden-action messages.
     */
    private final View seeActionView;
    /**
     * State of seeActionView right after inflation, restored when a later bound message is not
     * hidden, because holders are reused across messages.
     */
    private final boolean originClickState;
    private final boolean originEnableState;
    private final boolean originTouchState;

    private GroupMember chatMember;
    /**
     * Holds only the sender's nickname, never the remark name; it is copied into TextMessage
     * content on long press.
     */
    private String username;

    private OnReSendClickedListener onReSendClickedListener;

    public BaseMessageHolder(Context context, final boolean right) {
        // The shell is inflated with a null parent; BaseChatHolder then replaces its layout params
        // with full-width ones.
        super(LayoutInflater.from(context).inflate(
                right ?
                        R.layout.implus_recycle_item_chat_base_right :
                        R.layout.implus_recycle_item_chat_base_left,
                null));
        mContext = context;
        this.right = right;

        ffContent = FindViewUtils.findView(itemView, R.id.chat_content_layout);
        // contentResId runs during construction, before subclass field initializers, so overrides
        // can only rely on fields already set here, such as right.
        LayoutInflater.from(context).inflate(contentResId(), ffContent);
        if (ffContent.getChildCount() > 0) {
            seeActionView = ffContent.getChildAt(0);
        } else {
            seeActionView = itemView;
        }
        originClickState = seeActionView.isClickable();
        originEnableState = seeActionView.isEnabled();
        originTouchState = seeActionView.isFocusableInTouchMode();

        llAvatarLayout = itemView.findViewById(R.id.avatar_layout);
        ivAvatar = FindViewUtils.findView(itemView, R.id.chat_image);
        tvTitle = FindViewUtils.findView(itemView, R.id.chat_title);
        tvRoleTip = FindViewUtils.findView(itemView, R.id.role_tip);
        ivSendStatus = FindViewUtils.findView(itemView, R.id.chat_message_status);
        progressBar = FindViewUtils.findView(itemView, R.id.chat_message_status_progress);
        readTag = FindViewUtils.findView(itemView, R.id.chat_read);
        chatMsgTime = FindViewUtils.findView(itemView, R.id.chat_msg_time);

        ivSendStatus.setOnClickListener(this);
        // The lambda reads the message field at click time, so it reports the most recently bound
        // message.
        ivAvatar.setOnClickListener(v -> onAvatarClicked(right, v));
    }

    /**
     * 头像点击事件
     */
    private void onAvatarClicked(boolean right, View v) {
        // Posts the partner id, sender id, side and the avatar view so that avatar clicks can be
        // handled elsewhere.
        ChatAvatarClickEvent event = new ChatAvatarClickEvent(message, message.getPartnerId(),
                message.getMessageFromId(), right, ivAvatar);
        EventBusManager.postEventOnUiThread(event);
    }

    /**
     * 通过uid查找chatMember
     *
     * @param groupMemberList 聊天成员列表
     * @return chatMember
     */
    private GroupMember getChatMember(List<GroupMember> groupMemberList) {
        // Returns null when there is no list or no uid. Otherwise it returns the first non-null
        // member whose user id matches case-insensitively, or null if none matches.
        if (CollectionUtils.isEmpty(groupMemberList) || TextUtils.isEmpty(uid)) {
            return null;
        }
        for (GroupMember member : groupMemberList) {
            if (member == null) {
                continue;
            }
            if (StringUtils.isEqualsIgnoreCase(uid, member.getUserId())) {
                return member;
            }
        }
        return null;
    }

    /**
     * 获取成员头像
     *
     * @param chatMember chatMember
     * @param right      是否为右侧消息
     */
    private void processAvatar(GroupMember chatMember, boolean right) {
        int defaultImgResId;
        // Agent and robot members get their own placeholder. Otherwise right rows use the agent
        // placeholder and left rows the customer placeholder.
        if (GroupMembersUtils.isCtripAgent(chatMember)) {
            defaultImgResId = R.drawable.implus_common_default_agent_avatar;
        } else if (GroupMembersUtils.isRobot(chatMember)) {
            defaultImgResId = R.drawable.implus_common_default_robot_avatar;
        } else if (right) {
            defaultImgResId = R.drawable.implus_common_default_agent_avatar;
        } else {
            defaultImgResId = R.drawable.implus_common_default_customer_avatar;
        }
        // The placeholder serves as both the loading and the error image; with no member the URL
        // passed is null.
        IMImageLoaderUtil.displayRoundImage(chatMember != null ? chatMember.getUserAvatar() : null,
                ivAvatar, defaultImgResId, defaultImgResId);
    }

    /**
     * 获取成员角色标记
     *
     * @param roleTipView 角色标签TextView
     * @param chatMember  chatMember
     * @param right       是否为右侧消息
     * @param bizType     业务类型
     */
    private void processRoleTip(TextView roleTipView, GroupMember chatMember, boolean right, String bizType) {
        // Role tags appear only on left rows. An agent gets the configured display name for the
        // bizType, translated, falling back to the built-in agent string. A customer gets the
        // visitor string. Robots and anyone else get no tag.
        if (GroupMembersUtils.isCtripAgent(chatMember)) {
            if (right) {
                roleTipView.setVisibility(View.GONE);
            } else {
                // role tip
                String role = IMPlusSettingManager.getInstance().getRoleDisplayName(bizType, "ctrip");
                String roleTip = null;
                if (!TextUtils.isEmpty(role)) {
                    roleTip = SharkI18NManager.getInstance().getI18NString(role);
                }
                if (TextUtils.isEmpty(roleTip)) {
                    roleTip = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_ctrip);
                }
                roleTipView.setVisibility(View.VISIBLE);
                roleTipView.setText(roleTip);
                roleTipView.setBackground(mContext.getResources().getDrawable(R.drawable.implus_shape_round_rect_ctrip));
            }
        } else if (GroupMembersUtils.isRobot(chatMember)) {
            roleTipView.setVisibility(View.GONE);
        } else if (GroupMembersUtils.isCustomer(chatMember)) { // 第三个角色（访客）
            if (right) {
                roleTipView.setVisibility(View.GONE);
            } else {
                roleTipView.setVisibility(View.VISIBLE);
                roleTipView.setText(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_visitor));
                roleTipView.setBackground(mContext.getResources().getDrawable(R.drawable.implus_shape_round_rect_owner));
            }
        } else {
            roleTipView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取成员名称
     * 显示优先级：备注 > 昵称 > 用户ID
     *
     * @param chatMember chatMember
     */
    private void processUsername(GroupMember chatMember) {
        // The title uses the remark name, then the nickname, then the uid passed through
        // StringUtils.encryptUID. With no member the title is set to null, which clears it.
        String username = null;
        if (chatMember != null) {
            username = chatMember.getRemarkName();
            if (TextUtils.isEmpty(username)) {
                username = chatMember.getUserNickName();
            }
            if (TextUtils.isEmpty(username)) {
                username = StringUtils.encryptUID(uid);
            }
            // Keeps the nickname even when the title used the remark name; with no member this
            // field keeps the previous bind's value.
            this.username = chatMember.getUserNickName();
        }
        tvTitle.setText(username);
    }

    /**
     * 更新消息发送状态，用于发送失败之后显示重发图标
     *
     * @param state 消息发送状态
     */
    private void updateSendStatus(MessageSendStatus state) {
        // ERROR shows the resend icon, SENDING shows the spinner, and any other status hides both.
        if (state == MessageSendStatus.ERROR) {
            ivSendStatus.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (state == MessageSendStatus.SENDING) {
            ivSendStatus.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            ivSendStatus.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 更新聊天成员信息
     *
     * @param message         message
     * @param groupMemberList 聊天成员列表
     */
    private void updateChatMemberInfo(Message message, List<GroupMember> groupMemberList) {
        chatMember = getChatMember(groupMemberList);
        processAvatar(chatMember, right);
        processUsername(chatMember);
        processRoleTip(tvRoleTip, chatMember, right, message.getBizType());
        // Tags the resend icon with the message so onClick can recover it from the view alone.
        ivSendStatus.setTag(R.id.implus_message_tag, message);
    }

    @Override
    public void onClick(View v) {
        // get message over view tag
        Object object = v.getTag(R.id.implus_message_tag);
        // Views without a Message tag are ignored; subclasses pass their unhandled clicks here.
        if (!(object instanceof Message)) {
            return;
        }
        Message message = (Message) object;

        // Resend fires only for ERROR messages and only when a listener is set; the click is also
        // logged.
        if (message.getSendStatus() == MessageSendStatus.ERROR) {
            if (onReSendClickedListener != null) {
                onReSendClickedListener.onReSend((Message) object);
                LogTraceUtils.logWrongClick((Message) object);
            }
        }
    }

    @Override
    public void setData(Message message, T messageContent, Conversation conversation, List<GroupMember> groupMemberList) {
        this.message = message;
        uid = this.right ? IMPlusAccountManager.getInstance().getUid() : message.getMessageFromId();

        // 是否显示标题
        if (conversation.getType() == ConversationType.GROUP) {
            tvTitle.setVisibility(this.right ? View.GONE : View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // 消息状态
        if (this.right) {
            // Right rows show send status and send time; left rows show received time and leave
            // the status views untouched.
            updateSendStatus(this.message.getSendStatus());
            chatMsgTime.setText(TimeUtils.getChatTimeStr(mContext,
                    this.message.getSendTime(), true));
        } else {
            chatMsgTime.setText(TimeUtils.getChatTimeStr(mContext,
                    this.message.getReceivedTime(), true));
        }

        // 成员数据
        updateChatMemberInfo(this.message, groupMemberList);
    }

    @Override
    public void setDataForHolder(Message message, T messageContent, Conversation conversation, List<GroupMember> groupMemberList) {

        // Only CustomSystemMessage and CustomMessage can be hidden. A see value of exactly "2"
        // disables the content view, and any other content restores the recorded state. Null
        // content leaves the view as the previous bind left it.
        if (messageContent != null) {
            boolean showGone = false;
            if (messageContent instanceof CustomSystemMessage) {
                String see = ((CustomSystemMessage) messageContent).getSee();
                showGone = TextUtils.equals("2", see);
            } else if (messageContent instanceof CustomMessage) {
                String see = ((CustomMessage) messageContent).getSee();
                showGone = TextUtils.equals("2", see);
            }
            if (showGone) {
                seeActionView.setEnabled(false);
                seeActionView.setClickable(false);
                seeActionView.setFocusableInTouchMode(false);

            } else {
                seeActionView.setEnabled(originEnableState);
                seeActionView.setClickable(originClickState);
                seeActionView.setFocusableInTouchMode(originTouchState);

            }
        }
        super.setDataForHolder(message, messageContent, conversation, groupMemberList);
    }

    protected abstract int contentResId();

    protected abstract List<ChatMessageManager.PopActions> getPopActions();

    protected View.OnLongClickListener onPopWindowLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // For text messages, the sender's nickname is stored on the content before the menu
            // opens.
            MessageContent messageContent = message.getContent();
            if(messageContent instanceof TextMessage){
                ((TextMessage) messageContent).username = BaseMessageHolder.this.username;
                message.setContent(messageContent);
            }
            // Returning true consumes the long press, so no click follows it.
            ChatMessageManager.getInstance().showPopupMenu(v, message, getPopActions(), right);
            return true;
        }
    };

    /**
     * Without a listener, taps on the error icon do nothing.
     */
    public void setOnReSendClickedListener(OnReSendClickedListener onReSendClickedListener) {
        this.onReSendClickedListener = onReSendClickedListener;
    }
}
