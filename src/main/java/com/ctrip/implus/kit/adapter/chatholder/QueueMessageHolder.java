/*
 * Shows a queue notice card in a chat list. It reads a title and body from the JSON inside a
 * custom message's content and shows an exit button that posts a DropOutManualEvent on the event
 * bus. The constructor looks up the three text views once from the inflated layout, and setData
 * fills them each time the holder is bound to a message. Whether the exit button is shown depends
 * only on the conversation's direction.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.DropOutManualEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;

import java.util.List;

public class QueueMessageHolder extends BaseNoticeMessageHolder<CustomMessage> {

    private TextView tvQueueTitle;
    private TextView tvQueueContent;
    private TextView tvExitQueue;

    public QueueMessageHolder(Context context) {
        super(context);
        tvQueueTitle = (TextView) FindViewUtils.findView(itemView, R.id.tv_wait_title);
        tvQueueContent = (TextView) FindViewUtils.findView(itemView, R.id.tv_wait_content);
        tvExitQueue = (TextView) FindViewUtils.findView(itemView, R.id.tv_exit_queue);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_queue_card;
    }

    @Override
    public void setData(Message prevMessage, CustomMessage message, Conversation conversation, List<GroupMember> groupMembers) {
        // The null check guards against parseObject returning no object, so a message with empty
        // content leaves the texts untouched and still wires the exit button.
        JSONObject jsonObject = JSON.parseObject(message.getContent());
        if (jsonObject != null && jsonObject.containsKey("ext")) {
            JSONObject extObj = jsonObject.getJSONObject("ext");
            // Both texts are taken only when ext holds a content key, so a title on its own is
            // ignored. A key that is missing leaves whatever text the recycled view showed before.
            if (extObj != null && extObj.containsKey("content")) {
                if (extObj.containsKey("title")) {
                    String content = extObj.getString("title");
                    this.tvQueueTitle.setText(content);
                }
                if (extObj.containsKey("content")) {
                    String content = extObj.getString("content");
                    this.tvQueueContent.setText(content);
                }
            }
        }
        // setOnClickListener replaces the previous listener on every bind, so a reused holder
        // posts exactly one event per tap.
        this.tvExitQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusManager.postEvent(new DropOutManualEvent());
            }
        });

        // Only B2O and O2B conversations get a visible, enabled button with dark text. Every other
        // direction hides and disables it and gives it a light grey colour.
        if (conversation.getDirection() == ConversationDirection.B2O
                || conversation.getDirection() == ConversationDirection.O2B) {
            tvExitQueue.setVisibility(View.VISIBLE);
            tvExitQueue.setEnabled(true);
            tvExitQueue.setTextColor(Color.parseColor("#111111"));
        } else {
            tvExitQueue.setVisibility(View.GONE);
            tvExitQueue.setEnabled(false);
            tvExitQueue.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }
}
