/*
 * Bundles the hosting fragment, the current conversation and a message sender into one object
 * whose fields cannot be reassigned once set.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.lib.model.Conversation;

public class Container {

    public final BaseFragment activity;
    public final Conversation conversation;
    public final ModuleProxy proxy;       //发送消息的

    public Container(BaseFragment activity, Conversation conversation, ModuleProxy proxy) {
        this.activity = activity;
        this.conversation = conversation;
        this.proxy = proxy;
    }
}
