/*
 * Runs a task whose result is kept in a static in-memory map keyed by a caller-supplied string and
 * shared by all instances. On the worker thread onExcute returns the stored value while it is
 * fresh, otherwise calls doTask and stores its result with the time; endExcute forwards the result
 * to onResult.
 */
package ctrip.android.basebusiness.task;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public abstract class CachedTask<Params, Result> extends BaseTask<Params, Result> {
    /**
     * Shared by every CachedTask subclass, so two tasks with the same key read and overwrite one
     * entry.
     */
    private static ConcurrentMap<String, MemoryCacheObject> cacheData = new ConcurrentHashMap();

    private long cacheTime;
    private String key;
    private CacheType cacheType;

    private static class MemoryCacheObject<Result> {
        public Result data;
        public long storeTime;
    }

    public enum CacheType {
        Memory
    }

    /**
     * A null key is rejected; with a TimeUnit, 5 and SECONDS become 5000 ms, and without one
     * cacheTime is taken as milliseconds.
     */
    public CachedTask(String key, long cacheTime, TimeUnit timeUnit, CacheType type) {
        if (key == null) {
            throw new RuntimeException("Key is null");
        }
        this.key = key;
        if (timeUnit != null) {
            this.cacheTime = timeUnit.toMillis(cacheTime);
        } else {
            this.cacheTime = cacheTime;
        }

        this.cacheType = type;
    }

    @Override
    public void preExcute() {

    }

    @Override
    public void endExcute(Result result) {
        onResult(result);
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public Result onExcute(Params... params) {

        MemoryCacheObject cacheObject = cacheData.get(key);

        // Fresh when age is at most cacheTime: stored 3000 ms ago with cacheTime 5000 returns the
        // cached data; a cacheTime of 0 or less always calls doTask but still stores.
        if (cacheObject != null && cacheTime > 0 && System.currentTimeMillis() - cacheObject.storeTime <= cacheTime) {
            return (Result) cacheObject.data;
        } else {
            Result result = doTask();
            MemoryCacheObject memoryCacheObject = new MemoryCacheObject();
            memoryCacheObject.data = result;
            memoryCacheObject.storeTime = System.currentTimeMillis();
            // Null results are stored too; two concurrent misses both call doTask and the later
            // put wins.
            cacheData.put(key, memoryCacheObject);
            return result;
        }
    }

    public abstract Result doTask();

    public abstract void onResult(Result result);
}
