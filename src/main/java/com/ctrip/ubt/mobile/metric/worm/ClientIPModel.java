/*
 * An immutable ip and time pair; toString writes the file line form, so ip a and time 1000 give
 * a,1000.
 */
package com.ctrip.ubt.mobile.metric.worm;

/**
 * A client IP the collector saw, with when it was seen; one "ip,timestamp" line of the IP file.
 */
public class ClientIPModel {
    private final String ip;
    private final long timestamp;

    public ClientIPModel(String ip, long timestamp) {
        this.ip = ip;
        this.timestamp = timestamp;
    }

    public String getIp() { return ip; }

    public long getTimestamp() { return timestamp; }

    @Override
    public String toString() {
        return ip + "," + timestamp;
    }
}
