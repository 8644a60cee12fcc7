/*
 * Checked exception that carries a message and, when it wraps another failure, its cause;
 * FileDownloader hands it to DownloadCallback.onError.
 */
package ctrip.business.filedownloader;

/**
 * Why a download failed.
 */
public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
