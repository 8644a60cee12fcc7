/*
 * Single-value record for the SENDER_STATISTIC table, read and written by SenderStatisticDao.
 */
package com.ctrip.ibu.localization.shark.dao.usage;

/**
 * When usages were last uploaded, in epoch seconds.
 */
public class SenderStatistic {
    private Long id;
    /**
     * Primitive, matching the NOT NULL column. A new object holds 0 until set.
     */
    private long lastSendTimeStamp;

    public SenderStatistic() {
    }

    public SenderStatistic(Long id, long lastSendTimeStamp) {
        this.id = id;
        this.lastSendTimeStamp = lastSendTimeStamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getLastSendTimeStamp() {
        return lastSendTimeStamp;
    }

    public void setLastSendTimeStamp(long lastSendTimeStamp) {
        this.lastSendTimeStamp = lastSendTimeStamp;
    }
}
