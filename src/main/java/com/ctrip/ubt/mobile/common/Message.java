/*
 * Data holder for one queued event. The constructor fixes type, priority, offer time, payload and
 * routing key, while id, expiry, retry, ext, payload and sub-pack are set later through setters.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Payload;

/**
 * One queued event: its type, priority, times, retry count and protobuf payload. Messages sort by
 * offer time, so a batch goes out in the order the events were made.
 */
public class Message implements Comparable<Message> {
    /**
     * Stays 0 until setId is called.
     */
    private long id;
    private String type;
    private int typeId;
    private String version;
    private short priority;
    private long offerTime;
    private long expireTime;
    /**
     * Starts at 0; only setRetry changes it.
     */
    private int retry;
    private int ext;
    private String routing_key;
    private Payload payload;
    private Package.SubPack subPack;

    public Message(String type, int typeId, String version, short priority, long offerTime, Payload payload, String routingKey) {
        this.type = type;
        this.typeId = typeId;
        this.version = version;
        this.priority = priority;
        this.offerTime = offerTime;
        this.payload = payload;
        this.routing_key = routingKey;
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getType() { return type; }

    public int getTypeId() { return typeId; }

    public String getVersion() { return version; }

    public short getPriority() { return priority; }

    public long getOfferTime() { return offerTime; }

    public long getExpireTime() { return expireTime; }

    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }

    public int getRetry() { return retry; }

    public void setRetry(int retry) { this.retry = retry; }

    public int getExt() { return ext; }

    public void setExt(int ext) { this.ext = ext; }

    public String getRouting_key() { return routing_key; }

    public Payload getPayload() { return payload; }

    public void setPayload(Payload payload) { this.payload = payload; }

    public Package.SubPack getSubPack() { return subPack; }

    public void setSubPack(Package.SubPack subPack) { this.subPack = subPack; }

    @Override
    public int compareTo(Message other) {
        // Compares explicitly instead of subtracting, because subtracting could overflow for longs
        // that are far apart. Equal offer times compare as 0, so such messages have no set order
        // between them, and compareTo is not consistent with equals.
        return offerTime < other.offerTime ? -1 : (offerTime == other.offerTime ? 0 : 1);
    }
}
