/*
 * Emotion message row for chat history, identical to its parent except that long-press on the
 * emoji image view is switched off.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.EmotionMessageHolder;
import com.ctrip.implus.kit.utils.FindViewUtils;

public class HistoryEmotionMessageHolder extends EmotionMessageHolder {
    public HistoryEmotionMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        FindViewUtils.findView(itemView, R.id.chat_emoji_img).setOnLongClickListener(null);
    }
}
