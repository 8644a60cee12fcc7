/*
 * Holds a tag together with a timestamp, an integer state and an extra string, identified by a
 * nullable Long key. Every field is boxed, so any value can be null. A new instance built with the
 * no-argument constructor starts with every field null.
 */
package com.ctrip.implus.lib.database.model;

public class SyncFlag {

    private Long key;

    private String tag;

    private Long timestamp;

    private Integer state;
    private String extra;

    public SyncFlag() {
    }

    public Integer getState() {
        return state;
    }

    public String getExtra() {
        return extra;
    }

    public Long getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public Long getTimestamp() {
        return timestamp;
    }


    public void setState(Integer state) {
        this.state = state;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * Parameters follow the order key, tag, timestamp, state, extra.
     */
    public SyncFlag(Long key, String tag, Long timestamp, Integer state, String extra) {
        this.key = key;
        this.tag = tag;
        this.timestamp = timestamp;
        this.state = state;
        this.extra = extra;
    }

    /**
     * Sets only the key; the tag, timestamp, state and extra stay null until set.
     */
    public SyncFlag(Long key) {
      this.key = key;
    }

}
