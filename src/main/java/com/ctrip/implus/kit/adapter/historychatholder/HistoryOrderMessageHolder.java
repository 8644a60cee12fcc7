/*
 * Order message row for chat history, identical to its parent except that long-press on the order
 * layout is switched off.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.OrderMessageHolder;

public class HistoryOrderMessageHolder extends OrderMessageHolder {
    public HistoryOrderMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        itemView.findViewById(R.id.order_layout).setOnLongClickListener(null);
    }
}
