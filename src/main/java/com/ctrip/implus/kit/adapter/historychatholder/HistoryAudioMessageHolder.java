/*
 * Audio message row for chat history, identical to its parent except that long-press on the
 * recorder length view is switched off.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.AudioMessageHolder;

public class HistoryAudioMessageHolder extends AudioMessageHolder {

    public HistoryAudioMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        itemView.findViewById(R.id.recorder_length).setOnLongClickListener(null);
    }

}
