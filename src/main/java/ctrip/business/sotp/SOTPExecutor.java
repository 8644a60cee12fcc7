/*
 * A singleton that queues Tasks, waits for a pooled connection and hands each task to it, with a
 * 3-second wait limit and one retry. sendTask wraps the caller's finish callback, adds the task to
 * pendingTasks and calls flushTasks. flushTasks, on a single worker thread, asks the pool for a
 * connection for each pending task and dispatches those that get one. The rest stay pending until
 * a later flush, started by another sendTask or by connectionConnected, or until the timer fails
 * them through onConnectError. While blockAllRequest is set, tasks fail at once with GET_IP_FAIL
 * and never reach the pool.
 */
package ctrip.business.sotp;

import androidx.annotation.NonNull;

import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;
import ctrip.business.heatbeat.HeatBeatDataManager;
import ctrip.business.ipstrategyv2.IPStrategyDispatcher;
import ctrip.business.util.TimerHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SOTP 任务执行器
 * 完成核心的网络请求格式交互、连接管理、请求分发等
 */
public class SOTPExecutor implements SOTPConnectionPool.OnConnectivityChange {

    /**
     * Log tag also used by the pool, the receiver and the spare parts.
     */
    public static final String TAG = "SOTPConnection";
    /**
     * Milliseconds a task may wait for a connection before onConnectError fails it.
     */
    private final long TASK_WAIT_TIMEOUT = 3000;

    private ExecutorService executorService;
    /**
     * Copy-on-write, so flushTasks can remove entries while iterating and sendTask can add from
     * other threads.
     */
    List<Task> pendingTasks;
    /**
     * 链路池，管理连接的分配和生命周期
     */
    SOTPConnectionPool connectionPool;
    /**
     * 阻断所有SOTP请求
     */
    private boolean blockAllRequest = false;
    private HeatBeatDataManager heatBeatDataManager;

    /**
     * Marking the task retried keeps the retry branch in the wrapper callback from sending it
     * again.
     */
    private void blockAllSOTPRequest(Task task) {
        if (task == null) {
            return;
        }
        task.setRetried(true);
        task.setFailType(TaskFailEnum.GET_IP_FAIL);
        task.setException(new SOTPException("网络请求被禁用,无可用IP", null, TaskFailEnum.GET_IP_FAIL));
        //不走真正的请求流程，需要手动设置结束状态
        task.setFinish();
    }

    /**
     * Flushes run one at a time on the single worker, each over a snapshot of pendingTasks. Tasks
     * that get no connection stay in the list.
     */
    private void flushTasks() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                //遍历现有的任务
                for (Task task : pendingTasks) {
                    // Overwritten on every attempt, so it holds the time of the last lookup.
                    task.setConnectionWaitTime(System.currentTimeMillis());
                    SOTPConnection sotpConnection = connectionPool.getConnection(task.getSpecificIP());
                    if (sotpConnection != null) {
                        CommLogUtil.e(TAG, "get connection success:" + task.getServiceCodeDesc() + ", " + sotpConnection.getIP() + ":" + sotpConnection.getPort());
                        //transfor task to connection
                        task.setConnectionTime(System.currentTimeMillis() - task.getStartTimeMills());
                        sotpConnection.doServiceWithTaskAsync(task);
                        pendingTasks.remove(task);
                    }
                }
            }
        });
    }

    public SOTPExecutor() {
        connectionPool = new SOTPConnectionPool(this);
        // One worker thread with no core threads; an idle worker ends after 5 seconds, and
        // submissions queue in order.
        executorService = new ThreadPoolExecutor(0, 1,
                5L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        return new Thread(r, "SOTPExecutor:" + SOTPExecutor.this);
                    }
                });
        pendingTasks = new CopyOnWriteArrayList<>();
        heatBeatDataManager = new HeatBeatDataManager();
    }

    /**
     * The instance is created when the holder class is first loaded, which the JVM does once and
     * thread-safely.
     */
    public static SOTPExecutor getInstance() {
        return SOTPExecutorHolder.instance;
    }


    private static class SOTPExecutorHolder {
        public static final SOTPExecutor instance = new SOTPExecutor();
    }


    @Override
    public void connectionConnected() {
        // Any pending tasks are retried against the pool as soon as some link reports connected.
        CommLogUtil.e(TAG, "connectionConnected");
        // 因为是连接成功的通知，所以肯定有可用连接，可以保证接下来的sendTask任务从缓存池总获取链路
        flushTasks();
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public void connectionDisConnected() {
        // 补充操作,如果需要再请求时断开的话
        connectionPool.recycleConnectionIfNeed();
    }

    public HeatBeatDataManager getHeatBeatDataManager() {
        return heatBeatDataManager;
    }


    public void onConnectError(Task task) {
        // Acts only while the task is still pending; a task already handed to a connection is left
        // alone.
        if (pendingTasks.contains(task)) {
            pendingTasks.remove(task);
            task.setFailType(TaskFailEnum.CONNECTION_FAIL);
            task.setException(new SOTPException("等待连接超时", null, TaskFailEnum.CONNECTION_FAIL));
            task.setFinish();
        }
    }

    /**
     * 清空所有连接
     */
    public void resetConnections() {
        connectionPool.resetConnections();
    }

    public void sendTask(final Task task, final Task.OnTaskFinishCallback onTaskFinishCallback) {
        if (task == null) {
            return;
        }
        CommLogUtil.e(TAG, "sendTask:" + task.getSerialNumberString());
        // Set on every send, including the retry pass.
        task.setApiVersion("v3");
        // In the blocked path no wrapper is installed and no timer is posted; the caller's
        // callback runs directly.
        if (blockAllRequest) {
            blockAllSOTPRequest(task);
            if (onTaskFinishCallback != null) {
                onTaskFinishCallback.onFinish();
            }
            return;
        }
        task.setOnTaskFinishCallback(new Task.OnTaskFinishCallback() {

            // Per wrapper. Once it is true, later onFinish calls still report the IP result and
            // the timestamp, then return.
            boolean reallyFinish = false;

            @Override
            public void onFinish() {
                // Runs before the already-finished check, so every call reports the address and
                // fail type to the IP strategy.
                IPStrategyDispatcher.getDefaultServerIPStrategy().
                        reportTaskResult(task.getIpForLog(), task.getPortForLog(), task.getFailType());
                task.setResponseHandleTime(System.currentTimeMillis());
                if (reallyFinish) {
                    CommLogUtil.e(TAG, "aready finished");
                    return;
                }
                // At most one retry. Example: a first failure with shouldRetry true and isRetried
                // false marks the task retried and resends it. A second failure finds isRetried
                // true and goes to the caller.
                if (!task.isSuccess() && task.shouldRetry() && !task.isRetried()) {
                    task.setRetried(true);
                    //重新请求
                    CommLogUtil.e(TAG, "请求失败，重试并清空指定IP:" + task.getServiceCodeDesc() + "," + task.getSpecificIP());
                    // Clearing the IP lets the pool pick any connection on the retry, and the
                    // failed "ip@port" is recorded in the used addresses.
                    task.setSpecificIP(null);
                    //重置结束标志
                    task.resetFinishFlag();
                    StringBuilder sb = new StringBuilder(task.getIpForLog());
                    sb.append("@");
                    sb.append(task.getPortForLog() + "");
                    task.addUsedAddress(sb.toString());
                    task.setFailType(TaskFailEnum.NO_FAIL);//清空
                    // sendTask wraps this callback in a fresh wrapper. When the retry ends, that
                    // wrapper calls this onFinish, which now sees isRetried() true and forwards to
                    // the caller.
                    sendTask(task, this);
                    reallyFinish = false;
                } else {
                    //无需重试
                    reallyFinish = true;
                }

                if (reallyFinish) {
                    if (onTaskFinishCallback != null) {
                        CommLogUtil.e(TAG, task.getSerialNumberString() + ":go back");
                        onTaskFinishCallback.onFinish();
                    }
                }
            }
        });

        //udpate pendingTasks
        //无论如何不允许超过3秒
        TimerHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                onConnectError(task);
            }
        }, TASK_WAIT_TIMEOUT);
        // The task is queued before flushing, so the flush just submitted can see it.
        pendingTasks.add(task);
        flushTasks();
    }

    public void setBlockAllRequest(boolean blockAllRequest) {
        // Checked only in sendTask; tasks already pending or dispatched are not affected.
        this.blockAllRequest = blockAllRequest;
    }
}
