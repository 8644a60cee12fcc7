/*
 * Shows a system notice by putting the CustomSystemMessage's title into one text view. setData
 * ignores the message, conversation and group members, and unlike the other holders here it does
 * not call super.setData.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

/**
 * @description system message holder
 */
public class CustomSystemMessageHolder extends BaseNoticeMessageHolder<CustomSystemMessage> {
	
	private TextView tvMessage;
	
	public CustomSystemMessageHolder(Context context) {
		super(context);
		this.tvMessage = FindViewUtils.findView(itemView,  R.id.chat_text);
	}
	@Override
	protected int contentResId() {
		return R.layout.implus_recycle_item_chat_system;
	}	
	
	/**
	 * Only the title is used. Any other fields of the system message are not shown.
	 */
	@Override
	public void setData(Message item, CustomSystemMessage customMessage, Conversation conversation, List<GroupMember> groupMembers) {
		tvMessage.setText(customMessage.getTitle());
	}
}
