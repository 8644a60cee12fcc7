/*
 * Carries the GIF emotion item chosen for sending, stored as given.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.kit.view.widget.emoji.GifEmotionItemInfo;

public class EmotionSendEvent {

    public GifEmotionItemInfo emotionItemInfo;

    public EmotionSendEvent(GifEmotionItemInfo itemInfo) {
        this.emotionItemInfo = itemInfo;
    }
}
