/*
 * Pairs an LruCache holding the values with a map of insert time and lifetime per key. An entry is
 * served only while both hold it and its lifetime has not run out. Expired entries are dropped
 * lazily on get, and up to ten are swept on put when the cache is nearly full.
 */
package ctrip.foundation.cache;

import androidx.collection.LruCache;
import androidx.core.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带有超时控制的LRU缓存
 */
public class TimedCache<K, V> {

    private LruCache mLruCache;
    private Map<K, Pair<Long, Long>> mTimeMap;
    // Value in milliseconds
    private long mExpiryTimeInMillis;

    private int cleanCountWhenFull = 10;
    private int maxSize;

    public TimedCache(int maxSize, long expiryTimeInMillis) {
        this.maxSize = maxSize;
        this.mExpiryTimeInMillis = expiryTimeInMillis;

        mLruCache = new LruCache<K, V>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Keeps the time map in step whenever the LRU drops a key, whether by eviction,
                // removal or replacement.
                mTimeMap.remove(key);
            }
        };
        mTimeMap = new ConcurrentHashMap<K, Pair<Long, Long>>();

        this.mExpiryTimeInMillis = expiryTimeInMillis;
    }

    private boolean isValidKey(K key) {
        Pair<Long, Long> pair = mTimeMap.get(key);
        if (pair != null) {
            // A lifetime of -1 never expires. Otherwise an entry put at 1000 with 500 is valid at
            // 1400 (400 < 500) and expired at 1500.
            return (pair.second == -1) || (System.currentTimeMillis() - pair.first < pair.second);
        }
        return false;
    }

    private synchronized V getIfNotExpired(K key) {
        if (isValidKey(key)) {
            return (V) mLruCache.get(key);
        }
        remove(key);
        return null;
    }

    private synchronized int cleanExpired(int countToClean) {
        int removeCount = 0;
        for (K key : mTimeMap.keySet()) {
            if (!isValidKey(key)) {
                removeCount++;
                remove(key);
            }
            if (removeCount >= countToClean) {
                break;
            }
        }
        return removeCount;
    }

    public synchronized void clear() {
        mLruCache.evictAll();
        mTimeMap.clear();
    }

    public synchronized V get(K key) {
        return getIfNotExpired(key);
    }

    public synchronized Pair<Long, Long> getCacheTime(K key) {
        return mTimeMap.get(key);
    }

    public synchronized void put(K key, V value) {
        put(key, value, mExpiryTimeInMillis);
    }

    public synchronized void put(K key, V value, long timeInMillis) {
        if (key == null || value == null) return;
        if (timeInMillis < -1) return;
        // With maxSize 100 the sweep starts at 99 entries, before the LRU has to evict its least
        // recently used entry.
        if (mLruCache.size() >= maxSize - 1) {
            cleanExpired(cleanCountWhenFull);
        }

        mLruCache.put(key, value);
        // Must follow the LRU put: replacing an existing key fires entryRemoved, which would
        // otherwise delete this new timestamp.
        mTimeMap.put(key, new Pair<>(System.currentTimeMillis(), timeInMillis));
    }

    public synchronized void remove(K key) {
        if (null != key) {
            mLruCache.remove(key);
            mTimeMap.remove(key);
        }
    }
}
