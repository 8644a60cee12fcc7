/*
 * A Runnable that fetches the start of a video through the local caching proxy so the proxy stores
 * it, stopping after PRELOAD_LENGTH bytes or on cancel. The manager sets mRawUrl and mCacheServer,
 * then calls executeOn; run skips the download when already cancelled, and start removes the
 * task's entry from the manager in its finally block. The flags are reset after each run so the
 * same object can be submitted again.
 */
package ctrip.base.ui.videoplayer.preload;

import ctrip.base.ui.videoplayer.cache.HttpProxyCacheServer;
import ctrip.foundation.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

public class CTVideoPreloadTask implements Runnable {

    public String mRawUrl;
    public HttpProxyCacheServer mCacheServer;
    public int mPosition;

    private boolean mIsExecuted;
    private boolean mIsCanceled;
    public static String REQUEST_TYPE_PROLOAD_TAG = "request-type-proload";

    /**
     * Has effect only after executeOn; a queued task is then skipped in run, and a running one
     * stops at its next read.
     */
    public void cancel() {
        if (mIsExecuted) {
            mIsCanceled = true;
        }
    }


    public void executeOn(ExecutorService executorService) {
        // Prevents submitting the same task twice while it is queued or running.
        if (mIsExecuted) {
            return;
        }
        mIsExecuted = true;
        executorService.submit(this);
    }

    @Override
    public void run() {
        if (!mIsCanceled) {
            start();
        }
        mIsExecuted = false;
        mIsCanceled = false;
    }

    private void start() {
        HttpURLConnection connection = null;
        try {
            String proxyUrl = mCacheServer.getProxyUrl(mRawUrl);
            // Equal URLs mean the proxy will not cache this address, so a request would warm
            // nothing.
            if (mRawUrl.equals(proxyUrl)) {
                //不进行缓存
                return;
            }
            if (CTVideoPreloadManager.getInstance().isPreloaded(mRawUrl)) {//已经离线缓存过了，无需在线预加载
                return;
            }
            if (mCacheServer.hasProxyCache(mRawUrl)) {
                //已经存在代理缓存，无需再次去触发预加载请求
                return;
            }
            LogUtil.d("开始预加载：" + mRawUrl);
            // The request goes to the proxy, not the origin, so the bytes read are written into
            // the proxy cache; the custom header marks it as a preload.
            connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty(REQUEST_TYPE_PROLOAD_TAG, "true");//使用自定义的header
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            byte[] bytes = new byte[8 * 1024];
            // Starts at -1 so the value stays -1 only when no byte was read; after any read it is
            // one below the true count.
            int readBytes = -1;
            int read;
            //当读取到了足够的字节时就不再向下读取了
            while ((read = inputStream.read(bytes)) != -1) {
                readBytes += read;
                if ((mIsCanceled) || readBytes >= CTVideoPreloadManager.PRELOAD_LENGTH) {
                    //任务被取消或已读取足够字节
                    LogUtil.d("结束预加载0：" + mRawUrl);
                    break;
                }
            }
            // With no data read, the empty cache file is deleted so a later request creates it
            // again.
            if (readBytes == -1) {
                //未读到数据，删除缓存文件，以便于下次再次请求能够重新创建缓存文件并请求数据
                LogUtil.d("结束预加载-1：" + mRawUrl);
                File file = mCacheServer.getCacheFile(mRawUrl);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            LogUtil.d("结束预加载-2: " + mRawUrl);
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            try {
                // Runs on success, early return or failure alike, so the manager no longer tracks
                // this URL.
                CTVideoPreloadManager.getInstance().removeTask(mRawUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
