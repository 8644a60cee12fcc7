/*
 * Caches responses in two levels: a size-bounded in-memory TimedCache in front of Java-serialized
 * files in the app cache directory under "httpCaches". Every store goes to memory, and also to
 * disk when the cacheLocation is MEN_DISK. Reads try memory first, then disk, and copy a disk hit
 * back into memory with its stored expireTime. The disk layer checks the entry's age on load and
 * deletes a file once it has expired. Cache keys are used directly as file names.
 */
package ctrip.android.httpv2.cache;

import android.text.TextUtils;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.cache.TimedCache;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DefaultCTHTTPCachePolicy implements ICTHTTPCachePolicy {
    /**
     * Defaults of 10000 ms and 20 entries match what the no-argument constructor passes; both
     * values only configure the TimedCache.
     */
    private long defaultCacheExpire = 10 * 1000;
    private int maxSize = 20;
    private TimedCache<String, CTHTTPClient.CacheResponse> responseTimedCache;
    private DiskCache diskLruCache;

    public DefaultCTHTTPCachePolicy() {
        this(10 * 1000, 20);
    }

    /**
     * On a memory miss the disk is tried, and a hit is put back into memory with its own
     * expireTime, so later reads of the same key stay in memory.
     */
    private CTHTTPClient.CacheResponse getCacheResponseInner(String cacheKey) {
        CTHTTPClient.CacheResponse rt = responseTimedCache.get(cacheKey);
        if (rt == null && diskLruCache != null) {
            rt = diskLruCache.load(cacheKey);
            if (rt != null) {
                responseTimedCache.put(cacheKey, rt, rt.expireTime);
            }
        }
        return rt;
    }

    @Override
    public boolean cacheResponse(String cacheKey, CTHTTPClient.CacheConfig cacheConfig, CTHTTPClient.CacheResponse cacheResponse) {
        if (!TextUtils.isEmpty(cacheKey)) {
            long expireTime = cacheConfig.expireTime;
            cacheResponse.expireTime = expireTime;
            cacheResponse.cacheKey = cacheKey;
            if (cacheKey != null) {
                responseTimedCache.put(cacheKey, cacheResponse, expireTime);
                if (cacheConfig.cacheLocation == CTHTTPClient.CacheConfig.CacheLocation.MEN_DISK) {
                    diskLruCache.save(cacheResponse);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public CTHTTPClient.CacheResponse getCacheResponse(String cacheKey) {
        if (!TextUtils.isEmpty(cacheKey)) {
            CTHTTPClient.CacheResponse rt = getCacheResponseInner(cacheKey);
            if (rt != null) {
                // cachedTime is the age in ms, for example saved at 1000 and read at 4500 gives
                // 3500.
                rt.cachedTime = System.currentTimeMillis() - rt.saveCacheTime;
                rt.cacheKey = cacheKey;
            }
            return rt;
        }
        return null;
    }

    @Override
    public void removeCache(String cacheKey) {
        // An empty key returns before either cache is touched; any other key is removed from
        // memory and its file is deleted.
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        if (!TextUtils.isEmpty(cacheKey)) {
            responseTimedCache.remove(cacheKey);
            diskLruCache.remove(cacheKey);
        }
    }

    public DefaultCTHTTPCachePolicy(long defaultCacheExpire, int maxSize) {
        this.defaultCacheExpire = defaultCacheExpire;
        this.maxSize = maxSize;
        this.responseTimedCache = new TimedCache<>(maxSize, defaultCacheExpire);
        this.diskLruCache = new DiskCache();
    }

    private static class DiskCache {
        /**
         * The path is built when DiskCache is constructed, so FoundationContextHolder must already
         * hold a context by then.
         */
        final String dirName = FoundationContextHolder.getContext().getCacheDir().getAbsolutePath() + "/httpCaches";

        public DiskCache() {
            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        /**
         * The key becomes the file name verbatim, so it has to be a valid file name within the
         * directory.
         */
        private File getFile(String cacheKey) {
            return new File(dirName + "/" + cacheKey);
        }

        public CTHTTPClient.CacheResponse load(String cacheKey) {
            File f = getFile(cacheKey);
            ObjectInputStream objectInputStream = null;
            try {
                CTHTTPClient.CacheResponse response = null;
                if (f.exists()) {
                    objectInputStream = new ObjectInputStream(new FileInputStream(f));
                    response = (CTHTTPClient.CacheResponse) objectInputStream.readObject();
                    if (response != null) {
                        response.fromDisk = true;
                        long currentTime = System.currentTimeMillis();
                        // Example: with saveCacheTime 1000 and expireTime 10000, a read at 9000
                        // gives an age of 8000 and returns the entry; a read at 12000 gives 11000
                        // ≥ 10000, so the file is deleted and null is returned.
                        if (currentTime - response.saveCacheTime < response.expireTime) {
                            return response;
                        } else {
                            f.delete();
                        }
                    }
                }
            } catch (Exception e) {
                // Any read or cast failure is logged and treated as a miss.
                LogUtil.e("error when load cacheResponse", e);
            } finally {
                // When the file does not exist the stream is still null, and the exception thrown
                // by close is swallowed here.
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                }
            }
            return null;
        }

        public void remove(String cacheKey) {
            File f = getFile(cacheKey);
            if (f != null) {
                f.delete();
            }
        }

        /**
         * Replaces any existing file by deleting it first and then writing the whole object;
         * writeObject needs CacheResponse to be serializable, and any failure is only logged.
         */
        public void save(CTHTTPClient.CacheResponse cacheResponse) {
            ObjectOutputStream objectOutputStream = null;
            try {
                File f = new File(dirName + "/" + cacheResponse.cacheKey);
                if (f.exists()) {
                    f.delete();
                }
                objectOutputStream = new ObjectOutputStream(new FileOutputStream(f));
                objectOutputStream.writeObject(cacheResponse);
            } catch (Exception e) {
                LogUtil.e("error when save cacheResponse", e);
            } finally {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
