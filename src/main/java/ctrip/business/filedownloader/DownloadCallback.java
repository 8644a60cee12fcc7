/*
 * Receives any number of onProgress calls and then one onSuccess or onError for each download it
 * waits on.
 */
package ctrip.business.filedownloader;

/**
 * Told of a download's progress and end, on the main thread.
 */
public interface DownloadCallback {
    void onProgress(long completed, long total);

    void onSuccess(String filePath);

    void onError(DownloadException e);
}
