/*
 * Contract for a chat channel: init prepares the underlying SDK, login2 connects, and the three
 * setters register the listeners for incoming messages, conversation changes and connection
 * changes. Sending, deleting and revoking messages report their outcome through callbacks rather
 * than return values.
 */
package com.ctrip.implus.lib.manager.imchannel;

import android.content.Context;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.listener.OnConnectionStatusChangedListener;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;

/**
 * Chat相关接口
 */

public interface IIMChannel {
    /**
     * 登录
     */
    void login2(ResultCallBack callback);

    /**
     * 删除消息
     */
    void deleteMessage2(Message message, ResultCallBack callback);

    /**
     * With skipIfConnected true, an existing connection is left alone.
     */
    void compensateConnect(boolean skipIfConnected, ResultCallBack callback);

    /**
     * 注销
     */
    void disconnect();

    /**
     * The status is delivered through the callback instead of being returned.
     */
    void getConnectionStatus(ResultCallBack<ConnectionStatus> callback);

    /**
     * setter方法用于监听
     */
    void setConversationListener(OnConversationChangedListener listener);

    void setReceiveListener(OnReceiveMessageListener listener);

    void setConnectionStatusListener(OnConnectionStatusChangedListener listener);

    void init(Context context);

    void sendMessage2(Message msg, SendMessageCallBack callback);

    void onSessionChanged(String newSessionId);

    void revokeMessage(Message msg, ResultCallBack callback);
}
