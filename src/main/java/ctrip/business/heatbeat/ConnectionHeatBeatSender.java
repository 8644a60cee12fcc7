/*
 * Runs a self-repeating heartbeat on one connection. refreshAndDelaySendHeatBeat (re)arms a single
 * delayed task on the shared TimerHandler. When the task fires, it sends only if the app is in the
 * foreground, and only a successful send re-arms the timer. A failed send or a background check
 * ends the chain until a caller invokes refresh again.
 */
package ctrip.business.heatbeat;

import ctrip.business.comm.AsyncConnection;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.util.TimerHandler;
import ctrip.foundation.util.AppInfoUtil;

// 客户端心跳发送器
public class ConnectionHeatBeatSender {

    /**
     * The constructor always overwrites this default with the interval it is given.
     */
    private long heatBeatTimeInterval = 15 * 1000;//心跳间隔

    private AsyncConnection connection;//连接

    private Runnable sendHeatBeatRunnable;

    private HeatBeatDataManager heatBeatDataManager;

    public ConnectionHeatBeatSender(AsyncConnection conn, long heatBeatIntervalMills) {
        this.heatBeatTimeInterval = heatBeatIntervalMills;
        this.connection = conn;
        sendHeatBeatRunnable = new Runnable() {

            @Override
            public void run() {
                // While in the background, nothing is sent and nothing is rescheduled, so
                // heartbeats stop here.
                if (AppInfoUtil.isAppOnForeground()) {
                    sendHeatBeat();
                }

            }
        };
        heatBeatDataManager = new HeatBeatDataManager();
    }

    //发送心跳数据
    private void sendHeatBeat() {
        if (connection != null) {
            CommLogUtil.e("AsyncConnection-heatBeat", "发送心跳");
            connection.sendHeatBeatData(heatBeatDataManager.newHeatBeat(), new AsyncConnection.OriginDataCallback() {

                @Override
                public void onSendFinish(boolean sendOK) {
                    if (sendOK) {//如果发送成功，进行下一次心跳
                        CommLogUtil.e("AsyncConnection-heatBeat", "发送心跳成功再次延迟发送");
                        // Only this branch continues the loop.
                        refreshAndDelaySendHeatBeat();
                    } else {
                        CommLogUtil.e("AsyncConnection-heatBeat", "发送心跳失败");
                    }
                }
            });
        }
    }

    public void refreshAndDelaySendHeatBeat() {
        CommLogUtil.e("AsyncConnection-heatBeat", "延迟发送心跳");
        // Removing first keeps at most one pending task, so repeated calls restart the countdown
        // instead of stacking heartbeats.
        TimerHandler.getInstance().removeCallbacks(sendHeatBeatRunnable);
        TimerHandler.getInstance().postDelayed(sendHeatBeatRunnable, heatBeatTimeInterval);
    }

}
