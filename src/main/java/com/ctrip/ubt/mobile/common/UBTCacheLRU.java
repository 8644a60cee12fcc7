/*
 * An access-ordered LinkedHashMap that evicts its least recently used entry once a put pushes the
 * size past maxSize.
 */
package com.ctrip.ubt.mobile.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small map that keeps the most recently used entries and drops the eldest beyond maxSize.
 */
public class UBTCacheLRU<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public UBTCacheLRU(int initialCapacity, int maxSize) {
        // true selects access order, so get also refreshes an entry.
        super(initialCapacity, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
