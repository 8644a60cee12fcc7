/*
 * Keeps one socket to a server and sends many request tasks over it, matching each reply to its
 * task by message number. Connecting, retries, request writes and heartbeat writes are all
 * submitted to the sendRequestQueue executor from the spare parts. A receiver reads replies and
 * calls back into this object, which finishes the matching task from runningTasks. Any write or
 * read failure marks the link BROKEN, closes the socket and fails every running task. The last
 * five task durations feed a load weight and an idle threshold that decide when the link should be
 * reset.
 */
package ctrip.business.sotp;

import android.text.TextUtils;

import ctrip.business.comm.AbstractConnection;
import ctrip.business.comm.AsyncConnection;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.Executors;
import ctrip.business.comm.NetworkFilter;
import ctrip.business.comm.ProcoltolHandle;
import ctrip.business.comm.ResponseDataBean;
import ctrip.business.comm.SocketFactory;
import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;
import ctrip.business.handle.SerializeWriter;
import ctrip.business.heatbeat.HeatBeatData;
import ctrip.business.heatbeat.HeatBeatDataManager;
import ctrip.business.heatbeat.SOTPConnectionHeatBeatSender;
import ctrip.business.ipstrategyv2.AkamaiManager;
import ctrip.business.ipstrategyv2.IPStrategyDispatcher;
import ctrip.foundation.util.StringUtil;

import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ip, port, socket, lastUseTime, lastReceiveResponseTime, requestCount and hasTimeoutTask are
 * inherited from AbstractConnection and are read and written here.
 */
public class SOTPConnection extends AbstractConnection{
    private final static String tag = "SOTPConnection";

    private final String connectionId;
    private SOTPSpareParts spareParts;
    // 连接切换时的连接状态变化通知
    private SOTPConnectionPool.OnConnectivityChange connectivityChange;
    private IPStrategyDispatcher.ServerIPStrategy serverIPStrategy;
    // 接口对应指定的IP
    private String specificIP;

    /**
     * Keyed by the task's serial number string. A task is added before its send is queued and
     * removed in finishTask, or the map is cleared on a network failure. Its size is the
     * running-task count used for load and reset checks.
     */
    private final ConcurrentHashMap<String, Task> runningTasks = new ConcurrentHashMap<>();
    // 最近5个任务的耗时（秒，已扣除网关时间）
    ConcurrentLinkedQueue<Double> recentTaskIntervals;

    // 长连接发送请求队列
    private ScheduledThreadPoolExecutor sendRequestQueue;
    /**
     * Reads replies from the socket once the first send succeeds and reports parsed frames or read
     * errors through the callback set in the constructor.
     */
    private SOTPConnectionReceiver dataReceiver;

    private AsyncConnection.ConnectionType connectionType;
    /**
     * Set to CONNECTING by doConnect, CONNECTED by handleConnected, and BROKEN on failed retries,
     * network failure or resetConnection.
     */
    ConnectionStatus connectionStatus = ConnectionStatus.CONNECTING;
    // 强制绑定到流量
    private boolean isBindToMobileData = false;
    // socket连接的起始时间
    private long socketStartTime = -1;
    // 发送请求的次数
    long sendRequestCount = 0;
    // 心跳定时器
    private Timer heatBeatTimer;
    /**
     * Counts delayed retries within one doConnect round. doConnect and handleConnected reset it to
     * 0.
     */
    private int reConnectCount = 0;
    // 用于连接使用的ip跟当前配置的ip偏好一致的检查
    int ipPreferCheckCount = 0;

    public SOTPConnectionHeatBeatSender sotpConnectionHeatBeatSender;

    public SOTPConnection(String connectionId,
                          SOTPConnectionPool.OnConnectivityChange connectivityChange,
                          SOTPSpareParts spareParts,
                          IPStrategyDispatcher.ServerIPStrategy serverIPStrategy,
                          String specificIP)
    {
        CommLogUtil.e(tag, "新创建链路：" + connectionId);
        this.connectivityChange = connectivityChange;
        this.serverIPStrategy = serverIPStrategy;
        this.lastUseTime = System.currentTimeMillis();
        this.connectionId = connectionId;
        this.spareParts = spareParts;
        this.specificIP = specificIP;
        this.recentTaskIntervals = new ConcurrentLinkedQueue<>();
        // Must run before sendRequestQueue is read on the next line, because the queue comes from
        // the installed spare parts.
        this.spareParts.install();
        this.sendRequestQueue = spareParts.sendRequestQueue;
        dataReceiver = new SOTPConnectionReceiver();
        // Read errors go to onNetworkFailed with no task, which fails every running task. Frames
        // go to onReceiveResponse.
        dataReceiver.setReadResponseCallback(new SOTPConnectionReceiver.ReadResponseCallback() {
            @Override
            public void onError(Socket socketedAccpedReadError, TaskFailEnum failEnum, Exception e) {
                onNetworkFailed(socketedAccpedReadError, null, failEnum, e);
            }

            @Override
            public void onResponse(byte[] response, Socket socket, int type, long serialNumber) {
                onReceiveResponse(response, socket, type, serialNumber);
            }
        });
        // The heartbeat sender and timer exist only when heartbeats are enabled at construction.
        // Otherwise heatBeatTimer stays null and stopHeatBeatTimer does nothing.
        if (HeatBeatDataManager.heatBeatEnable()) {
            sotpConnectionHeatBeatSender = new SOTPConnectionHeatBeatSender(this, new SOTPConnectionHeatBeatSender.HeatBeatCallBack() {
                @Override
                public void onTimeOut() {

                }

                @Override
                public void onExceedMaxCount() {

                }

                @Override
                public void onBackGroundLongTime() {

                }
            });
            // Runs every second but sends only when the link has been idle for at least the
            // heartbeat interval. Updating the last use time afterwards makes the next send wait a
            // full interval again.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if(needSendHeatBeat()) {
                        SOTPConnectionHeatBeatSender sender = sotpConnectionHeatBeatSender;
                        if(sender != null) {
                            sender.sendHeatBeat();
                            updateLastUseTime();
                        }
                    }
                }
            };
            heatBeatTimer = new Timer("HeatBeatTimer");
            // First check after 1000 ms, then every 1000 ms on the timer's own thread.
            heatBeatTimer.schedule(timerTask, 1000, 1000);
        }

        // Connecting happens on the executor, so the constructor returns while the status is still
        // CONNECTING.
        doConnect();
        updateLastUseTime();
    }

    /**
     * Stores the task's duration in seconds minus the gateway time. For example, start at 10,000
     * ms, now 12,500 ms and gateway "0.4" gives 2.5 − 0.4 = 2.1. At most five samples are kept:
     * when five are present, the oldest is polled first. A zero start time skips the sample, and
     * any parse error drops it after logging.
     */
    private void addToTaskIntervals(Task task) {
        try {
            if (0 != task.getStartTimeMills()) {
                double interval =
                        ((System.currentTimeMillis() - task.getStartTimeMills()) / (float) 1000) -
                                Double.parseDouble(task.getResponseDataBean().getGatewayTime());
                if (recentTaskIntervals.size() == 5) {
                    recentTaskIntervals.poll();
                }
                recentTaskIntervals.offer(interval);
            }
        } catch (Exception e) {
            CommLogUtil.e(tag, "error when addToTaskIntervals:" + e.getMessage());
        }
    }

    /**
     * Looks up the task by the message number inside the parsed bean. The matched task is finished
     * either way, with BUILD_RESPONSE_DATA_FAIL if building its response throws.
     */
    private void buildResponse(ResponseDataBean responseDataBean, byte[] originalData, Socket socket, int length,
                               long serialNumber) throws Exception {
        Task task;
        boolean hasTask = false;
        Map<String, String> ext = new HashMap<>();
        String serialNumberString = "EMPTY";
        if (null != responseDataBean) {
            serialNumberString = responseDataBean.getMessageNumber();
            ext.put("gatewayTime", responseDataBean.getGatewayTime());
            ext.put("businessCode", responseDataBean.getServiceCode());
            ext.put("responseSize", "" + (null != originalData ? originalData.length : 0));
            if (null != serialNumberString) {
                task = runningTasks.get(serialNumberString);
                if (null != task) {
                    hasTask = true;
                    task.testSteps.add("13");
                    try {
                        task.setResponseLength(length);
                        task.setResponseData(originalData);
                        task.buildResponse(responseDataBean);
                        // Receive time is measured from the moment the request write finished.
                        task.setReceiveTime(System.currentTimeMillis() - task.getSendEndTime());
                        task.setResponseWaitTime(System.currentTimeMillis());

                        addToTaskIntervals(task);
                        task.setLog(String.format("%s|code:%s", task.getLog(), task.getFailTypeCode()));
                        finishTask(task);
                    } catch (Exception e) {
                        e.printStackTrace();
                        task.setFailType(TaskFailEnum.BUILD_RESPONSE_DATA_FAIL);
                        task.setException(e);
                        finishTask(task);
                    }
                }
            }
        }
        // A reply with no bean, no message number, or no running task, such as one already
        // finished by cancel or failure, is only reported as a monitor event. The event carries
        // the socket hash and the link's alive time in seconds, or -1.
        if (!hasTask) {
            float aliveTime = -1;
            if (null != socket) {
                ext.put("connectionID", socket.hashCode() + "");
                aliveTime = socketStartTime == -1 ? -1 :
                        (float) (System.currentTimeMillis() - socketStartTime) / 1000;
            }
            ext.put("serialNumber", serialNumberString);
            ext.put("aliveTime", "" + aliveTime);
            CommLogUtil.logMonitor("o_response_without_task", aliveTime, ext);
        }
    }

    /**
     * Throws NullPointerException for a null task.
     */
    private boolean checkTaskCancel(Task task) {
        Objects.requireNonNull(task, "task is null!");
        if (task.isCanceled()) {
            task.testSteps.add("15");
            return true;
        }
        return false;
    }

    /**
     * Does nothing if the current socket is open and connected, so repeated calls do not replace a
     * live socket.
     */
    private void connect() {
        boolean socketAvailable = socket != null && !socket.isClosed() && socket.isConnected();
        if (socketAvailable) {
            return;
        }
        try {
            // A per-interface specific IP overrides the strategy's choice. The port always comes
            // from the strategy.
            if (TextUtils.isEmpty(specificIP)) {
                ip = serverIPStrategy.getIPForTask(null, null);
            } else {
                ip = specificIP;
            }
            port = serverIPStrategy.getPortForTask(null, 0, 2);
            socket = SocketFactory.createSocketWithFilterNetwork(ip, port, null);
            // Remembered so later requests can be marked as forced onto cellular.
            isBindToMobileData = NetworkFilter.networkFilterIsOpen();
            handleConnected();
        } catch (Exception e) {
            serverIPStrategy.reportTaskResult(ip, port, TaskFailEnum.CONNECTION_FAIL);
            // Attempts run with reConnectCount 0, 1, 2 and 3. The first three failures each
            // schedule a retry 500 ms later, which increments the count first. The fourth failure
            // gives up, so one doConnect round makes at most four attempts.
            if (reConnectCount < 3) {
                reConnectIfNeed();
            } else {
                // 连接失败强制绑定到流量
                SocketFactory.bindToCellularNetWork(true);
                // After giving up, the pool is told the link is disconnected. No further retry is
                // scheduled here.
                connectionStatus = ConnectionStatus.BROKEN;
                SOTPConnectionPool.OnConnectivityChange change = connectivityChange;
                if (null != change) {
                    change.connectionDisConnected();
                }
            }
        }
        // Runs on success and failure alike, so a failed connect still restarts the idle clock
        // used by checkResetConnection.
        updateLastUseTime();
    }

    /**
     * Runs on the same executor as sends and heartbeats. Each round starts with a zero retry count
     * and status CONNECTING.
     */
    private void doConnect() {
        sendRequestQueue.submit(new Runnable() {
            @Override
            public void run() {
                reConnectCount = 0;
                connectionStatus = ConnectionStatus.CONNECTING;
                connect();
            }
        });
    }

    /**
     * Removing the task before setFinish means a late reply for the same serial number is treated
     * as having no task. The alive time is set only once a socket has connected.
     */
    private void finishTask(Task task) {
        if (task == null) {
            return;
        }
        runningTasks.remove(task.getSerialNumberString());
        if (socketStartTime != -1) {
            task.setConnectAliveTime(((System.currentTimeMillis() - socketStartTime) / (float) 1000));
        }
        task.testSteps.add("14");
        task.setFinish();
    }

    /**
     * A null fail type is stored as NO_FAIL. The task is always flagged as a socket exception.
     */
    private void finishTaskWithError(Task task, TaskFailEnum type, Exception e) {
        if (task == null) {
            return;
        }
        task.setFailType(null != type ? type : TaskFailEnum.NO_FAIL);
        task.setException(e);
        task.setSocketException(true);
        finishTask(task);
    }

    /**
     * Mean of up to five stored samples. For example, 1.0, 2.0 and 3.0 give 2.0. With no samples
     * it returns 0.0.
     */
    private double getLastNTaskCostTime() {
        int taskIntervalsCount = recentTaskIntervals.size();
        double result = 0.0;
        if (taskIntervalsCount > 0) {
            for (double interval : recentTaskIntervals) {
                result += interval;
            }
            result /= taskIntervalsCount;
        }
        return result;
    }

    /**
     * The connection type depends on whether the manager recognizes the connected IP.
     * socketStartTime set here is the base for every alive time reported later.
     */
    private void handleConnected() {
        if (AkamaiManager.isAkamaiIP(ip)) {
            connectionType = AsyncConnection.ConnectionType.AKAMAIM;
        } else {
            connectionType = AsyncConnection.ConnectionType.NORMAL;
        }
        socketStartTime = System.currentTimeMillis();
        CommLogUtil.e(tag, "create socket:" + (null == socket ? "Error, socket is null" : "is not null"));

        reConnectCount = 0;
        connectionStatus = ConnectionStatus.CONNECTED;
        SOTPConnectionPool.OnConnectivityChange change = connectivityChange;
        if (null != change) {
            change.connectionConnected();
        }
    }


    /**
     * A frame whose header-size argument is 6 is first tried as a heartbeat. A parsed heartbeat
     * only refreshes the last use time. If parsing returns null, the frame falls through to normal
     * response handling.
     */
    private void onReceiveResponse(byte[] response, Socket socket, int lengthHeaderSize, long serializeNumber) {
        CommLogUtil.e(tag, "onReceiveResponse:" + lengthHeaderSize + "," + serializeNumber);
        ResponseDataBean responseData = null;
        try {
            if (lengthHeaderSize ==  6) {
                HeatBeatData heatBeatData = HeatBeatDataManager.parseHeatBeatData(response);
                if(heatBeatData != null) {
                    CommLogUtil.d(tag, "收到心跳回包：" + heatBeatData.heatBeatId);
                    updateLastUseTime();
                    return;
                }
            }

            // 用户透传数据
            responseData = ProcoltolHandle.buileResponse(response);
            buildResponse(responseData, response, socket, lengthHeaderSize, serializeNumber);
            updateLastUseTime();
            // Used by the five-second silent-link rule in checkResetConnection.
            lastReceiveResponseTime = System.currentTimeMillis();
        } catch (Exception e) {
            // A parse failure is logged and monitored only. No task is finished here, and the
            // connection status is unchanged.
            Map<String, String> ext = new HashMap<>();
            float aliveTime = -1;
            if (null != socket) {
                ext.put("connectionID", socket.hashCode() + "");
                ext.put("exception", e.getMessage());
                aliveTime = socketStartTime == -1 ? -1 : (float) (System.currentTimeMillis() - socketStartTime) / 1000;
            }
            CommLogUtil.logMonitor("o_build_response_error", aliveTime, ext);
            e.printStackTrace();
            CommLogUtil.e(tag, "buildResponse Error:" + e.getMessage());
        }
    }


    /**
     * Each retry waits 500 ms on the executor and raises the retry count before connecting again.
     */
    private void reConnectIfNeed() {
        sendRequestQueue.schedule(new Runnable() {
            @Override
            public void run() {
                reConnectCount++;
                connect();
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns true only after the request bytes are written and flushed. A canceled task is
     * finished and returns false. A failed build or a null socket returns false and leaves the
     * task in runningTasks. Timing fields are set in finally, so they are recorded on every path,
     * including exceptions.
     */
    private boolean sendRequest(Task task) throws Exception {
        long beginTime = System.currentTimeMillis();
        try {
            task.setRequestCount(task.getRequestCount() + 1);
            task.testSteps.add("4");
            Executors.buildRequest(task);
            // Restarting the clock after building makes send time cover only the cancel check and
            // the write, not serialization.
            beginTime = System.currentTimeMillis();
            // A canceled task is finished here and its request is not written.
            if (checkTaskCancel(task)) {
                finishTask(task);
                return false;
            }
            if (!task.isSuccess() || socket == null) {
                return false;
            }
            task.setForceUseCellular(isBindToMobileData);
            byte[] requestData = task.getRequestData();
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(requestData);
            outputStream.flush();
            task.testSteps.add("11");
            updateLastUseTime();
        } catch (Exception e) {
            throw e;
        } finally {
            task.setSendEndTime(System.currentTimeMillis());
            task.setSendTime(System.currentTimeMillis() - beginTime);
            task.setRequestWaitTime(System.currentTimeMillis());
        }
        return true;
    }

    /**
     * 根据最近任务的平均耗时决定空闲阈值（5，10，20秒），判断链路是否需要重置
     */
    public boolean checkResetConnection() {
        // A link with pending tasks and no reply for over 5000 ms since the last one is reset. The
        // -1 check skips links that have never received a reply.
        if (getRunningTasksCount() > 0 && getLastReceiveResponseTime() > -1 && System.currentTimeMillis() - getLastReceiveResponseTime() > 5000L) {
            CommLogUtil.e(tag, this + "链接最后一次报文时间超过5秒重置链路");
            return true;
        }
        // The average picks the idle threshold: at least 3000 gives 5 s, from 1000 up to 3000
        // gives 10 s, and below 1000 gives 20 s. For example, an average of 1500 gives 10.
        double average = getLastNTaskCostTime();
        int resetTime;
        if (average >= 3000) {
            resetTime = 5;
        } else if(average < 3000 && average >= 1000) {
            resetTime = 10;
        } else {
            resetTime = 20;
        }
        // holdTime is measured since the last send, receive, heartbeat or connect. With resetTime
        // 10, an idle time of 10,000 ms triggers a reset.
        long holdTime = System.currentTimeMillis() - getLastUseTime();
        if (holdTime >= (resetTime * 1000)) {
            CommLogUtil.e(tag, this + "空闲时间超过阈值重置链路：" + resetTime);
            return true;
        } else if (hasTimeoutTask && holdTime > 5000) {
            CommLogUtil.e(tag, this + "链路出现过超时并且限制时间超过5s重置链路");
            return true;
        }
        return false;
    }

    /**
     * Connection details are stamped on the task, and it is registered in runningTasks before the
     * send is queued. This lets a reply or failure handled later find it.
     */
    public void doServiceWithTaskAsync(final Task task) {
        task.testSteps.add("1");
        CommLogUtil.e(tag, "使用" + connectionId + "发送请求:" + task.getBusinessCode());

        task.setConnectionType(connectionType);
        task.setIpForLog(ip);
        task.setConnection(this);
        task.setPortForLog(port);
        // While still connecting, the socket may be null, and the task gets no connection ID.
        if (socket != null) {
            task.setConnectionID(socket.hashCode() + "");
        }

        sendRequestCount++;
        runningTasks.put(task.getSerialNumberString(), task);

        sendRequestQueue.submit(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                task.testSteps.add("2");
                try {
                    requestCount++;
                    result = sendRequest(task);
                } catch (Exception e) {
                    // A serialization failure fails only this task. Every other exception is
                    // treated as a broken link that closes the socket and fails all running tasks.
                    if (e instanceof SOTPException) {
                        if(((SOTPException) e).taskFailEnum == TaskFailEnum.SERIALIZE_REQUEST_FAIL) {
                            onRequestFailed(task, TaskFailEnum.SERIALIZE_REQUEST_FAIL, e);
                        } else {
                            onNetworkFailed(socket, task, TaskFailEnum.SEND_DATA_FAIL, e);
                        }
                    } else {
                        onNetworkFailed(socket, task, TaskFailEnum.SEND_DATA_FAIL, e);
                    }
                }
                CommLogUtil.e(tag, "sendRequest result:" + task.getServiceCodeDesc() + "," + result + "," + task.getSerialNumberString());
                // 启动接收流程
                if (result) {
                    dataReceiver.startReceiveIfNeed(socket);
                }
                updateLastUseTime();
            }
        });
    }

    /**
     * Seconds since the socket connected, as a string, or "-1" before the first successful
     * connect.
     */
    public String getConnectAliveTime() {
        if (socketStartTime != -1) {
            return "" + (System.currentTimeMillis() - socketStartTime) / (float) 1000;
        }
        return "-1";
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Running-task count times the mean recent cost. For example, 3 tasks and a mean of 2.0 give
     * 6.0. With no samples, or on error, it is just the running count.
     */
    public double getCurrentPerformanceWeight() {
        try {
            double lastNTaskCostTime = getLastNTaskCostTime();
            if (lastNTaskCostTime == 0) {
                return getRunningTasksCount();
            }
            return getRunningTasksCount() * lastNTaskCostTime;
        } catch (Exception e) {
            CommLogUtil.e(tag, "error when getCurrentPerformanceWeight:" + e.getMessage());
            return getRunningTasksCount();
        }
    }

    public int getRunningTasksCount() {
        return runningTasks.size();
    }

    //删除对象引用
    public void recycle() {
        // After this, sendHeatBeatData returns early because the queue is null.
        // doServiceWithTaskAsync and the retry paths use the queue without a check, so they must
        // not run after recycle.
        CommLogUtil.e(tag, this + "链接被回收删除");
        stopHeatBeatTimer();
        isBindToMobileData = false;
        connectivityChange = null;
        serverIPStrategy = null;
        sendRequestQueue = null;
        spareParts.uninstall();
        spareParts = null;
        sotpConnectionHeatBeatSender = null;
    }

    /**
     * Only marks the status BROKEN. The socket is not closed, and running tasks are not failed
     * here.
     */
    @Override
    public void resetConnection() {
        CommLogUtil.e(tag, this + "链接被重置");
        connectionStatus = ConnectionStatus.BROKEN;
    }

    /**
     * Receives whether the heartbeat frame was written and flushed.
     */
    public interface OriginDataCallback {
        void onSendFinish(boolean sendSucc);
    }

    /**
     * 发送心跳包
     */
    public void sendHeatBeatData(final HeatBeatData heatBeatData, final OriginDataCallback callback) {
        // The local copy keeps the null check and the submit on the same reference if recycle
        // clears the field meanwhile.
        ScheduledThreadPoolExecutor queue = sendRequestQueue;
        if(queue == null) {
            return;
        }

        queue.submit(new Runnable() {
            @Override
            public void run() {
                boolean sucess = false;
                try {
                    // When the socket is not open, nothing is written and the callback receives
                    // false without an error.
                    if(socket != null && !socket.isClosed() && socket.isConnected()) {
                        CommLogUtil.e("SOTPConnection-heatbeat", "心跳发送socket:" + socket + ";heatBeatId:" + heatBeatData.heatBeatId + ";connectionId:" + connectionId);
                        // The 14-byte writer holds the header from writeInt(6, 8) and then the
                        // heartbeat bytes written with length 6.
                        SerializeWriter writer = new SerializeWriter(14);
                        writer.writeInt(6, 8);
                        //写入二进制心跳数据
                        writer.writeByteArr(heatBeatData.data, 6);
                        OutputStream outputStream = socket.getOutputStream();
                        outputStream.write(writer.toByteArr());
                        outputStream.flush();
                        updateLastUseTime();
                        sucess = true;
                    }
                }catch (Exception e) {
                    // A write failure breaks the link with a null type, so every running task is
                    // failed with NO_FAIL.
                    onNetworkFailed(socket, null, null, e);
                }
                if(callback != null) {
                    callback.onSendFinish(sucess);
                }
                CommLogUtil.d("SOTPConnection-heatBeat", (socket != null ? "" + socket.hashCode() : "") + " 发送心跳成功？" + String.valueOf(sucess)
                        + ";再次延迟发送:" + HeatBeatDataManager.heatBeatInteval() + ";connectionId:" + connectionId);
            }
        });

    }

    /**
     * Always marks the link BROKEN and closes the given socket. The given task is failed first.
     * Only when a socket is passed are all other running tasks failed with the same type and
     * exception, the map cleared, and a disconnect event reported.
     */
    public void onNetworkFailed(Socket socketFailed, Task task, TaskFailEnum type, Exception e) {
        connectionStatus = ConnectionStatus.BROKEN;
        try {
            if (socketFailed != null) {
                socketFailed.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //告知当前task结束
        if (task != null) {
            finishTaskWithError(task, type, e);
        }
        if (socketFailed != null) {
            if (CommLogUtil.isLogOpen()) {
                CommLogUtil.e(tag, "onNetworkFailed:" +
                        (socketFailed == null ? "" : socketFailed) + "," +
                        (type == null ? "" : type) + "," +
                        (e == null ? "" : e) + ", " +
                        (runningTasks.values().size()));
            }
            for (Task task_it : runningTasks.values()) {
                // The given task was already finished above, so it is skipped here.
                if (task_it != null && !(task == task_it)) {
                    finishTaskWithError(task_it, type, e);
                }
            }
            runningTasks.clear();
            Map<String, String> ext = new HashMap<>();
            ext.put("connectionID", socketFailed.hashCode() + "");
            // disconnectType is 1 when the exception message contains that read-size text, and 2
            // otherwise, including when there is no exception.
            ext.put("disconnectType", (e != null && e.getMessage() != null && e.getMessage().contains("readByteSize=-1,should be 8") ? 1 : 2) + "");
            ext.put("serverIP", socketFailed.getInetAddress() == null ? "EMPTY" :
                    socketFailed.getInetAddress().getHostAddress());
            ext.put("serverPort", socketFailed.getPort() + "");
            ext.put("sendRequestCount", sendRequestCount + "");
            ext.put("error", (type == null ? "UNKNOW" : type) + ":" + (e == null ? "NO EXCEPTION:" : e.getMessage()));
            float aliveTime = -1;
            if (socketStartTime == -1) {
                aliveTime = -1;
            } else {
                aliveTime = (float) ((System.currentTimeMillis() - socketStartTime)) / 1000;
            }
            ext.put("aliveTime", aliveTime + "");
            CommLogUtil.logMonitor("o_connection_disconnect", aliveTime, ext);
            if (CommLogUtil.isLogOpen()) {
                CommLogUtil.e(tag, "clear socket");
            }
        }
    }

    /**
     * Fails only this task. The connection status and other tasks are untouched.
     */
    public void onRequestFailed(Task task, TaskFailEnum type, Exception e) {
        //告知当前task结束
        if (task != null) {
            finishTaskWithError(task, type, e);
        }
    }

    // 用于连接使用的ip跟当前配置的ip偏好一致的检查
    public void increaseIPPreferCount() {
        ipPreferCheckCount++;
    }

    /**
     * Compares, ignoring case, the strategy's current IP with the IP this link used. Returns false
     * once recycle has cleared the strategy.
     */
    public boolean isCurrentIPPrefer() {
        IPStrategyDispatcher.ServerIPStrategy strategy = serverIPStrategy;
        if (strategy == null) {
            return false;
        }
        return StringUtil.equalsIgnoreCase(strategy.getIPForTask(null, null), ip);
    }

    /**
     * 是否需要发送心跳
     */
    public boolean needSendHeatBeat() {
        // True when the time since the last use has reached the heartbeat interval.
        return System.currentTimeMillis() - getLastUseTime() >= HeatBeatDataManager.heatBeatInteval();
    }

    /**
     * 关闭心跳保活
     */
    public void stopHeatBeatTimer() {
        // Cancels the timer and clears the field, so a second call does nothing.
        if (heatBeatTimer != null) {
            heatBeatTimer.cancel();
            heatBeatTimer = null;
        }
    }

    @Override
    public String toString() {
        return "SOTPConnection{" +
                "connectionId='" + connectionId + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", connectionStatus=" + connectionStatus +
                ", runningTaskCount=" + runningTasks.size() +
                '}';
    }

    /**
     * CONNECTING is the initial state and the state during each doConnect round. CONNECTED is set
     * only by handleConnected.
     */
    public enum ConnectionStatus {
        BROKEN,
        CONNECTED,
        CONNECTING;
    }

}
