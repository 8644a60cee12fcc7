/*
 * Resolves the event dispatcher's tuning values and its upload endpoints. Most getters read one
 * key from the shared DispatcherContext config with a built-in default, and the setters write back
 * into that same store, so later reads see the new values. The endpoint methods choose between
 * server-supplied values and built-in lists or hosts by current environment (PRD or not), the
 * configured app id and an oversea flag. A single instance is reached through a lazy holder class.
 */
package com.ctrip.ubt.mobilev2.common;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.StringUtil;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ConfigManager {
    private static final String DEFAULT_PRD_IPLIST = "203.0.113.3:80,203.0.113.4:80,203.0.113.5:80,203.0.113.6:80,203.0.113.7:80";

    private static final String DEFAULT_IBU_PRD_IPLIST = "203.0.113.1:80,203.0.113.2:80";

    private static final String DEFAULT_UAT_IPLIST = "10.2.47.219:8080,10.2.43.106:8080,10.2.43.0:8080";

    private static final String DEFAULT_PRD_HOSTNAME = "collector.example";//prod

    private static final String DEFAULT_IBU_PRD_HOSTNAME = "collector-intl.example";//prod

    private static final String DEFAULT_IBU_PRD_OVERSEA_HOSTNAME = "collector-intl-overseas.example";//prod oversea

    private static final String DEFAULT_PRD_OVERSEA_HOSTNAME = "collector-overseas.example";//oversea

    private static final String DEFAULT_UAT_HOSTNAME = "";//uat

    private static final String DEFAULT_PRD_IPV6_HOSTNAME = "collector-v6.example";//prod

    private static final String DEFAULT_UAT_IPV6_HOSTNAME = "collector-v6.example";//uat

    /**
     * Private and assigned nowhere in this class, so it stays 0; it is only shown next to the vid
     * in getConfigInfoForDev.
     */
    private int newSolutionRandom = 0;

    /**
     * The holder class is initialized by the JVM on first access, so the instance is created
     * lazily, once, without explicit locking.
     */
    public static ConfigManager getInstance() {
        return ConfigManagerHolder.INSTANCE;
    }

    public boolean isEnable(String name) {
        return false;
    }

    public boolean isNewSolution() {
        return true;
    }

    /**
     * for dev Show
     */
    public Map getConfigInfoForDev() {
        Map<String, String> configMap = new HashMap<String, String>();
        try {
            // Produces entries such as "vid" -> "abc (0)" for a vid of "abc".
            configMap.put("vid", StringUtil.formatToUSString("%s (%s)", UBTMobileAgent.getInstance().getVid(),
                    newSolutionRandom));
            // The null check keeps putAll from throwing; any exception is printed and the map
            // built so far is still returned.
            if(DispatcherContext.getInstance().getAllConfig() != null) {
                configMap.putAll(DispatcherContext.getInstance().getAllConfig());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return configMap;
    }

    public int getDBCapacity() {
        return DispatcherContext.getInstance().getConfigInt("QUEUE_MAX_MESSAGE_SIZE", 8000);
    }

    public int getDBMaxFileSize() {
        return DispatcherContext.getInstance().getConfigInt("QUEUE_MAX_FILE_SIZE", 20971520);
    }

    public int getInterval(UBTPriorityType priorityType) {
        // Dispatches on the enum's ordinal: 0 reads DISPATCH_PERIOD_REALTIME (default 100), 1
        // reads DISPATCH_PERIOD (default 2000), and any other ordinal returns 0.
        switch (priorityType.ordinal()) {
            case 0:
                return DispatcherContext.getInstance().getConfigInt("DISPATCH_PERIOD_REALTIME", 100);
            case 1:
                return DispatcherContext.getInstance().getConfigInt("DISPATCH_PERIOD", 2000);
        }
        return 0;
    }

    public int getMaxPacketLength() {
        return DispatcherContext.getInstance().getConfigInt("DISPATCH_PACKET_MAX_LENGTH", 409600);
    }

    public int getMaxQueryCount() {
        return DispatcherContext.getInstance().getConfigInt("DISPATCH_DEQUEUE_SIZE", 400);
    }

    public String getQueryExcludeTypes() {
        return DispatcherContext.getInstance().getConfigString("DISPATCH_EXCLUDE_TYPES", "");
    }

    public int getUserDataMaxLength() {
        return DispatcherContext.getInstance().getConfigInt("USER_MAX_LENGTH", 102400);
    }

    private void startUpdateConfig() {
    }

    public void setInterval(int interval, UBTPriorityType priorityType) {
        // Zero and negative intervals are ignored, as are ordinals other than 0 and 1; the value
        // is stored as a string and parsed back by getConfigInt in getInterval.
        if (interval > 0) {
            switch (priorityType.ordinal()) {
                case 0:
                    DispatcherContext.getInstance().updateConfig("DISPATCH_PERIOD_REALTIME", String.valueOf(interval));
                    break;
                case 1:
                    DispatcherContext.getInstance().updateConfig("DISPATCH_PERIOD", String.valueOf(interval));
                    break;
            }
        }
    }

    public void setConfigForDevTest(Map<String, String> config) {
        // Null or empty maps are skipped so the store is not touched.
        if (config != null && !config.isEmpty()) {
            DispatcherContext.getInstance().updateConfig(config);
        }
    }

    private String getConfigServerIP(String defaultURL) {
        // Outside PRD the caller's list is returned unchanged.
        if (Environment.PRD != UBTMobileAgent.getInstance().getCurrentEnv())
            return defaultURL;

        String forIBULiveIp = DispatcherContext.getInstance().getConfigString("SERVER_IP_List", "");
        // With ForbidLocalIp set to "1" the server list wins even when it is empty, so the
        // caller's list is discarded; otherwise an empty server list falls back to the caller's
        // list.
        if ("1".equals(DispatcherContext.getInstance().getConfigString("ForbidLocalIp", "0"))) {
            return forIBULiveIp;
        }
        return TextUtils.isEmpty(forIBULiveIp) ? defaultURL : forIBULiveIp;
    }

    private String getDefaultIPList() {
        if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
            // An app id of "37" selects the IBU list; any other id, including null, selects the
            // main PRD list.
            if ("37".equals(UBTInitiator.getInstance().getMcdConfigAPPID())) {
                return DEFAULT_IBU_PRD_IPLIST;
            } else {
                return DEFAULT_PRD_IPLIST;
            }
        } else {
            return DEFAULT_UAT_IPLIST;
        }
    }

    public ArrayDeque<String> getIPList() {
        // Precedence is IP_LIST, then the environment default, then (in PRD only) SERVER_IP_List
        // via getConfigServerIP.
        String sndIPs = DispatcherContext.getInstance().getConfigString("IP_LIST", "");
        if (TextUtils.isEmpty(sndIPs)) {
            sndIPs = getDefaultIPList();
        }
        sndIPs = getConfigServerIP(sndIPs);
        // Entries are not trimmed; an empty string splits to one empty entry, so the queue then
        // holds a single "".
        String[] ips = sndIPs.split(",");

        // The HashSet drops duplicates but also the configured order, so the deque follows hash
        // iteration order, e.g. "a:80,b:80,a:80" yields two entries in no fixed order.
        HashSet<String> set = new HashSet<String>(Arrays.asList(ips));

        ArrayDeque<String> ipQueue = new ArrayDeque<String>(set.size() + 1);
        ipQueue.addAll(set);
        return ipQueue;
    }

    private String getFormattedHostName(String hostName) {
        // Only an empty configured host is replaced by the environment default; outside PRD that
        // default is the empty string.
        if (TextUtils.isEmpty(hostName)) {
            if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
                if ("37".equals(UBTInitiator.getInstance().getMcdConfigAPPID())) {
                    hostName = DEFAULT_IBU_PRD_HOSTNAME;
                } else {
                    hostName = DEFAULT_PRD_HOSTNAME;
                }
            } else {
                hostName = DEFAULT_UAT_HOSTNAME;
            }
        }
        // The oversea swap applies only when the host equals one of the two default PRD names, so
        // a custom TCP_HOST is kept even with the flag on.
        if (UBTInitiator.getInstance().isOverseaUrlTranform()) {
            if (DEFAULT_PRD_HOSTNAME.equals(hostName)) {
                hostName = DEFAULT_PRD_OVERSEA_HOSTNAME;
            } else if (DEFAULT_IBU_PRD_HOSTNAME.equals(hostName)) {
                hostName = DEFAULT_IBU_PRD_OVERSEA_HOSTNAME;
            }
        }
        return hostName;
    }

    public String getHostName() {
        String hostname = DispatcherContext.getInstance().getConfigString("TCP_HOST", "");
        return getFormattedHostName(hostname);
    }

    /**
     * Unlike getHostName, the IPv6 host uses the same default in every environment and gets no
     * oversea swap.
     */
    public String getIPV6HostName() {
        String hostname = DispatcherContext.getInstance().getConfigString("TCP_HOST_IPV6", "");
        if (TextUtils.isEmpty(hostname)) {
            if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
                hostname = DEFAULT_PRD_IPV6_HOSTNAME;
            } else {
                hostname = DEFAULT_UAT_IPV6_HOSTNAME;
            }
        }
        return TextUtils.isEmpty(hostname) ? "" : hostname;
    }

    private static class ConfigManagerHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }
}
