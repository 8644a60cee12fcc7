/*
 * Image message row for chat history, identical to its parent except that long-press on the
 * message image view is switched off.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.ImageMessageHolder;
import com.ctrip.implus.kit.utils.FindViewUtils;

public class HistoryImageMessageHolder extends ImageMessageHolder {
    public HistoryImageMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        FindViewUtils.findView(itemView, R.id.chat_message_image).setOnLongClickListener(null);
    }
}
