/*
 * Reuses the parent location message row for chat history, changing only one thing: the location
 * image view's long-press listener is cleared once construction finishes.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.LocationMessageHolder;
import com.ctrip.implus.kit.utils.FindViewUtils;

/**
 * 聊天记录位置消息
 */

public class HistoryLocationMessageHolder extends LocationMessageHolder {
    public HistoryLocationMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        FindViewUtils.findView(itemView, R.id.chat_location_image).setOnLongClickListener(null);
    }
}
