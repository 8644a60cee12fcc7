/*
 * Plain holder for one download's id, source URL, local file path and announced length; no value
 * is checked.
 */
package android.common.lib.downloader;

/**
 * One download: its id, source url, target file and the length the server announced.
 */
public class DownloadInfo {

    private String taskId;
    private String url;
    private String filePath;
    /**
     * Stays 0 until setContentLength is called.
     */
    private long contentLength;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
