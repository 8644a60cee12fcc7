/*
 * Callback contract a download task uses to report start, percent progress, success, error and
 * stop.
 */
package android.common.lib.downloader;

public interface DownloadListener {
    void onStart(DownloadInfo downloadInfo);

    void onProgress(DownloadInfo downloadInfo, int progress);

    void onSuccess(DownloadInfo downloadInfo);

    void onError(DownloadInfo downloadInfo);

    void onStop(DownloadInfo downloadInfo);
}
