/*
 * Shows a location message as a map thumbnail with an address caption. A tap on the thumbnail
 * posts a LocationMessageClickEvent carrying the bound message's location content. A long press
 * opens the shared pop window, which offers forwarding.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.LocationMessageClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.Arrays;
import java.util.List;

public class LocationMessageHolder extends BaseMessageHolder<LocationMessage> {
    private ImageView ivImage;
    private TextView ivTitle;
    /**
     * Set in setData and read when a tap happens, so the event carries the location bound most
     * recently.
     */
    private Message message;

    public LocationMessageHolder(Context context, boolean right) {
        super(context, right);
        ivImage = FindViewUtils.findView(itemView, R.id.chat_location_image);
        ivTitle = FindViewUtils.findView(itemView, R.id.chat_location_address);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBusManager.postEvent(new LocationMessageClickEvent((LocationMessage) message.getContent()));
            }
        });
        ivImage.setOnLongClickListener(onPopWindowLongClickListener);
    }


    /**
     * Prefers the point-of-interest name and falls back to the address. For example, an empty
     * poiname with address "X" shows "X". When both are empty the caption becomes INVISIBLE, which
     * keeps its space in the layout.
     */
    private void displayAddress(LocationMessage data) {
        String addr = data.getPoiname();
        if (TextUtils.isEmpty(addr)) {
            addr = data.getAddress();
        }
        if (TextUtils.isEmpty(addr)) {
            ivTitle.setVisibility(View.INVISIBLE);
        } else {
            ivTitle.setVisibility(View.VISIBLE);
            ivTitle.setText(addr);
        }
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_location_right : R.layout.implus_recycle_item_chat_location_left;
    }


    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.FORWARD);
    }

    @Override
    public void setData(Message message, LocationMessage data, Conversation conversation, List<GroupMember> mGroupMembers) {
        super.setData(message, data, conversation, mGroupMembers);
        this.message = message;
        displayAddress(data);
        String thumbUrl = data.getThumburl();
        // An empty thumb URL skips loading, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(thumbUrl)) {
            IMImageLoaderUtil.displayImage(thumbUrl, ivImage, R.drawable.implus_image_default);
        }
    }


}
