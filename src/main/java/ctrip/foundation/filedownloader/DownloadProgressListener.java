/*
 * FileDownloader reports bytes done and the total through onDownloadSize, with a total of zero or
 * below when the server gave no length.
 */
package ctrip.foundation.filedownloader;

import java.util.Map;

/**
 * 下载进度监听，回调在主线程（onSetUbtData在下载线程）
 */
public interface DownloadProgressListener {

    void onDownloadFinish(String filePath);

    void onDownloadSize(int downloadSize, int size);

    void onSetUbtData(String key, Map<String, String> data);

    void onDownLoadFail();
}
