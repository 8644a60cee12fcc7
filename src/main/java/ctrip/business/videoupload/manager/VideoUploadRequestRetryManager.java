/*
 * One instance counts the retries of one request. The caller reports each failed result and gets
 * exactly one callback back: at once for an auth failure or a spent budget, or later from a
 * short-lived thread after the wait.
 */
package ctrip.business.videoupload.manager;

import ctrip.business.videoupload.bean.VideoUploadRequestResult;

/**
 * Decides, for one request of an upload, whether a failed answer is tried again: a network error
 * up to NETWORK_MAX_RETRY_COUNT times after 1, 2, 4 s, any other failure up to
 * HTTP_MAX_RETRY_COUNT times after 1 s; an auth failure is never tried again.
 */
public class VideoUploadRequestRetryManager {
    private static final int NETWORK_MAX_RETRY_COUNT = 3;
    private static final int HTTP_MAX_RETRY_COUNT = 2;

    /**
     * Network failures and other failures have separate budgets, and nothing in this class resets
     * them, so a new budget needs a new instance.
     */
    private int networkRetryCount;
    private int httpRetryCount;

    public interface IRetryExecute {
        void onRetry();

        void onHttpRequestFailedBeyondMaxRetryCount();

        void onNetworkBeyondMaxRetryCount();

        void onAuthCheckFailed();

        void onRequestInterrupt();
    }

    public synchronized void retryWhenRequestError(VideoUploadRequestResult requestResult, final IRetryExecute retryExecute) {
        if (retryExecute == null) {
            return;
        }
        if (requestResult == VideoUploadRequestResult.DATA_REQUEST_RESULT_AUTH_CHECK_FAIL) {
            retryExecute.onAuthCheckFailed();
        } else if (requestResult == VideoUploadRequestResult.DATA_REQUEST_RESULT_NETWORK_ERROR) {
            if (networkRetryCount >= NETWORK_MAX_RETRY_COUNT) {
                retryExecute.onNetworkBeyondMaxRetryCount();
            } else {
                // The wait doubles with each try: counts 0, 1 and 2 give 1000, 2000 and 4000 ms.
                // The post-increment raises the count before the thread starts.
                retryLater(1000L << networkRetryCount++, retryExecute);
            }
        } else {
            if (httpRetryCount >= HTTP_MAX_RETRY_COUNT) {
                retryExecute.onHttpRequestFailedBeyondMaxRetryCount();
            } else {
                httpRetryCount++;
                retryLater(1000L, retryExecute);
            }
        }
    }

    /**
     * Each retry waits on its own thread, so the caller returns at once and the synchronized
     * method's lock is not held through the wait.
     */
    private void retryLater(final long delayMillis, final IRetryExecute retryExecute) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    retryExecute.onRequestInterrupt();
                    return;
                }
                // The upload-wide retry count is raised before onRetry runs, so the retried
                // request already sees the new count.
                VideoUploadStatusManager.retryCountIncrease();
                retryExecute.onRetry();
            }
        }, "video-upload-retry").start();
    }
}
