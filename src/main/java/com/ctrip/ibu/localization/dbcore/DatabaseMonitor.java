/*
 * Times database work with System.nanoTime and logs the result through the configured log
 * intercepter. One constructor records a SQL string and its arguments, and the other records a
 * transaction key and an item count. Only the key, the count and the elapsed milliseconds go into
 * the report.
 */
package com.ctrip.ibu.localization.dbcore;

import com.ctrip.ibu.localization.Shark;

import java.util.HashMap;
import java.util.Map;

public class DatabaseMonitor {
    private String sql;
    private String transactionKey;
    private Object[] args;
    private int itemsCount;
    private long startTime;
    private long endTime;


    public static DatabaseMonitor newWithArgs(String sql, Object[] args) {
        DatabaseMonitor monitor = new DatabaseMonitor(sql, args);
        return monitor;
    }

    public static DatabaseMonitor newWithCount(String transactionKey, int itemsCount) {
        DatabaseMonitor monitor = new DatabaseMonitor(transactionKey, itemsCount);
        return monitor;
    }

    public DatabaseMonitor(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }

    public DatabaseMonitor(String transactionKey, int itemsCount) {
        this.transactionKey = transactionKey;
        this.itemsCount = itemsCount;
    }

    /**
     * When reporting is off in the configuration, startTime keeps its previous value, which is
     * zero for a new monitor.
     */
    public void startIfEnabled() {
        if (Shark.getConfiguration().isReportEnabled()) {
            this.startTime = System.nanoTime();
        }
    }
    public void start() {
        this.startTime = System.nanoTime();
    }

    /**
     * Returns at once without reading the clock or logging anything; only reportElapsedTime
     * produces output.
     */
    public void end() {
        return;
    }

    public void reportElapsedTime() {
        endTime = System.nanoTime();
        // Nanoseconds are held as a double so the division keeps fractions: 2,500,000 ns becomes
        // 2.5 ms. A zero difference skips the division and is reported as 0.
        double elapsedTimeMillis = endTime - startTime;
        if (elapsedTimeMillis != 0) {
            elapsedTimeMillis /= 1000000;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("transactionKey", transactionKey);
        params.put("elapsedTimeMillis", elapsedTimeMillis);
        params.put("itemsCount", itemsCount);
        Shark.getConfiguration().getLogIntercepter().logInfo("key.database.transaction.performance", params);
    }


}
