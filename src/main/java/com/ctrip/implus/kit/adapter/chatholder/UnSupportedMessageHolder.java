/*
 * Fallback row for messages shown with a custom system model: whatever that model holds, setData
 * shows one localized notice that the message type is not supported.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

public class UnSupportedMessageHolder extends BaseNoticeMessageHolder<CustomSystemMessage> {

    private TextView   tvMessage;

    public UnSupportedMessageHolder(Context context) {
        super(context);
        tvMessage = FindViewUtils.findView(itemView, R.id.chat_text);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_system;
    }

    @Override
    public void setData(Message message, CustomSystemMessage customMessage, Conversation conversation, List<GroupMember> members) {
        // Every argument is ignored and the base setData is not called, so the row shows only this
        // notice.
        tvMessage.setText(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_not_support_message_type));
    }
}
