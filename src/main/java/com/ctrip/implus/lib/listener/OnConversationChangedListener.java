/*
 * Callback for changes to a single conversation or a list of them.
 */
package com.ctrip.implus.lib.listener;

import com.ctrip.implus.lib.model.Conversation;

import java.util.List;

public interface OnConversationChangedListener {

    void onChanged(Conversation conversation);

    void onChanged(List<Conversation> list);

}
