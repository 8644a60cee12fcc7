/*
 * Sends the current user's chosen location as a location message. onClick opens
 * LocationChooseActivity for a result. onActivityResult reads the chosen LocationParams and passes
 * them to sendLocationMessage, which builds the message, fills in the extra location fields and
 * sends it.
 */
package com.ctrip.implus.kit.view.widget.morepanel.actions;

import android.common.lib.logcat.L;
import android.content.Intent;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.location.LocationChooseActivity;
import com.ctrip.implus.kit.location.LocationParams;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageException;

/**
 * @描述 本文件负责 位置消息发送
 */
public class LocationAction extends BaseAction {

    public LocationAction() {
        super(R.mipmap.implus_chat_media_location, SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_location));
    }

    /**
     * 发送位置消息
     */
    private void sendLocationMessage(LocationParams params) {
        // The builder takes longitude, latitude, address and country. City, POI name and thumbnail
        // URL are then set on the message content before sending. A MessageException is logged and
        // nothing is sent.
        try {
            Message message = MessageBuilder.creatLocationMessage(getConversation().getType(), getConversation().getPartnerId(), getConversation().getBizType(),
                    params.lng, params.lat, params.address, params.country);
            // The cast assumes the builder returns a message whose content is a LocationMessage.
            LocationMessage locationMessage = (LocationMessage) message.getContent();
            locationMessage.setCity(params.city);
            locationMessage.setPoiname(params.poiname);
            locationMessage.setThumburl(params.thumburl);
            sendMessage(message);
        } catch (MessageException e) {
            L.exception(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a null result from getLocationParams, for example after a
        // cancel with no data, sends nothing.
        if (requestCode == 1) {
            LocationParams locationParams = LocationChooseActivity.getLocationParams(data);
            if (locationParams != null) {
                sendLocationMessage(locationParams);
            }
        }
    }

    @Override
    public void onClick() {
        // Without an attached activity there is no context for the intent, so the click is
        // ignored.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), LocationChooseActivity.class);
        getFragment().startActivityForResult(intent, makeRequestCode(1));
        // The input bar is reset right after the chooser is launched, not after a location comes
        // back.
        resetChatInputBar();
        LogTraceUtils.logEvent103744();
    }
}
