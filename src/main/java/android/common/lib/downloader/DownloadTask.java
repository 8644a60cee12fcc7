/*
 * Downloads one URL with HttpURLConnection into a sibling ".bak" file and, once the whole body is
 * read, renames it onto the target path, reporting each stage through DownloadListener. run
 * executes on an executor thread while stopDownLoad is called from another; they share the
 * volatile stopped flag and isdownloading, which the read loop checks after every chunk.
 */
package android.common.lib.downloader;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.utils.ContextHolder;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {
    private DownloadInfo downloadInfo;
    private DownloadListener downloadListener;
    private URL url;
    private HttpURLConnection urlConn;
    private RandomAccessFile localFile;
    private InputStream inputStream;
    private boolean isdownloading;
    private volatile boolean stopped;

    public DownloadTask(DownloadInfo downloadInfo, DownloadListener downloadListener) {
        this.downloadInfo = downloadInfo;
        this.downloadListener = downloadListener;
    }

    /**
     * Deletes whatever exists at the info's file path, then moves the file at newPath there; false
     * means renameTo failed, and any old file at the target is already gone.
     */
    public boolean RenameFile(String newPath) {
        String oldPath = downloadInfo.getFilePath();
        File f = new File(oldPath);
        if (f.exists()) {
            f.delete();
        }
        File newFile = new File(newPath);

        boolean isOk = newFile.renameTo(f);
        return isOk;
    }

    @Override
    public void run() {
        if (downloadInfo == null) {
            return;
        }
        long downloadLength = 0;
        long contentLength = 0;
        isdownloading = true;
        // A stop requested before the executor reached this task ends run here, with no callback
        // besides the onStop already sent.
        if (stopped) {
            isdownloading = false;
            return;
        }
        try {
            // 如果文件已存在 忽略下载
            if (!TextUtils.isEmpty(downloadInfo.getFilePath())) {
                if (new File(downloadInfo.getFilePath()).exists()) {
                    if (downloadListener != null) {
                        downloadListener.onSuccess(downloadInfo);
                        isdownloading = false;
                        return;
                    }
                }
            }

            url = new URL(downloadInfo.getUrl());
            urlConn = (HttpURLConnection) url.openConnection();
            // Asks for an unencoded body so Content-Length counts the same bytes the loop reads,
            // which the completion check compares.
            urlConn.setRequestProperty("Accept-Encoding", "identity");
            // Five seconds to connect and ten per read; a timeout throws into the catch block and
            // is reported as onError.
            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(10000);

            // This is -1 when the server sends no length; progress is then skipped and the
            // completion check accepts any length.
            contentLength = urlConn.getContentLength();
            L.d("download content-length=" + contentLength);

            if (downloadListener != null) {
                downloadInfo.setContentLength(contentLength);
                downloadListener.onStart(downloadInfo);
            }

            // With no path given, the file goes under the external cache dir as
            // implus/download/<taskId>, and that path is written back to the info.
            if (TextUtils.isEmpty(downloadInfo.getFilePath())) {
                //获取sd卡的存储路径
                String packageName = ContextHolder.getContext().getExternalCacheDir().getAbsoluteFile() + "/implus/download";
                File file = new File(packageName);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String filePath = packageName + "/" + downloadInfo.getTaskId();
                downloadInfo.setFilePath(filePath);
            } else {
                if (downloadInfo.getFilePath().contains("/")) {
                    // Creates the parent folder, e.g. "/sdcard/a/b.apk" gives "/sdcard/a"; a path
                    // like "/b.apk" gives an empty string and nothing is created.
                    String filePath = downloadInfo.getFilePath().substring(0, downloadInfo.getFilePath().lastIndexOf("/"));
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            }
            //获取文件流
            String bakFilePath = downloadInfo.getFilePath() + ".bak";
            File bakFile = new File(bakFilePath);
            bakFile.deleteOnExit();
            if (!bakFile.exists()) {
                bakFile.createNewFile();
            }

            // "rwd" mode writes each chunk's content through to storage synchronously.
            localFile = new RandomAccessFile(bakFilePath, "rwd");

            // The status is only logged; for error statuses getInputStream throws and the catch
            // block reports onError.
            int responseCode = urlConn.getResponseCode();
            L.d("responseCode = " + responseCode);

            inputStream = urlConn.getInputStream();

            byte[] buff = new byte[4 * 1024];
            int bufferCount = 0;
            int progress = 0;
            //循环读取
            while ((bufferCount = inputStream.read(buff)) != -1 && isdownloading) {
                localFile.write(buff, 0, bufferCount);
                downloadLength += bufferCount;
                if (downloadListener != null && contentLength > 0) {
                    // The double cast keeps the ratio from truncating to zero; 2048 of 8192 bytes
                    // gives 0.25 * 100 = 25.
                    progress = (int) (((double) downloadLength / contentLength) * 100);
                    downloadListener.onProgress(downloadInfo, progress);
                }
            }
            // A short or stopped download leaves the .bak file; a short one sends onError, a
            // stopped one no callback besides onStop.
            if (!isdownloading || (downloadLength != contentLength && contentLength != -1)) {
                // 文件可能有损坏,不尝试分段下载
                if (isdownloading && downloadListener != null) {
                    downloadListener.onError(downloadInfo);
                }
                // Returning here still runs finally, which closes the connection and both streams.
                return;
            } else {
                // Moves the finished .bak over the target, e.g. "f.apk.bak" becomes "f.apk".
                if (RenameFile(bakFilePath)) {
                    if (downloadListener != null) {
                        downloadListener.onSuccess(downloadInfo);
                    }
                } else {
                    File f = new File(bakFilePath);
                    f.deleteOnExit();
                    if (downloadListener != null) {
                        downloadListener.onError(downloadInfo);
                    }
                }
            }

        } catch (Exception e) {
            // After a stop isdownloading is false, so failures then are only logged, without
            // onError.
            if (isdownloading) {
                if (downloadListener != null) {
                    downloadListener.onError(downloadInfo);
                    isdownloading = false ;
                }
            }
            L.exception(e);
        } finally {
            try {
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (localFile != null) {
                    localFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isdownloading = false ;
        }
    }

    /**
     * Called by DownloadManager on its caller's thread; onStop fires there right away, whether run
     * has not started, is reading or has already finished.
     */
    public void stopDownLoad() {
        stopped = true;
        isdownloading = false;
        if (downloadListener != null) {
            downloadListener.onStop(downloadInfo);
        }
    }
}
