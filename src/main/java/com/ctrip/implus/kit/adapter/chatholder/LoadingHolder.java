/*
 * Inflates the loading layout directly, without the message-bubble base class, to serve as a
 * placeholder row. Binding it does nothing.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.view.LayoutInflater;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;

import java.util.List;

public class LoadingHolder extends BaseChatHolder<MessageContent> {

    public LoadingHolder(Context context) {
        // With a null parent, layout attributes on the layout's root are not applied when
        // inflating.
        super(LayoutInflater.from(context).inflate(R.layout.implus_recycle_item_chat_loading, null));
    }


    @Override
    public void setData(Message message, MessageContent data, Conversation conversation, List<GroupMember> mGroupMembers) {

    }
}
