/*
 * Single-method callback through which a built message is handed over for sending.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

import com.ctrip.implus.lib.model.message.Message;

/**
 * 发送消息接口
 */

public interface ModuleProxy {

    void sendMessage(Message message);

}
