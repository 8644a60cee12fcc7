/*
 * Bullet message row for chat history that renders like its parent, except that the content view
 * loses its long-press listener every time a message is bound.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.BulletMessageHolder;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

public class HistoryBulletMessageHolder extends BulletMessageHolder {
    public HistoryBulletMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
    }

    @Override
    public void setData(Message message, CustomMessage cutomMessage, Conversation conversation, List<GroupMember> members) {
        super.setData(message, cutomMessage, conversation, members);
        // Cleared after super.setData, so any listener the parent's binding attaches to the
        // content view is overwritten rather than left active.
        itemView.findViewById(R.id.content).setOnLongClickListener(null);
    }
}
