/*
 * Process-wide holder that builds DownloadInfo records with random task ids and runs DownloadTask
 * jobs on an executor obtained from ThreadPoolHandler under the name "download". Only the most
 * recently started task is remembered, so stopDownload and destroy stop that one alone and never
 * earlier tasks.
 */
package android.common.lib.downloader;

import com.ctrip.implus.lib.utils.ThreadPoolHandler;

import java.util.UUID;
import java.util.concurrent.Executor;

public class DownloadManager {
    /**
     * Each startDownload call replaces this without stopping the task it held.
     */
    private DownloadTask task;
    private Executor executor;
    private final static String EXECUTOR_NAME = "download";

    private static DownloadManager mInstance;

    private DownloadManager() {
        init();
    }

    /**
     * 获取单例
     */
    public static DownloadManager getInstance() {
        if (mInstance == null)
            synchronized (DownloadManager.class) {
                if (mInstance == null)
                    mInstance = new DownloadManager();
            }
        return mInstance;
    }

    private void init() {
        executor = ThreadPoolHandler.getInstance().generatorExecutor(EXECUTOR_NAME, 1);
    }

    public void destroy() {
        if (task != null) {
            task.stopDownLoad();
            task = null;
        }

        // Releases the shared executor by name and clears the field, so startDownload
        // rebuilds it after destroy.
        ThreadPoolHandler.getInstance().release(EXECUTOR_NAME);
        executor = null;
    }

    /**
     * 创建下载信息对象
     *
     * @param url      下载地址
     * @param filePath 文件保存路径，可以为空
     */
    public DownloadInfo generatorDownloadInfo(String url, String filePath) {
        DownloadInfo info = new DownloadInfo();
        // The random id doubles as the file name when filePath is empty, since DownloadTask then
        // saves under its cache download folder as that id.
        String taskId = UUID.randomUUID().toString();
        info.setTaskId(taskId);
        info.setFilePath(filePath);
        info.setUrl(url);

        return info;
    }

    /**
     * 开始下载任务 异步任务
     */
    public void startDownload(DownloadInfo info, DownloadListener downloadListener) {
        if (executor == null) {
            executor = ThreadPoolHandler.getInstance().generatorExecutor(EXECUTOR_NAME, 1);
        }
        // The task is recorded before it is queued, so stopDownload can flag it even before run
        // begins, and run then returns at once.
        task = new DownloadTask(info, downloadListener);
        executor.execute(task);
    }

    /**
     * 停止当前正在进行的下载任务
     */
    public void stopDownload() {
        if (task != null) {
            task.stopDownLoad();
            task = null;
        }
    }
}
