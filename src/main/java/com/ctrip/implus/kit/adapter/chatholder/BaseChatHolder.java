/*
 * Base view holder for chat rows. It sizes each row to the full screen width with wrap-content
 * height. Binding goes from setDataForHolder to setData, which does nothing here; subclasses
 * override setData to fill their views and override setDataForHolder for steps that must run
 * before it.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;

import java.util.List;

/**
 * 自定义聊天消息Holder
 */
public abstract class BaseChatHolder<T extends MessageContent> extends RecyclerView.ViewHolder {

    public BaseChatHolder(View itemView) {
        super(itemView);
        // The width comes from the display at construction time, so a row keeps that pixel width
        // for as long as the holder exists.
        int width = itemView.getResources().getDisplayMetrics().widthPixels;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param message         message
     * @param messageContent  messageContent
     * @param conversation    conversation
     * @param groupMemberList groupMemberList
     */
    public void setDataForHolder(Message message, T messageContent, Conversation conversation, List<GroupMember> groupMemberList) {
        setData(message, messageContent, conversation, groupMemberList);
    }

    /**
     * 设置数据，子类继承，解析自定义数据内容
     */
    public void setData(Message message, T messageContent, Conversation conversation, List<GroupMember> groupMemberList) {
    }
}
