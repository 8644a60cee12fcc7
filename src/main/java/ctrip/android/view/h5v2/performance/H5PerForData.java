/*
 * A mutable bean: each field has a plain getter and setter, and toString joins all six values with
 * single spaces for logging.
 */
package ctrip.android.view.h5v2.performance;

/**
 * The load record of one resource of an H5 page, reported as JSON with the page's performance
 * metric: whether it loaded, whether it came from cache, and its timings (-1 when unknown).
 */
public class H5PerForData {
    private String url;
    /**
     * Kept as a string, not a boolean, so whatever text the reporter sets is passed through
     * unchanged.
     */
    private String success;
    private String cacheStatus;
    /**
     * The three timings are longs, and a new instance starts them at 0, not -1, until a setter
     * runs.
     */
    private long downloadTime;
    private long executeTime;
    private long startTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getCacheStatus() {
        return cacheStatus;
    }

    public void setCacheStatus(String cacheStatus) {
        this.cacheStatus = cacheStatus;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(long executeTime) {
        this.executeTime = executeTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Example: url "a.js", success "1", cacheStatus "0" and times 5, 3, 100 give "a.js 1 0 5 3
        // 100"; an unset string prints as null.
        return url + " " + success + " " + cacheStatus + " " + downloadTime + " " + executeTime + " " + startTime;
    }
}
