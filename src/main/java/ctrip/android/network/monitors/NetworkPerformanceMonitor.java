/*
 * Counts successes and failures of HTTP and SOTP requests over a repeating window and, at the end
 * of each window, logs a monitor event when one channel's success rate is low while the other's is
 * normal. The counters are changed by tasks posted to TimerHandler, which also runs the periodic
 * check and reset, so counting and checking share one scheduling path. The window is started in
 * the constructor of the single instance, so nothing is checked until getInstance is first called.
 */
package ctrip.android.network.monitors;

import ctrip.business.comm.CommConfig;
import ctrip.business.util.TimerHandler;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.util.HashMap;
import java.util.Map;

public class NetworkPerformanceMonitor {
    // 固定时间间隔，检查一次是否有网络异常问题
    // 该时间间隔不要改的太小
    private static long NET_MONITOR_INTEVAL = 60 * 1000;
    // 成功率低于%x，就认为网络可能有问题
    private static float NET_MONITOR_RATE_VALUE = 0.8f;
    // 请求次数至少达到n次，才进行网络异常检查
    private static int NET_MONITOR_MIN_RATE_COUNT = 5;

    /**
     * Counts for the current window only; reset zeroes all four right after each check.
     */
    private volatile int httpSuccessCount;
    private volatile int tcpSuccessCount;
    private volatile int httpFailCount;
    private volatile int tcpFailCount;

    /**
     * The holder class builds the instance, and so schedules the first check, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        public static final NetworkPerformanceMonitor instance = new NetworkPerformanceMonitor();
    }

    public static NetworkPerformanceMonitor getInstance() {
        return InstanceHolder.instance;
    }

    private NetworkPerformanceMonitor() {
        // The periodic check is scheduled only when a switch provider exists and reports the
        // reporter on; otherwise checkRunnable stays null and no check runs.
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null && CommConfig.getInstance().getSOTPSwitchProvider().isNetworkReporterOn()) {
            LogUtil.e("NetworkPerformanceMonitor:true");
            checkRunnable = new Runnable() {
                @Override
                public void run() {
                    // Checks before reset so the full window is judged, then re-posts itself to
                    // repeat every 60 seconds.
                    checkNetwork();
                    reset();
                    TimerHandler.getInstance().postDelayed(checkRunnable, NET_MONITOR_INTEVAL);
                }
            };
            TimerHandler.getInstance().postDelayed(checkRunnable, NET_MONITOR_INTEVAL);
        }
    }


    private Runnable checkRunnable;

    public void reportHTTP(final boolean success) {
        // Reports are dropped only when a provider exists and says the reporter is off; with no
        // provider they are still counted.
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null && !CommConfig.getInstance().getSOTPSwitchProvider().isNetworkReporterOn()) {
            return;
        }
        // The increment is posted to TimerHandler rather than done on the caller's thread.
        TimerHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    httpSuccessCount++;
                } else {
                    httpFailCount++;
                }
            }
        });
    }

    /**
     * Same gating as reportHTTP, but SOTP results go into the tcp counters.
     */
    public void reportSOTP(final boolean success) {
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null && !CommConfig.getInstance().getSOTPSwitchProvider().isNetworkReporterOn()) {
            return;
        }
        TimerHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    tcpSuccessCount++;
                } else {
                    tcpFailCount++;
                }
            }
        });
    }

    private void reset() {
        httpFailCount = 0;
        httpSuccessCount = 0;
        tcpFailCount = 0;
        tcpSuccessCount = 0;
    }

    private void checkNetwork() {

        // -1 means no rate, because the window had fewer than 5 HTTP requests.
        float httpSuccessRate = -1f;
        if (httpSuccessCount + httpFailCount >= NET_MONITOR_MIN_RATE_COUNT) {
            // For example, 3 successes and 2 failures give 5 requests and a rate of 0.6.
            httpSuccessRate = (float) httpSuccessCount / (httpSuccessCount + httpFailCount);
        }
        float tcpSuccessRate = -1f;
        if (tcpSuccessCount + tcpFailCount >= NET_MONITOR_MIN_RATE_COUNT) {
            tcpSuccessRate = (float) tcpSuccessCount / (tcpSuccessCount + tcpFailCount);
        }

        // A decision is made only when both channels had at least 5 requests in the window.
        if (httpSuccessRate != -1f && tcpSuccessRate != -1f) {
            //只有http和socket的成功率都超过最小计数范围，才进行判断；
            //tcp成功率异常，并且http成功率正常，则是TCP异常
            //tcp成功率正常，并且http成功率异常，则是HTTP异常

            //二者都出现异常，则可能是整个网络异常，或配置了错误的host地址
            int type = -1;
            // HTTP at 0.6 with TCP at 0.9 gives type 1, and the reverse gives type 2; if both
            // rates are low or both are normal, the type stays -1 and nothing is logged.
            if (httpSuccessRate < NET_MONITOR_RATE_VALUE && tcpSuccessRate >= NET_MONITOR_RATE_VALUE) {
                //http有问题，socket没问题
                type = 1;
            } else if (tcpSuccessRate < NET_MONITOR_RATE_VALUE && httpSuccessRate >= NET_MONITOR_RATE_VALUE) {
                //socket有问题，http没问题
                type = 2;
            }
            if (type != -1) {
                Map<String, String> tags = new HashMap<>();
                // The tags carry the type and the raw counts of the window just ended, not the
                // rates.
                tags.put("type", "" + type);
                tags.put("http_success", "" + httpSuccessCount);
                tags.put("http_failure", "" + httpFailCount);
                tags.put("sotp_success", "" + tcpSuccessCount);
                tags.put("sotp_failure", "" + tcpFailCount);
                UBTLogPrivateUtil.logMonitor("o_network_exception", 1, tags);
                LogUtil.e("NetworkPerformanceMonitor-checkNetwork:" + httpSuccessRate + "/" + tcpSuccessRate);
            }
        }

    }
}
