/*
 * Shows a system message's content as plain text in the system-notice layout, which is refreshed
 * on every bind.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.SystemMessage;

import java.util.List;

public class SystemMessageHolder extends BaseNoticeMessageHolder<SystemMessage> {

    private TextView tvMessage;

    public SystemMessageHolder(Context context) {
        super(context);
        tvMessage = (TextView) FindViewUtils.findView(itemView, R.id.chat_text);
    }

    @Override
    protected int contentResId() {
        // RevokeMessageHolder uses the same layout, so both look up their text view by the
        // chat_text id.
        return R.layout.implus_recycle_item_chat_system;
    }

    @Override
    public void setData(Message prevMessage, SystemMessage message, Conversation conversation, List<GroupMember> groupMembers) {
        // The content is written as-is with no parsing, unlike the JSON-based holders.
        tvMessage.setText(message.getContent());
    }
}
