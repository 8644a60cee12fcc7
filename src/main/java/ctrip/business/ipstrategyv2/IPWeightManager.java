/*
 * Scores candidate server IPs and picks the next IP and port for a task. Weights live in one
 * concurrent map, ipWeightMap, shared by callers and a single background thread.
 * refreshIPWeightByConnect first drops IPs that left the lists. It then either scores the oversea
 * list by order right away, or queues a WeightCalcRunnable that times socket connects and merges
 * the scores in. getIPForTask picks at random among the highest-weight IPs, and reportTaskResult
 * adjusts one IP after each task. A ticket counter makes an older queued calculation stop once a
 * newer refresh has been submitted.
 */
package ctrip.business.ipstrategyv2;

import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.business.comm.CommConfig;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IP权重管理器，weight大小决策使用哪个IP服务器
 */
public class IPWeightManager {
    /**
     * Value given after a success on an IP whose weight had fallen to 5 or below. It is above the
     * plain starting weight of 100.
     */
    private static final int WEIGHT_AVAILABLE = 100 + 5; // 可用权重
    private static final int WEIGHT_NOT_VERY_GOD = 5; // 较低权重
    private static final int WEIGHT_NORMAL = 100; // 普通权重
    private static final int WEIGHT_LOWEST = 0; // 最低权重
    private static volatile IPWeightManager instance;
    /**
     * Key is an IP and value is its weight. getIPByWeight takes the maximum, so higher means
     * preferred, and 0 means failed or untested.
     */
    private Map<String, Integer> ipWeightMap = new ConcurrentHashMap<>(); // 存储所有IP和IP权重的map
    /**
     * Starts at -1, which is never in the port list, so the first rotation step picks the list's
     * first port.
     */
    private int currentPort = -1;// 当前使用的端口
    private static int DEFAULT_CONNECT_TEST_TIMEOUT = 3000; // 连接超时
    private static int DEFAULT_CONNECT_TEST_PORT = 443; // 默认端口
    private ExecutorService weightCalcExecutor;
    private volatile boolean ipweightCalcFinished = false;//ip权重计算完成后置true
    private volatile boolean forbidLocalIp = false;//是否禁用本地IP
    /**
     * Increased by each queued refresh. A running WeightCalcRunnable whose own ticket no longer
     * matches aborts at its next check.
     */
    private volatile long currentWeightTicket = 0;
    private WeightChangeCallback weightChangeCallback;

    private Set<String> getBackupIpList() {
        return CommConfig.backupIpList();
    }

    /**
     * Runs on the single-thread executor, so queued calculations run one after another. Scores go
     * into a private temporary map that is merged into ipWeightMap only at the end, so an aborted
     * run leaves the shared map untouched.
     */
    private class WeightCalcRunnable implements Runnable {
        final List<String> preferIPList;
        final List<String> extIPList;
        final boolean oversea;
        final long ticket;
        final boolean enableRefreshAgainWithBackup;
        private Map<String, Integer> ipWeightMapTmp = new HashMap<>();

        public WeightCalcRunnable(List<String> prior, List<String> alternate, boolean isOversea, long ticket, boolean enableRefreshAgainWithBackup) {
            this.preferIPList = prior;
            this.extIPList = alternate;
            this.oversea = isOversea;
            this.ticket = ticket;
            this.enableRefreshAgainWithBackup = enableRefreshAgainWithBackup;
        }

        /**
         * Throwing unwinds run() straight into its catch block, which skips the merge and the
         * notifications.
         */
        private void checkTicket() {
            //check正确性,检查到不是当前ticket就退出
            if (ticket != currentWeightTicket) {
                CommLogUtil.e("IPStrategyV2", "checkTicket wrong");
                throw new IllegalArgumentException("current runnable ticket wrong, stop right now!");
            }
        }

        @Override
        public void run() {
            try {
                checkTicket();
                HashMap<String, String> logs = new HashMap<>();
                logs.put("prior", preferIPList == null ? "" : StringUtil.join(preferIPList.toArray(), ","));
                logs.put("alternate", extIPList == null ? "" : StringUtil.join(extIPList.toArray(), ","));
                CommLogUtil.logMonitor("o_network_weight_start", 1, logs);
                // Records whether any preferred IP connected. In the non-default strategy, this
                // lets the domestic case skip probing the alternate list.
                boolean getPriorWeightAboveZero = false;
                for (String ip : preferIPList) {
                    checkTicket();
                    int weight = doConnectTest(ip);
                    ipWeightMapTmp.put(ip, weight);
                    if (weight > 0) {
                        getPriorWeightAboveZero = true;
                    }
                }
                //默认IP策略下，默认列表中未测试的IP权重置为最低
                if (CommConfig.useDefaultIPV2()) {
                    List<String> defaultIpList;
                    if (oversea) {
                        defaultIpList = IPListManager.getInstance().getDefaultOverseaTotalServerIPList();
                    } else {
                        defaultIpList = IPListManager.getInstance().getDefaultGlobalTotalServerIPList();
                    }
                    if (defaultIpList != null) {
                        for (String ip : defaultIpList) {
                            if (!ipWeightMapTmp.containsKey(ip)) {
                                ipWeightMapTmp.put(ip, WEIGHT_LOWEST);
                            }
                        }
                    }
                } else {
                    /*
                     * 非海外且优先IP有一个通时，备用IP不再拨测，权重直接置为0；
                     * 否则逐个拨测备用IP。
                     */
                    if (getPriorWeightAboveZero && !oversea) {
                        for (String ip : extIPList) {
                            ipWeightMapTmp.put(ip, WEIGHT_LOWEST);
                        }
                    } else {
                        for (String ip : extIPList) {
                            checkTicket();
                            int weight = doConnectTest(ip);
                            ipWeightMapTmp.put(ip, weight);
                        }
                    }
                }
                // Runs before the merge so the IPv6 override ends up in the shared map.
                resetInChinaIpV6Weight();
                if (ipWeightMapTmp != null && !ipWeightMapTmp.isEmpty()) {
                    //将不需要的key值清除
                    Set<String> keys = new HashSet<>(ipWeightMap.keySet());
                    keys.removeAll(ipWeightMapTmp.keySet());
                    //先全部添加，再从ipWeightMap中将需要删除的key值删除
                    ipWeightMap.putAll(ipWeightMapTmp);
                    ipWeightMap.keySet().removeAll(keys);
                    ipWeightMapTmp.clear();
                    //需要时用备用列表再刷新一次
                    if (enableRefreshAgainWithBackup) {
                        refreshIpWithBackupListIfNeed();
                    }
                    notifyWeightCalcFinished();
                    notifyWeightChagne();
                }
                // Still runs when no result was produced, and then reports an empty snapshot of
                // the current map.
                recordWeightCompleted();
            } catch (Exception e) {
                e.printStackTrace();
                CommLogUtil.e("IPStrategyV2", "weight calc error:" + e.getMessage());
            }
        }

        /**
         * 非海外且优先使用IPv6时，把权重>0的v6地址权重改为 DEFAULT_CONNECT_TEST_TIMEOUT + 105。
         */
        private void resetInChinaIpV6Weight() {
            if (oversea) {
                return;
            }

            if (ipWeightMapTmp == null || ipWeightMapTmp.isEmpty()) {
                return;
            }
            Set<String> keys = ipWeightMapTmp.keySet();
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                int weight = ipWeightMapTmp.get(key);
                // An IP containing ':' is treated as IPv6. Only addresses that connected (weight
                // above 0) are raised.
                if (weight > 0 && CommConfig.getInstance().usePreferIPv6() && key.contains(":")) {
                    ipWeightMapTmp.put(key, DEFAULT_CONNECT_TEST_TIMEOUT + 105);
                    sb.append(key).append(";");
                }
            }
            if (sb.toString().length() > 0) {
                CommLogUtil.e("IPStrategyV2", "preferIPv6, resetInChinaIpV6Weight:" + sb.toString());
            }
        }
    }

    private IPWeightManager() {
        // A single thread keeps weight calculations in submission order and keeps two of them from
        // writing the shared map at once.
        weightCalcExecutor = Executors.newSingleThreadExecutor();
    }

    public static synchronized IPWeightManager getInstance() {
        if (instance == null) {
            instance = new IPWeightManager();

        }
        return instance;
    }

    /**
     * 初始化IP的权重
     */
    public void init(List<String> originList) {
        if (originList == null || originList.isEmpty()) {
            throw new RuntimeException("origin List must not EMPTY");
        }
        for (String ip : originList) {
            // 如果是需要Akamai加速的IP，给予最高优先值
            if (AkamaiManager.isAkamaiEnable() && AkamaiManager.isAkamaiIP(ip)) {
                // 100 + 3000 + 5 = 3105, the same value doConnectTest gives these IPs. It is above
                // any measured score, so they are chosen first.
                ipWeightMap.put(ip, 100 + DEFAULT_CONNECT_TEST_TIMEOUT + 5);
            } else {
                // Existing entries for IPs not in originList are kept, because the map is not
                // cleared here.
                ipWeightMap.put(ip, WEIGHT_NORMAL);
            }

        }
    }

    /**
     * 刷新IP权重，对IP进行连接测试，确定权重
     */
    public void refreshIPWeightByConnect(List<String> preferIPList, List<String> extIPList, boolean checkAll, boolean forceRefresh, boolean enableRefreshAgainWithBackup) {
        // The two offlineIPIfNeed calls in turn keep only IPs that appear both in the new lists
        // and in the default lists. A call whose combined list is empty leaves the map unchanged.
        // The map is cleared only when all four lists are empty.
        if (forbidLocalIp) {
            /* 禁用本地ip时，下线不在新列表和默认列表中的IP；
             * 这些列表全部为空时清空权重
             */
            boolean preferIPListEmpty = listIsEmpty(preferIPList);
            boolean extIPLIstEmpty = listIsEmpty(extIPList);
            if (!preferIPListEmpty || !extIPLIstEmpty) {
                offlineIPIfNeed(preferIPList, extIPList);
                offlineIPIfNeed(IPListManager.getInstance().getDefaultGlobalTotalServerIPList(), IPListManager.getInstance().getDefaultOverseaTotalServerIPList());
            } else {
                boolean globalListIsEmpty = listIsEmpty(IPListManager.getInstance().getDefaultGlobalTotalServerIPList());
                boolean overlistIsEmpty = listIsEmpty(IPListManager.getInstance().getDefaultOverseaTotalServerIPList());
                //默认列表也为空时清空权重
                if (globalListIsEmpty && overlistIsEmpty) {
                    ipWeightMap.clear();
                } else {
                    offlineIPIfNeed(preferIPList, extIPList);
                    offlineIPIfNeed(IPListManager.getInstance().getDefaultGlobalTotalServerIPList(), IPListManager.getInstance().getDefaultOverseaTotalServerIPList());
                }
            }

        }
        //非强制刷新且使用默认IP策略时，checkAll的刷新直接跳过
        if (!forceRefresh && CommConfig.useDefaultIPV2() && checkAll) {
            return;
        }
        if (CommLogUtil.isLogOpen()) {
            StringBuilder sb1 = new StringBuilder();
            for (String ip1 : preferIPList) {
                sb1.append(ip1 + "==");
            }
            StringBuilder sb2 = new StringBuilder();
            for (String ip2 : extIPList) {
                sb2.append(ip2 + "==");
            }
            CommLogUtil.e("IPStrategyV2", "refreshIPWeightByConnect: preferIPList:" + sb1.toString() + ", extIPList:" + sb2.toString() + ", checkAll:" + checkAll);
        }
        //先处理ip列表的删除
        offlineIPIfNeed(preferIPList, extIPList);
        //海外列表直接按顺序赋权
        if (checkAll && CommConfig.useOverseaIPV2()) {
            resetOverseaListWeight(preferIPList, extIPList);
            //标记权重重刷结束,以便决策ip
            notifyWeightCalcFinished();
            //标记权重发生变化
            notifyWeightChagne();
        } else {
            // For checkAll, the lists are swapped so the alternate list is probed as the preferred
            // one, and checkAll is passed as the oversea flag.
            currentWeightTicket++;
            weightCalcExecutor.submit(new WeightCalcRunnable(checkAll ? extIPList : preferIPList,
                    checkAll ? preferIPList : extIPList,
                    checkAll, currentWeightTicket, enableRefreshAgainWithBackup));
        }
        // This logs the map before a queued calculation has run, so it shows the pruned old
        // weights.
        logAllIPAndWeightIfNeed();
    }

    /**
     * This is a fallback for when no IP in the map has a positive weight. It probes the backup
     * list with forceRefresh set, and passes false for the retry flag so the nested run cannot
     * trigger it again. The nested refresh prunes the map to the backup IPs and queues after the
     * current runnable on the same thread.
     */
    private void refreshIpWithBackupListIfNeed() {
        if (forbidLocalIp) {
            return;
        }
            /* 是否有可用连接
             *  当前权重项中有大于0的权重时，无需使用备用列表
             */
        for (Integer w : ipWeightMap.values()) {
            if (w > 0) {
                return;
            }
        }

        Set<String> backupList = getBackupIpList();
        if (backupList != null && !backupList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String curString : backupList) {
                sb.append(curString).append(",");
            }
            HashMap<String, String> logs = new HashMap<>();
            logs.put("backupIpList", sb.toString());
            UBTLogPrivateUtil.logMonitor("o_network_backup_iplist", 1, logs);
            CommLogUtil.e("IPStrategyV2", "refreshIpWithBackupListIfNeed" + logs.toString());
            refreshIPWeightByConnect(new ArrayList<>(backupList), Collections.<String>emptyList(), false, true, false);
        }

    }

    /**
     * 重置海外列表的IP权重
     */
    private void resetOverseaListWeight(List<String> preferIPList, List<String> extIPList) {
        // Default oversea IPs get 0, then each listed IP gets size + 105 - index. Example: for
        // three IPs, index 0 gets 108, index 1 gets 107, and index 2 gets 106. Iterating from the
        // end means a duplicated IP keeps the weight of its earliest position.
        if (extIPList != null) {
            Map<String, Integer> tempMap = new HashMap<>();
            List<String> defaultTotalIPList = IPListManager.getInstance().getDefaultOverseaTotalServerIPList();
            if (defaultTotalIPList != null) {
                for (String ip : defaultTotalIPList) {
                    tempMap.put(ip, 0);
                }
            }
            for (int i = extIPList.size() - 1; i >= 0; i--) {
                tempMap.put(extIPList.get(i), extIPList.size() + 100 + 5 - i);
            }
            // The map is rebuilt rather than merged, so IPs in neither list are dropped.
            ipWeightMap.clear();
            ipWeightMap.putAll(tempMap);
        }
    }

    /**
     * ip 连接测试，返回根据连接耗时得到的权重，连接失败返回0
     */
    public int doConnectTest(String ip) {
        int weight = 0;
        Socket s = new Socket();
        try {
            long startTime = System.currentTimeMillis();
            // Always probes port 443 with a 3000 ms timeout, whatever port the tasks use.
            s.connect(new InetSocketAddress(ip, DEFAULT_CONNECT_TEST_PORT), DEFAULT_CONNECT_TEST_TIMEOUT);
            long connTime = System.currentTimeMillis() - startTime;
            // If the clock goes backward the elapsed time turns negative. It is treated as a full
            // timeout, which gives weight 100.
            if (connTime < 0) {
                connTime = DEFAULT_CONNECT_TEST_TIMEOUT;
            }
            // Faster connects score higher. For example, 200 ms gives 3000 - 200 + 100 = 2900. The
            // range for a successful connect is about 100 to 3100.
            weight = (int) (DEFAULT_CONNECT_TEST_TIMEOUT - connTime) + 100;
            // After a successful connect, IPs that AkamaiManager flags are pinned to 3105
            // regardless of speed. A failed connect still yields 0.
            if (AkamaiManager.isAkamaiEnable() && AkamaiManager.isAkamaiIP(ip)) {
                weight = 100 + DEFAULT_CONNECT_TEST_TIMEOUT + 5;
            }
            try {
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ee) {
            CommLogUtil.e("IPStrategyV2", "connection exception:" + ee.getMessage());
            // Any failure, including a timeout, scores 0. In getIPByWeight, such an IP is chosen
            // only if no IP scored higher.
            weight = 0;
        }
        return weight;
    }

    /**
     * 轮换获取端口：当前端口不在端口列表中时取第一个，否则取下一个
     */
    public int getPortForTask(Task task) {
        if (Env.isProductEnv()) {
            // Round robin over the configured ports. Example: with [443, 80, 8080], calls return
            // 443, 80, 8080, 443, and so on. A port no longer in the list restarts the rotation at
            // index 0. The list must be non-empty.
            List<Integer> tmp = CommConfig.getInstance().asyncSocketPorts;
            int index = tmp.indexOf(currentPort);
            if (index == -1) {
                currentPort = tmp.get(0);
            } else {
                currentPort = tmp.get((index + 1) % tmp.size());
            }
            return currentPort;
        } else if (Env.isBaolei()) {
            // Outside production, the port comes from the test configuration, keyed by the task's
            // business code, or by null when there is no task.
            return CommConfig.getInstance().getSotpTestConfig()
                    .getSpecialPort(task == null ? null : task.getBusinessCode());
        } else {
            return CommConfig.getInstance().getSotpTestConfig()
                    .getTestPort(task == null ? null : task.getBusinessCode());
        }
    }

    /**
     * 获取任务使用的 IP
     */
    public String getIPForTask(Task task) {
        String ip = "";
        //非发布包可指定IP
        if (!ctrip.android.basebusiness.env.Package.isMCDReleasePackage()) {
            // An IP stored under "mock_ip_list_test"/"iplist" overrides every other rule, but only
            // in non-release packages.
            String targetIP = CTKVStorage.getInstance().getString("mock_ip_list_test", "iplist", "");
            if (!TextUtils.isEmpty(targetIP)) {
                return targetIP;
            }
        }
        if (Env.isProductEnv()) {
            // Until the first weight calculation finishes, the default strategy uses a built-in
            // boot IP chosen by network type and time zone. An empty result, as when forbidLocalIp
            // is set, falls through to the weights.
            if (!ipweightCalcFinished && CommConfig.useDefaultIPV2()) {
                ip = getDefaultServerIP();
                CommLogUtil.e("SOTPConnection", "getDefaultServerIP:" + ip + ";forbidLocalIp:" + forbidLocalIp);
            }
            if (!TextUtils.isEmpty(ip)) {
                return ip;
            }
            ip = getIPByWeight();
        } else {
            if (Env.isBaolei()) {
                return CommConfig
                        .getInstance()
                        .getSotpTestConfig()
                        .getSpecialIP(
                                task == null ? null : task.getBusinessCode());
            } else {
                return CommConfig
                        .getInstance()
                        .getSotpTestConfig()
                        .getTestIP(
                                task == null ? null : task.getBusinessCode());

            }

        }
        return ip;
    }

    String getDefaultServerIP() {
        // The empty string makes getIPForTask fall back to the weight map.
        if (forbidLocalIp) {
            return "";
        }
        // On Wi-Fi in the China time zone, the telecom IP is used. On mobile data, the IP follows
        // the carrier. Outside that time zone, it follows the time zone either way.
        if (StringUtil.equalsIgnoreCase("WIFI", NetworkStateUtil.getNetworkTypeInfo())) {//wifi
            if (CtripTime.isCurrentTimeZoneInChian()) {
                return this.getInlandBootServerIPForWLAN();
            } else {
                return this.getOverseaBootServerIPForTimeZone();
            }
        } else {//数据网络
            if (CtripTime.isCurrentTimeZoneInChian()) {
                //根据运营商来走
                return this.getInlandBootServerIPForCarrier();
            } else {
                return this.getOverseaBootServerIPForTimeZone();
            }
        }
    }

    /**
     * 根据运营商来返回内置的国内引导版IP
     */
    String getInlandBootServerIPForCarrier() {
        return TimeZoneIPManager.INSTANCE().getIPByCurrentCarrier();
    }

    String getInlandBootServerIPForWLAN() {
        return TimeZoneIPManager.INSTANCE().getIPChinaTelecom();
    }

    /**
     * 根据时区来返回内置的引导版IP
     */
    String getOverseaBootServerIPForTimeZone() {
        return TimeZoneIPManager.INSTANCE().getIPByCurrentTimeZone();
    }

    String getIPByWeight() {
        // Starting at -1 lets IPs with weight 0 be chosen when nothing scored higher. Ties are
        // broken at random. Example: {a:2900, b:2900, c:0} returns a or b with equal odds. The map
        // must hold at least one entry, because nextInt(0) throws.
        int maxWeight = -1;
        List<String> maxIPArr = new ArrayList<>();
        logAllIPAndWeightIfNeed();
        for (Map.Entry<String, Integer> entry : ipWeightMap.entrySet()) {
            if (entry.getValue() > maxWeight) {
                maxIPArr.clear();
                maxIPArr.add(entry.getKey());
                maxWeight = entry.getValue();
            } else if (entry.getValue() == maxWeight) {
                maxIPArr.add(entry.getKey());
            }
        }
        int randomIdx = new Random().nextInt(maxIPArr.size());

        return maxIPArr.get(randomIdx);
    }

    private boolean listIsEmpty(List<String> preferIPList) {
        return preferIPList == null || preferIPList.isEmpty();
    }

    public void setForbidLocalIp(boolean forbidLocalIp) {
        this.forbidLocalIp = forbidLocalIp;
    }

    boolean isPriorIp(String ip) {
        return AkamaiManager.isAkamaiIP(ip);
    }

    public Map<String, Integer> getIpWeightMap() {
        return ipWeightMap;
    }

    /**
     * Removes every weight entry whose IP appears in neither list. If both lists are empty,
     * nothing is removed, so an empty update cannot wipe the map.
     */
    private void offlineIPIfNeed(List<String> newPriorIPList, List<String> newExtIPList) {
        List<String> tempList = new ArrayList<>();
        tempList.addAll(newPriorIPList);
        tempList.addAll(newExtIPList);
        if (tempList.isEmpty()) {
            return;
        }
        logAllIPAndWeightIfNeed();
        Iterator<String> iterator = ipWeightMap.keySet().iterator();
        //离线IP检测
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Removing through the key-set iterator of the concurrent map updates the map safely
            // while other threads read it.
            if (key != null && !tempList.contains(key)) {
                iterator.remove();
                CommLogUtil.e("IPStrategyV2-offline", "offline:" + key);
            }
        }
        logAllIPAndWeightIfNeed();
    }

    public String getCurrentWeightLogParams() {
        StringBuilder ipWeightLogSB = new StringBuilder();
        // Reads a snapshot reference of the map. Iterating the concurrent map tolerates concurrent
        // updates without throwing.
        Map<String, Integer> tmp = ipWeightMap;
        if (tmp != null) {
            for (Map.Entry<String, Integer> entry : tmp.entrySet()) {
                ipWeightLogSB.append("ip:" + entry.getKey() + ", weight:" + entry.getValue() + " | ");
            }
        }
        return ipWeightLogSB.toString();
    }

    private void logAllIPAndWeightIfNeed() {
        if (CommLogUtil.isLogOpen()) {
            CommLogUtil.e("IPStrategyV2", "current weights:" + getCurrentWeightLogParams());
        }
    }

    private void notifyWeightChagne() {
        if (weightChangeCallback != null) {
            weightChangeCallback.onWeightChange();
        }
    }

    private void notifyWeightCalcFinished() {
        // After this flag is set, getIPForTask stops using boot IPs and relies on weights. The
        // flag is never reset to false.
        ipweightCalcFinished = true;
    }

    /**
     * 权重计算完毕
     */
    private void recordWeightCompleted() {
        HashMap<String, String> logs = new HashMap<>();
        Map<String, Integer> tmp = ipWeightMap;
        int validSize = 0;
        if (tmp != null) {
            for (Map.Entry<String, Integer> entry : tmp.entrySet()) {
                logs.put(entry.getKey(), entry.getValue() + "");
                // The monitor value is the number of IPs with a positive weight, meaning IPs that
                // are currently usable.
                validSize += entry.getValue() > 0 ? 1 : 0;
            }
        }
        logAllIPAndWeightIfNeed();
        UBTLogPrivateUtil.logMonitor("o_network_weight_complete", validSize, logs);
    }

    /**
     * 上报任务结果，调整IP权重
     */
    public void reportTaskResult(String ip, int port, TaskFailEnum taskFailEnum) {
        // The time-zone manager is told about every failed result, including IPs that are
        // not in the weight map.
        if (taskFailEnum != TaskFailEnum.NO_FAIL) {
            TimeZoneIPManager.INSTANCE().reportIPError(ip);
        }
        // Results for IPs that the weight map does not track leave the weights unchanged.
        if (!ipWeightMap.containsKey(ip)) {
            return;
        }
        int oldWeight = ipWeightMap.get(ip);
        // -1 means "leave the weight unchanged." It stays -1 for a success on an IP already above
        // 5 and for serialization failures.
        int weight = -1;
        if (taskFailEnum == TaskFailEnum.CONNECTION_FAIL) {//连接失败权重置零
            weight = WEIGHT_LOWEST;
        } else if (taskFailEnum == TaskFailEnum.NO_FAIL) {//连接成功
            // Example: an IP knocked down to 5 by an earlier failure jumps back to 105 on its next
            // success. An IP at 2900 keeps 2900.
            if (oldWeight <= WEIGHT_NOT_VERY_GOD) {//权重太小拉升至合理值
                weight = WEIGHT_AVAILABLE;
            }
        } else if (taskFailEnum == TaskFailEnum.SERIALIZE_REQUEST_FAIL) {//协议序列化失败
            weight = -1;//do nothing
        } else {
            //其他失败降低权重
            weight = WEIGHT_NOT_VERY_GOD;
        }
        if (weight != -1) {
            notifyWeightChagne();
            ipWeightMap.put(ip, weight);
        }
        logAllIPAndWeightIfNeed();
    }

    public interface WeightChangeCallback {
        void onWeightChange();
    }

    public void setWeightChangeCallback(WeightChangeCallback weightChangeCallback) {
        this.weightChangeCallback = weightChangeCallback;
    }
}
