/*
 * Chooses the server IP and port for each network task and passes task outcomes back for later
 * choices. ServerIPStrategy is the contract, and ServerIPDefault is the one implementation, held
 * in a shared static field. That implementation picks an IP in a fixed order: AWSManager first,
 * then a fixed host when AkamaiManager.isOnlyAkamai() holds, then IPPoolManager, then the default
 * global server list. Ports come from the rotation in IPWeightManager. Results are sent to
 * IPPoolManager through the static reportTaskResult.
 */
package ctrip.business.ipstrategyv2;

import android.text.TextUtils;

import ctrip.business.comm.CommConfig;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;

import java.util.List;

/**
 * @Description: ip和port的分发选择
 */
public class IPStrategyDispatcher {
    public static final String TAG = "SOTPConnection-IPStrategyDispatcher";

    public interface ServerIPStrategy {
        String getIPForTask(Task task, String server);

        int getPortForTask(Task task, int port, int backupPort);

        void reportTaskResult(String ip, int port, TaskFailEnum taskFailEnum);
    }

    /**
     * 默认的IP和端口的选择策略
     */
    public static class ServerIPDefault implements ServerIPStrategy {
        @Override
        public String getIPForTask(Task task, String s) {
            // The AWS check comes first, so when it is enabled, neither the AkamaiManager mode nor
            // the IP pool is consulted.
            if (AWSManager.isAWSEnable()) {
                return AWSManager.getAWSIP();
            }
            if(AkamaiManager.isOnlyAkamai()){
                return "overseamobileap.example";
            }
            String ip = IPPoolManager.INSTANCE().getIPForTask(task);
            CommLogUtil.e(TAG, "getIPForTask:" + ip);

            // An empty pool answer falls back to the first default global server. If that list is
            // null or empty, the empty or null value is returned as is.
            if (TextUtils.isEmpty(ip)) {
                List<String> globalIPs = CommConfig.getInstance().getDefaultGlobalServerList();
                if (globalIPs != null && !globalIPs.isEmpty()) {
                    ip = globalIPs.get(0);
                }
            }

            return ip;
        }

        /**
         * 轮换选择准备用来发包的端口
         */
        @Override
        public int getPortForTask(Task task, int port, int backPort) {
            // The port and backPort arguments are not used; the port comes from the
            // IPWeightManager rotation.
            int tryPort = IPWeightManager.getInstance().getPortForTask(task);
            CommLogUtil.e(TAG, "getPortForTask:" + tryPort);
            return tryPort;
        }

        /**
         * @param failEnum 数据发包的失败情况
         */
        @Override
        public void reportTaskResult(String ip, int port, TaskFailEnum failEnum) {
            IPStrategyDispatcher.reportTaskResult(ip, port, failEnum);
        }
    }


    /**
     * Shared by all callers through getDefaultServerIPStrategy.
     */
    static ServerIPStrategy defaultServerIPStrategy = new ServerIPDefault();

    public static ServerIPStrategy getDefaultServerIPStrategy() {
        return defaultServerIPStrategy;
    }

    /**
     * 通知IP池新的任务结果
     */
    static void reportTaskResult(String ip, int port, TaskFailEnum taskFailEnum) {
        CommLogUtil.e(TAG, "报告task完毕：" + taskFailEnum);
        IPPoolManager.INSTANCE().reportTaskResult(ip, port, taskFailEnum);
    }
}
