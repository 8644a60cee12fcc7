/*
 * Keeps one shared manager that starts and tracks file downloads keyed by URL. downingMap flags
 * URLs with a download under way, and hashMap holds the FileDownloader for each. A repeat request
 * for a flagged URL only adds its listener to the existing downloader. Otherwise a new background
 * thread reuses or creates the FileDownloader, starts it and reports a start event to the
 * listener. If that throws, it reports the exception and posts onDownLoadFail to the main thread.
 * When the thread's work returns or throws, both map entries for the URL are removed. The shorter
 * overloads fill in the default save directory and "task.xml", and ask for two threads.
 */
package ctrip.foundation.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.io.File;
import java.util.HashMap;

public class FileDownloaderManager {

    /**
     * Created lazily by getInstance on its first call.
     */
    public static FileDownloaderManager fileDownloaderManager;

    /**
     * URL to in-progress flag; set before the worker starts, removed in its finally block, by
     * cancel or by removeFinishOrFailUrl.
     */
    private HashMap<String, Boolean> downingMap = new HashMap<String, Boolean>();

    /**
     * 下载文件存放的默认路径
     */
    private String SAVE_PATH;

    private FileDownloaderManager() {
        hashMap = new HashMap<String, FileDownloader>();
        // Default directory for the shorter overloads: the external dir path followed by
        // "/download/".
        SAVE_PATH = FileUtil.getExternalDirPath() + "/download/";

    }

    public static FileDownloaderManager getInstance() {
        if (fileDownloaderManager == null) {
            fileDownloaderManager = new FileDownloaderManager();
        }
        return fileDownloaderManager;
    }

    // 下载线程的数量
    private int threadNum = 1;

    /**
     * URL to its FileDownloader, filled by the worker thread and cleared in its finally block or
     * by cancel.
     */
    private HashMap<String, FileDownloader> hashMap;

    /**
     * Clears the downloader's listeners, stops it, then drops both map entries so the next
     * download call for this URL takes the start path again; a URL with no registered downloader
     * is ignored.
     */
    public void cancel(String downloadUrl) {
        if (hashMap.get(downloadUrl) != null) {
            hashMap.get(downloadUrl).cleanListener();
            hashMap.get(downloadUrl).stopDownload();
            hashMap.remove(downloadUrl);
            downingMap.remove(downloadUrl);
        }
    }

    /**
     * 下载文件
     *
     * @param downloadUrl 下载路径
     * @param downloadProgressListener 监听下载数量的变化
     */
    public void download(final Context context, final String versionControlFileName, final String fileStoreDir, final String downloadUrl, final String version
            , final DownloadProgressListener downloadProgressListener) {
        // The null check comes first because comparing the Boolean with true unboxes it, which
        // would throw on null. While a download runs, the new listener is attached and no thread
        // starts; if the downloader is not in hashMap yet, the listener is not added.
        if (downingMap.get(downloadUrl) != null && downingMap.get(downloadUrl) == true) {
            FileDownloader fileDownloader = getFileDownloader(downloadUrl);
            if (fileDownloader != null) {
                fileDownloader.addListener(downloadProgressListener);
            }
        } else {
            // Flag is set on the calling thread before the worker starts, so a repeat call made in
            // the meantime takes the branch above.
            downingMap.put(downloadUrl, true);
            // threadNum is copied here, before the worker starts, so the shorter overloads can
            // reset the field right after this call returns without changing the thread count this
            // worker uses.
            final int downloadThreadNum = threadNum;
            // 启动子线程为处理网络耗时任务
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // A downloader already registered for this URL is started again with this
                        // listener and reported as "c_download_new_start".
                        if (hashMap.get(downloadUrl) != null) {
                            hashMap.get(downloadUrl).download(downloadProgressListener);
                            // 启动线程进行下载
                            HashMap<String, String> ubtMap = new HashMap<>();
                            ubtMap.put("iswifi", "" + (NetworkStateUtil.getNetworkTypeInfo().equals("WIFI")));
                            ubtMap.put("downtype", "main");
                            ubtMap.put("url", downloadUrl);
                            downloadProgressListener.onSetUbtData("c_download_new_start", ubtMap);
                        } else {
                            // 初始化特定url的FileDownloader
                            FileDownloader loader = new FileDownloader(context, downloadUrl,
                                    new File(fileStoreDir), downloadThreadNum,
                                    version, versionControlFileName);

                            hashMap.put(downloadUrl, loader);

                            loader.download(downloadProgressListener);
                            // 启动线程开始/继续下载
                            HashMap<String, String> ubtMap = new HashMap<>();
                            ubtMap.put("iswifi", "" + (NetworkStateUtil.getNetworkTypeInfo().equals("WIFI")));
                            ubtMap.put("downtype", "main");
                            ubtMap.put("url", downloadUrl);
                            downloadProgressListener.onSetUbtData("c_download_restore_start", ubtMap);
                        }

                    } catch (Exception e) {

                        // A handler on the main looper makes onDownLoadFail run on the main thread
                        // rather than on this worker.
                        Handler mHandler = new Handler(Looper.getMainLooper());
                        HashMap<String, String> ubtMap = new HashMap<>();
                        ubtMap.put("iswifi", "" + (NetworkStateUtil.getNetworkTypeInfo().equals("WIFI")));
                        ubtMap.put("downtype", "main");
                        ubtMap.put("url", downloadUrl);
                        if (e != null && e.getCause() != null) {
                            ubtMap.put("Exception", e.getCause().toString());
                        }
                        downloadProgressListener.onSetUbtData("c_download_start_exception", ubtMap);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadProgressListener != null) {
                                    downloadProgressListener.onDownLoadFail();
                                }
                            }
                        });

                    } finally {
                        // Runs whether download returned or threw, so the URL is free for a new
                        // request either way.
                        downingMap.remove(downloadUrl);
                        hashMap.remove(downloadUrl);
                    }
                }
            }).start();
        }
    }

    /**
     * Same flow as the overload above, but passes channel to FileDownloader.download and tags
     * start events with downtype "zeroflow"; its exception event carries no downtype entry.
     */
    public void download(final Context context, final String versionControlFileName, final String fileStoreDir, final String downloadUrl, final String version
            , final String channel, final DownloadProgressListener downloadProgressListener) {
        if (downingMap.get(downloadUrl) != null && downingMap.get(downloadUrl) == true) {
            FileDownloader fileDownloader = getFileDownloader(downloadUrl);
            if (fileDownloader != null) {
                fileDownloader.addListener(downloadProgressListener);
            }
        } else {
            downingMap.put(downloadUrl, true);
            final int downloadThreadNum = threadNum;
            // 启动子线程为处理网络耗时任务
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (hashMap.get(downloadUrl) != null) {
                            hashMap.get(downloadUrl).download(channel, downloadProgressListener);
                            // 启动线程进行下载
                            HashMap<String, String> ubtMap = new HashMap<>();
                            ubtMap.put("iswifi", "" + (NetworkStateUtil.getNetworkTypeInfo().equals("WIFI")));
                            ubtMap.put("downtype", "zeroflow");
                            ubtMap.put("url", downloadUrl);
                            downloadProgressListener.onSetUbtData("c_download_new_start", ubtMap);
                        } else {
                            // 初始化特定url的FileDownloader
                            FileDownloader loader = new FileDownloader(context, downloadUrl,
                                    new File(fileStoreDir), downloadThreadNum,
                                    version, versionControlFileName);

                            hashMap.put(downloadUrl, loader);

                            loader.download(channel, downloadProgressListener);
                            // 启动线程开始/继续下载
                            HashMap<String, String> ubtMap = new HashMap<>();
                            ubtMap.put("iswifi", "" + (NetworkStateUtil.getNetworkTypeInfo().equals("WIFI")));
                            ubtMap.put("downtype", "zeroflow");
                            ubtMap.put("url", downloadUrl);
                            downloadProgressListener.onSetUbtData("c_download_restore_start", ubtMap);
                        }

                    } catch (Exception e) {

                        Handler mHandler = new Handler(Looper.getMainLooper());
                        HashMap<String, String> ubtMap = new HashMap<>();
                        ubtMap.put("iswifi", "" + (NetworkStateUtil.getNetworkTypeInfo().equals("WIFI")));
                        if (e != null && e.getCause() != null) {
                            ubtMap.put("Exception", e.getCause().toString());
                        }
                        ubtMap.put("url", downloadUrl);
                        downloadProgressListener.onSetUbtData("c_download_start_exception", ubtMap);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadProgressListener != null) {
                                    downloadProgressListener.onDownLoadFail();
                                }
                            }
                        });

                    } finally {
                        downingMap.remove(downloadUrl);
                        hashMap.remove(downloadUrl);
                    }
                }
            }).start();
        }
    }

    public void download(final Context context, final String downloadUrl, final String version, final DownloadProgressListener downloadProgressListener) {
        // Two threads for this call only; the value is captured before the worker starts, then
        // threadNum is set back to 1.
        threadNum = 2;
        download(context, "task.xml", SAVE_PATH, downloadUrl, version, downloadProgressListener);
        threadNum = 1;
    }

    public void download(final Context context, final String downloadUrl, final String version
            , final String channel, final DownloadProgressListener downloadProgressListener) {
        threadNum = 2;
        download(context, "task.xml", SAVE_PATH, downloadUrl, version, channel, downloadProgressListener);
        threadNum = 1; // 恢复为默认的1
    }

    /**
     * 获取Downloader
     */
    public FileDownloader getFileDownloader(String downloadUrl) {
        // Returns the downloader registered for the URL, or null when there is none.
        return hashMap.get(downloadUrl) != null ? hashMap.get(downloadUrl) : null;
    }

    public String getSavePath() {
        return SAVE_PATH;
    }

    /**
     * Clears only the in-progress flag; any downloader in hashMap stays registered.
     */
    public void removeFinishOrFailUrl(String downloadUrl) {
        downingMap.remove(downloadUrl);
    }

    /**
     * Delegates to the URL's downloader; does nothing when none is registered.
     */
    public void removeListener(String downloadUrl, DownloadProgressListener listener) {
        if (hashMap.get(downloadUrl) != null) {
            hashMap.get(downloadUrl).removeListener(listener);
        }
    }

}
