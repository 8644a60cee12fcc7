/*
 * Value object for one key usage, stored by SharkUsageDao. Equality and hashing use only app id,
 * locale and key. Two objects for the same triple therefore match in a HashSet or HashMap even
 * when their row ids or sent flags differ.
 */
package com.ctrip.ibu.localization.shark.dao.usage;

import java.util.Objects;

/**
 * One used key (app id, locale, key); equal usages are one record, kept until it is marked sent.
 */
public class SharkUsage {
    private Long id;
    private String appId;
    private String locale;
    private String key;
    /**
     * Boxed flag. It is null when the object is built with the three-argument constructor, and is
     * then stored as NULL.
     */
    private Boolean isRecentlySended;

    public SharkUsage() {
    }

    /**
     * Leaves id and the flag null, so an insert lets SQLite choose the row id. The three fields
     * set here have no setters.
     */
    public SharkUsage(String appId, String locale, String key) {
        this.appId = appId;
        this.locale = locale;
        this.key = key;
    }

    public SharkUsage(Long id, String appId, String locale, String key, Boolean isRecentlySended) {
        this.id = id;
        this.appId = appId;
        this.locale = locale;
        this.key = key;
        this.isRecentlySended = isRecentlySended;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public String getLocale() {
        return locale;
    }

    public String getKey() {
        return key;
    }

    public Boolean getIsRecentlySended() {
        return isRecentlySended;
    }

    public void setIsRecentlySended(Boolean isRecentlySended) {
        this.isRecentlySended = isRecentlySended;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SharkUsage)) return false;
        SharkUsage other = (SharkUsage) o;
        // Objects.equals treats two nulls as equal, so usages with the same missing fields still
        // match each other.
        return Objects.equals(appId, other.appId) && Objects.equals(locale, other.locale) && Objects.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, which keeps equal objects in the same hash bucket.
        return Objects.hash(appId, locale, key);
    }
}
