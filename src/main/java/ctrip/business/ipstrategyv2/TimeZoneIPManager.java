package ctrip.business.ipstrategyv2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.business.comm.Task;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Picks a server address for outgoing requests, from the device time zone or mobile carrier,
 * leaving out addresses reported as failing or forbidden. Also keeps per-IDC overrides keyed
 * "<idc>__<service>".
 */
public class  TimeZoneIPManager {

    /// 错误的IP
    private Set<String> usedErrorIPs = null;
    /// 时区和IP列表
    private Map<String, List<String>> currentTimeZoneMap = new ConcurrentHashMap<>();

    /// 运营商和IP列表
    private Map<String, List<String>> currentISPMap = new ConcurrentHashMap<>();

    /// 当前请求的IDCs
    private List<String> currentIDCList = null;

    private static final String TIMEZONE_SOTP_CONFIG_DOMAIN = "timezone_sotp_sp";
    private static final String KEY_TIMEZONE_MAP = "KEY_TIMEZONE_MAP";
    private static final String KEY_ISP_MAP = "KEY_ISP_MAP";
    private static final String KEY_IDC_SERVICE_MAP = "KEY_IDC_SERVICE_MAP";
    private Random random = new Random();

    private Map<String, String> specIPMap = new HashMap<>();

    /**
     * Holder idiom: the instance is built on first call to INSTANCE(), and the JVM's class
     * initialisation makes that build happen once.
     */
    private static class InstanceHolder {
        public static final TimeZoneIPManager instance = new TimeZoneIPManager();
    }

    public static TimeZoneIPManager INSTANCE() {
        return InstanceHolder.instance;
    }

    /**
     * Built-in tables are filled first so that, with no stored config, lookups still resolve.
     * Stored JSON then replaces a whole table only when it parses to a non-empty map.
     */
    private TimeZoneIPManager() {
        usedErrorIPs = new HashSet<>();
        // Keys are full zone IDs ("Asia/Tokyo") or a bare region ("Asia"). The region entry is the
        // fallback for any zone in that region without its own entry.
        currentTimeZoneMap.put("Asia/Taipei", Arrays.asList("203.0.113.1", "overseas-gateway.example"));
        currentTimeZoneMap.put("Asia/Hong_Kong", Arrays.asList("203.0.113.2", "overseas-gateway.example"));
        currentTimeZoneMap.put("Europe/Berlin", Arrays.asList("eu-gateway.example", "overseas-gateway.example"));
        currentTimeZoneMap.put("Asia/Manila", Arrays.asList("203.0.113.2", "overseas-gateway.example"));
        currentTimeZoneMap.put("Australia/Melbourne", Arrays.asList("overseas-gateway.example"));
        currentTimeZoneMap.put("Asia/Bangkok", Arrays.asList("203.0.113.2"));
        currentTimeZoneMap.put("America", Arrays.asList("203.0.113.1", "overseas-gateway.example"));
        currentTimeZoneMap.put("Europe/London", Arrays.asList("203.0.113.3", "eu-gateway.example"));
        currentTimeZoneMap.put("Asia/Kuala_Lumpur", Arrays.asList("overseas-gateway.example"));
        currentTimeZoneMap.put("US", Arrays.asList("203.0.113.2", "overseas-gateway.example"));
        currentTimeZoneMap.put("Asia/Seoul", Arrays.asList("203.0.113.1", "203.0.113.4"));
        currentTimeZoneMap.put("Australia/Sydney", Arrays.asList("overseas-gateway.example"));
        currentTimeZoneMap.put("Asia/Tokyo", Arrays.asList("203.0.113.2", "overseas-gateway.example"));
        currentTimeZoneMap.put("Asia/Ho_Chi_Minh", Arrays.asList("203.0.113.2", "overseas-gateway.example"));
        currentTimeZoneMap.put("Europe", Arrays.asList("203.0.113.2", "eu-gateway.example", "overseas-gateway.example"));
        currentTimeZoneMap.put("Asia/Macau", Arrays.asList("203.0.113.2", "overseas-gateway.example"));
        currentTimeZoneMap.put("Africa", Arrays.asList("203.0.113.3", "overseas-gateway.example"));
        currentTimeZoneMap.put("America/New_York", Arrays.asList("203.0.113.2", "overseas-gateway.example"));
        currentTimeZoneMap.put("America/Toronto", Arrays.asList("overseas-gateway.example"));
        currentTimeZoneMap.put("Asia/Singapore", Arrays.asList("203.0.113.2"));
        currentTimeZoneMap.put("America/Los_Angeles", Arrays.asList("203.0.113.2", "overseas-gateway.example"));
        currentTimeZoneMap.put("Pacific", Arrays.asList("203.0.113.2", "overseas-gateway.example"));
        currentTimeZoneMap.put("Asia", Arrays.asList("overseas-gateway.example"));
        currentTimeZoneMap.put("Europe/Paris", Arrays.asList("eu-gateway.example", "overseas-gateway.example"));
        currentTimeZoneMap.put("America/Vancouver", Arrays.asList("overseas-gateway.example"));
        currentTimeZoneMap.put("Australia", Arrays.asList("overseas-gateway.example"));
        currentISPMap.put("ChinaUnicom", Arrays.asList("203.0.113.5", "203.0.113.4"));
        currentISPMap.put("ChinaTelcom", Arrays.asList("203.0.113.6", "203.0.113.7"));
        currentISPMap.put("ChinaMobile", Arrays.asList("203.0.113.8", "203.0.113.9", "203.0.113.10"));

        String timeZoneMapStr = CTKVStorage.getInstance().getString(TIMEZONE_SOTP_CONFIG_DOMAIN, KEY_TIMEZONE_MAP, "");
        String ispMapStr = CTKVStorage.getInstance().getString(TIMEZONE_SOTP_CONFIG_DOMAIN, KEY_ISP_MAP, "");
        Map<String, List<String>> timeZoneMap = null;
        Map<String, List<String>> ispMap = null;
        if (!TextUtils.isEmpty(timeZoneMapStr)) {
            timeZoneMap = JSON.parseObject(timeZoneMapStr, new TypeReference<Map<String, List<String>>>(){});
        }
        if (!TextUtils.isEmpty(ispMapStr)) {
            ispMap = JSON.parseObject(ispMapStr, new TypeReference<Map<String, List<String>>>(){});
        }
        // Passing false keeps startup from writing the just-read values back to storage, but the
        // monitor event is still logged.
        updateTimeZoneAndIPS(timeZoneMap, ispMap, false);
        
        // Override map restored from storage. It replaces the empty HashMap only when something
        // was saved.
        String specIPMapStr = CTKVStorage.getInstance().getString(TIMEZONE_SOTP_CONFIG_DOMAIN, KEY_IDC_SERVICE_MAP, "");
        if(!TextUtils.isEmpty(specIPMapStr)) {
            specIPMap = JSON.parseObject(specIPMapStr, new TypeReference<Map<String, String>>(){});
        }
    }

    /**
     * A null or empty map leaves that table unchanged, so a partial config can update only the
     * time zone table or only the ISP table. Each non-empty table is replaced wholly, not merged.
     */
    public void updateTimeZoneAndIPS(Map<String, List<String>> timeZoneMap, Map<String, List<String>> ispMap, boolean syncDefaultStorage) {
        if (timeZoneMap != null && !timeZoneMap.isEmpty()) {
            currentTimeZoneMap.clear();
            currentTimeZoneMap.putAll(timeZoneMap);
        }

        if (ispMap != null && !ispMap.isEmpty()) {
            currentISPMap.clear();
            currentISPMap.putAll(ispMap);
        }
        
        // Serialised before the storage branch so the same strings serve both the background write
        // and the monitor log.
        final String timeZoneMapStr = JSON.toJSONString(timeZoneMap);
        final String ispMapStr = JSON.toJSONString(ispMap);
        
        // The storage write runs off the calling thread. The in-memory tables are already updated
        // by this point.
        if(syncDefaultStorage) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    CTKVStorage.getInstance().setString(TIMEZONE_SOTP_CONFIG_DOMAIN, KEY_TIMEZONE_MAP, timeZoneMapStr);
                    CTKVStorage.getInstance().setString(TIMEZONE_SOTP_CONFIG_DOMAIN, KEY_ISP_MAP, ispMapStr);
                }
            });
        }
        
        Map<String, String> param = new HashMap<String, String>() {{
                put("timeZoneConfig", timeZoneMapStr);
                put("ispConfig", ispMapStr);
                put("saveToSP", syncDefaultStorage ? "1" : "0");
            }};
        UBTLogPrivateUtil.logMonitor("app_timezone_serverIP_config", 1, param);
    }

    /**
     * Key is "<idc>__<serviceCode>", the form getSpecIPIfNeed matches for a task's business code
     * or soa2 path.
     */
    public void setSpecIPForHTTP(String currentIDC, String serviceCode, String ip) {
        String key = String.format("%s__%s", currentIDC, serviceCode);
        specIPMap.put(key, ip);
    }

    /**
     * Same key layout as the HTTP variant; only the second part is a service key instead of a
     * code.
     */
    public void setSpecIPForSOTP(String currentIDC, String serviceKey, String ip) {
        String key = String.format("%s__%s", currentIDC, serviceKey);
        specIPMap.put(key, ip);
    }
    
    /**
     * Overrides are only persisted here. setSpecIP* calls alone are lost on restart.
     */
    public void saveSpecIP() {
        CTKVStorage.getInstance().setString(TIMEZONE_SOTP_CONFIG_DOMAIN, KEY_IDC_SERVICE_MAP, JSON.toJSONString(specIPMap));
    }

    /**
     * Writes an empty string, which the constructor treats as "nothing stored" on the next start.
     */
    public void resetSpecIP() {
        specIPMap.clear();
        CTKVStorage.getInstance().setString(TIMEZONE_SOTP_CONFIG_DOMAIN, KEY_IDC_SERVICE_MAP, "");
    }

    /**
     * Checks IDCs in list order and, for each, the business code, then the soa2 service path, then
     * the service/operation path. The first hit wins. Returns null when there is no task, no IDC
     * list, or no match.
     */
    public String getSpecIPIfNeed(Task task) {
        if (task != null && currentIDCList != null && !currentIDCList.isEmpty()) {
            for (String currentIDC : currentIDCList) {
                String key = String.format("%s__%s", currentIDC, task.getBusinessCode());
                if (specIPMap.containsKey(key)) {
                    return specIPMap.get(key);
                }
                // soa2 keys are only tried when both the service code and the operation are set.
                if (!TextUtils.isEmpty(task.getHttpServiceCode()) && !TextUtils.isEmpty(task.getHttpOperation())) {
                    String serviceKey = String.format("%s__/restapi/soa2/%s", currentIDC, task.getHttpServiceCode());
                    if (specIPMap.containsKey(serviceKey)) {
                        return specIPMap.get(serviceKey);
                    }

                    String operationKey = String.format("%s__/restapi/soa2/%s/%s", currentIDC, task.getHttpServiceCode(), task.getHttpOperation());
                    if (specIPMap.containsKey(operationKey)) {
                        return specIPMap.get(operationKey);
                    }
                }
            }
        }
        return null;
    }

    public void setCurrentIDCList(List<String> idcList) {
        currentIDCList = idcList;
    }
    
    /**
     * Exact zone ID first, then the part before the first "/". For example "Europe/Madrid" has no
     * entry and falls back to "Europe". Returns "" if nothing remains after filtering.
     */
    public String getIPByCurrentTimeZone() {
        String currentTimeZoneID = TimeZone.getDefault().getID();
        List<String> result = currentTimeZoneMap.get(currentTimeZoneID);
        if (result == null) {
            if (!TextUtils.isEmpty(currentTimeZoneID) && currentTimeZoneID.contains("/")) {
                String[] splitArray = currentTimeZoneID.split("/");
                if (splitArray != null && splitArray.length > 1) {
                    String currentTimeZoneFirstParagraph = splitArray[0];
                    result = currentTimeZoneMap.get(currentTimeZoneFirstParagraph);
                }
            }
        }

        // An empty list makes filterIP return "" and not null.
        if (result == null || result.isEmpty()) {
            result = new ArrayList<>();
        }

        if (!result.contains("overseas-gateway.example")) {
            result.contains("overseas-gateway.example");
        }

        return filterIP(result);
    }

    /**
     * Provider index 1, 2 or 3 maps to a carrier key. Any other value looks up "", which has no
     * entry, so the result is "".
     */
    public String getIPByCurrentCarrier() {
        int index = NetworkStateUtil.getNetworkProviderIndex();
        String indexStr = "";
        if (index == 1) {
            indexStr = "ChinaMobile";
        } else if (index == 2) {
            indexStr = "ChinaUnicom";
        } else if (index == 3) {
            indexStr = "ChinaTelcom";
        }

        return filterIP(currentISPMap.get(indexStr));
    }

    public String getIPChinaTelecom() {
        List<String> result = currentISPMap.get("ChinaTelcom");
        return filterIP(result);
    }

    /**
     * Returns one address chosen at random from those not reported as failing and not on the
     * forbid list. Returns "" for a null list or when every address is filtered out.
     */
    private String filterIP(List<String> ipList) {
        if (ipList == null) {
            return "";
        }
        
        List<String> filterList = new ArrayList<>();
        
        for (String ip : ipList) {
            if (!usedErrorIPs.contains(ip) && !IPListManager.getInstance().getForbidIPList().contains(ip)) {
                filterList.add(ip);
            }
        }
        
        try {
            if (!filterList.isEmpty()) {
                return filterList.get(random.nextInt(filterList.size()));
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Failing addresses stay excluded until resetErrorIPS is called.
     */
    public void reportIPError(String ip) {
        usedErrorIPs.add(ip);
    }

    public void resetErrorIPS() {
        usedErrorIPs.clear();
    }
}
