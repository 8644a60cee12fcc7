/*
 * Connection contract that IMPlusClient.initServices maps to IMPlusConnManager: status listeners
 * are added or removed, and connect, reconnect and disconnect report results through callbacks.
 */
package com.ctrip.implus.lib;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnConnectionStatusChangedListener;

public interface IMPlusConnectionService {

    /**
     * 删除连接监听
     */
    void removeConnectionListener(OnConnectionStatusChangedListener listener);

    /**
     * 添加连接监听
     */
    void addConnectionListener(OnConnectionStatusChangedListener listener);

    /**
     * 连接
     *
     * @param callback 连接结果
     */
    void connect(ResultCallBack callback);

    /**
     * 重连接
     *
     * @param callback   重连接结果
     */
    void reconnect(boolean foreground, ResultCallBack callback);

    /**
     * 断开
     */
    void disconnect();

}
