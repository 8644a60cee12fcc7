/*
 * Read-only record that FileDownloader builds for FileTypePolicy.dealPreDownload; the
 * package-private constructor means only this package creates one.
 */
package ctrip.business.filedownloader;

/**
 * What the downloader knows of one download: its key, its URL, its kind and whether it is done.
 */
public class CallSnapshot {
    private final String key;
    private final String url;
    private final String type;
    /**
     * FileDownloader.enqueue always passes false, because it only snapshots tasks that are still
     * in its map of running downloads.
     */
    private final boolean done;

    CallSnapshot(String key, String url, String type, boolean done) {
        this.key = key;
        this.url = url;
        this.type = type;
        this.done = done;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public boolean isDone() {
        return done;
    }
}
