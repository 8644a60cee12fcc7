package ctrip.business.filedownloader;

import java.util.List;

/**
 * Where a kind of download is stored, and what happens to the other downloads of the same kind
 * when a new one is queued.
 */
public abstract class FileTypePolicy {

    /**
     * The kind of download; the downloader hands a new download the others of the same kind.
     */
    public abstract String getType();

    /**
     * The file a URL is saved to.
     */
    public abstract String generateFilePath(String url);

    /**
     * Called before a download starts, with the downloads of the same kind already known; does
     * nothing unless a kind needs it.
     */
    public void dealPreDownload(List<CallSnapshot> sameTypeCalls, FileDownloader fileDownloader) {
    }
}
