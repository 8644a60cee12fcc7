/*
 * An in-memory CachePolicy backed by a TimedCache, which stores CacheData under a key hashed from
 * the current user id and the request's cache key. Writes happen only when the request's cache
 * config enables caching, and each write uses that config's expiry time. Reads and removals take
 * the raw key and hash it the same way, so lookups do not find entries stored under another user
 * id.
 */
package ctrip.business.cache;

import android.text.TextUtils;

import androidx.core.util.Pair;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.Task;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.cache.TimedCache;
import ctrip.foundation.util.MD5;

public class DefaultMemCachePolicy implements CachePolicy {

    private TimedCache<String, CacheData> responseEntityTimedCache;

    /**
     * A ten-second default expiry given to the TimedCache constructor; cacheResponse passes its
     * own expiry on each put.
     */
    private long defaultCacheExpire = 10 * 1000;

    public DefaultMemCachePolicy(int maxCapacity) {

        responseEntityTimedCache = new TimedCache<String, CacheData>(maxCapacity, defaultCacheExpire);
    }

    @Override
    public boolean cacheResponse(Task task, BusinessRequestEntity bizRequestEntity,
            BusinessResponseEntity responseEntity) {

        if (bizRequestEntity == null || bizRequestEntity.getCacheConfig() == null || responseEntity == null
                || !bizRequestEntity.getCacheConfig().enableCache) {
            return false;
        }

        String cacheKey = cacheKeyWrap(bizRequestEntity);

        if (TextUtils.isEmpty(cacheKey)) {
            return false;
        }
        // The expiry comes from the request's cacheExpireTime, not the default.
        responseEntityTimedCache.put(cacheKey, new CacheData(responseEntity, task),
                bizRequestEntity.getCacheConfig().cacheExpireTime);

        return true;
    }

    @Override
    public CacheData getCache(String cacheKey) {

        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        String fileCacheKey = cacheKeyWrap(cacheKey);

        if (TextUtils.isEmpty(fileCacheKey)) {
            return null;
        }
        CacheData cacheData = responseEntityTimedCache.get(fileCacheKey);
        if(cacheData != null){
            // The age is now minus the first value of the time pair; for example, stored at 1000
            // ms and read at 4000 ms gives cachedTime 3000. If no pair is found, cachedTime keeps
            // its previous value.
            Pair<Long, Long> pair = responseEntityTimedCache.getCacheTime(fileCacheKey);
            long cachedTime = 0L; //距离缓存到现在的时间长度
            if(pair != null){
                cachedTime = System.currentTimeMillis() - pair.first;
                cacheData.cachedTime = cachedTime;
            }
            // The stored CacheData is changed in place, so its age and hashed key reflect the most
            // recent read.
            cacheData.cacheKey = fileCacheKey;
        }
        return cacheData;
    }

    @Override
    public void removeCache(String cacheKey) {

        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        String fileCacheKey = cacheKeyWrap(cacheKey);

        if (TextUtils.isEmpty(fileCacheKey)) {
            return;
        }
        responseEntityTimedCache.remove(fileCacheKey);
    }

    private static String cacheKeyWrap(String cacheKey) {

        if (!TextUtils.isEmpty(cacheKey)) {
            // For example, user id u1 and key list become MD5.hex of "u1_list", which keeps
            // entries separate per user.
            return MD5.hex(FoundationLibConfig.getBaseInfoProvider().getUserId() + "_" + cacheKey);
        } else {
            return null;
        }

    }
    public static String cacheKeyWrap(BusinessRequestEntity bizRequestEntity) {

        if (bizRequestEntity != null && bizRequestEntity.getCacheConfig() != null) {
            return cacheKeyWrap(bizRequestEntity.getCacheConfig().cacheKey);
        } else {
            return null;
        }
    }
}
