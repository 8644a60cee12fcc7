/*
 * Base state for a socket connection: address, usage timestamps, a request counter and a timeout
 * flag, exposed through getters that subclasses maintain.
 */
package ctrip.business.comm;

import java.net.Socket;

public abstract class AbstractConnection {

    protected Socket socket = null;
    protected String ip = "";
    protected int port = 0;

    /**
     * 最后使用时间
     */
    protected long lastUseTime = -1;

    /**
     * 最后一次接收响应的时间
     */
    protected long lastReceiveResponseTime = -1;

    /** 同此连接相关联的请求序号 */
    protected long requestCount = 0;

    /**
     * 是否上报过超时
     */
    protected boolean hasTimeoutTask = false;

    public String getIP() {
        return ip;
    }

    public long getLastReceiveResponseTime() {
        return lastReceiveResponseTime;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public int getPort() {
        return port;
    }

    public long getRequestCount() {
        return requestCount;
    }

    public boolean isConnected() {
        // True once a socket exists and has connected; Socket.isConnected stays true after close,
        // so a closed socket still counts.
        return socket != null && socket.isConnected();
    }

    /**
     * Does nothing here; subclasses may override it to reset their own state.
     */
    public void resetConnection() {}

    /** 标记是否处理过超时任务 */
    public void setHasTimeoutTask(boolean hasTimeoutTask) {
        this.hasTimeoutTask = hasTimeoutTask;
    }

    public void updateLastUseTime() {
        // Wall-clock milliseconds, replacing the initial value of -1.
        lastUseTime = System.currentTimeMillis();
    }

}
