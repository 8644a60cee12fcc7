/*
 * Wraps an optional CachePolicy to read, remove and save business responses; with no policy set,
 * reads return null and writes do nothing. Reads return a clone marked as coming from cache and
 * carrying the age reported by the policy. Saves stamp the response time before delegating to the
 * policy.
 */
package ctrip.business.cache;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.Task;

public class CacheHandler {

    private CachePolicy cachePolicy;

    public CacheHandler(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    /**
     * 获取缓存
     *
     * @param task
     *            任务
     * @param bizEntity
     *            请求Entity
     * @return 缓存的数据， 如果没有缓存，或者被清除，则null
     */
    public BusinessResponseEntity getCache(Task task, BusinessRequestEntity bizEntity) {

        // Any missing policy, task, entity or request bean is treated as a cache miss.
        if (cachePolicy == null || bizEntity == null || bizEntity.getRequestBean() == null || task == null) {
            return null;
        }

        if (bizEntity.getCacheConfig() == null || bizEntity.getCacheConfig().cacheKey == null)
            return null;
        CachePolicy.CacheData cacheData = cachePolicy.getCache(bizEntity.getCacheConfig().cacheKey);

        if (cacheData != null) {
            // The flags are set on the clone, not on the stored entity. The task is flagged too,
            // so the caller knows the request was served from cache.
            BusinessResponseEntity cachedBusinessResponseEntity = cacheData.responseEntity.clone();
            cachedBusinessResponseEntity.setFromCache(true);
            cachedBusinessResponseEntity.setCachedTime(cacheData.cachedTime);
            task.setFromCache(true);

            // Entries marked as single use are removed after this read, so the next identical
            // request misses.
            if (bizEntity.getCacheConfig().removeCacheWhenUsedOnce) {
                removeCache(bizEntity.getCacheConfig().cacheKey);
            }
            return cachedBusinessResponseEntity;
        }
        return null;
    }

    /**
     * The same lookup by raw key, but with no task to flag and no single-use removal.
     */
    public BusinessResponseEntity getCacheFromKey(String cacheKey) {

        if (cachePolicy == null)
            return null;
        CachePolicy.CacheData cacheData = cachePolicy.getCache(cacheKey);

        if (cacheData != null) {
            BusinessResponseEntity cachedBusinessResponseEntity = cacheData.responseEntity.clone();
            cachedBusinessResponseEntity.setFromCache(true);
            cachedBusinessResponseEntity.setCachedTime(cacheData.cachedTime);

            return cachedBusinessResponseEntity;
        }
        return null;
    }

    /**
     * 删除指定key 缓存
     *
     * @param cacheKey
     *            缓存的key
     */
    public void removeCache(String cacheKey) {

        if (cachePolicy == null || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        cachePolicy.removeCache(cacheKey);

    }
    /**
     * 缓存数据
     *
     * @param responseEntity
     *            响应内容
     * @param task
     *            服务请求任务
     */
    public void saveCache(Task task, BusinessRequestEntity businessRequestEntity,
            final BusinessResponseEntity responseEntity) {

        if (cachePolicy == null || businessRequestEntity == null || responseEntity == null) {
            return;
        }

        // The stamp is set before delegating, so the response carries the save time even when the
        // policy declines to store it; the policy's boolean result is ignored.
        responseEntity.setSaveCacheTimestamp(System.currentTimeMillis());

        cachePolicy.cacheResponse(task, businessRequestEntity, responseEntity);

    }


}
