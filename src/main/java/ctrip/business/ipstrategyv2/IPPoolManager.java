/*
 * A process-wide entry point that forwards IP selection and task outcome reports unchanged to the
 * IPWeightManager singleton. It keeps no state of its own.
 */
package ctrip.business.ipstrategyv2;

import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;

public class IPPoolManager {

    public static IPPoolManager INSTANCE() {
        return IPPoolManager.InstanceHolder.instance;
    }

    /**
     * The holder class loads on the first INSTANCE call, and JVM class initialization creates the
     * instance exactly once.
     */
    private static class InstanceHolder {
        static IPPoolManager instance = new IPPoolManager();
    }

    //获取IP
    public String getIPForTask(Task task) {
        return IPWeightManager.getInstance().getIPForTask(task);
    }

    //任务完成上报IP
    public void reportTaskResult(String ip, int code, TaskFailEnum failEnum) {
        IPWeightManager.getInstance().reportTaskResult(ip, code, failEnum);
    }
}
