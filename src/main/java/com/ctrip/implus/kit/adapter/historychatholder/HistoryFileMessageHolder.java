/*
 * File message row for chat history, identical to its parent except that long-press on the file
 * layout is switched off.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.FileMessageHolder;

public class HistoryFileMessageHolder extends FileMessageHolder {
    public HistoryFileMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        itemView.findViewById(R.id.file_layout).setOnLongClickListener(null);
    }
}
