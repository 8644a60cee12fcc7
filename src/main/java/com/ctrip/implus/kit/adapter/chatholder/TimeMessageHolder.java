/*
 * Shows a time separator row in the chat list. setData writes the system message's content as is
 * into the text view of a fixed layout and, unlike the text holder, does not call the base class's
 * setData.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.SystemMessage;

import java.util.List;

public class TimeMessageHolder extends BaseNoticeMessageHolder<SystemMessage> {

    private TextView tvTime;

    public TimeMessageHolder(Context context) {
        super(context);
        tvTime = itemView.findViewById(R.id.chat_text);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_time;
    }

    @Override
    public void setData(Message message, SystemMessage model, Conversation conversation, List<GroupMember> members) {
        tvTime.setText(model.getContent());
    }
}
