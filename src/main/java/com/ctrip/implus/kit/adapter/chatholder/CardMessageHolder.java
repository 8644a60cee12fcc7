/*
 * Binds a card message, with a title, a description and an image, to a chat bubble, and opens the
 * card's click URL as an H5 page when the bubble or the image is tapped. setData fills the views
 * and keeps the card for the click handler, so onClick relies on an earlier setData. Long-pressing
 * the bubble opens the popup, which offers only forwarding.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.Arrays;
import java.util.List;

public class CardMessageHolder extends BaseMessageHolder<CardMessage> {

    TextView tvTitle;
    ImageView ivCardImage;
    TextView tvContent;
    View content;
    CardMessage messageContent;

    public CardMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        tvTitle = (TextView) itemView.findViewById(R.id.chat_mix_msg_title);
        ivCardImage = (ImageView) itemView.findViewById(R.id.chat_message_miximage);
        tvContent = (TextView) itemView.findViewById(R.id.chat_mix_msg_desc);
        content = itemView.findViewById(R.id.content);
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_card_right : R.layout.implus_recycle_item_chat_card_left;
    }

    @Override
    public void setData(Message message, CardMessage content, Conversation conversation, List<GroupMember> members) {
        super.setData(message, content, conversation, members);
        tvTitle.setText(content.getTitle());
        tvContent.setText(content.getContent());
        IMImageLoaderUtil.displayImage(content.getImageUrl(), ivCardImage, R.drawable.implus_image_default);
        // The card is kept so that onClick can read its URL and title.
        messageContent = content;
        this.content.setOnClickListener(this);
        ivCardImage.setOnClickListener(this);
        this.content.setOnLongClickListener(onPopWindowLongClickListener);
    }

    @Override	
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(new ChatMessageManager.PopActions[]{
                ChatMessageManager.PopActions.FORWARD
        });
    }

    @Override
    public void onClick(View v) {
        // The bubble and the image lead to the same page, titled with the card title; any other
        // view goes to the base handling.
        if (content == v) {
            URLHandler.getInstance().openH5Url(itemView.getContext(), messageContent.getClickUrl(), messageContent.getTitle());
        } else if (v == ivCardImage) {
            URLHandler.getInstance().openH5Url(itemView.getContext(), messageContent.getClickUrl(), messageContent.getTitle());
        } else {
            super.onClick(v);
        }
    }
}
