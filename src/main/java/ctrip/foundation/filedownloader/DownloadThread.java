/*
 * Downloads one part of a file over HTTP on its own thread for a FileDownloader, either as a
 * single unranged stream or as the byte range of block number threadId. In ranged mode it requests
 * bytes from its resume offset to the end of its block and writes them at the matching file
 * offset. After each read it reports its running total to downloader.update and the new bytes to
 * downloader.append, and it stops once the downloader state is no longer DOWNLOADING. The owner
 * reads finish and downLength, where -1 marks an exception. At the end the thread sends a success,
 * failure or exception event with thread and network details to the downloader's listeners.
 */
package ctrip.foundation.filedownloader;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadThread extends Thread {
    //定义当前线程处理的资源大小
    private int block;
    //定义当前下载的资源保存文件
    private File saveFile;
    //定义当前下载的资源位置
    private URL downUrl;
    //已经下载了的数据
    private int downLength;
    //threadID
    private int threadId = -1;
    //读取数据大小
    private int bufferSize = 50 * 1024;
    //资源下载器
    private FileDownloader downloader;

    /**
     * Set on every exit path of run, errors included, so it only tells that the thread stopped,
     * not that it succeeded.
     */
    private boolean finish = false;


    public DownloadThread(FileDownloader downloader, URL downUrl, File saveFile, int block, int downLength, int threadId) {
        this.downUrl = downUrl;
        this.saveFile = saveFile;
        this.block = block;
        this.downloader = downloader;
        this.threadId = threadId;
        this.downLength = downLength;
    }

    public long getDownLength() {
        return this.downLength;
    }

    public boolean isFinish() {
        return this.finish;
    }

    @Override
    public void run() {

        // Single-stream mode with no Range header; it overwrites saveFile from the start. Progress
        // is recorded once the state is not DOWNLOADING, and the loop then stops, as the ranged
        // loop below does.
        if (block == 0 && downLength == 0) {
            InputStream inStream;
            FileOutputStream fos;
            try {
                HttpURLConnection http = (HttpURLConnection) downUrl.openConnection();
                inStream = http.getInputStream();
                fos = new FileOutputStream(this.saveFile);
                byte[] buffer = new byte[bufferSize];
                int len;
                while ((len = inStream.read(buffer)) != -1) {
                    downLength += len;
                    fos.write(buffer, 0, len);
                    if (!downloader.getState().equals("DOWNLOADING")) {
                        downloader.update(this.threadId, downLength);
                        break;
                    }
                }
                inStream.close();
                fos.close();
                finish = true;
                LogUtil.d("filedownloader", "threadId success, threadId = " + this.threadId + " ");
            } catch (IOException e) {
                e.printStackTrace();
                // The finally block still sets finish, so the owner sees a stopped thread with
                // downLength -1.
                downLength = -1;
                LogUtil.d("filedownloader", "threadId failed, threadId = " + this.threadId + " ");
            } finally {
                finish = true;
            }
            return;
        }

        // 当前分块已下载完成
        if (downLength >= block) {
            // Nothing is left to fetch, so no request is made and no event is sent.
            finish = true;
            return;
        }

        BufferedInputStream bis = null;
        RandomAccessFile fos = null;
        byte[] buf = new byte[bufferSize];
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) downUrl.openConnection();
            con.setConnectTimeout(20000);
            // Example: block 1000, threadId 3, downLength 200 gives start 2200 and end 2999; the
            // Range end is inclusive, so 800 bytes remain.
            int start = downLength + (block * (threadId - 1));
            int end = (block * threadId) - 1;
            con.setRequestProperty("Range", "bytes=" + start + "-" + end);
            con.setRequestProperty("Connection", "close");
            InputStream inStream = con.getInputStream();

            bis = new BufferedInputStream(inStream);
            // Each thread opens its own handle on the same file, and "rwd" writes file content
            // through to storage on each write.
            fos = new RandomAccessFile(this.saveFile, "rwd");
            // Matches the Range start so the bytes land at their own place in the shared file.
            fos.seek(start);
            int len;
            while ((len = bis.read(buf, 0, bufferSize)) != -1) {
                fos.write(buf, 0, len);
                downLength += len;

                // update receives this thread's running total, which allows a resume, while append
                // receives only the bytes just read.
                downloader.update(this.threadId, downLength);
                downloader.append(len);
                //判断是否终止
                if (!downloader.getState().equals("DOWNLOADING")) {
                    break;
                }
            }
            inStream.close();
            finish = true;

            // A stop by state change or a stream that ends early leaves downLength below block and
            // is reported as failed. Example: stopping after 600 of the 800 remaining bytes in the
            // example above leaves 800 of 1000.
            if (this.downLength < this.block) {
                ubtDataFailed();
            } else {
                ubtDataSuccess();
            }

        } catch (Exception e) {
            // Catches any exception, not just IO errors, so a failed connection or a bad range
            // ends the same way.
            this.downLength = -1;
            ubtDataException(e);
            LogUtil.d("filedownloader", "threadId failed, threadId = " + this.threadId + " ");
        } finally {
            // Closing here also covers the break and exception paths, and disconnect releases the
            // connection.
            finish = true;
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Records only the exception's cause, so an exception without a cause sends the event without
     * an Exception key.
     */
    public void ubtDataException(Exception e) {
        HashMap<String, String> map = new HashMap<>();

        map.put("threadId", threadId + "");
        boolean isWifi = NetworkStateUtil.getNetworkTypeInfo().equals("WIFI");
        map.put("iswifi", isWifi + "");

        map.put("downtype", "main");

        map.put("url", downUrl.toString());

        if (e != null && e.getCause() != null) {
            map.put("Exception", e.getCause().toString());
        }


        // No event is sent without a listener list; null entries are skipped, and every listener
        // receives the same map instance.
        ArrayList<DownloadProgressListener> listeners = downloader.getListener();
        if (listeners == null) return;
        for (DownloadProgressListener listener : listeners) {
            if (listener == null) continue;
            listener.onSetUbtData("c_thread_download_exception", map);
        }
    }

    public void ubtDataFailed() {
        HashMap<String, String> map = new HashMap<>();

        map.put("threadId", threadId + "");
        boolean isWifi = NetworkStateUtil.getNetworkTypeInfo().equals("WIFI");
        map.put("iswifi", isWifi + "");

        map.put("downtype", "main");
        // Unlike the other events, this one adds the downloader state, which shows whether the
        // loop stopped because the state left DOWNLOADING.
        map.put("downState", downloader.getState());

        map.put("url", downUrl.toString());


        ArrayList<DownloadProgressListener> listeners = downloader.getListener();
        if (listeners == null) return;
        for (DownloadProgressListener listener : listeners) {
            if (listener == null) continue;
            listener.onSetUbtData("c_thread_download_failed", map);
        }
    }

    /**
     * Sent only when the ranged loop finished with downLength at least block; single-stream mode
     * sends no event.
     */
    public void ubtDataSuccess() {
        HashMap<String, String> map = new HashMap<>();

        map.put("threadId", threadId + "");
        boolean isWifi = NetworkStateUtil.getNetworkTypeInfo().equals("WIFI");
        map.put("iswifi", isWifi + "");

        map.put("downtype", "main");

        map.put("url", downUrl.toString());


        ArrayList<DownloadProgressListener> listeners = downloader.getListener();
        if (listeners == null) return;
        for (DownloadProgressListener listener : listeners) {
            if (listener == null) continue;
            listener.onSetUbtData("c_thread_download_success", map);
        }
    }
}
