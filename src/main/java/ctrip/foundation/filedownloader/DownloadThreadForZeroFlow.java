/*
 * Downloads one block of a file, or the whole file, on its own thread and reports progress and
 * outcome to a shared FileDownloader. run picks one of three paths from the block size and the
 * bytes already fetched. When both are zero it copies the whole file from the start. When the
 * block is unfinished it sends an HTTP Range request that resumes inside this thread's block. When
 * the block is already complete it reports success at once. Each copied chunk goes to
 * downloader.update, and for ranged copies also to downloader.append. The copy stops early after
 * five minutes or when the downloader's state leaves "DOWNLOADING", and the ubtData methods send
 * the outcome to every non-null listener the downloader returns.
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

public class DownloadThreadForZeroFlow extends DownloadThread {

    private FileDownloader downloader;
    private URL downUrl;
    /**
     * 1-based index of this thread's block; the range math places thread 1 at offset 0.
     */
    private int threadId = -1;
    /** 已经下载的字节数 **/
    private int downLength;
    /** 该线程是否完成下载的标志 */
    private boolean finish = false;
    private File saveFile;
    /**
     * Size in bytes of each thread's block; zero together with a zero downLength selects the
     * whole-file path.
     */
    private int block;
    /**
     * Set when run begins; both copy loops compare the elapsed time against mDownLoadTime.
     */
    private long mStartTime;
    /** 缓冲区大小 **/
    private int bufferSize = 1024 * 50;
    /**
     * Time limit for one run in milliseconds: 5 * 60 * 1000 = 300000, five minutes.
     */
    private long mDownLoadTime = 5 * 60 * 1000;


    /**
     * Keeps its own copies of the arguments after passing them to the superclass; run and the
     * overridden getters read only these copies.
     */
    public DownloadThreadForZeroFlow(FileDownloader downloader, URL downUrl, File saveFile, int block, int downLength, int threadId) {
        super(downloader, downUrl, saveFile, block, downLength, threadId);
        this.downUrl = downUrl;
        this.saveFile = saveFile;
        this.block = block;
        this.downloader = downloader;
        this.threadId = threadId;
        this.downLength = downLength;
    }

    @Override
    public long getDownLength() {
        return downLength;
    }

    @Override
    public boolean isFinish() {
        return finish;
    }

    @Override
    public void run() {
        // 未开始下载/未下载完成
        mStartTime = System.currentTimeMillis();
        LogUtil.d("ctrip_receiver","downLoad start time = "+mStartTime);
        // Both zero means no block split and nothing fetched yet, so the file is fetched from byte
        // 0 and written over saveFile rather than at an offset.
        if (block == 0 && downLength == 0) {

            // 下载整个文件
            try {
                URL url = downUrl;
                HttpURLConnection http = (HttpURLConnection) url.openConnection();

                InputStream inStream = http.getInputStream();


                FileOutputStream threadfile = new FileOutputStream(this.saveFile);
                byte[] buffer = new byte[this.bufferSize];
                int offset = 0;
                while ((offset = inStream.read(buffer)) != -1) {
                    // The time check comes after read and before write, so a chunk read past the
                    // deadline is dropped without being counted, keeping downLength equal to what
                    // was written.
                    if ((System.currentTimeMillis() - mStartTime) > mDownLoadTime) {
                        LogUtil.d("ctrip_receiver","break down");
                        break;
                    }
                    this.downLength += offset;
                    threadfile.write(buffer, 0, offset);
                    // Only update is called here; append is called only on the ranged path.
                    downloader.update(this.threadId, downLength);
                    if (!downloader.getState().equals("DOWNLOADING")) {
                        LogUtil.d("ctrip_receiver","break down");
                        break;
                    }
                }

                inStream.close();
                threadfile.close();
                this.finish = true;

            } catch (Exception e) {
                e.printStackTrace();
                // -1 marks the failure for callers of getDownLength; finish is still set in
                // finally so anyone polling isFinish sees the thread as done.
                this.downLength = -1;
            } finally {
                this.finish = true;
            }

        } else {

            // downLength counts bytes already saved in this block, so the request resumes right
            // after them. Example: block 1000, threadId 2, downLength 300 requests bytes=1300-1999
            // and seeks the file to 1300.
            if (downLength < block) {// 未下载完成
                HttpURLConnection http = null;
                BufferedInputStream bis = null;
                RandomAccessFile fos = null;
                try {
                    http = (HttpURLConnection) downUrl.openConnection();
                    http.setConnectTimeout(1000 * 20);
                    http.setRequestProperty(
                            "Range",
                            "bytes=" + (block * (threadId - 1) + downLength)
                                    + "-" + (block * threadId - 1));
                    http.setRequestProperty("Connection", "close");

                    InputStream in = http.getInputStream();
                    bis = new BufferedInputStream(in);
                    byte[] buffer = new byte[bufferSize];
                    int len = 0;

                    // "rwd" mode writes file content to the device synchronously on each write, so
                    // the progress passed to update matches what is on disk.
                    fos = new RandomAccessFile(saveFile, "rwd");
                    fos.seek(block * (threadId - 1) + downLength);
                    while ((len = bis.read(buffer, 0, bufferSize)) != -1) {
                        // 写入文件
                        if ((System.currentTimeMillis() - mStartTime) > mDownLoadTime) {
                            break;
                        }
                        fos.write(buffer, 0, len);
                        downLength += len;
                        downloader.update(threadId, downLength);
                        downloader.append(len);
                        if (!downloader.getState().equals("DOWNLOADING")) {
                            LogUtil.d("ctrip_receiver","break down");
                            break;
                        }
                    }
                    in.close();
                    this.finish = true;
                    // A loop stopped by the deadline or a state change leaves downLength short of
                    // block and is reported as failed, even though finish is true.
                    if (downLength < block) {
                        ubtDataFailed();
                    } else {
                        ubtDataSuccess();
                    }
                } catch (Exception e) {
                    ubtDataException(e);
                    this.downLength = -1;
                } finally {
                    this.finish = true;
                    if (http != null) {
                        http.disconnect();
                    }
                    try {
                        if (bis != null)
                            bis.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Block already fully fetched by an earlier run; no connection is opened.
                this.finish = true;
                ubtDataSuccess();
            }
        }
    }

    @Override
    public void ubtDataFailed() {
        HashMap<String, String> ubtMap = new HashMap<>();
        ubtMap.put("threadId", "" + threadId);
        ubtMap.put("iswifi", "" + (NetworkStateUtil.getNetworkTypeInfo().equals("WIFI")));
        ubtMap.put("downtype", "zeroflow");

        ubtMap.put("downState", downloader.getState());
        ubtMap.put("url", downUrl.toString());

        ArrayList<DownloadProgressListener> listeners = downloader.getListener();
        if (listeners == null) {
            return;
        }
        for (DownloadProgressListener listener : listeners) {
            if (listener != null) {
                listener.onSetUbtData("c_thread_download_failed", ubtMap);
            }
        }
    }

    @Override
    public void ubtDataSuccess() {
        HashMap<String, String> ubtMap = new HashMap<>();
        ubtMap.put("threadId", "" + threadId);
        ubtMap.put("iswifi", "" + (NetworkStateUtil.getNetworkTypeInfo().equals("WIFI")));
        ubtMap.put("downtype", "zeroflow");
        ubtMap.put("url", downUrl.toString());

        ArrayList<DownloadProgressListener> listeners = downloader.getListener();
        if (listeners == null) {
            return;
        }

        for (DownloadProgressListener listener : listeners) {
            if (listener != null) {
                listener.onSetUbtData("c_thread_download_success", ubtMap);
            }
        }
    }

    @Override
    public void ubtDataException(Exception e) {

        HashMap<String, String> ubtMap = new HashMap<>();
        ubtMap.put("threadId", "" + threadId);
        ubtMap.put("iswifi", "" + (NetworkStateUtil.getNetworkTypeInfo().equals("WIFI")));
        ubtMap.put("downtype", "zeroflow");
        ubtMap.put("url", downUrl.toString());
        if (e != null && e.getCause() != null) {
            ubtMap.put("Exception", e.getCause().toString());
        }

        ArrayList<DownloadProgressListener> listeners = downloader.getListener();
        if (listeners == null) {
            return;
        }
        for (DownloadProgressListener listener : listeners) {
            if (listener != null) {
                listener.onSetUbtData("c_thread_download_exception", ubtMap);
            }
        }
    }

}
