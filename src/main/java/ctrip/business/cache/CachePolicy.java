package ctrip.business.cache;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.Task;

/**
 * The cache behind SOTP responses: cacheResponse decides whether and how to store a response,
 * getCache looks an entry up by key, and removeCache drops it.
 */
public interface CachePolicy {
    /**
     * Returns whether the response was stored.
     */
    boolean cacheResponse(Task task, BusinessRequestEntity bizRequestEntity, BusinessResponseEntity responseEntity);

    CacheData getCache(String cacheKey);

    void removeCache(String cacheKey);

    class CacheData {
        public BusinessResponseEntity responseEntity;
        public Task task;
        /** Milliseconds since the entry was stored. */
        public long cachedTime;
        public String cacheKey;

        /**
         * Only the response and task are set here; cachedTime stays 0 and cacheKey null until
         * whoever stores the entry fills them in.
         */
        public CacheData(BusinessResponseEntity responseEntity, Task task) {
            this.responseEntity = responseEntity;
            this.task = task;
        }
    }
}
