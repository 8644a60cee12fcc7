/*
 * Runs a whole download on the calling thread. download first asks the server for the length and
 * checks whether saved per-thread progress can be reused. It then starts one DownloadThread per
 * block and polls the threads every 300 ms until all report finished. Progress, success and
 * failure reach listeners as Runnables posted to the main looper, each round using a locked copy
 * of the listener list. state is volatile because stopDownload may be called from another thread
 * while download waits; downloadSize is only touched under this object's lock.
 */
package ctrip.foundation.filedownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 一个地址的分块下载器。文件按线程数分块，每个DownloadThread下载一块；
 * 各块进度记在versionControlFileName的SharedPreferences里，地址、版本和大小不变时可续传。
 * 文件保存为fileSaveDir下以version命名的文件（version为空时取地址的文件名）。
 */
public class FileDownloader {

    private static final String STATE_DOWNLOADING = "DOWNLOADING";
    private static final String STATE_STOP = "STOP";
    private static final String STATE_FINISH = "FINISH";
    private static final String STATE_FAIL = "FAIL";

    private final String downloadUrl;
    private final File saveFile;
    private final int threadNum;
    private final String version;
    private final SharedPreferences record;
    private final ArrayList<DownloadProgressListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile String state = STATE_STOP;
    private int fileSize;
    private int downloadSize;

    public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum, String version, String versionControlFileName) {
        this.downloadUrl = downloadUrl;
        // A zero or negative thread count becomes one thread.
        this.threadNum = Math.max(threadNum, 1);
        this.version = version;
        if (!fileSaveDir.exists()) {
            fileSaveDir.mkdirs();
        }
        // With an empty version the name is the text after the URL's last '/', e.g.
        // ".../pkg/a.zip" gives "a.zip".
        String fileName = StringUtil.emptyOrNull(version) ? downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1) : version;
        this.saveFile = new File(fileSaveDir, fileName);
        // One preferences file per versionControlFileName holds the url, version, size, threadNum
        // and thread_N progress of the current download.
        this.record = context.getSharedPreferences(versionControlFileName, Context.MODE_PRIVATE);
    }

    public String getState() {
        return state;
    }

    /**
     * Returns a copy, so callers iterate without holding the lock while others add or remove
     * listeners.
     */
    public synchronized ArrayList<DownloadProgressListener> getListener() {
        return new ArrayList<>(listeners);
    }

    public synchronized void addListener(DownloadProgressListener listener) {
        // Null and already-registered listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadProgressListener listener) {
        listeners.remove(listener);
    }

    public synchronized void cleanListener() {
        listeners.clear();
    }

    /**
     * Only changes the state; download still waits until every thread reports finished, then
     * returns without notifying anyone.
     */
    public void stopDownload() {
        state = STATE_STOP;
    }

    /**
     * 记下某个线程已下载的长度，用于续传
     */
    public void update(int threadId, int downLength) {
        // Keys run from "thread_1" to "thread_N", the ids download passes to newThread and reads
        // back when resuming; apply writes asynchronously.
        record.edit().putInt("thread_" + threadId, downLength).apply();
    }

    public synchronized void append(int size) {
        downloadSize += size;
    }

    public void download(DownloadProgressListener listener) throws Exception {
        download(null, listener);
    }

    /**
     * 在调用线程上完成整个下载，channel不为空时按免流量方式（限时）下载
     */
    public void download(String channel, DownloadProgressListener listener) throws Exception {
        // The listener stays registered after this call returns, until removeListener or
        // cleanListener drops it.
        addListener(listener);
        state = STATE_DOWNLOADING;
        URL url = new URL(downloadUrl);
        fileSize = requestFileSize(url);
        LogUtil.d("filedownloader", "start " + downloadUrl + ", size = " + fileSize + ", channel = " + channel);

        // Saved progress is used only when the file still exists and every recorded parameter
        // matches this request; a different size or thread count would shift the block boundaries.
        boolean resume = fileSize > 0 && saveFile.exists()
                && downloadUrl.equals(record.getString("url", null))
                && StringUtil.equals(version, record.getString("version", null))
                && record.getInt("size", -1) == fileSize
                && record.getInt("threadNum", -1) == threadNum;
        if (!resume) {
            // commit writes synchronously, so the new url, version and size are on disk before any
            // thread starts.
            record.edit().clear().putString("url", downloadUrl).putString("version", version)
                    .putInt("size", fileSize).putInt("threadNum", threadNum).commit();
        }

        DownloadThread[] threads;
        if (fileSize <= 0) {
            // 不知道大小时单线程下载整个文件
            threads = new DownloadThread[]{newThread(channel, url, 0, 0, 1)};
        } else {
            // The file is sized to fileSize before any thread starts, so every block offset
            // already lies within it.
            RandomAccessFile file = new RandomAccessFile(saveFile, "rwd");
            file.setLength(fileSize);
            file.close();
            // Ceiling division: 10 bytes over 3 threads gives block 4, so the blocks are bytes 0-3
            // and 4-7, and the last one, 8-9, has a threadBlock of 2.
            int block = (fileSize + threadNum - 1) / threadNum;
            threads = new DownloadThread[threadNum];
            synchronized (this) {
                // Reset before restored progress is counted, so a second download call on this
                // object does not add to the earlier total.
                downloadSize = 0;
            }
            for (int i = 0; i < threadNum; i++) {
                int threadBlock = i == threadNum - 1 ? fileSize - block * i : block;
                // Progress is read only when resuming, because a fresh start has just cleared the
                // record.
                int downLength = resume ? record.getInt("thread_" + (i + 1), 0) : 0;
                // 每个线程的分块按block偏移，最后一块可能较短，下完的块按整块算，线程不再下载
                if (downLength >= threadBlock) {
                    append(threadBlock);
                    downLength = block;
                } else {
                    append(downLength);
                }
                threads[i] = newThread(channel, url, block, downLength, i + 1);
            }
        }
        for (DownloadThread thread : threads) {
            thread.start();
        }

        boolean failed = false;
        boolean running = true;
        while (running) {
            try {
                // Interrupting the calling thread ends the wait at once, and the result below is
                // then judged on whatever has been counted.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                break;
            }
            running = false;
            for (DownloadThread thread : threads) {
                // A getDownLength of -1 marks that thread as failed, but the loop still waits for
                // the other threads to finish.
                if (thread.getDownLength() == -1) {
                    failed = true;
                }
                if (!thread.isFinish()) {
                    running = true;
                }
            }
            // With an unknown size only one thread exists, so its own length, floored at 0, is the
            // progress.
            notifySize(fileSize <= 0 ? (int) Math.max(threads[0].getDownLength(), 0) : currentSize(), fileSize);
        }
        // A stopped download ends without a fail or finish callback, and its saved record is kept
        // for resuming.
        if (STATE_STOP.equals(state)) {
            return;
        }
        // With a known size the counted bytes must reach fileSize; with an unknown size only a
        // thread failure marks the download failed.
        if (failed || (fileSize > 0 && currentSize() < fileSize)) {
            state = STATE_FAIL;
            notifyFail();
        } else {
            state = STATE_FINISH;
            // With the record cleared, the next download of this URL starts fresh instead of
            // resuming.
            record.edit().clear().commit();
            notifyFinish(saveFile.getAbsolutePath());
        }
    }

    private DownloadThread newThread(String channel, URL url, int block, int downLength, int threadId) {
        // Any non-null channel, even an empty one, selects DownloadThreadForZeroFlow.
        return channel == null ? new DownloadThread(this, url, saveFile, block, downLength, threadId)
                : new DownloadThreadForZeroFlow(this, url, saveFile, block, downLength, threadId);
    }

    private synchronized int currentSize() {
        return downloadSize;
    }

    /**
     * 取文件大小，服务器没给出时为-1
     */
    private int requestFileSize(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(20000);
            // HEAD fetches headers only; any code from 400 up throws before a size is returned.
            connection.setRequestMethod("HEAD");
            if (connection.getResponseCode() >= 400) {
                throw new IOException("response code " + connection.getResponseCode());
            }
            return connection.getContentLength();
        } finally {
            connection.disconnect();
        }
    }

    private void notifySize(final int size, final int total) {
        for (final DownloadProgressListener listener : getListener()) {
            // Each callback is posted separately, so listeners run on the main thread after this
            // method returns and in posting order.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadSize(size, total);
                }
            });
        }
    }

    private void notifyFinish(final String path) {
        for (final DownloadProgressListener listener : getListener()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFinish(path);
                }
            });
        }
    }

    private void notifyFail() {
        for (final DownloadProgressListener listener : getListener()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownLoadFail();
                }
            });
        }
    }
}
