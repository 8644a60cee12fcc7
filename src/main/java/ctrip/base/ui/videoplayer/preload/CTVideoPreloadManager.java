/*
 * Keeps one preload task per video URL and runs the tasks one at a time on a single background
 * thread to warm the proxy cache. startPreload compares a new list with the current tasks: it
 * keeps shared URLs, cancels the rest and adds the new ones. startPreload2 cancels everything and
 * re-adds the whole list. Tasks remove themselves through removeTask when they finish, and
 * isPreloaded checks the cache files a task would fill; every method that changes the task map is
 * synchronized on this instance.
 */
package ctrip.base.ui.videoplayer.preload;

import android.text.TextUtils;

import ctrip.base.ui.videoplayer.cache.HttpProxyCacheServer;
import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;
import ctrip.base.ui.videoplayer.player.core.exo.ExoMediaSourceHelper;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CTVideoPreloadManager {

    /**
     * A single thread means queued tasks run strictly in submission order.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Keyed by raw video URL, so one URL has at most one task entry.
     */
    private volatile ConcurrentHashMap<String, CTVideoPreloadTask> mPreloadTasks = new ConcurrentHashMap<>();
    /**
     * When false, tasks are still registered but not submitted.
     */
    private volatile boolean mIsStartPreload = true; //是否执行预加载

    private HttpProxyCacheServer mHttpProxyCacheServer;

    private volatile static CTVideoPreloadManager mPreloadManager;

    private CTVideoPreloadManager() {
        mHttpProxyCacheServer = CTVideoCacheManager.getInstance().getCacheServerProxy();
    }

    /**
     * Double-checked lazy singleton; the volatile field makes the published instance fully
     * constructed.
     */
    public static CTVideoPreloadManager getInstance() {
        if (mPreloadManager == null) {
            synchronized (CTVideoPreloadManager.class) {
                if (mPreloadManager == null) {
                    mPreloadManager = new CTVideoPreloadManager();
                }
            }
        }
        return mPreloadManager;
    }

    //请注意过滤空字符串、null
    private synchronized void loadOrCancelTask(Set<String> preloadUrl) {
        // Compares current tasks with the requested set, which is modified in place. Example:
        // running {A, B}, requested {B, C}: A is cancelled and dropped, B stays running and leaves
        // the set, and only C is added afterwards.
        Iterator<Map.Entry<String, CTVideoPreloadTask>> iterator = mPreloadTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CTVideoPreloadTask> entry = iterator.next();
            CTVideoPreloadTask task = entry.getValue();
            if (preloadUrl.contains(task.mRawUrl)) {
                //不需要新建预加载任务
                preloadUrl.remove(task.mRawUrl);
            } else {
                //不需要保留预加载任务
                task.cancel();
                // Removing through the iterator is what allows the map to change during this loop.
                iterator.remove();
            }
        }

        //开启新的预加载任务
        Iterator<String> iterator2 = preloadUrl.iterator();
        while (iterator2.hasNext()) {
            addPreloadTask(iterator2.next());
        }
    }

    private synchronized void addPreloadTask(String url) {
        //仅预加载指定内容类型的地址
        if (ExoMediaSourceHelper.inferContentType(url) != 3) {
            return;
        }
        CTVideoPreloadTask task = new CTVideoPreloadTask();
        task.mRawUrl = url;
        task.mCacheServer = mHttpProxyCacheServer;
        mPreloadTasks.put(url, task);
        if (mIsStartPreload) {
            task.executeOn(mExecutorService);
        }
    }

    private synchronized void removeAllPreloadTask() {
        Iterator<Map.Entry<String, CTVideoPreloadTask>> iterator = mPreloadTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CTVideoPreloadTask> entry = iterator.next();
            CTVideoPreloadTask task = entry.getValue();
            task.cancel();
            iterator.remove();
        }
    }

    //删除该url对应的异步加载任务
    public synchronized void cancelOneTask(String rawUrl) {
        if (null == rawUrl) {
            return;
        }
        // An unknown URL is ignored; a found task is dropped from the map and flagged cancelled.
        CTVideoPreloadTask preloadTask = mPreloadTasks.get(rawUrl);
        if (preloadTask != null) {
            mPreloadTasks.remove(rawUrl);
            preloadTask.cancel();
        }
    }

    /**
     * 800 KiB = 819,200 bytes, the amount a task reads before stopping.
     */
    public static final int PRELOAD_LENGTH = 1024 * 800;

    /**
     * A temp cache file of at least PRELOAD_LENGTH, or a complete file of at least 1024 bytes,
     * counts as preloaded; a complete file under 1024 bytes is deleted and reported as not
     * preloaded.
     */
    public synchronized boolean isPreloaded(String rawUrl) {
        File file = CTVideoCacheManager.getInstance().getTempCacheFile(rawUrl);
        if (file != null && file.exists() && file.length() >= PRELOAD_LENGTH) {
            return true;
        }
        file = CTVideoCacheManager.getInstance().getCompleteFile(rawUrl);
        if (file != null && file.exists()) {
            if (file.length() >= 1024) {
                return true;
            } else {//文件过小视为无效并删除
                file.delete();
                return false;
            }
        }
        return false;
    }

    /**
     * Called by a finished task to drop its own entry.
     */
    synchronized void removeTask(String url) {
        mPreloadTasks.remove(url);
    }

    public void startPreload(List<CTVideoPreloadResources> videos) {

        if (null == videos || videos.size() == 0) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // A set collapses duplicate URLs, and empty URLs are skipped; cover images load at once
        // with no callback, in either case.
        Set<String> urlList = new HashSet();
        for (int i = 0; i < videos.size(); i++) {
            String url = videos.get(i).videoUrl;
            String imgUrl = videos.get(i).coverImageUrl;
            if (!TextUtils.isEmpty(url)) {
                urlList.add(url);
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                //加载封面图
                CtripImageLoader.getInstance().loadBitmap(imgUrl, null);
            }
        }
        loadOrCancelTask(urlList);
        // Logs how long the comparison and submission took.
        LogUtil.d("startPreload_time " + (System.currentTimeMillis() - startTime));
    }

    public void startPreload2(List<CTVideoPreloadResources> videos) {

        if (null == videos || videos.size() == 0) {
            return;
        }

        Set<String> urlList = new HashSet();
        for (int i = 0; i < videos.size(); i++) {
            String url = videos.get(i).videoUrl;
            String imgUrl = videos.get(i).coverImageUrl;
            if (!TextUtils.isEmpty(url)) {
                urlList.add(url);
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                //加载封面图
                CtripImageLoader.getInstance().loadBitmap(imgUrl, null);
            }
        }
        // Unlike startPreload, tasks for URLs still in the list are also cancelled and recreated,
        // so they are queued again.
        removeAllPreloadTask();
        Iterator<String> iterator2 = urlList.iterator();
        while (iterator2.hasNext()) {
            addPreloadTask(iterator2.next());
        }
    }

}
