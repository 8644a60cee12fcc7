/*
 * Process-wide owner of the video disk cache. A lazily built singleton creates a local HTTP proxy
 * cache server over a cache folder, with an LRU policy limited by size and count. Callers use it
 * to find fully or partly cached files for a url, to pause or restart downloads, to register
 * progress listeners, to clear the cache and to change the size limit at run time. It also keeps a
 * set of cache names that must survive eviction. The same set object is handed to the disk usage
 * policy, so additions and removals take effect on its next check.
 */
package ctrip.base.ui.videoplayer.player;

import android.text.TextUtils;

import ctrip.base.commoncomponent.util.CCFileStorageManagerUtil;
import ctrip.base.ui.videoplayer.cache.CacheListener;
import ctrip.base.ui.videoplayer.cache.HttpProxyCacheServer;
import ctrip.base.ui.videoplayer.cache.file.TotalCountAndSizeLruDiskUsage;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerMCDConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.filestorage.inner.CTCacheStorageUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频缓存相关管理
 */
public class CTVideoCacheManager {


    public interface OneVideoCacheClearListener {
        void onClearComplete();
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CTVideoCacheManager sInstance;

    private HttpProxyCacheServer proxyCacheServer;
    private TotalCountAndSizeLruDiskUsage mLruDiskUsage;

    /**
     * Backed by a ConcurrentHashMap, so the policy can read it while another thread changes it.
     */
    private Set<String> keepVideoCacheSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private CTVideoCacheManager() {

        // Runs on a background thread, so the legacy folder may still be being deleted while the
        // new server starts.
        deleteOldCacheFiles();

        // The count limit comes from config and the size limit from storage settings; zero or less
        // for either switches that limit off.
        mLruDiskUsage = new TotalCountAndSizeLruDiskUsage(CTVideoPlayerMCDConfig.getDiskCacheCount(), CTCacheStorageUtil.getInstance().getVideoMaxCacheSize(), keepVideoCacheSet);
        proxyCacheServer = new HttpProxyCacheServer.Builder(FoundationContextHolder.getApplication())
                .cacheDirectory(createVideoCacheDir()) // 自定义代理服务器缓存文件存放路径
                .diskUsage(mLruDiskUsage)
                .build();
    }

    /**
     * The first call builds the server and starts the legacy cleanup; later calls return the same
     * object.
     */
    public static CTVideoCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (CTVideoCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CTVideoCacheManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 创建视频的缓存路径
     */
    private File createVideoCacheDir() {
        // Creates the folder, with its parents, when it does not exist yet.
        String videoCachePath = CCFileStorageManagerUtil.getVideoCacheDirPath();
        File file = new File(videoCachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private void deleteOldCacheFiles() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                File oldFile = new File(FileUtil.FOLDER + "commonvideo/cache");
                if (oldFile.exists()) {
                    FileUtil.deleteFolderAndFile(oldFile);
                }
            }
        });
    }

    /**
     * 获取视频缓存路径
     */
    private File getCacheDir() {
        return proxyCacheServer.getCacheRoot();
    }

    /**
     * 获取视频缓存目录路径
     */
    public String getCacheDirPath() {
        File cacheDir = getCacheDir();
        if (cacheDir != null) {
            return cacheDir.getPath();
        } else {
            return null;
        }
    }

    public HttpProxyCacheServer getCacheServerProxy() {
        return proxyCacheServer;
    }

    /**
     * 清理视频缓存目录
     */
    public void cleanVideoCache() {
        // Removes the whole cache folder with its files; getCacheDir is called twice, the first
        // time only as a null check.
        if (getCacheDir() != null) {
            FileUtil.deleteFolderAndFile(getCacheDir());
        }
    }

    /**
     * 通过url获取一个 可以播放完整视频的文件
     *
     * @param url
     */
    public File getCompleteFile(String url) {
        // A file that exists but is empty counts as not cached, so the result is null.
        File cacheFile = proxyCacheServer.getCacheFile(url);
        if (cacheFile != null && cacheFile.exists() && cacheFile.length() > 0) {
            return cacheFile;
        }
        return null;
    }

    /**
     * 通过url返回一个已经完成视频缓存的文件
     *
     * @param url
     */
    public String getCompleteFilePath(String url) {
        // getCompleteFile already checks existence and length, and the same checks run again
        // before the absolute path is returned.
        File file = getCompleteFile(url);
        if (file != null && file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * 通过url返回一个未完成视频的文件
     *
     * @param url
     */
    public File getTempCacheFile(String url) {
        // Returns the in-progress download file the server keeps for this url.
        return proxyCacheServer.getTempCacheFile(url);
    }

    /**
     * 重新开始该client 的所有的请求
     *
     * @param url
     */
    public void restartClient(String url) {
        // Exceptions from the server are printed and swallowed, so callers need no handling.
        try {
            if (proxyCacheServer != null) {
                proxyCacheServer.restartClient(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停该client 的所有请求，这样可以停止缓存
     *
     * @param url
     */
    public void pauseClient(String url) {
        // When config says pausing is not supported, the call does nothing and the download keeps
        // running.
        if (CTVideoPlayerMCDConfig.isVideoCacheNotSupportPause()) {
            return;
        }
        try {
            if (proxyCacheServer != null) {
                proxyCacheServer.pauseClient(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void registerCacheListener(CacheListener listener, String url) {
        // Null listeners are ignored, and server errors are swallowed without output.
        if (proxyCacheServer != null && listener != null) {
            try {
                proxyCacheServer.registerCacheListener(listener, url);
            } catch (Exception e) {

            }
        }
    }


    public void unregisterCacheListener(CacheListener listener, String url) {
        if (proxyCacheServer != null && listener != null) {
            try {
                proxyCacheServer.unregisterCacheListener(listener, url);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 更新视频缓存上限，并触发缓存清理
     *
     * @param videoCacheMaxSize
     * @param listener
     */
    public void updateVideoMaxCacheSize(long videoCacheMaxSize, OneVideoCacheClearListener listener) {
        // Nothing happens before the server and the policy exist. The new size and the listener
        // are set on the policy first, and then touchCacheFileClear makes the server trim the
        // cache under the new limit.
        if (mLruDiskUsage != null && proxyCacheServer != null) {
            mLruDiskUsage.setMaxSize(videoCacheMaxSize);
            mLruDiskUsage.setOneVideoCacheClearListener(listener);
            proxyCacheServer.touchCacheFileClear();
        }
    }

    /**
     * Synchronized together with the other keep-list methods, so their check-then-act steps do not
     * interleave.
     */
    public synchronized void clearKeepVideoCacheList() {
        keepVideoCacheSet.clear();
    }

    public synchronized void setKeepVideoCacheList(List<String> keepVideoCacheList) {
        if (keepVideoCacheList != null && proxyCacheServer != null) {
            // The set is capped loosely: once it holds more than 6 names it is emptied before
            // adding. For example, 7 held names plus a list of 2 leaves 2.
            if (keepVideoCacheSet.size() > 6){
                keepVideoCacheSet.clear();
            }

            for (String oneVideoUrl : keepVideoCacheList) {
                //将url对应的缓存名加入保留列表
                String videoUrl = proxyCacheServer.generateUrl(oneVideoUrl);
                if (!TextUtils.isEmpty(videoUrl))
                    keepVideoCacheSet.add(videoUrl);
            }

        }
    }

    public synchronized void removeKeepVideoCacheList(List<String> preFetchVideoCacheList) {
        if (preFetchVideoCacheList != null && proxyCacheServer != null) {

            for (String oneVideoUrl : preFetchVideoCacheList) {
                //将url对应的缓存名移出保留列表
                String videoUrl = proxyCacheServer.generateUrl(oneVideoUrl);
                // Uses the same mapping as setKeepVideoCacheList, so a url removes exactly the
                // name it added.
                if (!TextUtils.isEmpty(videoUrl) && keepVideoCacheSet.contains(videoUrl))
                    keepVideoCacheSet.remove(videoUrl);
            }

        }

    }


}
