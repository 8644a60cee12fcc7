/*
 * Keeps a pool of SOTP connections sized by the switch provider's async connection count, and
 * picks one for each request. The constructor fills the pool and, when auto-connect is on in the
 * main process, starts a timer that re-checks the size every 2 seconds. Before each sizing or
 * lookup, connections that are due for reset are reset and broken ones are recycled and dropped.
 * getConnection picks at random among connected links with spare capacity and the lowest
 * performance weight; when none fits and none is still connecting, it adds a link and returns
 * null. Each new link gets a spare part that is reused when one is free.
 */
package ctrip.business.sotp;

import android.text.TextUtils;

import ctrip.business.comm.CommConfig;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.ipstrategyv2.IPStrategyDispatcher;
import ctrip.business.util.TimerHandler;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SOTP 链路管理器
 * 1. 根据业务需要创建和管理多条链路
 */
public class SOTPConnectionPool {

    /**
     * Callbacks passed to every connection this pool creates; SOTPExecutor implements them.
     */
    public interface OnConnectivityChange {

        void connectionConnected();

        void connectionDisConnected();
    }

    /**
     * Shared by all pools and incremented before use, so the first id handed out is "2".
     */
    private static volatile long CONNECTION_ID = 1;

    /**
     * A copy-on-write list, so loops iterate a snapshot and can remove entries while the timer
     * thread and the executor thread read the same list.
     */
    private List<SOTPConnection> connectionList = new CopyOnWriteArrayList<>();
    /**
     * A connected link that already has this many running tasks is skipped by getConnection.
     */
    private final int MAX_RUNNING_TASK_COUNT = 5;
    /**
     * getAvailableSpartPart appends to this list each time a connection is created.
     */
    private List<SOTPSpareParts> sotpSpareParts = new CopyOnWriteArrayList<>();
    private OnConnectivityChange onConnectivityChange;
    private Random random;

    public SOTPConnectionPool(OnConnectivityChange onConnectivityChange) {
        this.onConnectivityChange = onConnectivityChange;
        random = new Random();
        // The pool is filled first, so connections exist before the first timed check runs.
        createConnectionsIfNeed();
        createConnectionsSchedule();
    }

    /**
     * specificIP is passed through to the connection: null from the sizing path, or the task's
     * requested IP from getConnection.
     */
    private SOTPConnection addNewConnection(String specificIP) {
        SOTPConnection sotpConnection = new SOTPConnection(makeConnectionId(),
                onConnectivityChange, getAvailableSpartPart(),
                IPStrategyDispatcher.getDefaultServerIPStrategy(), specificIP);
        connectionList.add(sotpConnection);
        return sotpConnection;
    }

    private void createConnectionsIfNeed() {
        int count = CommConfig.getInstance().getSOTPSwitchProvider().getAsyncConnectionCount();
        // A count above 10 or below 0 falls back to 1, so 12 gives one link; 0 is kept, and then
        // nothing is created here.
        if (count < 0 || count > 10) {
            count = 1;
        }

        // Broken links are removed before counting so they don't count toward the target. Example:
        // with a target of 3 and 3 links of which one is broken, the list drops to 2 and one link
        // is created.
        recycleConnectionIfNeed();

        // A negative result, meaning more links than the target, creates nothing and removes
        // nothing.
        int createCount = count - connectionList.size();
        if (createCount > 0) {
            for (int i = 0; i < createCount; i++) {
                addNewConnection(null);
            }
        }
    }

    private void createConnectionsSchedule() {
        // The conditions are checked each time a run is scheduled; once any of them fails, no
        // further run is posted and the chain stops.
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null
                && CommConfig.getInstance().getSOTPSwitchProvider().autoConnectEnable()
                && AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            TimerHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommLogUtil.e(SOTPExecutor.TAG, "createConnectionsSchedule");
                    // A background time of -1 counts the same as the foreground, so the check
                    // runs.
                    if (FoundationContextHolder.getAppOnBackgroundTime() != -1 &&
                            System.currentTimeMillis() - FoundationContextHolder.getAppOnBackgroundTime() > 60 * 1000) {
                        // 应用退出到后台大于60s, 不需要检查链路
                        CommLogUtil.e(SOTPExecutor.TAG, "应用退出到后台大于60s, 不需要检查链路");
                    } else {
                        CommLogUtil.e(SOTPExecutor.TAG, "应用在前台或者退到后台小于60s, 检查链路");
                        // 应用在前台或者退到后台小于60s, 检查链路
                        createConnectionsIfNeed();
                    }
                    // The next run is posted whichever branch ran, so the check repeats every 2
                    // seconds while the conditions hold.
                    createConnectionsSchedule();
                }
            }, 2 * 1000L);
        }
    }


    /**
     * Returns the first part that is not in use, or else a new one. It does not mark the part as
     * used.
     */
    private SOTPSpareParts getAvailableSpartPart() {
        SOTPSpareParts result = null;
        for (SOTPSpareParts sparts : sotpSpareParts) {
            if (sparts.avaliable()) {
                result = sparts;
                break;
            }
        }
        if (result == null) {
            result = new SOTPSpareParts();
        }
        sotpSpareParts.add(result);
        return result;
    }

    /**
     * Returns the incremented counter as a decimal string.
     */
    private static String makeConnectionId() {
        CONNECTION_ID += 1;
        return CONNECTION_ID + "";
    }

    List<SOTPConnection> getAvailableConnections() {
        recycleConnectionIfNeed();
        // This compares against the raw provider count, not the clamped value that
        // createConnectionsIfNeed uses. The live list is returned, not a copy.
        if (connectionList.size() < CommConfig.getInstance().getSOTPSwitchProvider()
                .getAsyncConnectionCount()) {
            createConnectionsIfNeed();
        }
        return connectionList;
    }

    /**
     * Returns null when no link qualifies, so the caller must keep the request waiting and ask
     * again later.
     */
    SOTPConnection getConnection(String specificIP) {
        List<SOTPConnection> availableList = new ArrayList<>();
        double prior = -1;
        boolean hasConnecting = false;
        List<SOTPConnection> allConnections = getAvailableConnections();
        StringBuilder connectionsLogInfo = new StringBuilder();
        for (SOTPConnection item : allConnections) {

            // With a specific IP, only links on that IP, compared ignoring case, are logged or
            // considered.
            if (!TextUtils.isEmpty(specificIP)) {
                if (!StringUtil.equalsIgnoreCase(item.getIP(), specificIP)) {
                    continue;
                }
            }

            connectionsLogInfo.append(item);
            connectionsLogInfo.append("\n");

            if (item.connectionStatus == SOTPConnection.ConnectionStatus.CONNECTED) {
                // 只选用运行中任务数小于上限的连接，并保留性能权重最小的那些
                if (item.getRunningTasksCount() < MAX_RUNNING_TASK_COUNT) {
                    // A prior of -1 means no candidate yet. Example: weights 3, 1, 1 give [a] with
                    // prior 3, then [b] with prior 1, then [b, c]; one of b and c is chosen at
                    // random.
                    if (prior != -1) {
                        if (item.getCurrentPerformanceWeight() < prior) {
                            availableList.clear();
                            availableList.add(item);
                            prior = item.getCurrentPerformanceWeight();
                        } else if (item.getCurrentPerformanceWeight() == prior) {
                            availableList.add(item);
                        }
                    } else {
                        availableList.add(item);
                        prior = item.getCurrentPerformanceWeight();
                    }
                }
            } else if (item.connectionStatus == SOTPConnection.ConnectionStatus.CONNECTING) {
                hasConnecting = true;
            }
        }

        if (!availableList.isEmpty()) {
            return availableList.get(random.nextInt(availableList.size()));
        } else if (!hasConnecting) {
            //需要创建链路
            CommLogUtil.e(SOTPExecutor.TAG, "无可用链路，需要创建新链路，当前所有链路信息："
                    + specificIP + ", " + connectionsLogInfo.toString());
            // The new link is not returned; null goes back and the task waits for a later lookup.
            addNewConnection(specificIP);
        }
        return null;
    }

    /**
     * The reset check runs before the BROKEN check, so a link that is reset in this pass is still
     * judged by its status afterwards.
     */
    public void recycleConnectionIfNeed() {
        for (SOTPConnection connection : connectionList) {
            if (connection.checkResetConnection()) {
                connection.resetConnection();
            }
            if (connection.connectionStatus == SOTPConnection.ConnectionStatus.BROKEN) {
                connection.recycle();
                connectionList.remove(connection);
            }
        }
    }

    /**
     * 清空不需要保留的连接
     */
    public void resetConnections() {
        // Each link's IP-prefer count is raised first. A link is kept only while its IP is still
        // preferred and its check count is below 3 after that increase. A dropped link has its
        // heartbeat timer stopped.
        for (SOTPConnection connection : connectionList) {
            if (connection == null) {
                continue;
            }

            // 清空连接
            connection.increaseIPPreferCount();
            if (!connection.isCurrentIPPrefer() ||
                    connection.ipPreferCheckCount >= 3) {
                connection.stopHeatBeatTimer();
                connectionList.remove(connection);
            } else {
                CommLogUtil.e(SOTPExecutor.TAG, "当前不需要链路不需要重建：" + connection.getIP());
            }
        }
    }
}
