/*
 * Per-request settings for sending on a poor network: whether to send in the end, retry delay and
 * count, and whether and for how long to keep sending while the app is in the background.
 */
package ctrip.android.httpv2.badnetwork;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class BadNetworkConfig {
    /* 没有特别需求全部使用通用配置，除非使用特殊字段 */
    /* 延时任务发送延时重试的请求**/
    public boolean sendFinally = true;
    public long retryDelay = 1000;
    public int retryCount = 5;
    /* 后台时是否继续发送请求, 默认为false */
    public boolean sendWhenAppIsBackground = false;
    public long appIsBackgroundTime = 120000; //退到后台，请求多久做兜底。单位是毫秒

    public BadNetworkConfig(boolean sendFinally) {
        this.sendFinally = sendFinally;
    }
}
