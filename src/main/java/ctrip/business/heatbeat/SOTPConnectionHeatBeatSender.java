/*
 * Sends a single heartbeat on demand over a SOTPConnection, taking the data from the executor's
 * shared HeatBeatDataManager. Nothing here reschedules, so the caller decides when each heartbeat
 * goes out. The isSending flag rejects calls that arrive while a send is still awaiting its
 * callback.
 */
package ctrip.business.heatbeat;

import ctrip.business.comm.CommLogUtil;
import ctrip.business.sotp.SOTPConnection;
import ctrip.business.sotp.SOTPExecutor;

import java.util.concurrent.atomic.AtomicInteger;

// 客户端心跳发送器
public class SOTPConnectionHeatBeatSender {

    public interface HeatBeatCallBack {
        void onExceedMaxCount();

        void onTimeOut();

        void onBackGroundLongTime();
    }

    private static final String tag = "SOTPConnectionHeatBeatSender";
    private AtomicInteger heatBeatCount = new AtomicInteger(0);
    /**
     * Cleared only inside the send callback. Until that callback runs, every later call to
     * sendHeatBeat returns immediately.
     */
    private boolean isSending = false;

    private SOTPConnection connection; //连接

    public SOTPConnectionHeatBeatSender(SOTPConnection conn, HeatBeatCallBack heatBeatCallBack) {
        connection = conn;
    }

    //发送心跳数据
    public void sendHeatBeat() {
        if (connection != null) {
            if (isSending) {
                return;
            }
            // A broken connection is skipped without setting isSending, so later calls can still
            // try.
            if (connection.getConnectionStatus() == SOTPConnection.ConnectionStatus.BROKEN)
                return;
            isSending = true;
            CommLogUtil.e(tag, "发送心跳,heatBeatCount:" + heatBeatCount);
            HeatBeatData data = SOTPExecutor.getInstance().getHeatBeatDataManager().newHeatBeat();
            connection.sendHeatBeatData(data, new SOTPConnection.OriginDataCallback() {

                @Override
                public void onSendFinish(boolean SendOK) {
                    isSending = false;

                }
            });
        }
    }

}
