/*
 * Registry from a conversation channel's integer value to its IIMChannel implementation. The
 * constructor registers a single implementation, so every lookup for another channel returns null.
 * initChannels initializes each registered channel with the shared application context.
 */
package com.ctrip.implus.lib.manager;

import com.ctrip.implus.lib.manager.imchannel.CtripIMChannelImpl;
import com.ctrip.implus.lib.manager.imchannel.IIMChannel;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.HashMap;
import java.util.Map;

public class IMPlusChannelManager {

    private static IMPlusChannelManager instance;
    /**
     * Keyed by ConversationChannel.getValue() rather than by the enum itself.
     */
    private Map<Integer, IIMChannel> channels = new HashMap<>();

    private IMPlusChannelManager() {
        channels.put(ConversationChannel.CTRIP_IM.getValue(), new CtripIMChannelImpl());
    }

    public static IMPlusChannelManager getInstance() {
        if (instance == null) {
            synchronized (IMPlusChannelManager.class) {
                if (instance == null) {
                    instance = new IMPlusChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for any channel the constructor did not register.
     */
    public IIMChannel getChannel(ConversationChannel conversationChannel) {
        return channels.get(conversationChannel.getValue());
    }

    public IIMChannel getCtripChannel() {
        return channels.get(ConversationChannel.CTRIP_IM.getValue());
    }

    /**
     * Null entries are skipped; each registered channel receives the context from ContextHolder.
     */
    public void initChannels() {
        for (int item : channels.keySet()) {
            IIMChannel channel = channels.get(item);
            if (channel != null) {
                channel.init(ContextHolder.getContext());
            }
        }
    }

}
