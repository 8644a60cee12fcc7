/*
 * Carries a clicked image message and the thumbnail view that was tapped.
 */
package com.ctrip.implus.kit.events;

import android.view.View;

import com.ctrip.implus.lib.model.message.Message;

public class ImageMessageClickEvent {
    public Message message;
    public View thumbView;

    public ImageMessageClickEvent(Message message, View thumb) {
        this.message = message;
        this.thumbView = thumb;
    }
}
