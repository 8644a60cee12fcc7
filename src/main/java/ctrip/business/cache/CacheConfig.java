/*
 * Per-request cache settings read by the cache policy.
 */
package ctrip.business.cache;

/** How a SOTP response is cached: under which key, for how long and where. */
public class CacheConfig {
    public enum CacheLocation {
        MEM,
        MEM_AND_DISK
    }

    /**
     * By default caching is on, entries expire after 10 000 ms and are kept in memory only.
     * cacheKey stays null until it is set.
     */
    public boolean enableCache = true;
    /** Milliseconds. */
    public long cacheExpireTime = 10 * 1000;
    public String cacheKey;
    public boolean removeCacheWhenUsedOnce;
    public boolean isPreLoad;
    public CacheLocation cacheLocation = CacheLocation.MEM;
}
