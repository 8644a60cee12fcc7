/*
 * Holds the custom HTTP and SOTP header maps chosen in the debug screen and persists them in
 * CTKVStorage under NetworkDebugSPNAME. The activity sets both maps and saves "key^value|..."
 * strings through saveHeaderInfoToSP. The getters return the in-memory map and, when it is null or
 * empty, rebuild it from the saved string with formatHeaderMap. One instance is shared through
 * getInstance.
 */
package ctrip.android.basebusiness.debug;

import android.text.TextUtils;

import ctrip.foundation.storage.CTKVStorage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CustomerHeaderManager {
    private static volatile CustomerHeaderManager instance;
    /**
     * Solution name that means custom headers are off; the activity compares the selected and
     * saved location names against it.
     */
    public static final String CloseTag = "关闭堡垒测试";
    public static final String NetworkDebugSPNAME = "network_customer_header_config";
    public static final String LocationSPKey = "Location";
    public static final String HTTPHeaderInfoSPKey = "HTTPHeaderInfo";
    public static final String SOTPHeaderInfoSPKey = "SOTPHeaderInfo";

    private Map<String, String> targetHttpHeaderMap = new HashMap<>();

    private Map<String, String> targetSotpHeaderMap = new HashMap<>();

    /**
     * Parses "k^v|k^v" into a map with trimmed keys and values. Pieces that do not split into
     * exactly two parts are skipped, and null or empty input gives an empty map; for example, "
     * a^1 |b|c^3" gives {a: 1, c: 3}.
     */
    private Map<String, String> formatHeaderMap(String headerInfo) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(headerInfo)) {
            String[] headers = headerInfo.split("\\|");
            for (int i = 0; i < headers.length; i++) {
                String[] strings = headers[i].split("\\^");
                if (strings != null && strings.length == 2) {
                    map.put(strings[0].trim(), strings[1].trim());
                }
            }
        }
        return map;
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static CustomerHeaderManager getInstance() {
        if (instance == null) {
            synchronized (CustomerHeaderManager.class) {
                if (instance == null) {
                    instance = new CustomerHeaderManager();
                }
            }
        }
        return instance;
    }

    public Map<String, String> getTargetHttpHeaderMap() {
        // An empty cache is reloaded on every call, so when nothing is saved, each call rereads
        // storage.
        if (null == targetHttpHeaderMap || targetHttpHeaderMap.isEmpty()) {
            String headerStr = CTKVStorage.getInstance().
                    getString(NetworkDebugSPNAME, CustomerHeaderManager.HTTPHeaderInfoSPKey, "");
            targetHttpHeaderMap = formatHeaderMap(headerStr);
        }
        return targetHttpHeaderMap;
    }

    public Map<String, String> getTargetSotpHeaderMap() {
        if (null == targetSotpHeaderMap || targetSotpHeaderMap.isEmpty()) {
            String headerStr = CTKVStorage.getInstance().
                    getString(NetworkDebugSPNAME, CustomerHeaderManager.SOTPHeaderInfoSPKey, "");
            targetSotpHeaderMap = formatHeaderMap(headerStr);
        }
        return targetSotpHeaderMap;
    }

    /**
     * Writes every entry as a separate key in the NetworkDebugSPNAME store; null or empty input
     * writes nothing.
     */
    public void saveHeaderInfoToSP(Map<String, String> headerInfoMap) {
        if (headerInfoMap != null && !headerInfoMap.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = headerInfoMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                CTKVStorage.getInstance().setString(NetworkDebugSPNAME, next.getKey(), next.getValue());
            }
        }
    }

    /**
     * Null is accepted and makes the next getter call reload from storage.
     */
    public void setTargetHttpHeaderMap(Map<String, String> targetHttpHeaderMap) {
        this.targetHttpHeaderMap = targetHttpHeaderMap;
    }

    public void setTargetSotpHeaderMap(Map<String, String> targetSotpHeaderMap) {
        this.targetSotpHeaderMap = targetSotpHeaderMap;
    }
}
