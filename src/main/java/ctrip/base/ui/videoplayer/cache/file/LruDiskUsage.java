/*
 * Ages cache files by their modification time and deletes the oldest ones that the subclass's
 * accept rejects. touch stamps a file with the current time and then trims its parent folder. Both
 * methods are synchronized on the instance, so concurrent trims do not interleave their deletions.
 * A one-shot clear listener is called after the next trim and then dropped.
 */
package ctrip.base.ui.videoplayer.cache.file;

import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the video cache folder within what accept() allows: each touched file becomes the newest,
 * and the oldest files are deleted until the rest are accepted.
 */
public abstract class LruDiskUsage {

    private CTVideoCacheManager.OneVideoCacheClearListener oneVideoCacheClearListener;

    protected abstract boolean accept(File newFile, long totalSize, int totalFileNumber);

    public void setOneVideoCacheClearListener(CTVideoCacheManager.OneVideoCacheClearListener listener) {
        this.oneVideoCacheClearListener = listener;
    }

    /** Marks the file as just used, then trims its folder. */
    public synchronized void touch(File file) {
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        trim(file.getParentFile());
    }

    /** Deletes the least recently used files of the folder until accept() holds. */
    public synchronized void trim(File folder) {
        File[] listed = folder == null ? null : folder.listFiles();
        if (listed != null) {
            List<File> files = new ArrayList<>(Arrays.asList(listed));
            // Oldest first, so deletion starts with the least recently touched file.
            files.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            long totalSize = 0;
            for (File f : files) {
                totalSize += f.length();
            }
            int count = files.size();
            for (File f : files) {
                // accept sees the running total and count; with the default 512 MB rule and 600 MB
                // in the folder, the oldest files are deleted until the total is at most 512 MB,
                // and every later file is then accepted.
                if (accept(f, totalSize, count)) {
                    continue;
                }
                long length = f.length();
                // The totals shrink only when the delete succeeds, so a file that cannot be
                // deleted keeps counting against the limit.
                if (f.delete()) {
                    totalSize -= length;
                    count--;
                }
            }
        }
        // Read into a local and cleared before the call, so a registered listener fires once, even
        // when the folder could not be listed.
        CTVideoCacheManager.OneVideoCacheClearListener listener = oneVideoCacheClearListener;
        if (listener != null) {
            oneVideoCacheClearListener = null;
            listener.onClearComplete();
        }
    }
}
