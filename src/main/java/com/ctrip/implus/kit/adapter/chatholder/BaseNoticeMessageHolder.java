/*
 * Base for full-width notice rows with no avatar or send status. The constructor inflates the
 * shared notice shell, inflates the subclass's contentResId layout into notices_content_layout,
 * and records the row's initial clickable, enabled and focusable flags. setDataForHolder disables
 * the whole row for CustomSystemMessage or CustomMessage content whose see value is "2". For any
 * other content it restores the recorded flags before normal binding.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;

import java.util.List;

/**
 * 自定义聊天消息Holder
 */
public abstract class BaseNoticeMessageHolder<T extends MessageContent> extends BaseChatHolder<T> {

    protected FrameLayout flContent;

    private final boolean originClickState;
    private final boolean originEnableState;
    private final boolean originTouchState;

    public BaseNoticeMessageHolder(Context context) {
        super(LayoutInflater.from(context).inflate(
                R.layout.implus_recycle_item_chat_notices,
                null));

        flContent = itemView.findViewById(R.id.notices_content_layout);
        // contentResId runs inside the constructor, before subclass field initializers, so
        // overrides must not depend on subclass fields.
        LayoutInflater.from(context).inflate(contentResId(), flContent);

        // Unlike the bubble base, the state is taken from itemView itself, so hiding affects the
        // whole row.
        originClickState = itemView.isClickable();
        originEnableState = itemView.isEnabled();
        originTouchState = itemView.isFocusableInTouchMode();
    }

    /**
     * 子类实现，设置布局文件
     *
     * @return 布局文件资源Id
     */
    protected abstract int contentResId();

    @Override
    public void setDataForHolder(Message message, T messageContent, Conversation conversation, List<GroupMember> groupMemberList) {

        // Null content skips both branches and leaves the flags as the previous bind set them.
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
                this.itemView.setEnabled(false);
                this.itemView.setClickable(false);
                this.itemView.setFocusableInTouchMode(false);
            } else {
                this.itemView.setEnabled(originEnableState);
                this.itemView.setClickable(originClickState);
                this.itemView.setFocusableInTouchMode(originTouchState);
            }
        }
        super.setDataForHolder(message, messageContent, conversation, groupMemberList);
    }
}
