/*
 * Keeps the on-device message store in check and gives the rest of the SDK one static entry point
 * to it, passing each call on to the DBManagerHelper singleton after screening out null or empty
 * input. Messages are kept in two separate pools, REALTIME and NORMAL, and are counted, read,
 * deleted and retry-marked by pool. Key/value config rows live in the same store, and the typed
 * getters parse the stored strings. The boot-time check trims both pools when the database file is
 * larger than the configured maximum. It also reports each trim through a metric.
 */
package com.ctrip.ubt.mobilev2.store;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.mobilev2.common.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager {

    /**
     * Compares the file size in kilobytes with the configured maximum, which is given in bytes and
     * is divided by 1024 here. For example, a maximum of 10485760 bytes gives a limit of 10240 KB.
     */
    private static boolean outofMaxSpace() {
        double currentSize = DBManagerHelper.getInstance().getDBFileKBytes();

        if (currentSize >= ConfigManager.getInstance().getDBMaxFileSize() / 1024) {
            return true;
        }

        return false;
    }

    /**
     * Makes at most five trimming passes. It stops early once the file is under the size limit or
     * the two pools together hold fewer rows than the configured capacity. For example, with a
     * capacity of 1000 rows and 300 + 500 rows stored, it logs and stops without deleting
     * anything.
     */
    public static void checkLocalDBForAppBoot() {
        int checkIndex = 0;
        final int maxCheckTriggerCount = 5;
        int max_rowCount = ConfigManager.getInstance().getDBCapacity();

        while (outofMaxSpace() && checkIndex < maxCheckTriggerCount) {
            checkIndex++;
            UBTPriorityType realtimeType = UBTPriorityType.REALTIME;
            UBTPriorityType normalType = UBTPriorityType.NORMAL;
            long rt_rowCount = getRowCount(realtimeType);
            long n_rowCount = getRowCount(normalType);
            if (rt_rowCount + n_rowCount < max_rowCount) {
                Debug.getInstance().addLog("Clean DB over, current realtime count:" + rt_rowCount + ";normal count:" + n_rowCount);
                break;
            }
            int rt_delRowCount = 0;
            int n_delRowCount = 0;

            // delete a quarter of the messages of each type
            rt_delRowCount = (int) (rt_rowCount / 4.0d);
            n_delRowCount = (int) (n_rowCount / 4.0d);

            // When each pool holds fewer than 4 rows, nothing changes, so the next pass sees the
            // same state again and simply uses up one of the five passes.
            if (rt_delRowCount < 1 && n_delRowCount < 1) { // too few messages to delete
                continue;
            }
            DBManagerHelper.getInstance().removeIfOverMax(rt_delRowCount, realtimeType);
            DBManagerHelper.getInstance().removeIfOverMax(n_delRowCount, normalType);
            Debug.getInstance().addLog("DB out of Max space, delete realtime count:" + rt_delRowCount + ",normal count:" + n_delRowCount);

            Map extend = new HashMap();
            extend.put("realtimecount", String.valueOf(rt_rowCount));
            extend.put("normalcount", String.valueOf(n_rowCount));
            extend.put("del_realtimecount", String.valueOf(rt_delRowCount));
            extend.put("del_normalcount", String.valueOf(n_delRowCount));
            UBTMobileAgent.getInstance().sendMetric("sdk_storage_trim", rt_delRowCount + n_delRowCount, extend);
        }
    }

    /**
     * The helper is given a copy of the list. If the save fails, the caller's original list is
     * handed to the Collector's save-fail path.
     */
    public static void saveMessages(List<Message> messages) {
        if (null == messages || messages.isEmpty()) {
            return;
        }
        List<Message> saveMessages = new ArrayList<Message>(messages);
        if (!DBManagerHelper.getInstance().save(saveMessages)) {
            Collector.getInstance().addSaveFailMessage(messages);
        }
    }

    /**
     * An empty or null id list counts as success without touching the store. The same rule holds
     * for increaseMessageRetryCount.
     */
    public static boolean deleteMessages(List<Long> ids, UBTPriorityType ubtPriorityType) {
    	if (ids == null || ids.isEmpty()) {
    		return true;
    	}
        return DBManagerHelper.getInstance().remove(ids, ubtPriorityType);
    }

    public static Map<String, String> getAllConfig() {
        return DBManagerHelper.getInstance().queryAllConfig();
    }

    /**
     * The default is stored as a string and parsed back. A stored value that is not an integer
     * makes Integer.parseInt throw NumberFormatException, and getConfigLong behaves the same way.
     */
    public static int getConfigInt(String key, int def) {
        return Integer.parseInt(DBManagerHelper.getInstance().queryConfigByKey(key, String.valueOf(def)));
    }

    public static long getConfigLong(String key, long def) {
        return Long.parseLong(DBManagerHelper.getInstance().queryConfigByKey(key, String.valueOf(def)));
    }

    public static String getConfigString(String key, String def) {
        return DBManagerHelper.getInstance().queryConfigByKey(key, def);
    }

    public static Map getInDBMessageStatisticsForDev() {
        Map statisticsMap = new HashMap();
        UBTPriorityType normalPriority = UBTPriorityType.NORMAL;
        long normalCount = getRowCount(normalPriority);
        statisticsMap.put("NormalMsgCount", normalCount + "");
        UBTPriorityType realtimePriority = UBTPriorityType.REALTIME;
        long realtimeCount = getRowCount(realtimePriority);
        statisticsMap.put("RealTimeMsgCount", realtimeCount + "");
        // The current size is converted from kilobytes back to bytes, so both size entries are in
        // bytes. The current size is written as a double.
        statisticsMap.put("CurrentDBSize", DBManagerHelper.getInstance().getDBFileKBytes() * 1024.0d + "");
        statisticsMap.put("DBSize", ConfigManager.getInstance().getDBMaxFileSize() + "");
        return statisticsMap;
    }

    /**
     * Reads up to the configured maximum query count from the given pool.
     */
    public static List<Message> getMessages(UBTPriorityType ubtPriorityType) {
        return getMessages(ConfigManager.getInstance().getMaxQueryCount(), ubtPriorityType);
    }

    public static long getRowCount(UBTPriorityType UBTPriorityType) {
        return DBManagerHelper.getInstance().getRowCount(UBTPriorityType);
    }

    public static boolean increaseMessageRetryCount(List<Long> ids, UBTPriorityType ubtPriorityType) {
    	if (ids == null || ids.isEmpty()) {
    		return true;
    	}
        return DBManagerHelper.getInstance().update(ids, ubtPriorityType);
    }

    public static void saveConfig(Map<String, String> configMap) {
        if (null == configMap || configMap.isEmpty()) {
            return;
        }
        Map<String, String> saveConfig = new HashMap<String, String>(configMap);
        DBManagerHelper.getInstance().saveConfig(saveConfig);
    }

    /**
     * An empty key returns true and writes nothing.
     */
    public static boolean updateConfig(String key, String value) {
        if (TextUtils.isEmpty(key)) {
        	return true;
        }
        return DBManagerHelper.getInstance().updateConfig(key, value);
    }

    public static List<Message> getMessages(int unit, UBTPriorityType UBTPriorityType) {
        Debug.getInstance().addLog(UBTPriorityType.toString() + " load message count is:" + unit);
        return DBManagerHelper.getInstance().query(unit, UBTPriorityType);
    }

}
