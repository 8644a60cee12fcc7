package ctrip.android.imlib.nodb.sdk.socket;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.listener.IMConnectionStatusListener;

/**
 * [功能描述]<p>
 * 保持socket链接相关相关的服务
 */
public interface IMConnectionService {

    /**
     * 注册连接状态监听器
     * @param listener
     */
    void addConnectionListener(IMConnectionStatusListener listener);

    /**
     * 注销连接状态监听器
     * @param listener
     */
    void removeConnectionListener(IMConnectionStatusListener listener);

    /**
     * 连接socket
     * @param isNetChanged
     * @param callBack
     */
    void connect(boolean isNetChanged, IMResultCallBack callBack);

    /**
     * 断开链接
     */
    void disconnect();

    /**
     * 判断当前是否有链接
     * @return
     */
    boolean isConnected();

    /**
     * 判断是否已经初始化
     * @return
     */
    boolean isConnectionInited();

}
